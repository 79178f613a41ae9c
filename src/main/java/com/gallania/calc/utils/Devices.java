package com.gallania.calc.utils;

import android.os.Build;

import org.apache.commons.lang.StringUtils;

/**
 * The device's public name: the Samsung Galaxy Note and Tab families by their model codes, other
 * devices as their maker and model.
 */
public final class Devices {

	private Devices() {
	}

	public static String getDeviceName() {
		String manufacturer = StringUtils.capitalize(String.valueOf(Build.MANUFACTURER));
		String model = String.valueOf(Build.MODEL);
		if ("Samsung".equalsIgnoreCase(manufacturer)) {
			if (model.startsWith("GT-N") || model.startsWith("SM-N") || model.startsWith("SM-P")) {
				return "Samsung Galaxy Note " + model;
			}
			if (model.startsWith("GT-P") || model.startsWith("SM-T")) {
				return "Samsung Galaxy Tab " + model;
			}
		}
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			return StringUtils.capitalize(model);
		}
		return manufacturer + " " + model;
	}
}
