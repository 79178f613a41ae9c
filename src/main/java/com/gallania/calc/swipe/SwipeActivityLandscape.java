/*
 * Reuses SwipeActivity's pager setup unchanged, because onCreate only delegates to the superclass.
 */
package com.gallania.calc.swipe;

import android.os.Bundle;

public class SwipeActivityLandscape extends SwipeActivity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }
}
