/*
 * Preference screen built from the options XML resource. While the activity exists it listens on
 * the default shared preferences, so any edit made on the screen is reported back to the caller as
 * an activity result.
 */
package fr.elvilor.android.calendar.anothercalendar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import fr.elvilor.android.calendar.R;

/**
 * Options screen. Any change of a preference sets the result 22136, on which MainActivity
 * restarts with the new preferences.
 */
public class OptionsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.options);
        // Registered here and unregistered in onDestroy, so change callbacks arrive only while
        // this activity exists.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs once for each changed key, but every call sets the same code, so several edits
        // still give one result.
        setResult(22136);
    }
}
