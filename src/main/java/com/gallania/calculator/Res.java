/*
 * Maps symbolic names to int identifiers for the calculator's resources, with one nested class per
 * resource kind: xml, string, menu, layout, id, drawable, color, attr, array and anim. It has no
 * methods and no mutable state, so callers read the constants by qualified name, such as
 * Res.layout.main. Every field is a static final int set from a literal, so Java treats it as a
 * constant variable and copies the number into each class that references it; after changing a
 * value here, every class that uses it must be recompiled. Within a group all values share the
 * same upper half, and that upper half differs between groups, so two constants from different
 * groups never hold the same number, even when their names match.
 */
package com.gallania.calculator;

/**
 * Holds constants only through its nested classes and has no fields of its own. Because it is
 * final it cannot be extended.
 */
public final class Res {

    /**
     * Two XML resource ids, 0x7f050000 and 0x7f050001. xml.preferences and string.preferences
     * (0x7f08002f) share a name but not a value, so the group must always be written out.
     */
    public static final class xml {
        public static final int preferences = 0x7f050000;
        public static final int widget_provider = 0x7f050001;
    }

    /**
     * 94 constants whose values span 0x7f080000 to 0x7f08005d, a range of 0x5d + 1 = 94 numbers.
     * They are declared in alphabetical order but numbered in another order: about is 0x7f080004
     * while app_name, declared after it, is 0x7f080001. Code must not assume that declaration
     * order matches numeric order.
     */
    public static final class string {
        public static final int about = 0x7f080004;
        public static final int app_name = 0x7f080001;
        public static final int app_type = 0x7f080002;
        public static final int attention = 0x7f080003;
        /**
         * string.cancel (0x7f080025) and id.cancel (0x7f0a0030) share a name, as do string.ok
         * (0x7f080022) and id.ok (0x7f0a0006). Taking one where the other is meant yields a number
         * from the wrong group.
         */
        public static final int cancel = 0x7f080025;
        public static final int clear_history_confirmation = 0x7f080019;
        public static final int close = 0x7f080026;
        /**
         * The six ctx_mnu_hist_* strings have namesakes in the id group, and in every pair the low
         * halves differ as well as the prefix: change_formula is 0x0006 here but 0x003f in id.
         * Swapping only the group prefix therefore gives a different constant.
         */
        public static final int ctx_mnu_hist_change_formula = 0x7f080006;
        public static final int ctx_mnu_hist_copy_formula_to_clipboard = 0x7f080009;
        public static final int ctx_mnu_hist_copy_result_to_clipboard = 0x7f080008;
        public static final int ctx_mnu_hist_copy_row_to_clipboard = 0x7f08000a;
        public static final int ctx_mnu_hist_remove_entry = 0x7f08000b;
        public static final int ctx_mnu_hist_select_formula = 0x7f080007;
        public static final int error = 0x7f080027;
        public static final int error_msg = 0x7f080029;
        public static final int error_msg_no_network = 0x7f08002a;
        public static final int error_msg_parsing = 0x7f080028;
        public static final int history_copy_ok = 0x7f08001d;
        public static final int history_has_been_exported = 0x7f08001b;
        public static final int history_has_not_been_exported = 0x7f08001a;
        public static final int history_tip = 0x7f08001c;
        public static final int history_title = 0x7f08002e;
        public static final int lang = 0x7f080000;
        public static final int leave_feedbacks_button = 0x7f080059;
        public static final int leave_feedbacks_dialog_box_title = 0x7f08005b;
        public static final int leave_feedbacks_subject = 0x7f08005a;
        public static final int licence_request_body = 0x7f08005d;
        public static final int licence_request_subject = 0x7f08005c;
        public static final int memory_content = 0x7f08002d;
        /**
         * The mnu_* labels here and the mnu_* ids in the id group do not line up name for name.
         * This group has mnu_licence_request and mnu_send_to, while id has mnu_licence and
         * mnu_sent_to, so look each one up by its exact name.
         */
        public static final int mnu_about = 0x7f080011;
        public static final int mnu_buy_it = 0x7f080016;
        public static final int mnu_clear_history = 0x7f08000d;
        public static final int mnu_copy_history = 0x7f08000e;
        public static final int mnu_feedbacks = 0x7f080013;
        public static final int mnu_help = 0x7f080010;
        public static final int mnu_licence_request = 0x7f080017;
        public static final int mnu_preferences = 0x7f080012;
        public static final int mnu_save_history = 0x7f08000f;
        public static final int mnu_send_to = 0x7f080014;
        public static final int mnu_show_history = 0x7f08000c;
        public static final int mnu_summarize_all = 0x7f080015;
        public static final int mnu_whats_new = 0x7f080018;
        public static final int no = 0x7f080024;
        public static final int ok = 0x7f080022;
        /**
         * Every title and _summary pair among these preference strings has adjacent values, for
         * example pref_export 0x7f080033 and pref_export_summary 0x7f080034. pref_must_restart_app
         * (0x7f080030) has no summary partner.
         */
        public static final int pref_apply_percent_to_previous_operand = 0x7f080037;
        public static final int pref_apply_percent_to_previous_operand_summary = 0x7f080038;
        public static final int pref_digit_font = 0x7f08003d;
        public static final int pref_digit_font_summary = 0x7f08003e;
        public static final int pref_export = 0x7f080033;
        public static final int pref_export_summary = 0x7f080034;
        public static final int pref_file_format_windows = 0x7f080043;
        public static final int pref_file_format_windows_summary = 0x7f080044;
        public static final int pref_haptic_feedback = 0x7f080053;
        public static final int pref_haptic_feedback_summary = 0x7f080054;
        public static final int pref_look_and_feel = 0x7f080031;
        public static final int pref_look_and_feel_summary = 0x7f080032;
        public static final int pref_must_restart_app = 0x7f080030;
        public static final int pref_number_of_decimals = 0x7f080035;
        public static final int pref_number_of_decimals_summary = 0x7f080036;
        public static final int pref_numeric_pad_button_colors = 0x7f080047;
        public static final int pref_numeric_pad_button_colors_summary = 0x7f080048;
        public static final int pref_numeric_pad_font_size = 0x7f08004f;
        public static final int pref_numeric_pad_font_size_summary = 0x7f080050;
        public static final int pref_numeric_pad_foreground_colors = 0x7f080049;
        public static final int pref_numeric_pad_foreground_colors_summary = 0x7f08004a;
        public static final int pref_operations_pad_button_colors = 0x7f08004b;
        public static final int pref_operations_pad_button_colors_summary = 0x7f08004c;
        public static final int pref_operations_pad_font_size = 0x7f080051;
        public static final int pref_operations_pad_font_size_summary = 0x7f080052;
        public static final int pref_operations_pad_foreground_colors = 0x7f08004d;
        public static final int pref_operations_pad_foreground_colors_summary = 0x7f08004e;
        public static final int pref_send_to_email_address = 0x7f080045;
        public static final int pref_send_to_email_address_summary = 0x7f080046;
        public static final int pref_show_memory_functions = 0x7f08003f;
        public static final int pref_show_memory_functions_summary = 0x7f080040;
        public static final int pref_show_tooltips = 0x7f080041;
        public static final int pref_show_tooltips_summary = 0x7f080042;
        /**
         * pref_sound_feedback (0x55) and its summary (0x56) are adjacent in value, yet the
         * filename pair (0x57, 0x58) is declared between them. Names sort alphabetically here
         * while the numbers follow the pairing.
         */
        public static final int pref_sound_feedback = 0x7f080055;
        public static final int pref_sound_feedback_filename = 0x7f080057;
        public static final int pref_sound_feedback_filename_summary = 0x7f080058;
        public static final int pref_sound_feedback_summary = 0x7f080056;
        /**
         * pref_thousands_separator (0x39) and its summary (0x3a) are split in the listing by the
         * _char pair (0x3b, 0x3c) for the same reason: the names sort as text.
         */
        public static final int pref_thousands_separator = 0x7f080039;
        public static final int pref_thousands_separator_char = 0x7f08003b;
        public static final int pref_thousands_separator_char_summary = 0x7f08003c;
        public static final int pref_thousands_separator_summary = 0x7f08003a;
        public static final int preferences = 0x7f08002f;
        public static final int pro_only = 0x7f08001f;
        public static final int save_as_instructions = 0x7f080021;
        public static final int save_as_title = 0x7f080020;
        public static final int send_history_mail_subject = 0x7f08001e;
        public static final int success = 0x7f08002b;
        public static final int warning = 0x7f08002c;
        public static final int whats_new = 0x7f080005;
        public static final int yes = 0x7f080023;
    }

    /**
     * Five menu ids, 0x7f090000 to 0x7f090004. Here numeric order matches the alphabetical order
     * of the names.
     */
    public static final class menu {
        public static final int about_menu = 0x7f090000;
        public static final int calc_main_menu = 0x7f090001;
        public static final int help_menu = 0x7f090002;
        public static final int history_context_menu = 0x7f090003;
        public static final int history_menu = 0x7f090004;
    }

    /**
     * 39 layout ids spanning 0x7f030000 to 0x7f030026 (0x26 + 1 = 39), numbered in alphabetical
     * order of their names. Numeric suffixes therefore sort as text: widget_button_digit_20
     * (0x7f030016) falls between _180 (0x15) and _200 (0x17), and _40 (0x1e) comes after _255
     * (0x1d). A loop over shade numbers cannot reach these ids by adding one.
     */
    public static final class layout {
        public static final int color_item = 0x7f030000;
        public static final int first_about_dialog = 0x7f030001;
        public static final int history_item = 0x7f030002;
        public static final int history_item_main = 0x7f030003;
        /**
         * main, main_without_advert, main_without_mem and main_without_mem_without_advert cover
         * the four combinations of the two suffixes, at low halves 0x04 to 0x07. Choosing among
         * them is left to the caller.
         */
        public static final int main = 0x7f030004;
        public static final int main_without_advert = 0x7f030005;
        public static final int main_without_mem = 0x7f030006;
        public static final int main_without_mem_without_advert = 0x7f030007;
        public static final int paypal = 0x7f030008;
        public static final int pref_color = 0x7f030009;
        public static final int pref_sound = 0x7f03000a;
        public static final int pref_widget = 0x7f03000b;
        public static final int second_about_dialog = 0x7f03000c;
        public static final int splash = 0x7f03000d;
        public static final int whats_new_dialog = 0x7f03000e;
        /**
         * These widget_button_* layout ids have drawable namesakes with different numbers. For
         * example, widget_button_digit_00 is 0x7f030010 here and 0x7f02003b in drawable.
         */
        public static final int widget_button_black_digit = 0x7f03000f;
        public static final int widget_button_digit_00 = 0x7f030010;
        public static final int widget_button_digit_100 = 0x7f030011;
        public static final int widget_button_digit_120 = 0x7f030012;
        public static final int widget_button_digit_140 = 0x7f030013;
        public static final int widget_button_digit_160 = 0x7f030014;
        public static final int widget_button_digit_180 = 0x7f030015;
        public static final int widget_button_digit_20 = 0x7f030016;
        public static final int widget_button_digit_200 = 0x7f030017;
        public static final int widget_button_digit_210 = 0x7f030018;
        public static final int widget_button_digit_220 = 0x7f030019;
        public static final int widget_button_digit_230 = 0x7f03001a;
        public static final int widget_button_digit_240 = 0x7f03001b;
        public static final int widget_button_digit_250 = 0x7f03001c;
        public static final int widget_button_digit_255 = 0x7f03001d;
        public static final int widget_button_digit_40 = 0x7f03001e;
        public static final int widget_button_digit_60 = 0x7f03001f;
        public static final int widget_button_digit_80 = 0x7f030020;
        public static final int widget_button_green_digit = 0x7f030021;
        public static final int widget_button_red_digit = 0x7f030022;
        public static final int widget_button_yellow_digit = 0x7f030023;
        /**
         * layout.widget_main (0x7f030024) and drawable.widget_main (0x7f02004e) share a name, as
         * do the _all_blue and _navy_letters variants. Use the one from the group the receiving
         * code expects.
         */
        public static final int widget_main = 0x7f030024;
        public static final int widget_main_all_blue = 0x7f030025;
        public static final int widget_main_navy_letters = 0x7f030026;
    }

    /**
     * 74 view ids spanning 0x7f0a0000 to 0x7f0a0049 (0x49 + 1 = 74). They are declared
     * alphabetically, and ScrollView01 comes first because uppercase letters sort before lowercase
     * ones.
     */
    public static final class id {
        public static final int ScrollView01 = 0x7f0a0035;
        public static final int banner_adview = 0x7f0a0012;
        public static final int board = 0x7f0a000f;
        public static final int bottom = 0x7f0a002e;
        public static final int btn_arrow_left = 0x7f0a0010;
        public static final int btn_arrow_right = 0x7f0a0011;
        /**
         * The digit button ids are not in digit order. button_7..9 are 0x1a..0x1c, button_4..6 are
         * 0x1f..0x21, button_1..3 are 0x24..0x26 and button_0 is 0x2a. button_5 minus button_4 is
         * 1, but button_4 minus button_3 is 0x1f - 0x26 = -7, so mapping a digit to its id needs
         * an explicit table or switch, not arithmetic on button_0.
         */
        public static final int button_0 = 0x7f0a002a;
        public static final int button_1 = 0x7f0a0024;
        public static final int button_2 = 0x7f0a0025;
        public static final int button_3 = 0x7f0a0026;
        public static final int button_4 = 0x7f0a001f;
        public static final int button_5 = 0x7f0a0020;
        public static final int button_6 = 0x7f0a0021;
        public static final int button_7 = 0x7f0a001a;
        public static final int button_8 = 0x7f0a001b;
        public static final int button_9 = 0x7f0a001c;
        public static final int button_clear = 0x7f0a000c;
        public static final int button_decimal = 0x7f0a002b;
        public static final int button_del = 0x7f0a000d;
        /**
         * button_equals (0x2d) and button_equals2 (0x36) are separate ids. Code that handles one
         * does not catch the other unless it tests both.
         */
        public static final int button_equals = 0x7f0a002d;
        public static final int button_equals2 = 0x7f0a0036;
        /**
         * The five memory button ids are contiguous from 0x15 to 0x19, in the order clear, recall,
         * store, plus, content rather than the alphabetical order of the listing.
         */
        public static final int button_mem_clear = 0x7f0a0015;
        public static final int button_mem_content = 0x7f0a0019;
        public static final int button_mem_plus = 0x7f0a0018;
        public static final int button_mem_recall = 0x7f0a0016;
        public static final int button_mem_store = 0x7f0a0017;
        /**
         * The operator ids interleave with the digit ids in value. oper_1 and oper_5 (0x1d, 0x1e)
         * follow button_9, oper_2 and oper_6 (0x22, 0x23) follow button_6, oper_3 and oper_7
         * (0x27, 0x28) follow button_3, and oper_4 (0x2c) comes just before button_equals. The
         * operator number cannot be computed from the id.
         */
        public static final int button_oper_1 = 0x7f0a001d;
        public static final int button_oper_2 = 0x7f0a0022;
        public static final int button_oper_3 = 0x7f0a0027;
        public static final int button_oper_4 = 0x7f0a002c;
        public static final int button_oper_5 = 0x7f0a001e;
        public static final int button_oper_6 = 0x7f0a0023;
        public static final int button_oper_7 = 0x7f0a0028;
        public static final int button_plus_minus = 0x7f0a0029;
        public static final int cancel = 0x7f0a0030;
        public static final int content = 0x7f0a0002;
        /**
         * These six context-menu item ids are contiguous from 0x7f0a003f to 0x7f0a0044. Because
         * their upper half differs from the string group's, they can never equal the string ids of
         * the same names.
         */
        public static final int ctx_mnu_hist_change_formula = 0x7f0a003f;
        public static final int ctx_mnu_hist_copy_formula_to_clipboard = 0x7f0a0042;
        public static final int ctx_mnu_hist_copy_result_to_clipboard = 0x7f0a0041;
        public static final int ctx_mnu_hist_copy_row_to_clipboard = 0x7f0a0043;
        public static final int ctx_mnu_hist_remove_entry = 0x7f0a0044;
        public static final int ctx_mnu_hist_select_formula = 0x7f0a0040;
        public static final int digitsTableRow01 = 0x7f0a000b;
        public static final int digitsTableRow02 = 0x7f0a000e;
        public static final int gridview = 0x7f0a0032;
        public static final int layout_panel = 0x7f0a0009;
        public static final int layout_root = 0x7f0a0001;
        public static final int logo = 0x7f0a0003;
        public static final int memory_operations_panel = 0x7f0a0014;
        /**
         * The mnu_* ids fall into two runs, 0x37 to 0x3e and 0x45 to 0x49, with the context-menu
         * ids in between.
         */
        public static final int mnu_about = 0x7f0a003d;
        public static final int mnu_buy_it = 0x7f0a003e;
        public static final int mnu_clear_history = 0x7f0a0045;
        public static final int mnu_copy_history = 0x7f0a0046;
        public static final int mnu_feedbacks = 0x7f0a0037;
        public static final int mnu_help = 0x7f0a003c;
        public static final int mnu_licence = 0x7f0a0038;
        public static final int mnu_preferences = 0x7f0a003b;
        public static final int mnu_save_history = 0x7f0a0047;
        public static final int mnu_sent_to = 0x7f0a0048;
        public static final int mnu_show_history = 0x7f0a003a;
        public static final int mnu_summarize_all = 0x7f0a0049;
        public static final int mnu_whats_new = 0x7f0a0039;
        public static final int ok = 0x7f0a0006;
        public static final int operands = 0x7f0a0007;
        public static final int operations_panel = 0x7f0a0013;
        public static final int panelTable = 0x7f0a000a;
        public static final int paynow = 0x7f0a0005;
        public static final int result = 0x7f0a0008;
        public static final int seek = 0x7f0a0031;
        public static final int single_item = 0x7f0a0000;
        public static final int splash_icon = 0x7f0a0034;
        public static final int splash_layout = 0x7f0a0033;
        public static final int text = 0x7f0a0004;
        public static final int webview = 0x7f0a002f;
    }

    /**
     * 81 drawable ids spanning 0x7f020000 to 0x7f020050 (0x50 + 1 = 81). Their shade suffixes sort
     * as text, as in the layout group: button_background_normal_20 (0x09) lies between _180 (0x08)
     * and _200 (0x0a).
     */
    public static final class drawable {
        public static final int button_background_focus = 0x7f020000;
        public static final int button_background_focus_pressed = 0x7f020001;
        public static final int button_background_normal = 0x7f020002;
        public static final int button_background_normal_00 = 0x7f020003;
        public static final int button_background_normal_100 = 0x7f020004;
        public static final int button_background_normal_120 = 0x7f020005;
        public static final int button_background_normal_140 = 0x7f020006;
        public static final int button_background_normal_160 = 0x7f020007;
        public static final int button_background_normal_180 = 0x7f020008;
        public static final int button_background_normal_20 = 0x7f020009;
        public static final int button_background_normal_200 = 0x7f02000a;
        public static final int button_background_normal_210 = 0x7f02000b;
        public static final int button_background_normal_220 = 0x7f02000c;
        public static final int button_background_normal_230 = 0x7f02000d;
        public static final int button_background_normal_240 = 0x7f02000e;
        public static final int button_background_normal_250 = 0x7f02000f;
        public static final int button_background_normal_255 = 0x7f020010;
        public static final int button_background_normal_40 = 0x7f020011;
        public static final int button_background_normal_60 = 0x7f020012;
        public static final int button_background_normal_80 = 0x7f020013;
        public static final int button_black_background_normal = 0x7f020014;
        public static final int button_black_background_normal_high = 0x7f020015;
        public static final int button_black_digit = 0x7f020016;
        public static final int button_black_light_background_normal = 0x7f020017;
        public static final int button_black_light_digit = 0x7f020018;
        public static final int button_digit = 0x7f020019;
        /**
         * The button_digit_* shades run from 0x7f02001a (_00) to 0x7f02002a (_80), again in text
         * order, so _255 (0x27) precedes _40 (0x28).
         */
        public static final int button_digit_00 = 0x7f02001a;
        public static final int button_digit_100 = 0x7f02001b;
        public static final int button_digit_120 = 0x7f02001c;
        public static final int button_digit_140 = 0x7f02001d;
        public static final int button_digit_160 = 0x7f02001e;
        public static final int button_digit_180 = 0x7f02001f;
        public static final int button_digit_20 = 0x7f020020;
        public static final int button_digit_200 = 0x7f020021;
        public static final int button_digit_210 = 0x7f020022;
        public static final int button_digit_220 = 0x7f020023;
        public static final int button_digit_230 = 0x7f020024;
        public static final int button_digit_240 = 0x7f020025;
        public static final int button_digit_250 = 0x7f020026;
        public static final int button_digit_255 = 0x7f020027;
        public static final int button_digit_40 = 0x7f020028;
        public static final int button_digit_60 = 0x7f020029;
        public static final int button_digit_80 = 0x7f02002a;
        public static final int button_gray_background_normal = 0x7f02002b;
        public static final int button_gray_digit = 0x7f02002c;
        public static final int button_green_background_focus = 0x7f02002d;
        public static final int button_green_background_normal = 0x7f02002e;
        public static final int button_green_digit = 0x7f02002f;
        public static final int button_red_background_normal = 0x7f020030;
        public static final int button_red_digit = 0x7f020031;
        public static final int button_yellow_background_focus = 0x7f020032;
        public static final int button_yellow_background_normal = 0x7f020033;
        public static final int button_yellow_digit = 0x7f020034;
        public static final int del = 0x7f020035;
        public static final int eraser = 0x7f020036;
        public static final int history_main = 0x7f020037;
        public static final int icon = 0x7f020038;
        public static final int icon_small = 0x7f020039;
        /**
         * The widget_button_* drawables from 0x7f02003a onward are distinct from the layouts of
         * the same names. Both groups must be updated when a widget shade is added or removed.
         */
        public static final int widget_button_black_digit = 0x7f02003a;
        public static final int widget_button_digit_00 = 0x7f02003b;
        public static final int widget_button_digit_100 = 0x7f02003c;
        public static final int widget_button_digit_120 = 0x7f02003d;
        public static final int widget_button_digit_140 = 0x7f02003e;
        public static final int widget_button_digit_160 = 0x7f02003f;
        public static final int widget_button_digit_180 = 0x7f020040;
        public static final int widget_button_digit_20 = 0x7f020041;
        public static final int widget_button_digit_200 = 0x7f020042;
        public static final int widget_button_digit_220 = 0x7f020043;
        public static final int widget_button_digit_230 = 0x7f020044;
        public static final int widget_button_digit_240 = 0x7f020045;
        public static final int widget_button_digit_250 = 0x7f020046;
        public static final int widget_button_digit_255 = 0x7f020047;
        public static final int widget_button_digit_40 = 0x7f020048;
        public static final int widget_button_digit_60 = 0x7f020049;
        public static final int widget_button_digit_80 = 0x7f02004a;
        public static final int widget_button_green_digit = 0x7f02004b;
        public static final int widget_button_red_digit = 0x7f02004c;
        public static final int widget_button_yellow_digit = 0x7f02004d;
        public static final int widget_main = 0x7f02004e;
        public static final int widget_main_all_blue = 0x7f02004f;
        public static final int widget_main_navy_letters = 0x7f020050;
    }

    /**
     * Eight color ids whose values run red, green, blue, turquoise, navy, gray, white, black
     * (0x7f070000 to 0x7f070007), unlike the alphabetical declaration order. Iterating by value
     * visits red first and black last.
     */
    public static final class color {
        public static final int black = 0x7f070007;
        public static final int blue = 0x7f070002;
        public static final int gray = 0x7f070005;
        public static final int green = 0x7f070001;
        public static final int navy = 0x7f070004;
        public static final int red = 0x7f070000;
        public static final int turquoise = 0x7f070003;
        public static final int white = 0x7f070006;
    }

    /**
     * Declares no constants, so any reference to a Res.attr member fails to compile until one is
     * added here.
     */
    public static final class attr {
    }

    /**
     * Nine array ids from 0x7f060000 to 0x7f060008. Most names come as a list plus a _values or
     * _int partner with the next number, for example array_pref_thousands_separators (0x04) and
     * array_pref_thousands_separators_values (0x05). array_pref_font_size (0x08) has no partner.
     */
    public static final class array {
        public static final int array_pref_font_size = 0x7f060008;
        public static final int array_pref_number_of_decimals = 0x7f060006;
        public static final int array_pref_number_of_decimals_int = 0x7f060007;
        public static final int array_pref_numeric_pad_button_colors = 0x7f060002;
        public static final int array_pref_numeric_pad_button_colors_values = 0x7f060003;
        public static final int array_pref_numeric_pad_foreground_colors = 0x7f060000;
        public static final int array_pref_numeric_pad_foreground_colors_values = 0x7f060001;
        public static final int array_pref_thousands_separators = 0x7f060004;
        public static final int array_pref_thousands_separators_values = 0x7f060005;
    }

    /**
     * Two animation ids, 0x7f040000 and 0x7f040001. Their upper half marks them apart from the
     * layout and drawable groups.
     */
    public static final class anim {
        public static final int animation = 0x7f040000;
        public static final int splash_animation = 0x7f040001;
    }
}
