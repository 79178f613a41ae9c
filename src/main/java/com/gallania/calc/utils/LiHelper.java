/*
 * Stores when a licence was last validated and checks whether that was recent.
 * recordLicenceValidation writes the current time as text under the "lvd" key in the default
 * shared preferences. isRecentSuccessfulLicencedCheck parses it back with the same pattern and
 * compares it with the current time.
 */
package com.gallania.calc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LiHelper
{
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * 86,400,000 ms, which fits in int arithmetic before being widened to long.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    public static final SharedPreferences getPref( Context ctx )
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( ctx );
        return settings;
    }

    public static final void savePreference( Context ctx, String name, String value )
    {
        SharedPreferences preferences = getPref( ctx );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString( name, value );
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    public static final void recordLicenceValidation( Context ctx )
    {
        DateFormat df = new SimpleDateFormat( DATE_FORMAT );
        // Formatted in the default time zone with 24-hour "HH", so it parses back to the same
        // instant.
        String licenceValidationDate = df.format( new Date() );

        savePreference( ctx, "lvd", licenceValidationDate );
    }

    /**
     * validation within 1 day
     */
    public static final boolean isRecentSuccessfulLicencedCheck( Context ctx )
    {
        boolean z = false;

        SharedPreferences preferences = getPref( ctx );
        String licenceValidationDate = preferences.getString( "lvd", null );

        if ( licenceValidationDate != null ) {
            DateFormat df = new SimpleDateFormat( DATE_FORMAT );

            try {
                Date lvd = df.parse( licenceValidationDate );
                Date now = new Date();
                long msDiff = now.getTime() - lvd.getTime();
                // The day count is rounded, so 1.4 days gives 1 and passes, while 1.5 days gives 2
                // and fails.
                long nbDaysSinceValidation = Math.round( msDiff / (double) MILLIS_PER_DAY );

                if ( nbDaysSinceValidation <= 1 ) {
                    // trust validation, less than 1 day from now.
                    z = true;
                }
            }
            catch ( ParseException e ) {
                // An unparseable stored value is logged and treated as not recent.
                ErrorUtils.writeToSD( e );
            }
        }

        return z;
    }
}
