package com.gallania.calc.utils;

import android.os.Build;

/**
 * The device's internal name, as its maker and model give it.
 */
public final class DeviceUtils {

	private DeviceUtils() {
	}

	public static String getDeviceName() {
		String manufacturer = String.valueOf(Build.MANUFACTURER);
		String model = String.valueOf(Build.MODEL);
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			return model;
		}
		return manufacturer + " " + model;
	}
}
