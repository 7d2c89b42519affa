/*
 * End-to-end tests of how MainActivity starts under Robolectric. They cover the calendar
 * permission request and both answers, launch with an event id, restart on rotation, and the day
 * grid's scroll across a pause. Tests that rely on the static permissionGranted flag set it to
 * false first, because a static field outlives one activity.
 */
package fr.elvilor.android.calendar;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.ScrollView;
import android.content.res.Configuration;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import calendarprovider.Device;
import fr.elvilor.android.calendar.centralview.dayview.EventsDayMode;
import fr.elvilor.android.calendar.centralview.weekview.EventsWeekMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startAsksForCalendarAccessThenShowsTodayInDayMode() {
        // Reset through reflection so the activity checks the permission again instead of keeping
        // a value from an earlier test.
        ReflectionHelpers.setStaticField(MainActivity.class, "permissionGranted", false);
        // setup() drives the activity through creation and resume, which issues the permission
        // request before any answer is given.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is recorded in the shadow application before the result callback, so any check
        // made inside the callback sees both permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Request code 105 and the requested permissions are handed back with a grant for each, as
        // the system would answer.
        activity.onRequestPermissionsResult(105, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Lets the posted work run so that the toast and the day grid exist before the asserts.
        Device.settle();
        assertEquals(activity.getString(R.string.permissionGranted), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.eventsGrid) instanceof EventsDayMode);
        assertEquals(Mode.DAY, ApplicationContext.getApplicationContextInstance().getDisplayMode(Configuration.ORIENTATION_PORTRAIT));
        Calendar today = Calendar.getInstance();
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), ((TextView) activity.findViewById(R.id.currentDate_year)).getText().toString());
        // The day of the month is shown with two digits, so the 5th reads "05".
        assertEquals(String.format("%02d", today.get(Calendar.DAY_OF_MONTH)),
                ((TextView) activity.findViewById(R.id.currentDate_day_of_month)).getText().toString());
    }

    @Test
    public void startWithCalendarAccessAlreadyGrantedAsksNothing() {
        ReflectionHelpers.setStaticField(MainActivity.class, "permissionGranted", false);
        // Through launch() the permission is already held, so the activity neither requests it nor
        // shows a toast.
        MainActivity activity = launch();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(activity.findViewById(R.id.eventsGrid) instanceof EventsDayMode);
    }

    @Test
    public void refusedCalendarAccessClosesTheActivity() {
        ReflectionHelpers.setStaticField(MainActivity.class, "permissionGranted", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A single refusal of READ_CALENDAR is enough for the activity to finish and show the
        // refusal message.
        activity.onRequestPermissionsResult(105, new String[]{Manifest.permission.READ_CALENDAR},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.permissionNotGranted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedWithAnEventIdItShowsThatEventsDay() {
        // The event starts three days after today at 9:00 (3 × 86,400,000 ms on). The intent
        // carries its id the way an alert would.
        long id = addEvent("Reminder", todayAt(9) + 3 * 86400000L, todayAt(10) + 3 * 86400000L, false);
        Intent alert = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(Constants.INTENT_EVENT_ID, id);

        Device.launch(alert);

        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, 3);
        // Only the day of the year is compared, so the working date's time of day does not affect
        // the result.
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void openedWithAnUnknownEventIdItStaysOnToday() {
        // An id the provider does not hold leaves the working date on today, and the launch does
        // not fail.
        Device.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(Constants.INTENT_EVENT_ID, 987654L));

        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void rotationRestartsInTheNewOrientationsMode() {
        // The value "1" is an index into Mode.values(), so it makes WEEK the landscape default.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("defaultModeLandscape", "1").commit();
        MainActivity activity = launch();

        // The qualifiers change the configuration first, and the change is then delivered by a
        // direct call. The activity reacts by finishing and starting itself again.
        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertTrue(activity.isFinishing());
        // The new activity is built from the intent the old one started, so it reads the landscape
        // preference and shows the week grid.
        MainActivity rotated = Device.launch(shadowOf(activity).getNextStartedActivity()).get();

        assertTrue(rotated.findViewById(R.id.eventsGrid) instanceof EventsWeekMode);
        // Clears the preference so the landscape default does not leak into later tests.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    @Test
    public void theDayGridKeepsItsScrollAcrossPauseAndResume() {
        ActivityController<MainActivity> controller = Device.launch(null);
        ScrollView grid = (ScrollView) controller.get().findViewById(R.id.hoursGridView);
        // After the pause and resume the test scrolls back to the top. Settling then brings back
        // 1500 px, so the saved position is restored by posted work after resume.
        grid.scrollTo(0, 1500);

        controller.pause().resume();
        grid.scrollTo(0, 0);
        Device.settle();

        assertEquals(1500, grid.getScrollY());
    }
}
