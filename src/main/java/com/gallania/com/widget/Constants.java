/*
 * Holds the shared vocabulary of a calculator home-screen widget: one action string per button,
 * maps from those actions to the text a button adds, and a table pairing each theme's preview
 * drawable with the layout that draws it. The static blocks run in the order written, so the digit
 * map is filled before the button map copies it, and both maps are filled before the theme id list
 * is built. The configuration screen reads the theme table to turn a tapped grid cell into a
 * layout resource id.
 */
package com.gallania.com.widget;

import android.appwidget.AppWidgetProvider;

import com.gallania.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constants extends AppWidgetProvider {
    public static final String ACTION_WIDGET_RECEIVER_DOT = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_DOT";
    public static final String ACTION_WIDGET_RECEIVER_DIGIT_0 = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_DIGIT_0";
    public static final String ACTION_WIDGET_RECEIVER_DIGIT_1 = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_DIGIT_1";
    public static final String ACTION_WIDGET_RECEIVER_DIGIT_2 = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_DIGIT_2";
    public static final String ACTION_WIDGET_RECEIVER_DIGIT_3 = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_DIGIT_3";
    public static final String ACTION_WIDGET_RECEIVER_DIGIT_4 = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_DIGIT_4";
    public static final String ACTION_WIDGET_RECEIVER_DIGIT_5 = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_DIGIT_5";
    public static final String ACTION_WIDGET_RECEIVER_DIGIT_6 = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_DIGIT_6";
    public static final String ACTION_WIDGET_RECEIVER_DIGIT_7 = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_DIGIT_7";
    public static final String ACTION_WIDGET_RECEIVER_DIGIT_8 = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_DIGIT_8";
    public static final String ACTION_WIDGET_RECEIVER_DIGIT_9 = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_DIGIT_9";
    public static final String ACTION_WIDGET_RECEIVER_CLEAR = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_CLEAR";
    public static final String ACTION_WIDGET_RECEIVER_EQUALS = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_EQUALS";
    public static final String ACTION_WIDGET_RECEIVER_DEL = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_DEL";
    public static final String ACTION_WIDGET_RECEIVER_PLUS = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_PLUS";
    public static final String ACTION_WIDGET_RECEIVER_MINUS = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_MINUS";
    public static final String ACTION_WIDGET_RECEIVER_MULTIPLY = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_MULTIPLY";
    public static final String ACTION_WIDGET_RECEIVER_DIVIDE = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_DIVIDE";
    public static final String ACTION_WIDGET_RECEIVER_PLUS_MINUS = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_PLUS_MINUS";
    public static final String ACTION_WIDGET_RECEIVER_PERCENT = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_PERCENT";
    public static final String ACTION_WIDGET_RECEIVER_PARENTESIS_1 = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_PARENTESIS_1";
    public static final String ACTION_WIDGET_RECEIVER_PARENTESIS_2 = "com.gallania.com.widget.ACTION_WIDGET_RECEIVER_PARENTESIS_2";


    /**
     * Maps each of the ten digit actions to its single-character digit, for example the DIGIT_7
     * action to "7". Actions that are not digits have no entry, so a lookup with them returns
     * null.
     */
    public static final Map<String,String> NUMERIC_PAD_MAP = new HashMap<String, String>();
    static {
        NUMERIC_PAD_MAP.put(ACTION_WIDGET_RECEIVER_DIGIT_0, "0");
        NUMERIC_PAD_MAP.put(ACTION_WIDGET_RECEIVER_DIGIT_1, "1");
        NUMERIC_PAD_MAP.put(ACTION_WIDGET_RECEIVER_DIGIT_2, "2");
        NUMERIC_PAD_MAP.put(ACTION_WIDGET_RECEIVER_DIGIT_3, "3");
        NUMERIC_PAD_MAP.put(ACTION_WIDGET_RECEIVER_DIGIT_4, "4");
        NUMERIC_PAD_MAP.put(ACTION_WIDGET_RECEIVER_DIGIT_5, "5");
        NUMERIC_PAD_MAP.put(ACTION_WIDGET_RECEIVER_DIGIT_6, "6");
        NUMERIC_PAD_MAP.put(ACTION_WIDGET_RECEIVER_DIGIT_7, "7");
        NUMERIC_PAD_MAP.put(ACTION_WIDGET_RECEIVER_DIGIT_8, "8");
        NUMERIC_PAD_MAP.put(ACTION_WIDGET_RECEIVER_DIGIT_9, "9");
    }

    public static final Map<String,String> BUTTONS_FUNCTIONS_MAP = new HashMap<String, String>();
    static {
        // Copies the ten digit entries filled above. This only works because static initializers
        // run top to bottom; moving this block above the digit block would leave the digits out.
        BUTTONS_FUNCTIONS_MAP.putAll(NUMERIC_PAD_MAP);
        BUTTONS_FUNCTIONS_MAP.put(ACTION_WIDGET_RECEIVER_DOT, ".");
        // Divide is stored as the Unicode division sign, not "/", so any code reading this value
        // must match that character.
        BUTTONS_FUNCTIONS_MAP.put(ACTION_WIDGET_RECEIVER_DIVIDE, "\u00f7");
        BUTTONS_FUNCTIONS_MAP.put(ACTION_WIDGET_RECEIVER_MULTIPLY, "*");
        BUTTONS_FUNCTIONS_MAP.put(ACTION_WIDGET_RECEIVER_MINUS, "-");
        BUTTONS_FUNCTIONS_MAP.put(ACTION_WIDGET_RECEIVER_PLUS, "+");

        // Clear, equals, delete, plus-minus and percent get no entry here, so looking them up
        // yields null and they need their own handling.
        BUTTONS_FUNCTIONS_MAP.put(ACTION_WIDGET_RECEIVER_PARENTESIS_1, "(");
        BUTTONS_FUNCTIONS_MAP.put(ACTION_WIDGET_RECEIVER_PARENTESIS_2, ")");
    }

    public static final String ACTION_REAL_APP = "com.gallania.com.widget.ACTION_REAL_APP";


    /**
     * Key is a theme's preview drawable id and value is the layout id for that theme; the name of
     * each drawable matches its layout. A repeated key would overwrite the earlier layout.
     */
    public static final Map<Integer, Integer> WIDGET_THEMES_MAP = new HashMap<Integer,Integer>();

    static {

        WIDGET_THEMES_MAP.put(R.drawable.widget_button_digit_00, R.layout.widget_button_digit_00);
        WIDGET_THEMES_MAP.put(R.drawable.widget_button_digit_20, R.layout.widget_button_digit_20);
        WIDGET_THEMES_MAP.put(R.drawable.widget_button_digit_40, R.layout.widget_button_digit_40);
        WIDGET_THEMES_MAP.put(R.drawable.widget_button_digit_60, R.layout.widget_button_digit_60);
        WIDGET_THEMES_MAP.put(R.drawable.widget_button_digit_80, R.layout.widget_button_digit_80);

        WIDGET_THEMES_MAP.put(R.drawable.widget_button_digit_100, R.layout.widget_button_digit_100);
        WIDGET_THEMES_MAP.put(R.drawable.widget_button_digit_120, R.layout.widget_button_digit_120);
        WIDGET_THEMES_MAP.put(R.drawable.widget_button_digit_140, R.layout.widget_button_digit_140);
        WIDGET_THEMES_MAP.put(R.drawable.widget_button_digit_160, R.layout.widget_button_digit_160);
        WIDGET_THEMES_MAP.put(R.drawable.widget_button_digit_180, R.layout.widget_button_digit_180);

        WIDGET_THEMES_MAP.put(R.drawable.widget_button_digit_200, R.layout.widget_button_digit_200);
        WIDGET_THEMES_MAP.put(R.drawable.widget_button_digit_220, R.layout.widget_button_digit_220);
        WIDGET_THEMES_MAP.put(R.drawable.widget_button_digit_240, R.layout.widget_button_digit_240);
        WIDGET_THEMES_MAP.put(R.drawable.widget_button_digit_250, R.layout.widget_button_digit_250);
        WIDGET_THEMES_MAP.put(R.drawable.widget_button_digit_255, R.layout.widget_button_digit_255);

        WIDGET_THEMES_MAP.put(R.drawable.widget_button_green_digit, R.layout.widget_button_green_digit);
        WIDGET_THEMES_MAP.put(R.drawable.widget_button_red_digit, R.layout.widget_button_red_digit);
        WIDGET_THEMES_MAP.put(R.drawable.widget_button_yellow_digit, R.layout.widget_button_yellow_digit);
        WIDGET_THEMES_MAP.put(R.drawable.widget_button_black_digit, R.layout.widget_button_black_digit);


        WIDGET_THEMES_MAP.put(R.drawable.widget_main, R.layout.widget_main);
        WIDGET_THEMES_MAP.put(R.drawable.widget_main_all_blue, R.layout.widget_main_all_blue);
        WIDGET_THEMES_MAP.put(R.drawable.widget_main_navy_letters, R.layout.widget_main_navy_letters);

    }

    /**
     * A fixed copy of the drawable ids, built after the theme block has run so the key set is
     * complete. Its order is the hash map's iteration order, not the order of the put calls, and a
     * grid position is used as an index into this list; entries added to the map later do not
     * appear here.
     */
    public static final List<Integer> WIDGET_THEMES_IDS = new ArrayList<Integer>(Constants.WIDGET_THEMES_MAP.keySet());
}
