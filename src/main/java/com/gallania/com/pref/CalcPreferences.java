package com.gallania.com.pref;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.gallania.com.CalcMemApplication;
import com.gallania.com.R;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Create a preference activity and save the result into a
 * {@link SharedPreferences} instance.<br/>
 * <br/>
 * <br/>
 * 
 */
public class CalcPreferences extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener
{

    /**
     * Preferences key having a summary.
     */
    private static final List<String> PREFERENCES_WITH_VALUES = Arrays.asList(
            new String[] { "pref_thousands_separator_char",
                    "pref_number_of_decimals", "pref_numeric_pad_font_size",
                    "pref_operations_pad_font_size",
                    "pref_send_to_email_address" });

    /**
     * List of <key,summary>
     */
    private Map<String, String> mSummaries = new HashMap<String, String>();

    /**
     * Called when the activity is starting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final CalcMemApplication app = (CalcMemApplication) getApplication();

        setTitle(app.getFullTitle());
        addPreferencesFromResource(R.xml.preferences);

        buildPreferenceScreenSummaries();
    }

    /**
     * Retrieve all summary for the preferences defined in
     * {@link #PREFERENCES_WITH_VALUES}
     */
    protected void buildPreferenceScreenSummaries()
    {
        final PreferenceScreen prefScreen = getPreferenceScreen();
        String originalSummary;
        Preference pref;

        for (String key : PREFERENCES_WITH_VALUES)
        {
            pref = prefScreen.findPreference(key);
            originalSummary = pref.getSummary().toString();
            mSummaries.put(key, originalSummary);
            updatePrefSummary(key);
        }
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        final SharedPreferences sharedPreferences = getPreferenceScreen()
                .getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Called when the system is about to start resuming another activity.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        final SharedPreferences sharedPreferences = getPreferenceScreen()
                .getSharedPreferences();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Check for changes if the preference issued from
     * {@link #PREFERENCES_WITH_VALUES}.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key)
    {
        if (PREFERENCES_WITH_VALUES.contains(key))
        {
            updatePrefSummary(key);
        }
    }

    /**
     * Check ringtone value after picking a ringtone
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null
                && data.hasExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI))
        {
            updatePrefSummary("notif_ringtone");
        }
    }

    /**
     * Update label summary for the provided preference key.
     * 
     * @param key Preference key.
     */
    private void updatePrefSummary(final String key)
    {
        final SharedPreferences preferences = getPreferenceScreen()
                .getSharedPreferences();
        String newValue = preferences.getString(key, ""); //$NON-NLS-1$
        if ("notif_ringtone".equals(key))
        {
            final Ringtone ringtone = RingtoneManager.getRingtone(this, Uri
                    .parse(newValue));
            if (ringtone != null)
            {
                newValue = ringtone.getTitle(this);
            }
        }
        // The ringtone's summary is its title.
        final String originalSummary = "notif_ringtone".equals(key) ? "{0}" : mSummaries.get(key);
        final String summary = MessageFormat.format(originalSummary, newValue);
        getPreferenceScreen().findPreference(key).setSummary(summary);
    }
}
