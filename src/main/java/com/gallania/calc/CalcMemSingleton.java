/*
 * Acts as the application-wide hub of a memory calculator. One lazily created instance holds the
 * Application, the CalcController, system services and a sound manager, and most other methods
 * read or write keys of the default SharedPreferences. Construction runs init, which builds the
 * controller from the stored number format, loads the key-press sound and, on a first install,
 * seeds device-specific layout defaults. Licensing state decides the title, whether ads show and
 * some layout defaults; that state is the build type, the registration flag, the in-app purchase
 * and the listed e-mails and serials. The remaining methods wrap send intents, the clipboard and
 * external-storage files, and rewrite later history lines after an earlier one is edited.
 */
package com.gallania.calc;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dradenia.view.MultiWindowsUtils;
import com.dradenia.view.ViewUtils;
import com.gallania.calc.model.CalcController;
import com.gallania.calc.model.CalcModel;
import com.gallania.calc.utils.DeviceUtils;
import com.gallania.calc.utils.ErrorUtils;
import com.gallania.calc.utils.HttpUtils;
import com.gallania.calc.utils.SFXManager;
import com.gallania.calc.utils.ScreenSize;
import com.gallania.com.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public final class CalcMemSingleton {

	/**
	 * Base of the registration check request; isRegisteredUserOnServer appends the serial number
	 * directly after the trailing query parameter, with no encoding.
	 */
	private static final String URL_REGISTRATION_CHECK_PAGE = "http://registration.example/android/calculatorMem/paymentCheck.php?custom=";

	/**
	 * Set by the first getInstance call and never cleared in this class.
	 */
	private static CalcMemSingleton INSTANCE;

	private Application app;
	/**
	 * Created in init from the preference values current at that moment; every call to init
	 * replaces it with a new controller.
	 */
	private CalcController mCalcController;

	private ConnectivityManager mConnectivityManager;
	private Vibrator mVibrator;
	private SFXManager mSoundManager;
	/**
	 * Supplies the orientation and dip sizes that setupDefaultLayoutsForDevice uses to size the
	 * history panel.
	 */
	private ViewUtils mViewUtils;

	/**
	 * Index in the controller history of the entry being edited; getLastEditedElement treats -1 as
	 * none, and modifyHistorySequence starts its rewrite there. Holds 0 until it is set.
	 */
	private int mLastEditedElementIndex;
	private String mLastEditedVariableName;
	/**
	 * Held in memory only, not in preferences, so it does not survive a new process.
	 */
	private String purchasePremiumTransactionUuid;

	/**
	 * E-mail addresses for which isSpecialUser returns true; each one is matched exactly against
	 * the trimmed default e-mail preference, so case matters.
	 */
	public static final String[] NO_AD_SENSE_USERS = { "user1@mail.example",
			"user2@mail.example", "user3@mail.example", "user4@mail.example",
			"user5@mail.example" };
	public static final List<String> NO_AD_SENSE_USERS_LIST = Arrays
			.asList(NO_AD_SENSE_USERS);

	/**
	 * Serial numbers matched exactly against getSerialNumber in isSpecialUser.
	 */
	public static final String[] NO_AD_SENSE_SERIAL_NUMBERS = {
			"1280250455467-776308" };
	public static final List<String> NO_AD_SENSE_SERIAL_NUMBERS_LIST = Arrays
			.asList(NO_AD_SENSE_SERIAL_NUMBERS);

	/**
	 * Constructeur par défaut.
	 * 
	 */
	private CalcMemSingleton() {
	}

	/**
	 * 
	 * Constructeur d'injection.
	 * 
	 */
	private CalcMemSingleton(Application app) {
		this.app = app;

		// init must run after app is set, because every step it takes reads resources, services or
		// preferences through it.
		init();
	}

	public static final CalcMemSingleton getInstance(Application application) {
		// Only the first Application passed is kept; later calls return the same instance and
		// ignore their argument.
		if (CalcMemSingleton.INSTANCE == null) {
			CalcMemSingleton.INSTANCE = new CalcMemSingleton(application);
		}
		return CalcMemSingleton.INSTANCE;
	}

	// ===========================================================
	// Initialisations.
	// ===========================================================

	/**
	 * 
	 * Initialisations.
	 * 
	 */
	public void init() {
		mViewUtils = new ViewUtils(app.getResources());
		// The controller receives the decimal count and separators as they are stored now.
		mCalcController = new CalcController(getPrefNumberOfDecimals(), getDecimalSymbol(), isThousandsSeparator(),
				getThousandsSeparator(), this);
		mConnectivityManager = ((ConnectivityManager) ((app.getSystemService(app.CONNECTIVITY_SERVICE))));
		mVibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		mSoundManager = new SFXManager(app);

		// Starting volume of the sound manager; doSoundFeedback sets the volume again from its
		// argument before every play.
		final float silentVolume = 0.06F;
		mSoundManager.setVolumeOf(silentVolume);

		// The sound is registered only if sound feedback is on at this moment; switching the
		// preference on later does not load it here.
		if (isSoundFeedback()) {
			final String soundFilename = getSoundFilename();
			mSoundManager.addSound(soundFilename, "sounds/" + soundFilename
					+ ".wav");
		}

		// Must be checked before setupDefaultLayoutsForDevice, which writes pref_show_whats_new
		// and so makes isVeryFirstInstall false from then on.
		if (isVeryFirstInstall()) {
			if (isFreeVersion()) {
				// isRegisteredUser reads true when the key is missing, so free builds store false
				// explicitly.
				setRegisteredUser(false); // user is unregistered at startup
			}

			setHandlingMultiWindows(true);
			setupDefaultLayoutsForDevice();
		}
	}

	public void onTerminate() {
	}

	public Application getApp() {
		return app;
	}

	public Vibrator getVibrator() {
		return mVibrator;
	}

	public CalcController getController() {
		return mCalcController;
	}

	public String getFullTitle() {
		// Pro builds, an in-app purchase or the registration flag give the fixed Pro title;
		// otherwise the app_name resource is used. Both forms append the versionName from
		// getVersionCode.
		return isProVersion() || isInAppPremiumPurchased() || isRegisteredUser() ? "CalcMem Pro "
				+ getVersionCode() : app.getString(R.string.app_name)
				+ " "
				+ getVersionCode();
	}

	/**
	 * Returns the package versionName rather than a numeric code, or an empty string when the
	 * package lookup fails.
	 */
	public String getVersionCode() {
		final PackageManager pkMan = app.getPackageManager();

		try {
			PackageInfo packageInfo = pkMan.getPackageInfo(app.getPackageName(),
					PackageManager.GET_META_DATA);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(this.getClass().getSimpleName(),
					"Unable to fetch package information", e);
			return "";
		}
	}

	public boolean isConnected() {
		boolean status = false;
		// Any exception, as well as having no active network, results in false.
		try {
			NetworkInfo networkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			status = (networkInfo != null && networkInfo.isConnected());
		} catch (Exception e) {
			// eat it
		}
		return status;
	}

	// ===========================================================
	// Preferences management.
	// ===========================================================
	public String getLayoutPortrait() {
		return getPref().getString("pref_layout_portrait", "main");
	}

	public String getLayoutLandscape() {
		return getPref().getString("pref_layout_landscape",
				"main_alternate_03");
	}

	public void setupDefaultLayoutsForDevice() {
		// Commits once, after the two-argument overload has written every default, the pad colors
		// included.
		final SharedPreferences.Editor editor = getPref().edit();
		boolean resetColors = true;
		setupDefaultLayoutsForDevice(editor, resetColors);
		editor.commit();
	}

	public void applyCalcTemplate(CalcTemplateBean template) {
		// A template made on a device with the same name, compared with case ignored, overwrites
		// every stored key it carries. A template from any other device copies only the four pad
		// color keys.
		if (DeviceUtils.getDeviceName().equalsIgnoreCase(template.getDeviceInternalName())) {
			applyCalcTemplateTotal(template);
		} else {
			applyCalcTemplatePartiel(template);
		}
	}

	private void applyCalcTemplatePartiel(CalcTemplateBean template) {
		final SharedPreferences.Editor editor = getPref().edit();

		// Each value is cast to String; a template that lacks one of these keys passes null for
		// it.
		editor.putString("pref_numeric_pad_button_colors", (String) template.getPreferences().get("pref_numeric_pad_button_colors"));
		editor.putString("pref_numeric_pad_foreground_colors", (String) template.getPreferences().get("pref_numeric_pad_foreground_colors"));		
		editor.putString("pref_operations_pad_button_colors", (String) template.getPreferences().get("pref_operations_pad_button_colors"));
		editor.putString("pref_operations_pad_foreground_colors", (String) template.getPreferences().get("pref_operations_pad_foreground_colors"));

		editor.commit();
	}

	private void applyCalcTemplateTotal(CalcTemplateBean template) {
		final SharedPreferences.Editor editor = getPref().edit();

		final Map<String, Object> prefs = template.getPreferences();
		final Set<Map.Entry<String, Object>> entries = prefs.entrySet();
		// The licensing keys below are matched with case ignored. Only String, Integer and Boolean
		// values are written; any other type, such as a Float or Long, is skipped without notice.
		for (Map.Entry<String, Object> entry : entries) {
			// exclude the licensing values
			if ("pref_in_app_premium_purchased".equalsIgnoreCase(entry.getKey())
					|| "pref_registered_user".equalsIgnoreCase(entry.getKey())) {
				continue;
			}

			final Object value = entry.getValue();
			if (value instanceof String) {
				editor.putString(entry.getKey(), (String) value);
			} else if (value instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) value);
			}
		}

		editor.commit();
	}

	public CalcTemplateBean getCalcTemplateBean() {
		// Builds a snapshot of the font, color, zoom, history size and layout preferences, tagged
		// with this device's name, in the shape applyCalcTemplate expects. The defaults apply only
		// to keys that were never stored.
		final SharedPreferences prefs = getPref();

		// @formatter:off
		final CalcTemplateBean result = new CalcTemplateBean();
		// applyCalcTemplate compares this name to choose between a full and a partial apply.
		result.setDeviceInternalName(DeviceUtils.getDeviceName());

		final Map<String, Object> map = result.getPreferences();
		map.put("pref_digit_font_size", prefs.getString("pref_digit_font_size", "24"));
		map.put("pref_show_memory_functions", prefs.getBoolean("pref_show_memory_functions", false));
		map.put("pref_digit_font", prefs.getBoolean("pref_digit_font", true));
		map.put("pref_numeric_pad_button_colors", prefs.getString("pref_numeric_pad_button_colors", "button_black_digit"));
		map.put("pref_numeric_pad_foreground_colors", prefs.getString("pref_numeric_pad_foreground_colors", "white"));
		map.put("pref_operations_pad_button_colors", prefs.getString("pref_operations_pad_button_colors", "button_black_light_digit"));
		map.put("pref_operations_pad_foreground_colors", prefs.getString("pref_operations_pad_foreground_colors", "black"));
		map.put("pref_include_font_padding", prefs.getBoolean("pref_include_font_padding", true));
		map.put("pref_memory_pad_font_size", prefs.getString("pref_memory_pad_font_size", "16"));
		map.put("pref_memory_pad_font_size_landscape", prefs.getString("pref_memory_pad_font_size_landscape", "16"));
		map.put("pref_text_zoom", prefs.getString("pref_text_zoom", "1"));
		map.put("pref_text_zoom_landscape", prefs.getString("pref_text_zoom_landscape", "1"));
		map.put("pref_history_main_font_size", prefs.getString("pref_history_main_font_size", "16"));
		map.put("pref_history_main_font_size_landscape", prefs.getString("pref_history_main_font_size_landscape", "16"));
		map.put("pref_history_size_increase", prefs.getString("pref_history_size_increase", "0"));
		map.put("pref_history_size_increase_landscape", prefs.getString("pref_history_size_increase_landscape", "0"));
		map.put("pref_layout_portrait", prefs.getString("pref_layout_portrait", "main_alternate_10"));
		map.put("pref_layout_landscape", prefs.getString("pref_layout_landscape", "main_alternate_04"));
		map.put("pref_show_advanced_operations", prefs.getBoolean("pref_show_advanced_operations", true));
		map.put("pref_show_memory_functions", prefs.getBoolean("pref_show_memory_functions", true));
		map.put("pref_include_comments", prefs.getBoolean("pref_include_comments", true));
		// @formatter:on

		return result;
	}

	public void setupDefaultLayoutsForDevice(SharedPreferences.Editor editor, boolean resetColors) {
		// Writes into the caller's editor without committing, so the caller must commit. Base
		// values are written first and the screen-size branches below overwrite some of them, so
		// the order of the writes decides the result.
		int screenType = getScreenType();

		// default preferences
		editor.putString("pref_digit_font_size", "24");
		// Storing the current versionName ends the first-install state and also keeps
		// isShowWhatsNew from firing for this version.
		editor.putString("pref_show_whats_new", getVersionCode());
		editor.putBoolean("pref_show_memory_functions", false);
		editor.putBoolean("pref_haptic_feedback", false); // no vibration by default
		editor.putBoolean("pref_digit_font", false); // use device font by default

		if (resetColors) {
			editor.putString("pref_numeric_pad_button_colors", "button_black_digit");
			editor.putString("pref_numeric_pad_foreground_colors", "white");
			editor.putString("pref_operations_pad_button_colors", "button_black_light_digit");
			editor.putString("pref_operations_pad_foreground_colors", "black");
		}

		editor.putBoolean("pref_include_font_padding", true); // adjust font spacing
		editor.putString("pref_memory_pad_font_size", "16");
		editor.putString("pref_memory_pad_font_size_landscape", "16");
		editor.putString("pref_text_zoom", "1");
		editor.putString("pref_text_zoom_landscape", "1");
		editor.putString("pref_history_main_font_size", "16");
		editor.putString("pref_history_main_font_size_landscape", "16");
		// In portrait the device height is the portrait height and the width is the landscape
		// height; in landscape the two swap. Example: a 360x640 dip phone held in portrait gets
		// computeHistorySizeIncrease(640)=110 for portrait and computeHistorySizeIncrease(360)=0
		// for landscape.
		if (mViewUtils.isModePortrait()) {
			editor.putString("pref_history_size_increase",
					String.valueOf(computeHistorySizeIncrease(mViewUtils.getDeviceHeightInDip())));
			editor.putString("pref_history_size_increase_landscape",
					String.valueOf(computeHistorySizeIncrease(mViewUtils.getDeviceWidthInDip())));
		} else {
			editor.putString("pref_history_size_increase_landscape",
					String.valueOf(computeHistorySizeIncrease(mViewUtils.getDeviceHeightInDip())));
			editor.putString("pref_history_size_increase",
					String.valueOf(computeHistorySizeIncrease(mViewUtils.getDeviceWidthInDip())));
		}

		editor.putString("pref_layout_portrait", "main_alternate_10");
		editor.putString("pref_layout_landscape", "main_alternate_04");
		editor.putBoolean("pref_show_advanced_operations", false);

		// Small screens always hide the advanced operations and get the compact portrait layout
		// with a fixed increase of 30, which replaces the computed value. Memory functions show
		// only for licensed users.
		if (screenType == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			if (isProVersion() || isInAppPremiumPurchased() || isRegisteredUser()) {
				editor.putBoolean("pref_show_memory_functions", true);
			} else {
				editor.putBoolean("pref_show_memory_functions", false);
			}
			editor.putBoolean("pref_show_advanced_operations", false);
			editor.putString("pref_digit_font_size", "22");
			editor.putBoolean("pref_include_comments", false);

			// compact layout for small screens
			editor.putString("pref_layout_portrait", "main_alternate_06");
			editor.putString("pref_history_size_increase", "30");
		} else if (screenType == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			// On normal screens, licensed users get both the memory and the advanced rows;
			// multi-window mode below turns both on for everyone.
			if (isProVersion() || isInAppPremiumPurchased() || isRegisteredUser()) {
				editor.putBoolean("pref_show_memory_functions", true);
				editor.putBoolean("pref_show_advanced_operations", true);
			}

			if (MultiWindowsUtils.isInMultiWindowsMode(app)) {
				editor.putBoolean("pref_show_memory_functions", true);
				editor.putBoolean("pref_show_advanced_operations", true);
				editor.putString("pref_layout_portrait", "main_alternate_14");

				if (mViewUtils.isModePortrait()) {
					// The portrait increase is recomputed with the main_alternate_14 layout, which
					// adds its band's extra template height; the height or width is picked by the
					// current orientation.
					editor.putString("pref_history_size_increase",
							String.valueOf(computeHistorySizeIncrease(mViewUtils.getDeviceHeightInDip(), "main_alternate_14")));
				} else {
					editor.putString("pref_history_size_increase",
							String.valueOf(computeHistorySizeIncrease(mViewUtils.getDeviceWidthInDip(), "main_alternate_14")));
				}
			} else if (mViewUtils.isModePortrait() && mViewUtils.getDeviceHeightInDip() < 500) {
				// compact layout for short portrait screens
				editor.putString("pref_layout_portrait", "main_alternate_06");
				// This branch runs only outside multi-window mode, in portrait, with a height
				// below 500 dip; the fixed 40 replaces the computed increase.
				editor.putString("pref_history_size_increase", "40");
			}
		} else if ((screenType == Configuration.SCREENLAYOUT_SIZE_LARGE) || (screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
			// Large and extra-large screens always show both rows, get larger fonts and their own
			// landscape layout, and pick the portrait layout by multi-window mode.
			editor.putBoolean("pref_show_memory_functions", true);
			editor.putBoolean("pref_show_advanced_operations", true);

			if (MultiWindowsUtils.isInMultiWindowsMode(app)) {
				editor.putString("pref_layout_portrait", "main_alternate_14");
			} else {
				editor.putString("pref_layout_portrait", "main_alternate_01");
			}
			editor.putString("pref_layout_landscape", "main_alternate_07");
			editor.putString("pref_digit_font_size", "28");
			editor.putString("pref_history_main_font_size", "20");
			editor.putString("pref_history_main_font_size_landscape", "20");
			editor.putString("pref_memory_pad_font_size", "24");
			editor.putString("pref_memory_pad_font_size_landscape", "24");
		}
	}

	/**
	 * Same as the two-argument form with no layout, so no extra template height is added.
	 */
	public int computeHistorySizeIncrease(int heightInDip) {
		return computeHistorySizeIncrease(heightInDip, null);
	}

	/**
	 * Picks the history share of the height by 100-dip band: 0.2 below 500, 0.25 below 600, 0.3
	 * below 700, 0.35 below 800 and 0.4 above that. Layouts starting with main_alternate_14 add
	 * 100 to 500 dip by the same bands, and the 82 dip numeric pad is subtracted.
	 */
	public int computeHistorySizeIncrease(int heightInDip, String layoutPortrait) {
		double historyRate = 0.4;
		double additionalTemplateHeight = 0.0;
		int numericPadHeight = 82;

		if (heightInDip < 500) {
			historyRate = 0.2;
			if (layoutPortrait != null && layoutPortrait.startsWith("main_alternate_14")) {
				additionalTemplateHeight = 100.0;
			}
		} else if (heightInDip < 600) {
			historyRate = 0.25;
			if (layoutPortrait != null && layoutPortrait.startsWith("main_alternate_14")) {
				additionalTemplateHeight = 200;
			}
		} else if (heightInDip < 700) {
			historyRate = 0.3;
			if (layoutPortrait != null && layoutPortrait.startsWith("main_alternate_14")) {
				additionalTemplateHeight = 300;
			}
		} else if (heightInDip < 800) {
			historyRate = 0.35;
			if (layoutPortrait != null && layoutPortrait.startsWith("main_alternate_14")) {
				additionalTemplateHeight = 400;
			}
		} else {
			historyRate = 0.4;
			if (layoutPortrait != null && layoutPortrait.startsWith("main_alternate_14")) {
				additionalTemplateHeight = 500;
			}
		}

		// Example: 640 dip with main_alternate_14 gives 640*0.3+300-82 = 410; 300 dip without it
		// gives 300*0.2-82 = -22.
		double incrementHeight = (heightInDip * historyRate) + additionalTemplateHeight - numericPadHeight;
		// Anything below 5 dip, negatives included, becomes 0; other values are rounded to the
		// nearest int, so 109.6 gives 110.
		return (incrementHeight < 5 ? 0 : (int) Math.round(incrementHeight));
	}

	public int getPrefNumberOfDecimals() {
		// The default is -1. A plus sign is removed before parsing, so "+2" gives 2; intValue
		// drops fractions, so "2.7" gives 2; text that is not a number throws
		// NumberFormatException.
		String sval = getPref().getString("pref_number_of_decimals", "-1");
		sval = StringUtils.replace(sval, "+", "");
		BigDecimal dec = new BigDecimal(sval);
		return dec.intValue();
	}

	public int getPrefHistoryPanelIncreaseBy(boolean isLandscapeMode) {
		// Portrait and landscape values sit under keys that differ only by the "_landscape"
		// suffix; a stored "+30" reads as 30.
		String key = "pref_history_size_increase";
		if (isLandscapeMode) {
			key += "_landscape";
		}

		String sval = getPref().getString(key, "0");
		sval = StringUtils.replace(sval, "+", "");

		BigDecimal dec = new BigDecimal(sval);
		return dec.intValue();
	}

	public SharedPreferences getPref() {
		// Fetched again on each call, so every getter sees the latest committed value.
		return PreferenceManager
				.getDefaultSharedPreferences(app.getApplicationContext());
	}

	public boolean isShowMemFonctions() {
		return getPref().getBoolean("pref_show_memory_functions", true);
	}

	public boolean isShowAdvancedFonctions() {
		return getPref().getBoolean("pref_show_advanced_operations", false);
	}

	public boolean isIncludeFontPadding() {
		return getPref().getBoolean("pref_include_font_padding", false);
	}

	public boolean isIncludeComments() {
		return getPref().getBoolean("pref_include_comments", true);
	}

	public boolean isDisplayFloatingSettings(String toolbarName) {
		// Each toolbar name has its own flag; the key is the fixed prefix followed by the name.
		return getPref().getBoolean("pref_display_floating_settings_" + toolbarName, false);
	}

	public void toggleDisplayFloatingSettings(String toolbarName) {
		setDisplayFloatingSettings(toolbarName, !isDisplayFloatingSettings(toolbarName));
	}

	public void setDisplayFloatingSettings(String toolbarName, boolean value) {
		final SharedPreferences.Editor editor = getPref().edit();
		editor.putBoolean("pref_display_floating_settings_" + toolbarName, value);
		editor.commit();
	}

	public boolean isDigitFont() {
		return getPref().getBoolean("pref_digit_font", true);
	}

	public boolean isHapticFeedback() {
		return getPref().getBoolean("pref_haptic_feedback", true);
	}

	public void doSoundFeedback(String soundId, float volume) {
		// The volume stays set on the shared sound manager after this call, so it also applies to
		// later plays.
		mSoundManager.setVolumeOf(volume);
		mSoundManager.play(soundId);
	}

	public void doSoundFeedback() {
		String soundId = getSoundFilename();
		float volume = getSoundVolume();
		doSoundFeedback(soundId, volume);
	}

	public String getSoundFilename() {
		return getPref().getString("pref_sound_feedback_filename", "shorttick");
	}

	public void setSoundFilename( String filename ) {
		final SharedPreferences.Editor editor = getPref().edit();
		editor.putString("pref_sound_feedback_filename", filename);
		editor.commit();
	}

	public void setWidgetThemeId(int themeId) {
		final SharedPreferences.Editor editor = getPref().edit();
		editor.putInt("pref_widget_theme_id", themeId);
		editor.commit();
	}

	public int getWidgetThemeId() {
		// When nothing is stored, the default is the widget_main layout resource id itself.
		return getPref().getInt("pref_widget_theme_id", R.layout.widget_main);
	}

	public boolean isSoundFeedback() {
		return getPref().getBoolean("pref_sound_feedback", false);
	}

	public boolean isTooltipsMode() {
		return getPref().getBoolean("pref_show_tooltips", true);
	}

	public Float getHistoryMainItemFontSize(boolean isModeLandscape) {
		if (isModeLandscape) {
			// Float.valueOf throws NumberFormatException if the stored text is not a number; "14"
			// is used only when the key is absent.
			return Float.valueOf(getPref().getString("pref_history_main_font_size_landscape", "14"));
		} else {
			return Float.valueOf(getPref().getString("pref_history_main_font_size", "14"));
		}
	}

	public Float getCurrentResultFontSize() {
		return Float.valueOf(getPref().getString("pref_digit_font_size", "24"));
	}

	public Float getMemoryPadFontSize(boolean isModeLandscape) {
		if (isModeLandscape) {
			// Returns -1 when the key was never stored.
			return Float.valueOf(getPref().getString("pref_memory_pad_font_size_landscape", "-1"));
		} else {
			return Float.valueOf(getPref().getString("pref_memory_pad_font_size", "-1"));
		}
	}

	public boolean isThousandsSeparator() {
		return getPref().getBoolean("pref_thousands_separator", false);
	}

	public boolean isAutomaticBoardFormat() {
		return getPref().getBoolean("pref_beautify_board", true);
	}

	public String getNumericPadDrawableBackground() {
		return getPref().getString("pref_numeric_pad_button_colors", "button_black_digit");
	}

	public void setNumericPadDrawableBackground(String newValue) {
		final SharedPreferences.Editor editor = getPref().edit();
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
		final SharedPreferences.Editor editor = getPref().edit();
		editor.putString("pref_operations_pad_button_colors", newValue);
		editor.commit();
	}

	public String getOperationsPadForeground() {
		return getPref().getString("pref_operations_pad_foreground_colors", "black");
	}

	public String getThousandsSeparator() {
		// strip the brackets around the stored character
		String val = getPref().getString("pref_thousands_separator_char", ",");
		// Example: a stored "[,]" becomes ",". A value without brackets is returned unchanged.
		val = StringUtils.replace(val, "[", "");
		val = StringUtils.replace(val, "]", "");
		return val;
	}

	public String getDecimalSymbol() {
		String val = getPref().getString("pref_decimal_symbols_char",
				".");
		val = StringUtils.replace(val, "[", "");
		val = StringUtils.replace(val, "]", "");
		return val;
	}

	public boolean isSpecialPercentOperationMode() {
		return getPref().getBoolean("pref_apply_percent_to_previous_operand",
				true);
	}

	public boolean isWindowsFileFormat() {
		return getPref().getBoolean("pref_file_format_windows", true);
	}

	public boolean isShowWhatsNew() {
		// Has a side effect: the first call after the versionName changes returns true and stores
		// that version, so later calls return false until the version changes again.
		boolean doShow = false;

		final String currentVersionCode = getVersionCode();
		final String prefVersionCode = getPref().getString("pref_show_whats_new", "");
		if (!currentVersionCode.equals(prefVersionCode)) {
			doShow = true; // version changed since the screen was last shown

			final SharedPreferences.Editor editor = getPref().edit();
			editor.putString("pref_show_whats_new", currentVersionCode);
			editor.commit();
		}

		return doShow;
	}

	public boolean isVeryFirstInstall() {
		// Only a missing key counts as a first install; setupDefaultLayoutsForDevice and
		// isShowWhatsNew both write this key.
		final String val = getPref().getString("pref_show_whats_new", null);
		return val == null;
	}

	public String getDefaultEmail() {
		// Trimmed, so a value made only of spaces becomes an empty string.
		return getPref().getString("pref_send_to_email_address", "").trim();
	}

	public void setDefaultEmail(String value) {
		savePreference("pref_send_to_email_address", value);
	}

	public String getSerialNumber() {
		// Created on first use and stored at once: the current milliseconds, a dash and a random
		// number. Later calls return the stored value unchanged.
		String sn = getPref().getString("pref_sn", "").trim();
		if (StringUtils.isBlank(sn)) {
			sn = System.currentTimeMillis() + "-" + generateRandomNumber();

			final SharedPreferences.Editor editor = getPref().edit();
			editor.putString("pref_sn", sn);
			editor.commit();
		}

		return sn;
	}

	private int generateRandomNumber() {
		double d = Math.random();
		// Math.random is in [0,1), so the result lies in 0..999999.
		return (int) (1000000 * d);
	}

	// ===========================================================
	// Feature: ads
	// ===========================================================
	public boolean isAdSenseUser() {
		// Ads show only in free or lite builds, and only to users who are neither registered nor
		// listed as special.
		return !isSpecialUser() && isFreeVersion() && !isRegisteredUser(); // special users don't see adsense
	}

	// ===========================================================
	// Feature: PRO/FREE/LITE versions
	// ===========================================================

	public boolean isFreeVersion() {
		// The build type comes from the app_type string resource and is compared with case
		// ignored; a type other than free, lite or pro makes both this method and isProVersion
		// false.
		String appType = app.getString(R.string.app_type);
		return "free".equalsIgnoreCase(appType)
				|| "lite".equalsIgnoreCase(appType);
	}

	public boolean isProVersion() {
		String appType = app.getString(R.string.app_type);
		return "pro".equalsIgnoreCase(appType);
	}

	// ===========================================================
	// Feature: send email support
	// ===========================================================
	public void functionSendFeedbacks(Context ctx) {
		final String subjectTemplate = app
				.getString(R.string.leave_feedbacks_subject);
		// MessageFormat fills placeholder {0} of the subject resource with the full title.
		final String subject = MessageFormat.format(subjectTemplate,
				getFullTitle());

		final String dialogBoxTitle = app
				.getString(R.string.leave_feedbacks_dialog_box_title);

		// open a new email to the developer
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "support@calcmem.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		// send email using the built-in app
		ctx.startActivity(Intent.createChooser(emailIntent, dialogBoxTitle));
	}

	public void functionRequestLicence(Context ctx) {
		final String subjectTemplate = app
				.getString(R.string.licence_request_subject);
		final String subject = MessageFormat.format(subjectTemplate,
				getFullTitle());

		final String bodyTemplate = app
				.getString(R.string.licence_request_body);
		// The body template gets the full title as {0} and the serial as {1}; getSerialNumber may
		// create and store a serial at this point.
		final String body = MessageFormat.format(bodyTemplate, getFullTitle(),
				getSerialNumber());

		// open a new email to the developer
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "support@calcmem.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

		// send email using the built-in app
		ctx.startActivity(Intent.createChooser(emailIntent, subject));
	}

	public boolean isSpecialUser() {
		// getSerialNumber may generate and store a serial the first time this runs.
		final String add = getDefaultEmail();
		final String serialNo = getSerialNumber();
		return NO_AD_SENSE_USERS_LIST.contains(add)
				|| NO_AD_SENSE_SERIAL_NUMBERS_LIST.contains(serialNo);
	}

	public boolean isRegisteredUser() {
		// A missing key counts as registered; init stores false only on the first install of free
		// and lite builds.
		return getPref().getBoolean("pref_registered_user", true);
	}

	public void setRegisteredUser(final boolean value) {
		final SharedPreferences.Editor editor = getPref().edit();
		editor.putBoolean("pref_registered_user", value);
		editor.commit();
	}

	public boolean isRegisteredUserOnServer() throws IOException {
		// The result starts as true, so an empty response, or any first line other than "0" after
		// trimming, counts as registered. An IOException from the request goes to the caller, and
		// the request runs on the calling thread.
		boolean result = true;
		final String url = URL_REGISTRATION_CHECK_PAGE + getSerialNumber();

		final List<String> lines = HttpUtils.doHttpGet(url);
		if (!lines.isEmpty()) {
			final String response = lines.iterator().next().trim();
			// only an explicit "0" means not registered
			if ("0".equals(response)) {
				result = false;
			}
		}

		return result;
	}

	public Dialog buildWhatsNewDialog(Context ctx) {
		final Dialog dialog = new Dialog(ctx);
		dialog.setContentView(R.layout.whats_new_dialog);
		dialog.setTitle(getFullTitle());

		// set up button
		final Button btnOk = (Button) dialog.findViewById(R.id.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Vibrates for 35 ms on OK whatever the haptic feedback preference says.
				mVibrator.vibrate(35);
				dialog.dismiss();
			}
		});

		return dialog;
	}

	// ===========================================================
	// Feature: sounds on keypress
	// ===========================================================
	public float getSoundVolume() {
		// Stored as a float preference, unlike most numeric settings here, which are stored as
		// strings.
		return getPref().getFloat("pref_sound_volume", 0.30f);
	}

	public void setSoundVolume(float v) {
		final SharedPreferences.Editor editor = getPref().edit();
		editor.putFloat("pref_sound_volume", v);
		editor.commit();
	}

	public List<String> soundsFilesList() {
		return mSoundManager.soundsFilesList();
	}

	public void functionSendToRecipient(Context ctx) {
		// open a new email to the default recipient
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { getDefaultEmail() });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				app.getString(R.string.send_history_mail_subject));

		// prepare attachment to add
		final String html = getController().getHistoryContentAsHtml();
		try {
			File root = Environment.getExternalStorageDirectory();
			String filename = app
					.getString(R.string.send_history_mail_subject) + ".html";
			File f = new File(root, filename);
			FileUtils.writeStringToFile(f, html);

			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
					Uri.fromFile(f));
		} catch (IOException e) {
			ErrorUtils.writeToSD(e, "functionSendToRecipient");
		}

		// send email using the built-in app
		ctx.startActivity(Intent.createChooser(emailIntent,
				app.getString(R.string.send_history_mail_subject)));
	}

	public boolean hasWritableExternalStorageDir() {
		boolean result = false;
		// Any exception while checking the directory gives false.
		try {
			final File root = Environment.getExternalStorageDirectory();
			result = root.exists() && root.canWrite();
		} catch (Exception e) {
		}
		return result;
	}

	public double getPreferenceAsDouble(String prefName, String defaultValue) {
		// Removes plus signs, then parses; unlike the float and int helpers, a blank value is not
		// turned into 0, and Double.parseDouble throws NumberFormatException.
		return Double.parseDouble(StringUtils.remove(getPref().getString(
				prefName, defaultValue), "+"));
	}

	public float getPreferenceAsFloat(String prefName, String defaultValue) {
		String val = StringUtils.remove(getPref().getString(prefName,
				defaultValue), "+");
		// A blank value, after plus signs are removed, gives 0 instead of a parse exception.
		if (StringUtils.isBlank(val)) {
			return 0f;
		}

		BigDecimal bd = new BigDecimal(val);
		return bd.floatValue();
	}

	public int getPreferenceAsInt(String prefName, String defaultValue) {
		String val = StringUtils.remove(getPref().getString(prefName, defaultValue), "+");
		if (StringUtils.isBlank(val)) {
			return 0;
		}

		BigDecimal bd = new BigDecimal(val);
		return bd.intValue();
	}

	public void savePreference(String key, String newValue) {
		final SharedPreferences.Editor editor = getPref().edit();
		editor.putString(key, newValue);
		editor.commit();
	}

	public boolean getPreferenceAsBoolean(String prefName, String defaultValue) {
		// The value is read as a string; only "true", in any letter case, gives true.
		String strval = getPref().getString(prefName, defaultValue);
		return Boolean.parseBoolean(strval);
	}

	public String getPreferenceAsString(String prefName, String defaultValue) {
		return getPref().getString(prefName, defaultValue);
	}

	public void savePreference(String key, boolean newValue) {
		final SharedPreferences.Editor editor = getPref().edit();
		editor.putBoolean(key, newValue);
		editor.commit();
	}

	public void setJustComputed(boolean justComputed) {
		savePreference("pref_just_computed", justComputed);
	}

	public boolean isJustComputed() {
		// Reads true when the flag was never saved.
		return getPref().getBoolean("pref_just_computed", true);
	}

	public void storeSingleTextboxValue(String value) {
		savePreference("pref_single_textbox_value", value);
	}

	public String getSingleTextboxValue() {
		return getPref().getString("pref_single_textbox_value", "");
	}

	// ===========================================================
	// One hour licence
	// ===========================================================

	public boolean hasOneHourLicence() {
		// Looks for a file named by the current date and hour in the pattern yyyy-MM-dd HH, plus
		// ".txt", in the external storage root, so a given file matches only during that hour.
		if (hasWritableExternalStorageDir()) {
			File root = Environment.getExternalStorageDirectory();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH");
			String dt = df.format(new Date());
			File l = new File(root, dt + ".txt");
			if (l.exists()) {
				return true;
			}
		}

		return false;
	}

	// ===========================================================
	// Screen management
	// ===========================================================

	public boolean isScreenTypeNormal() {
		return getScreenType() == Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	public int getScreenType() {
		final Configuration conf = app.getResources().getConfiguration();
		int result = 0;

		try {
			// throws an exception on older android versions lacking the field
			Field dynamicField = conf.getClass().getDeclaredField(
					"screenLayout");
			// The mask keeps only the size bits of screenLayout, so a value that combines the
			// normal size with other layout flags yields SCREENLAYOUT_SIZE_NORMAL (2).
			result = dynamicField.getInt(conf) & Configuration.SCREENLAYOUT_SIZE_MASK;
		} catch (final Exception e) {
			// fallback on the screen size resource: small=1, normal=2,
			// large=3 and xlarge=4
			String strSize = app.getString(R.string.screensize);
			// ScreenSize.valueOf throws IllegalArgumentException when the resource string is not a
			// constant name, and nothing here catches it.
			ScreenSize size = ScreenSize.valueOf(strSize);

			result = size.getScreenType();
		}

		return result;
	}

	public boolean isLargeScreen() {
		// Every type that is neither small nor normal counts as large; the undefined size 0 counts
		// as small, so it gives false here.
		return !isSmallScreen() && !isScreenTypeNormal();
	}

	public boolean isXLargeScreen() {
		return getScreenType() >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public boolean isSmallScreen() {
		int screenType = getScreenType();
		// Uses <= so that the undefined size 0 also counts as small.
		return (screenType <= Configuration.SCREENLAYOUT_SIZE_SMALL);
	}

	// ===========================================================
	// Send application to a friend
	// ===========================================================

	public Intent recommendToFriend() {
		// Builds the share intent and returns it without starting it; starting it is left to the
		// caller.
		final String defaultSubject = "[" + getFullTitle()
				+ "] Android application";
		final String body = "http://market.android.com/details?id="
				+ app.getPackageName();

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, defaultSubject);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

		return emailIntent;
	}

	// ===========================================================
	// Tells us if a file exists in the assets folder
	// ===========================================================

	public boolean isAssetExists(String path) {
		final AssetManager mg = app.getResources().getAssets();
		boolean found = false;

		InputStream is = null;
		try {
			is = mg.open(path);
			// AssetManager.open throws IOException for a missing asset, which is caught and
			// reported as not found.
			found = (is != null);
		} catch (IOException e) {
			found = false;
		} finally {
			// The stream is closed only if it was opened; an error while closing is ignored.
			if (found) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return found;
	}

	// ===========================================================
	// Toggle preferences
	// ===========================================================

	public void toggleShowAdvancedFonctions() {
		final SharedPreferences.Editor editor = getPref().edit();
		// Writes the negation of the current value; a missing key reads as false, so the first
		// toggle turns the advanced operations on.
		editor.putBoolean("pref_show_advanced_operations",
				!isShowAdvancedFonctions());
		editor.commit();
	}

	public void toggleShowMemoryButtons() {
		final SharedPreferences.Editor editor = getPref().edit();
		// A missing key reads as true here, so the first toggle hides the memory buttons.
		editor.putBoolean("pref_show_memory_functions",
				!isShowMemFonctions());
		editor.commit();
	}

	// ===========================================================
	// Multi windows management
	// ===========================================================

	public void setHandlingMultiWindows(boolean handleMultiWindows) {
		final SharedPreferences.Editor editor = getPref().edit();
		editor.putBoolean("pref_handling_multi_windows", handleMultiWindows);
		editor.commit();
	}

	public boolean isHandlingMultiWindows() {
		return getPref().getBoolean("pref_handling_multi_windows", false);
	}

	public void savePreferences(Map<String, String> prefs) {
		final SharedPreferences.Editor editor = getPref().edit();

		final Set<Map.Entry<String, String>> entries = prefs.entrySet();
		for (Map.Entry<String, String> entry : entries) {
			// Every value is stored as a String, even numeric or boolean text; the getPreferenceAs
			// helpers read such values back.
			editor.putString(entry.getKey(), entry.getValue());
		}

		editor.commit();
	}

	/**
	 * The caller must already have computed the edited expression, so that its result is the last
	 * history entry, and set the last edited index to the original entry. That result is moved
	 * into the original; each later line then has the old result replaced by the new one, is
	 * recomputed, and takes its new result the same way. Returns the last recomputed result, or ""
	 * when the edited line is the last.
	 */
	public String modifyHistorySequence() {
		String newResult;
		final CalcController ctrl = this.getController();
		final List<CalcModel> history = ctrl.getHistory();

		// we know the first column must have changed.
		CalcModel entry = history.get(this.getLastEditedElementIndex());
		// The result before the edit, needed to find where later lines use it.
		String previousResult = entry.getResultAsString();

		// the recomputed entry was appended at the end of the history: take
		// it back and copy it into the edited entry
		CalcModel modifiedEntry = history.remove(history.size() - 1);
		String newExpression = modifiedEntry.getExpression();
		newResult = modifiedEntry.getResultAsString();

		entry.setExpression(newExpression);
		entry.setResult(modifiedEntry.getResult());

		// Then loop over the next lines
		String lastComputeResult = "";
		// The size is read again on each pass; each compute adds an entry that is removed at once,
		// so the bound stays steady. Example: with 2+3=5, 5*2=10 and 10+1=11, editing the first
		// line to 2+4 gives 6, then 6*2=12, then 12+1=13, and 13 is returned.
		for (int i = this.getLastEditedElementIndex() + 1; i < history.size(); i++) {
			entry = history.get(i);
			// the old result only where it stands as a whole number, not inside 15, 0.5 or 5.2
			String digit = "[0-9" + Pattern.quote(getDecimalSymbol()) + "]";
			newExpression = entry.getExpression().replaceAll("(?<!" + digit + ")" + Pattern.quote(previousResult)
					+ "(?!" + digit + ")", Matcher.quoteReplacement(newResult));

			// The current preference values are passed, so recomputed lines use the present number
			// format.
			lastComputeResult = ctrl.compute(newExpression, this.getPrefNumberOfDecimals(),
					this.getDecimalSymbol(), this.isThousandsSeparator(),
					this.getThousandsSeparator(), null);
			// Relies on compute appending the recomputed line as the last history entry.
			modifiedEntry = history.remove(history.size() - 1);

			// The line's old result is kept before being overwritten, so that the next line can
			// find it.
			previousResult = entry.getResultAsString();
			newResult = modifiedEntry.getResultAsString();

			entry.setExpression(newExpression);
			entry.setResult(modifiedEntry.getResult());
		}

		return lastComputeResult;
	}

	public void functionSendToRecipient(Context ctx, String title, final String html) {
		// open a new email to the default recipient
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getDefaultEmail() });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);

		// prepare attachment to add
		try {
			File root = Environment.getExternalStorageDirectory();
			// Example: the title "History 12:30" gives CalcMem/History_12_30.html under the
			// storage root; only spaces and colons are replaced, so other path characters in the
			// title stay.
			String filename = "CalcMem" + File.separator + title + ".html";
			filename = StringUtils.replace(filename, " ", "_");
			filename = StringUtils.replace(filename, ":", "_");

			File f = new File(root, filename);
			// Creates the CalcMem directory if it is missing, before the file is written.
			FileUtils.forceMkdir(f.getParentFile());

			FileUtils.writeStringToFile(f, html);

			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(f));
		} catch (IOException e) {
			ErrorUtils.writeToSD(e, "functionSendToRecipient");
		}

		// send email using the built-in app
		ctx.startActivity(Intent.createChooser(emailIntent, title));
	}

	public void incrementPreferenceInt(String pref, int increment, int min, int max) {
		// A missing value reads as 0, the increment is added and the result is clamped, then
		// stored as text. Example: 8 plus 5 with max 10 stores 10. The min check runs last, so min
		// wins when min exceeds max.
		int value = getPreferenceAsInt(pref, "0");
		value += increment;
		if (value > max) {
			value = max;
		}
		if (value < min) {
			value = min;
		}
		savePreference(pref, String.valueOf(value));
	}

	public void incrementPreferenceFloat(String pref, String defaultValue, float increment, float min, float max) {
		// Same clamping as the int version; a blank value reads as 0, and the result is stored
		// through String.valueOf, for example "1.5".
		float value = getPreferenceAsFloat(pref, defaultValue);
		value += increment;
		if (value > max) {
			value = max;
		}
		if (value < min) {
			value = min;
		}
		savePreference(pref, String.valueOf(value));
	}

	public int getLastEditedElementIndex() {
		return mLastEditedElementIndex;
	}

	public void setLastEditedElementIndex(int lastEditedElementIndex) {
		this.mLastEditedElementIndex = lastEditedElementIndex;
	}

	public CalcModel getLastEditedElement() {
		CalcModel entry = null;
		// -1 means nothing is being edited, and an index past the end of the history also gives
		// null.
		if (mLastEditedElementIndex != -1) {
			List<CalcModel> history = mCalcController.getHistory();
			if (mLastEditedElementIndex < history.size()) {
				entry = history.get(mLastEditedElementIndex);
			}
		}
		return entry;
	}

	public void openAndroidMarket(Activity activity, final String marketContext) {
		final String uri = "market://" + marketContext;
		try {
			// Any failure to start the view intent, for example when no app handles the market
			// scheme, shows the market_not_available toast instead.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (final Exception e) {
			Toast.makeText(activity, R.string.market_not_available, Toast.LENGTH_LONG).show();
		}
	}

	public String getLastSelectedDirectory() {
		final File root = Environment.getExternalStorageDirectory();
		String defaultDir = "";
		try {
			// The default is the canonical path of the external storage root, or an empty string
			// if that path cannot be resolved.
			defaultDir = root.getCanonicalPath();
		} catch (IOException e) {
			// eat it
		}
		return getPref().getString("pref_last_selected_directory", defaultDir);
	}

	public void setLastSelectedDirectory(String value) {
		savePreference("pref_last_selected_directory", value);
	}

	public void setLastHistoryExportFilename(String value) {
		savePreference("pref_last_export_filename", value);
	}

	public String getLastHistoryExportFilename() {
		return getPref().getString(
				"pref_last_export_filename",
				"calc-history-export-01.txt");
	}

	public void setLastVariablesExportFilename(String value) {
		savePreference("pref_last_export_filename_variables", value);
	}

	public String getLastVariablesExportFilename() {
		return getPref().getString(
				"pref_last_export_filename_variables",
				"calc-variables-export-01.txt");
	}

	public String getLastEditedVariableName() {
		// Kept in memory only, like the edited index.
		return mLastEditedVariableName;
	}

	public void setLastEditedVariableName(String lastEditedVariableName) {
		this.mLastEditedVariableName = lastEditedVariableName;
	}

	@SuppressWarnings("deprecation")
	public boolean copyTextIntoClipboard(Context ctx, String text) {
		// Null text changes nothing and shows no toast; the method returns true in every case.
		if (text != null) {
			ClipboardManager clipboard = (ClipboardManager) ctx
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);

			final String msg = ctx.getString(R.string.history_copy_ok) + "\n\n"
					+ text;
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
		}

		return true;
	}

	public boolean isInAppPremiumPurchased() {
		return getPref().getBoolean("pref_in_app_premium_purchased", false);
	}

	public void setInAppPremiumPurchased(boolean inAppPremiumPurchased) {
		savePreference("pref_in_app_premium_purchased", inAppPremiumPurchased);
	}

	public String getLastImportExportFile() {
		return getPref().getString("pref_last_import_export_history_filename", "");
	}

	public void setLastImportExportFile(String value) {
		savePreference("pref_last_import_export_history_filename", value);
		// Each change of the file name also stores the current time in the pattern yyyy/MM/dd
		// HH:mm:ss.
		setLastImportExportTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
	}

	public String getLastImportExportTime() {
		return getPref().getString("pref_last_import_export_history_time", "");
	}

	public void setLastImportExportTime(String value) {
		savePreference("pref_last_import_export_history_time", value);
	}

	public void resetHistory() {
		mCalcController.resetHistory();
		// Clearing the file name through setLastImportExportFile also stamps the stored time with
		// now.
		setLastImportExportFile("");
	}

	public String getUserAuthenticatedEmail() {
		return getPref().getString("pref_user_authenticated_email", "");
	}

	public void setUserAuthenticatedEmail(String value) {
		savePreference("pref_user_authenticated_email", value);
	}

	public boolean isUserAuthenticatedEmailKnown() {
		// An empty value, or one made only of spaces, counts as unknown.
		return StringUtils.isNotBlank(getUserAuthenticatedEmail());
	}

	public void setPurchasePremiumTransactionUuid(String purchasePremiumTransactionUuid) {
		this.purchasePremiumTransactionUuid = purchasePremiumTransactionUuid;
	}

	public String getPurchasePremiumTransactionUuid() {
		return purchasePremiumTransactionUuid;
	}
}
