/*
 * Decides multi-window mode from the device name alone, returning true when it starts with either
 * listed model prefix.
 */
package com.dradenia.view;

import android.content.Context;

import com.gallania.calc.utils.Devices;

import java.util.Arrays;
import java.util.List;

public final class MultiWindowsUtils {

	private static final List<String> SAMSUNG_MULTI_WINDOW_DEVICES = Arrays.asList("Samsung Galaxy Note", "Samsung Galaxy Tab");

	public static final boolean isInMultiWindowsMode(Context context) {
		boolean ret = false;

		String deviceName = Devices.getDeviceName();

		for (String device : SAMSUNG_MULTI_WINDOW_DEVICES) {
			// startsWith is case-sensitive; "Samsung Galaxy Note 3" matches, while a lowercase
			// name would not.
			if (deviceName.startsWith(device)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

}
