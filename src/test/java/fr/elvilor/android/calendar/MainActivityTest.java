package fr.elvilor.android.calendar;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import fr.elvilor.android.calendar.centralview.dayview.EventsDayMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startAsksForCalendarAccessThenShowsTodayInDayMode() {
        ReflectionHelpers.setStaticField(MainActivity.class, "permissionGranted", false);
        MainActivity activity = launch();

        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(activity.findViewById(R.id.eventsGrid) instanceof EventsDayMode);
        assertEquals(Mode.DAY, ApplicationContext.getApplicationContextInstance().getDisplayMode(Configuration.ORIENTATION_PORTRAIT));
        Calendar today = Calendar.getInstance();
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), ((TextView) activity.findViewById(R.id.currentDate_year)).getText().toString());
        assertEquals(String.format("%02d", today.get(Calendar.DAY_OF_MONTH)),
                ((TextView) activity.findViewById(R.id.currentDate_day_of_month)).getText().toString());
    }

    @Test
    public void refusedCalendarAccessClosesTheActivity() {
        ReflectionHelpers.setStaticField(MainActivity.class, "permissionGranted", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.onRequestPermissionsResult(105, new String[]{Manifest.permission.READ_CALENDAR},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.permissionNotGranted), ShadowToast.getTextOfLatestToast());
    }
}
