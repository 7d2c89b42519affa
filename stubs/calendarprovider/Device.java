/*
 * Plays the device under Robolectric: registers the calendar provider stand-in, seeds it with the
 * device's calendars and colours, and starts MainActivity, answering its permission request.
 */
package calendarprovider;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import fr.elvilor.android.calendar.MainActivity;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    public static final String OWNER = "me@device.example";

    /**
     * Registers the stand-in with one writable calendar owned by its account, one read-only
     * calendar, a calendar colour and three event colours.
     */
    public static CalendarProviderStub install() {
        CalendarProviderStub provider = Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
        provider.addColor(CalendarContract.Colors.TYPE_CALENDAR, "c1", Color.rgb(0x43, 0xA0, 0x47));
        provider.addColor(CalendarContract.Colors.TYPE_EVENT, "e1", Color.rgb(0xE5, 0x39, 0x35));
        provider.addColor(CalendarContract.Colors.TYPE_EVENT, "e2", Color.rgb(0xFD, 0xD8, 0x35));
        provider.addColor(CalendarContract.Colors.TYPE_EVENT, "e3", Color.rgb(0x1E, 0x88, 0xE5));
        provider.addCalendar("Personal", OWNER, OWNER, CalendarContract.Calendars.CAL_ACCESS_OWNER, Color.rgb(0x43, 0xA0, 0x47), "c1");
        provider.addCalendar("Holidays", "holidays@device.example", "other@device.example",
                CalendarContract.Calendars.CAL_ACCESS_READ, Color.rgb(0x8E, 0x24, 0xAA), null);
        return provider;
    }

    /**
     * Starts MainActivity from the given intent (none: the launcher's), grants the calendar
     * permissions it asks for and lets the main looper run.
     */
    public static ActivityController<MainActivity> launch(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
        settle();
        return controller;
    }

    /**
     * Runs the main looper for a second, as a user waiting for the screen to settle.
     */
    public static void settle() {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
