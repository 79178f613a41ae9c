/*
 * Hosts a swipeable ViewPager of four help pages. The inner adapter builds an HtmlContentFragment
 * for each position and passes that page's asset path through the fragment's arguments. It also
 * builds page titles of the form "help label n / total".
 */
package com.gallania.calc.swipe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.gallania.calc.CalcMemSingleton;
import com.gallania.calc.utils.StringUtils;
import com.gallania.com.R;

public class SwipeActivity extends FragmentActivity
{
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.swipe_layout );

        // Uses the support FragmentManager, which the v4 FragmentPagerAdapter requires. The
        // adapter keeps created fragments attached and calls getItem only for positions it has not
        // built yet.
        mSectionsPagerAdapter = new SectionsPagerAdapter( getSupportFragmentManager() );
        mViewPager = (ViewPager) findViewById( R.id.pager );
        mViewPager.setAdapter( mSectionsPagerAdapter );
    }

    protected CalcMemSingleton getApp()
    {
        // Returns the CalcMemSingleton instance bound to the Application context, not to this
        // activity.
        return CalcMemSingleton.getInstance( getApplication() );
    }

    /**
         * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment
         * corresponding to one of the sections/tabs/pages.
         */
    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        public SectionsPagerAdapter( FragmentManager fm )
        {
            super( fm );
        }

        @Override
        public int getCount()
        {
            // Fixes the page count. Positions 0 to 3 are the only ones the pager asks for, and
            // getPageTitle uses this number as the total.
            return 4;
        }

        @Override
        public Fragment getItem( int position )
        {
            String htmlFile;
            Fragment fragment = new HtmlContentFragment();

            switch ( position ) {
                case 0:
                    htmlFile = "help/configurations.html";
                    break;

                case 1:
                    htmlFile = "help/configurations_font_size.html";
                    break;

                case 2:
                    htmlFile = "help/configurations_history_height.html";
                    break;

                case 3:
                    // The index page name carries the string resource lang as a suffix. With "fr"
                    // it becomes "help/index_fr.html", and when lang is blank it stays
                    // "help/index.html".
                    htmlFile = "help/index";
                    String langCode = getString( R.string.lang );

                    if ( !StringUtils.isBlank( langCode ) ) {
                        htmlFile += ( "_" + langCode );
                    }

                    htmlFile += ".html";
                    break;

                default:
                    // Any position outside 0 to 3 falls back to the plain index page.
                    htmlFile = "help/index.html";
            }

            Bundle args = new Bundle();
            args.putString( "htmlFile", htmlFile );
            fragment.setArguments( args );
            return fragment;
        }

        @Override
        public CharSequence getPageTitle( int position )
        {
            String hlp = getString( R.string.mnu_help );
            // Positions start at 0, so position 2 with a label of "Help" gives "Help 3 / 4".
            return hlp + " " + ( position + 1 ) + " / " + getCount();
        }

    }
}
