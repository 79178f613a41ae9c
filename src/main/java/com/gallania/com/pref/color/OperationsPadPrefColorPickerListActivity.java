/*
 * Colour picker for the operations keypad; a value passed to savePreference is stored as the
 * operations pad background setting.
 */
package com.gallania.com.pref.color;

public class OperationsPadPrefColorPickerListActivity extends AbstractPrefColorPickerListActivity {

	public OperationsPadPrefColorPickerListActivity() {
        super();
    }
	
    @Override
    protected void savePreference(final String newValue) {
        getApp().setOperationsPadDrawableBackground(newValue);
    }
    
}
