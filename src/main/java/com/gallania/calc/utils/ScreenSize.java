/*
 * Maps three size names to Configuration screen-layout size constants. The setter changes the
 * value on the single shared enum constant for the whole process.
 */
package com.gallania.calc.utils;

import android.content.res.Configuration;

public enum ScreenSize
{
    SMALL( Configuration.SCREENLAYOUT_SIZE_SMALL ),
    MEDIUM( Configuration.SCREENLAYOUT_SIZE_NORMAL ),
    LARGE( Configuration.SCREENLAYOUT_SIZE_LARGE );

    private int screenType;

    private ScreenSize( int screenType )
    {
        this.screenType = screenType;
    }

    public int getScreenType()
    {
        return this.screenType;
    }

    public void setScreenType( int screenType )
    {
        this.screenType = screenType;
    }
}
