/*
 * Robolectric tests of the options screen. One checks that changing an option from the main screen
 * makes that screen finish and start again with the new setting. The other checks that the
 * first-hour option sets the day grid's initial scroll.
 */
package fr.elvilor.android.calendar;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import calendarprovider.Device;
import fr.elvilor.android.calendar.anothercalendar.OptionsActivity;
import fr.elvilor.android.calendar.centralview.monthview.EventsMonthMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptionsTest extends AppTestCase {

    @After
    public void forgetOptions() {
        // Default preferences are cleared after each test so an option set here cannot reach later
        // tests; commit() finishes the clearing synchronously.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    @Test
    public void aChangedOptionRestartsTheMainScreenWithIt() {
        MainActivity activity = launch();
        activity.findViewById(R.id.optionsButton).performClick();
        // The options screen is started for a result, so its intent is read from the shadow's
        // record of activities started for result.
        Intent options = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OptionsActivity.class.getName(), options.getComponent().getClassName());

        // The options activity is built by hand from the same intent, since Robolectric starts no
        // activity on its own.
        PreferenceActivity screen = Robolectric.buildActivity(OptionsActivity.class, options).setup().get();
        ((ListPreference) screen.findPreference("defaultModePortrait")).setValue("2");
        // Changing the portrait default mode to value 2 must set the result code 22136 at once,
        // before the screen is closed.
        assertEquals(22136, shadowOf(screen).getResultCode());

        // Handing that code back makes the main activity finish and start a new MainActivity whose
        // central grid is the month view.
        shadowOf(activity).receiveResult(options, 22136, null);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        MainActivity restarted = Device.launch(restart).get();
        assertTrue(restarted.findViewById(R.id.eventsGrid) instanceof EventsMonthMode);
    }

    @Test
    public void theFirstHourIsPickedAmongTheHoursOfTheDay() {
        PreferenceActivity screen = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        ListPreference startHour = (ListPreference) screen.findPreference("startHour");
        // The default first hour is 8, picked from 24 values, one per hour of the day.
        assertEquals("8", startHour.getValue());
        assertEquals(24, startHour.getEntryValues().length);

        startHour.setValue("6");
        launch();
        // At 120 px per hour, first hour 6 gives a scroll of 6 × 120 = 720 px.
        assertEquals(6 * 120, grid().findViewById(R.id.hoursGridView).getScrollY());
    }
}
