package com.gallania.calc.pref;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.gallania.calc.CalcMemSingleton;
import com.gallania.com.R;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calculator mem preferences.<br>
 */
public class CalcPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set of key preferences that have a value to be displayed in the summary
     */
    private static final List<String> PREFERENCES_WITH_VALUES = Arrays.asList("pref_history_size_increase_landscape", "pref_history_size_increase", "pref_decimal_symbols_char",
            "pref_thousands_separator_char", "pref_number_of_decimals", "pref_history_main_font_size",
            "pref_history_main_font_size_landscape", "pref_send_to_email_address", "pref_digit_font_size");

    private Map<String, String> mSummaries = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        CalcMemSingleton app = getApp();
        setTitle(app.getFullTitle());

        // Load the preferences from the XML file
        // The R.xml.* file is created automatically by the event of saving the
        // xml file under /res/xml/
        Bundle extras = getIntent().getExtras();
        int prefResourceId = R.xml.settings;
        if (isLandscapeMode()) {
            prefResourceId = R.xml.settings_landscape;
        }
        if (extras != null) {
            prefResourceId = extras.getInt("prefResourceId");
        }

        addPreferencesFromResource(prefResourceId);

        buildPreferenceScreenSummaries();
    }

    protected boolean isLandscapeMode() {

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int h = display.getHeight();
        int w = display.getWidth();
        return w > h;
    }

    protected void buildPreferenceScreenSummaries() {

        PreferenceScreen prefScreen = getPreferenceScreen();
        for (String key : PREFERENCES_WITH_VALUES) {
            Preference pref = prefScreen.findPreference(key);
            if (pref != null) {
                // Save thr original summary for future update with new value
                String originalSummary = pref.getSummary().toString();
                mSummaries.put(key, originalSummary);
                updatePrefSummary(key);
            }
        }
    }

    /**
     * Set up a listener whenever a key changes.
     */
    @Override
    protected void onResume() {

        super.onResume();
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Unregister the listener set in onResume(). It's best practice to unregister listeners when your app isn't using them, to save
     * system resources.
     */
    @Override
    protected void onPause() {

        super.onPause();
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Update summary with new value any time preference value(s) are changed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (PREFERENCES_WITH_VALUES.contains(key)) {
            updatePrefSummary(key);
        }
    }

    protected CalcMemSingleton getApp() {
        return CalcMemSingleton.getInstance(getApplication());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.hasExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)) {
            updatePrefSummary("notif_ringtone");
        }
    }

    private void updatePrefSummary(final String key) {

        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        String newValue = sharedPreferences.getString(key, "");

        if ("notif_ringtone".equals(key)) {
            Ringtone ring = RingtoneManager.getRingtone(this, Uri.parse(newValue));
            if (ring != null) {
                newValue = ring.getTitle(this);
            }
        }

        // Build the new summary by replacing the placeholder with current
        // preference value; the ringtone's summary is its title
        String originalSummary = "notif_ringtone".equals(key) ? "{0}" : mSummaries.get(key);
        String summary = "";
        if (originalSummary != null) {
            summary = MessageFormat.format(originalSummary, newValue);
        } else {
            Toast.makeText(this, "Error: summary not found for [" + key + "]", Toast.LENGTH_SHORT).show();
        }

        // Update the preference
        Preference pref = getPreferenceScreen().findPreference(key);
        if (pref != null) {
            pref.setSummary(summary);
        } else {
            Log.e("******* pref not found", key);
        }
    }

}
