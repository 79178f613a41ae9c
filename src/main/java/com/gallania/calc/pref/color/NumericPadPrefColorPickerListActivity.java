package com.gallania.calc.pref.color;

/**
 * Concrete {@link AbstractPrefColorPickerListActivity} for the numeric pad background.<br>
 */
public class NumericPadPrefColorPickerListActivity extends
		AbstractPrefColorPickerListActivity {

	@Override
	protected void savePreference(final String newValue) {
		getApp().setNumericPadDrawableBackground(newValue);

	}

}
