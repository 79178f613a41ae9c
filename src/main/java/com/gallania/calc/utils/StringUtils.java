package com.gallania.calc.utils;

/**
 * The string tests the screens use; null, empty and whitespace-only texts are blank.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
}
