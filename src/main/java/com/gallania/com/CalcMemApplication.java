/*
 * Holds app-wide state for the calculator. On creation it builds the CalcController from the
 * stored decimals and thousands-separator settings, looks up the connectivity and vibrator
 * services, and prepares a sound manager, loading the chosen click sound only when sound feedback
 * is on. Most other methods are thin getters and setters over the default SharedPreferences, and
 * every write is committed at once. Whether ads show depends on three inputs: fixed lists of
 * e-mail addresses and serial numbers, the app_type string resource, and a registration flag that
 * CalculatorService updates from a server reply keyed by the locally generated serial number.
 */
package com.gallania.com;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.gallania.com.model.CalcController;
import com.gallania.com.utils.HttpUtils;
import com.gallania.com.utils.SFXManager;
import com.gallania.com.utils.StringUtils;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

public class CalcMemApplication extends Application {

    /**
     * isRegisteredUserOnServer appends the serial number directly after "custom=".
     */
    private static final String URL_REGISTRATION_CHECK_PAGE = "http://www.vendor.example/calculatorMem/paymentCheck.php?custom=";

    public static final String[] NO_AD_SENSE_USERS = {"member.one@mail.example", "member.two@mail.example", "member.three@mail.example", "member.four@mail.example", "member.five@mail.example"};
    /**
     * isSpecialUser checks these list views against the stored e-mail address and the serial
     * number with contains().
     */
    public static final List<String> NO_AD_SENSE_USERS_LIST = Arrays.asList(NO_AD_SENSE_USERS);
    public static final String[] NO_AD_SENSE_SERIAL_NUMBERS = {"1280250455467-776308"};
    public static final List<String> NO_AD_SENSE_SERIAL_NUMBERS_LIST = Arrays.asList(NO_AD_SENSE_SERIAL_NUMBERS);


    private CalcController mCalcController;

    private ConnectivityManager mConnectivityManager;

    private Vibrator mVibrator;

    private SFXManager mSoundManager;

    @Override
    public void onCreate() {

        // Init the main controller.
        mCalcController = new CalcController(this.getPrefNumberOfDecimals(),
                this.isThousandsSeparator(),
                this.getThousandsSeparator());

        // These services are fetched once here and reused later by isConnected, getVibrator and
        // the What's new dialog.
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mSoundManager = new SFXManager(this);
        // This fixed low volume only holds until the first doSoundFeedback call, which sets the
        // requested volume before every play.
        mSoundManager.setVolumeOf(0.06f);

        if (isSoundFeedback()) {
            String soundFilename = getSoundFilename();
            // The preference value is both the sound id and the base name of a .wav file, so the
            // default "shorttick" loads sounds/shorttick.wav. Within this class a sound is loaded
            // only here, so a sound chosen or enabled later is loaded at the next application
            // start.
            mSoundManager.addSound(soundFilename, "sounds/" + soundFilename + ".wav");
        }
    }

    @Override
    public void onTerminate() {
    }

    public Vibrator getVibrator() {
        return mVibrator;
    }

    public CalcController getController() {
        return mCalcController;
    }

    /**
     * This title is used for dialog titles and in e-mail subjects and bodies. For example, an app
     * name "Calc" and a version "1.2" give "Calc 1.2".
     */
    public String getFullTitle() {
        String title = getString(R.string.app_name) + " " + getVersionCode();
        return title;
    }

    /**
     * Returns the package's versionName, looking up com.gallania.com first and then
     * com.gallania.calc, so the same code serves either package name. isShowWhatsNew compares this
     * value with the version it last recorded.
     */
    private String getVersionCode() {
        // Get package info in order to access versionName.
        PackageInfo pInfo = null;
        PackageManager pkMan = getPackageManager();
        String fixedPart = "com.gallania.";
        try {
            pInfo = pkMan.getPackageInfo(fixedPart + "com", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                pInfo = pkMan.getPackageInfo(fixedPart + "calc", PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        return pInfo.versionName;
    }

    /**
     * Returns false when there is no active network, when that network is not connected, or when
     * the lookup throws, so callers can treat any failure as offline.
     */
    public boolean isConnected() {
        boolean toReturn;
        try {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            toReturn = (networkInfo != null && networkInfo.isConnected()) ? true : false;
        } catch (Exception e) { // Make sure to return false when any problem.
            toReturn = false;
        }

        return toReturn;
    }

    // Preferences handling.
    public int getPrefNumberOfDecimals() {
        // The value is stored as a string, so it is parsed here and gives 2 when unset. A stored
        // value that is not an integer makes parseInt throw NumberFormatException.
        String value = getPref().getString("pref_number_of_decimals", "2");
        return Integer.parseInt(value);
    }

    public SharedPreferences getPref() {
        // Every getter and setter calls this afresh instead of keeping a cached preferences
        // object.
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    public boolean isShowMemFonctions() {
        return getPref().getBoolean("pref_show_memory_functions", true);
    }

    public boolean isDigitFont() {
        return getPref().getBoolean("pref_digit_font", true);
    }

    public boolean isHapticFeedback() {
        return getPref().getBoolean("pref_haptic_feedback", true);
    }

    /**
     * The volume is set before each play, so the last volume passed stays in effect on the sound
     * manager.
     */
    public void doSoundFeedback(String soundId, float volume) {
        mSoundManager.setVolumeOf(volume);
        mSoundManager.play(soundId);
    }

    public void doSoundFeedback() {
        // Plays the stored sound at the stored volume. The sound is loaded only if sound feedback
        // was on at startup.
        doSoundFeedback(getSoundFilename(), getSoundVolume());
    }

    public String getSoundFilename() {
        return getPref().getString("pref_sound_feedback_filename", "shorttick");
    }

    public void setSoundFilename(String filename) {
        Editor editor = getPref().edit();
        editor.putString("pref_sound_feedback_filename", filename);
        editor.commit();
    }

    public void setWidgetThemeId(int themeId) {
        Editor editor = getPref().edit();
        editor.putInt("pref_widget_theme_id", themeId);
        editor.commit();
    }

    public int getWidgetThemeId() {
        // The default is the widget_main layout id, so the stored value is a layout resource id.
        return getPref().getInt("pref_widget_theme_id", R.layout.widget_main);
    }

    public boolean isSoundFeedback() {
        return getPref().getBoolean("pref_sound_feedback", false);
    }

    public boolean isTooltipsMode() {
        return getPref().getBoolean("pref_show_tooltips", true);
    }

    public Float getNumericPadFontSize() {
        // Font sizes are stored as strings and parsed to Float, with 28 as the default for both
        // pads.
        return new Float(getPref().getString("pref_numeric_pad_font_size", "28"));
    }

    public Float getOperationsPadFontSize() {
        return new Float(getPref().getString("pref_operations_pad_font_size", "28"));
    }

    public boolean isThousandsSeparator() {
        return getPref().getBoolean("pref_thousands_separator", false);
    }

    public String getNumericPadDrawableBackground() {
        return getPref().getString("pref_numeric_pad_button_colors", "button_black_digit");
    }

    public void setNumericPadDrawableBackground(String newValue) {
        Editor editor = getPref().edit();
        editor.putString("pref_numeric_pad_button_colors", newValue);
        editor.commit();
    }


    public String getNumericPadForeground() {
        return getPref().getString("pref_numeric_pad_foreground_colors", "white");
    }

    public String getOperationsPadDrawableBackground() {
        return getPref().getString("pref_operations_pad_button_colors", "button_black_light_digit");
    }

    public void setOperationsPadDrawableBackground(String newValue) {
        Editor editor = getPref().edit();
        editor.putString("pref_operations_pad_button_colors", newValue);
        editor.commit();
    }

    public String getOperationsPadForeground() {
        return getPref().getString("pref_operations_pad_foreground_colors", "white");
    }

    public String getThousandsSeparator() {
        // The stored separator goes through two replacements that map "[" and "]" to empty
        // strings. The default is ",".
        return StringUtils.replace(StringUtils.replace(getPref().getString("pref_thousands_separator_char", ","), "[", ""), "]", "");
    }

    public boolean isSpecialPercentOperationMode() {
        return getPref().getBoolean("pref_apply_percent_to_previous_operand", true);
    }

    public boolean isWindowsFileFormat() {
        return getPref().getBoolean("pref_file_format_windows", true);
    }

    /* (non-JavaDoc)
    * @return true if this version of the app has not shown this message yet; the version is then recorded.
    */
    public boolean isShowWhatsNew() {
        boolean show;
        String versionCode = getVersionCode();
        String whatsNewVersionCode = getPref().getString("pref_show_whats_new", "");
        // The first call after an install or a version change returns true and records the
        // version, so a second call in the same version returns false. Callers should call this
        // once and keep the result.
        show = !versionCode.equals(whatsNewVersionCode);
        if (show) {
            Editor editor = getPref().edit();
            editor.putString("pref_show_whats_new", versionCode);
            editor.commit();
        }

        return show;
    }

    public String getDefaultEmail() {
        // The address is trimmed so the exact-match lookup in isSpecialUser is not thrown off by
        // spaces. It is empty when unset.
        return getPref().getString("pref_send_to_email_address", "").trim();
    }

    /** Serial number is the concatenation of current time in mill and random number. */
    public String getSerialNumber() {
        // First look into preference manager.
        String sn = getPref().getString("pref_sn", "").trim();
        // The serial is generated once and then persisted, so later licence requests and server
        // checks send the same value. Its format is milliseconds, a dash and a number from 0 to
        // 999999, for example "12345-678".
        if (!StringUtils.isBlank(sn)) {
            // Yes, use this sn
        } else {
            // No, create one and save it onto preference manager.
            sn = "" + System.currentTimeMillis() + "-" + generateRandomNumber();

            // Save into preferences.
            Editor editor = getPref().edit();
            editor.putString("pref_sn", sn);
            editor.commit();
        }

        return sn;
    }

    private int generateRandomNumber() {
        double d = Math.random();
        // Math.random() lies in [0,1), so the result runs from 0 to 999999. For example, 0.4567891
        // gives 456789.
        return (int)(1000000*d);
    }

    /**
     * @return false for special users, for non-free versions and for registered users.
     */
    public boolean isAdSenseUser() {
        // Ads show only for the free build, for users outside the special lists, and when the
        // stored registration flag is false. Because isRegisteredUser defaults to true, a free
        // install shows no ads until a server check stores false.
        boolean toReturn;

        // No AdSense for special users, stop here.
        if (isSpecialUser()) {
            toReturn = false;
        } else if (!isFreeVersion()) {
            toReturn = false;
        } else {
            // Otherwise rely on the stored registration state.
            toReturn = !isRegisteredUser();
        }

        return toReturn;
    }

    private boolean isFreeVersion() {
        String appType = getString(R.string.app_type);
        // Only the app_type value "free", in any letter case, counts as the free version.
        return "free".equalsIgnoreCase(appType);
    }

    public void functionSendFeedbacks(Context ctx) {
        // Send feedbacks... we need to redirect to a email client.
        String subjectTemplate = getString(R.string.leave_feedbacks_subject);
        // MessageFormat fills argument 0 of the subject template with the full title.
        String subject = MessageFormat.format(subjectTemplate, getFullTitle());
        String dialogBoxTitle = getString(R.string.leave_feedbacks_dialog_box_title);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"infos@vendor.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // The chooser lets the user pick a mail app. It is started from the passed context and
        // titled with the dialog title string.
        ctx.startActivity(Intent.createChooser(emailIntent, dialogBoxTitle));
    }

    public void functionRequestLicence(Context ctx) {
        String subjectTemplate = getString(R.string.licence_request_subject);
        String subject = MessageFormat.format(subjectTemplate, getFullTitle());

        String bodyTemplate = getString(R.string.licence_request_body);
        // The body template receives the full title as argument 0 and the serial number as
        // argument 1, so the request identifies this install. Calling getSerialNumber here creates
        // and stores a serial if none exists yet.
        String body = MessageFormat.format(bodyTemplate,
                getFullTitle(),
                getSerialNumber());

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"infos@vendor.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        ctx.startActivity(Intent.createChooser(emailIntent, subject));
    }

    public boolean isSpecialUser() {
        boolean toReturn;

        String add = getDefaultEmail();
        String serialNo = getSerialNumber();

        // Special users are listed by e-mail address or serial number.
        if (NO_AD_SENSE_USERS_LIST.contains(add) || NO_AD_SENSE_SERIAL_NUMBERS_LIST.contains(serialNo)) {
            toReturn = true;
        } else {
            toReturn = false;
        }

        return toReturn;
    }

    public boolean isRegisteredUser() {
        // The flag defaults to true when it has never been written.
        return getPref().getBoolean("pref_registered_user", true);
    }

    public void setRegisteredUser(boolean registered) {
        Editor editor = getPref().edit();
        editor.putBoolean("pref_registered_user", registered);
        editor.commit();
    }

    public boolean isRegisteredUserOnServer() throws IOException {
        // Find whether or not the current user is a registered user.

        boolean toReturn = true; // --> Become false if registration code not found for the current user.
        // This call blocks on the network, which is why CalculatorService runs it on its worker
        // thread. An IOException reaches the caller and leaves the stored flag untouched.
        List<String> responseLines = HttpUtils.doHttpGet(URL_REGISTRATION_CHECK_PAGE + getSerialNumber());
        // A first line of "0" means not found; any other answer, or none, keeps the user registered.
        if (!responseLines.isEmpty()) {
            // Only the first line is read, after trimming. A reply of "0" gives false, while "1"
            // or any other text gives true.
            String response = responseLines.iterator().next().trim();
            if ("0".equals(response)) {
                toReturn = false;
            }
        }
        return toReturn;
    }

    public Dialog buildWhatsNewDialog(Context ctx) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.whats_new_dialog);
        dialog.setTitle(getFullTitle());

        Button btnOk = (Button) dialog.findViewById(R.id.ok);
        btnOk.setOnClickListener(new Button.OnClickListener() {
            public void onClick(final View v) {
                // A short 35 ms vibration confirms the tap before the dialog closes.
                mVibrator.vibrate(35);
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public float getSoundVolume() {
        // The volume is stored as a float and defaults to 0.3 when unset.
        return getPref().getFloat("pref_sound_volume", 0.3f);
    }

    public void setSoundVolume(float volume) {
        Editor editor = getPref().edit();
        editor.putFloat("pref_sound_volume", volume);
        editor.commit();
    }

    public List<String> soundsFilesList() {
        return mSoundManager.soundsFilesList();
    }

}
