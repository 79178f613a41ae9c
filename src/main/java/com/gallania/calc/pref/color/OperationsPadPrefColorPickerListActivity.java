package com.gallania.calc.pref.color;

/**
 * Concrete {@link AbstractPrefColorPickerListActivity} for the special case of the operations pad background.<br>
 * 
 */
public class OperationsPadPrefColorPickerListActivity extends
		AbstractPrefColorPickerListActivity {

	@Override
	protected void savePreference(final String newValue) {
		getApp().setOperationsPadDrawableBackground(newValue);

	}

}
