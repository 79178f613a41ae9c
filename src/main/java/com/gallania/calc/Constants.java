/*
 * Shared line-separator strings and colour ints; LINE_SEP comes from the running JVM's
 * line.separator property.
 */
package com.gallania.calc;

public interface Constants {

	public static final String LINE_SEP_WINDOWS = "\r\n";
	public static final String LINE_SEP = System.getProperty("line.separator");
	public static final int COLOR_LIGHT_GREEN = 0xFF00FF99;
	public static final int COLOR_OF_LIGHT = 0xFF00FFFF;
	public static final int COLOR_LIGHT_BLUE = 0xFF00CCFF;

}
