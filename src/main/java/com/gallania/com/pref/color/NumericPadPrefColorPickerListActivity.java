/*
 * Colour picker for the numeric keypad; a value passed to savePreference is stored as the numeric
 * pad background setting.
 */
package com.gallania.com.pref.color;

public class NumericPadPrefColorPickerListActivity extends AbstractPrefColorPickerListActivity {

	public NumericPadPrefColorPickerListActivity() {
        super();
    }
	
    @Override
    protected void savePreference(final String newValue) {
        getApp().setNumericPadDrawableBackground(newValue);
    }
}
