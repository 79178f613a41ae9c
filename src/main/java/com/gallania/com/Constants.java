package com.gallania.com;

public interface Constants {

    /** Line separator used for files in Windows format. */
    String LINE_SEP_WINDOWS = "\r\n";

    /** Line separator of the platform. */
    String LINE_SEP = System.getProperty("line.separator");

    /** Foreground color used to highlight a shifted operator. */
    int COLOR_OF_LIGHT = 0xff00ffff;

}
