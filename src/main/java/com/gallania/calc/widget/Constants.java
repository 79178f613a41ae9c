/*
 * Defines the intent action strings for each calculator widget button, the text each input button
 * inserts, and the available widget themes. Everything is filled once in the static initializer,
 * in an order that matters: the digit map is filled first and then copied into the full button
 * map, and the theme id list is taken from the theme map only after every theme is added.
 * WidgetConfigActivity turns a grid position into a layout through WIDGET_THEMES_IDS and
 * WIDGET_THEMES_MAP.
 */
package com.gallania.calc.widget;

import android.appwidget.AppWidgetProvider;

import com.gallania.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends AppWidgetProvider, but the class body holds only static constants and their initializer.
 */
public class Constants extends AppWidgetProvider {

    public static final String ACTION_REAL_APP = "com.gallania.calc.widget.ACTION_REAL_APP";

    /**
     * Maps each of the ten digit actions to its digit as a one-character string.
     */
    public static final Map<String, String> NUMERIC_PAD_MAP = new HashMap<String, String>();

    /**
     * Declared without an initializer, so the static block below must assign it exactly once.
     */
    public static final Map<String, String> BUTTONS_FUNCTIONS_MAP;

    /**
     * Key is a theme's preview drawable resource id and value is the layout resource id with the
     * same name. The value is what gets saved as the widget theme and inflated into RemoteViews.
     */
    public static final Map<Integer, Integer> WIDGET_THEMES_MAP = new HashMap<Integer, Integer>();

    /**
     * Gives the theme drawable ids a fixed index, so that a position in the configuration grid can
     * be turned back into a drawable id.
     */
    public static final List<Integer> WIDGET_THEMES_IDS;

    /**
     * Each action carries the full package prefix. CLEAR, DEL, EQUALS, PLUS_MINUS and PERCENT have
     * no entry in BUTTONS_FUNCTIONS_MAP, so a get on them returns null.
     */
    public static final String ACTION_WIDGET_RECEIVER_CLEAR =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_CLEAR";

    public static final String ACTION_WIDGET_RECEIVER_DEL =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_DEL";

    public static final String ACTION_WIDGET_RECEIVER_DIVIDE =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_DIVIDE";

    public static final String ACTION_WIDGET_RECEIVER_MULTIPLY =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_MULTIPLY";

    public static final String ACTION_WIDGET_RECEIVER_MINUS =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_MINUS";

    public static final String ACTION_WIDGET_RECEIVER_PLUS =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_PLUS";

    public static final String ACTION_WIDGET_RECEIVER_DIGIT_1 =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_DIGIT_1";

    public static final String ACTION_WIDGET_RECEIVER_DIGIT_2 =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_DIGIT_2";

    public static final String ACTION_WIDGET_RECEIVER_DIGIT_3 =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_DIGIT_3";

    public static final String ACTION_WIDGET_RECEIVER_DIGIT_4 =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_DIGIT_4";

    public static final String ACTION_WIDGET_RECEIVER_DIGIT_5 =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_DIGIT_5";

    public static final String ACTION_WIDGET_RECEIVER_DIGIT_6 =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_DIGIT_6";

    public static final String ACTION_WIDGET_RECEIVER_DIGIT_7 =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_DIGIT_7";

    public static final String ACTION_WIDGET_RECEIVER_DIGIT_8 =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_DIGIT_8";

    public static final String ACTION_WIDGET_RECEIVER_DIGIT_9 =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_DIGIT_9";

    public static final String ACTION_WIDGET_RECEIVER_DIGIT_0 =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_DIGIT_0";

    public static final String ACTION_WIDGET_RECEIVER_DOT =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_DOT";

    public static final String ACTION_WIDGET_RECEIVER_EQUALS =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_EQUALS";

    public static final String ACTION_WIDGET_RECEIVER_PLUS_MINUS =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_PLUS_MINUS";

    public static final String ACTION_WIDGET_RECEIVER_PERCENT =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_PERCENT";

    /**
     * PARENTESIS_1 inserts "(" and PARENTESIS_2 inserts ")", as set in the static block.
     */
    public static final String ACTION_WIDGET_RECEIVER_PARENTESIS_1 =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_PARENTESIS_1";

    public static final String ACTION_WIDGET_RECEIVER_PARENTESIS_2 =
            "com.gallania.calc.widget.ACTION_WIDGET_RECEIVER_PARENTESIS_2";

    static {

        // Digits 0 through 9. The order of the puts does not matter to a HashMap.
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

        // This must come after the digit puts, because putAll copies only the entries present at
        // that moment. The result is 10 digits plus 7 symbols, 17 entries.
        BUTTONS_FUNCTIONS_MAP = new HashMap<String, String>();
        BUTTONS_FUNCTIONS_MAP.putAll(NUMERIC_PAD_MAP);
        BUTTONS_FUNCTIONS_MAP.put(ACTION_WIDGET_RECEIVER_DOT, ".");
        // Divide inserts the "÷" sign, while multiply inserts "*".
        BUTTONS_FUNCTIONS_MAP.put(ACTION_WIDGET_RECEIVER_DIVIDE, "÷");
        BUTTONS_FUNCTIONS_MAP.put(ACTION_WIDGET_RECEIVER_MULTIPLY, "*");
        BUTTONS_FUNCTIONS_MAP.put(ACTION_WIDGET_RECEIVER_MINUS, "-");
        BUTTONS_FUNCTIONS_MAP.put(ACTION_WIDGET_RECEIVER_PLUS, "+");
        BUTTONS_FUNCTIONS_MAP.put(ACTION_WIDGET_RECEIVER_PARENTESIS_1, "(");
        BUTTONS_FUNCTIONS_MAP.put(ACTION_WIDGET_RECEIVER_PARENTESIS_2, ")");

        // 22 themes in all. Each drawable is paired with the layout of the same name, and the keys
        // are distinct resources, so no put overwrites another.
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

        // This must run after every theme put. The list follows HashMap iteration order, not the
        // put order, so position 0 is not necessarily widget_button_digit_00.
        WIDGET_THEMES_IDS = new ArrayList<Integer>(WIDGET_THEMES_MAP.keySet());

    }

}
