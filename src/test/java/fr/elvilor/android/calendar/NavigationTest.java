/*
 * UI tests of MainActivity's navigation controls: the mode button, the today button, the arrows
 * with hold-to-repeat, the zoom button, the day tabs, and the French date header. Each test
 * launches the activity, acts through clicks, presses and goTo, lets posted work settle, then
 * checks the shared working date, the class of the events grid, or the resource id of a button's
 * image. Configuration qualifiers fix the orientation and locale for each test.
 */
package fr.elvilor.android.calendar;

import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import calendarprovider.Device;
import fr.elvilor.android.calendar.centralview.EventView;
import fr.elvilor.android.calendar.centralview.dayview.EventsDayMode;
import fr.elvilor.android.calendar.centralview.monthview.EventsMonthMode;
import fr.elvilor.android.calendar.centralview.weekview.EventsWeekMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestCase {

    /**
     * Resource id the button's current drawable was created from, so an image swap can be checked
     * without comparing pixels.
     */
    private static int imageOf(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    /**
     * The process-wide working date that every control changes.
     */
    private static Calendar workingDate() {
        return ApplicationContext.getApplicationContextInstance().getWorkingDate();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "+land")
    public void landscapeModeButtonGoesDayWeekMonthDay() {
        // In landscape, clicks cycle through all three modes, and the button's image follows the
        // mode now shown.
        MainActivity activity = launch();
        View mode = activity.findViewById(R.id.buttonMode);
        assertEquals(R.drawable.mode_button_day, imageOf(mode));

        mode.performClick();
        Device.settle();
        assertTrue(activity.findViewById(R.id.eventsGrid) instanceof EventsWeekMode);
        assertEquals(R.drawable.mode_button_week, imageOf(mode));
        mode.performClick();
        Device.settle();
        assertTrue(activity.findViewById(R.id.eventsGrid) instanceof EventsMonthMode);
        assertEquals(R.drawable.mode_button_month, imageOf(mode));
        mode.performClick();
        Device.settle();
        assertTrue(activity.findViewById(R.id.eventsGrid) instanceof EventsDayMode);
    }

    @Test
    public void portraitModeButtonGoesDayMonthDay() {
        // Portrait skips the week mode, so two clicks go from day to month and back to day.
        MainActivity activity = launch();
        View mode = activity.findViewById(R.id.buttonMode);

        mode.performClick();
        Device.settle();
        assertTrue(activity.findViewById(R.id.eventsGrid) instanceof EventsMonthMode);
        assertEquals(R.drawable.mode_button_verti_month, imageOf(mode));
        mode.performClick();
        Device.settle();
        assertTrue(activity.findViewById(R.id.eventsGrid) instanceof EventsDayMode);
        assertEquals(R.drawable.mode_button_verti_day, imageOf(mode));
    }

    @Test
    public void todayButtonComesBackToToday() {
        MainActivity activity = launch();
        // Moves to a date away from today, so the today button has to bring the working date back.
        goTo(activity, 2024, Calendar.MARCH, 5);

        activity.findViewById(R.id.buttonToday).performClick();
        Device.settle();

        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), workingDate().get(Calendar.YEAR));
        assertEquals(today.get(Calendar.DAY_OF_YEAR), workingDate().get(Calendar.DAY_OF_YEAR));
        // The header's year is checked as well, showing that the display was refreshed, not only
        // the date.
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), text(activity, R.id.currentDate_year));
    }

    @Test
    @Config(qualifiers = "+land")
    public void arrowsMoveByTheModesStepAndRepeatWhileHeld() {
        // Set before launch; with it on, the arrows are read as the root panel's last two
        // children.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("buttonsToggle", true).commit();
        MainActivity activity = launch();
        ViewGroup root = activity.findViewById(R.id.rootPanel);
        ImageButton previous = (ImageButton) root.getChildAt(root.getChildCount() - 2);
        ImageButton next = (ImageButton) root.getChildAt(root.getChildCount() - 1);
        assertEquals(root.getWidth(), activity.findViewById(R.id.daysBar).getWidth());
        // 31 January makes the month steps below land in a shorter month.
        goTo(activity, 2025, Calendar.JANUARY, 31);

        // In day mode one step from 31 January gives 1 February, and previous returns to 31
        // January.
        press(next, 5, 5, 50);
        assertEquals(Calendar.FEBRUARY, workingDate().get(Calendar.MONTH));
        assertEquals(1, workingDate().get(Calendar.DAY_OF_MONTH));
        press(previous, 5, 5, 50);
        assertEquals(31, workingDate().get(Calendar.DAY_OF_MONTH));

        // One click selects week mode, where a step adds 7 days: 31 January plus 7 gives 7
        // February.
        activity.findViewById(R.id.buttonMode).performClick();
        Device.settle();
        press(next, 5, 5, 50);
        assertEquals(7, workingDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.FEBRUARY, workingDate().get(Calendar.MONTH));

        // The next click selects month mode. From 31 January one month on clamps to 28 February,
        // since 2025 is not a leap year.
        activity.findViewById(R.id.buttonMode).performClick();
        Device.settle();
        goTo(activity, 2025, Calendar.JANUARY, 31);
        press(next, 5, 5, 50);
        assertEquals(Calendar.FEBRUARY, workingDate().get(Calendar.MONTH));
        assertEquals(28, workingDate().get(Calendar.DAY_OF_MONTH));

        // held for the first step, then two repeats 400 and 650 ms on
        press(next, 5, 5, 700);
        // Starting from February, the first step and two repeats add three months, ending in May.
        assertEquals(Calendar.MAY, workingDate().get(Calendar.MONTH));
        assertEquals(R.drawable.nextbutton, imageOf(next));

        // a press that the system cancels steps once, then stops repeating
        cancelledPress(next, 5, 5);
        // A full second passes after the cancel, longer than the repeat delays, so a repeat still
        // pending would have moved the date past June.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(Calendar.JUNE, workingDate().get(Calendar.MONTH));
        assertEquals(R.drawable.nextbutton, imageOf(next));
        // Clears the preference so later tests start without it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    @Test
    public void zoomButtonTogglesHourRowsAndRebuildsTheGrid() {
        // A 9:00 to 10:00 event today gives an event view whose position can be measured.
        addEvent("Meeting", todayAt(9), todayAt(10), false);
        MainActivity activity = launch();
        View zoom = activity.findViewById(R.id.zoomButton);
        // Zoom starts at MEDIUM, shown by zoom_2, and the first click moves to HIGH.
        assertEquals(R.drawable.zoom_2, imageOf(zoom));

        zoom.performClick();
        Device.settle();
        assertEquals(Zoom.HIGH, Zoom.getZoom());
        assertEquals(R.drawable.zoom_1, imageOf(zoom));
        // Child 1 of the grid background is an hour row, 180 px tall at HIGH.
        assertEquals(180, ((ViewGroup) grid().findViewById(R.id.gridbackground)).getChildAt(1).getLayoutParams().height);
        EventView meeting = eventViews((ViewGroup) grid().findViewById(R.id.eventsRelativeLayout)).get(0);
        // At HIGH a minute is 180 / 60 = 3 px, so the expected top margin is (9 × 60 + 30) × 3 =
        // 1710 px.
        assertEquals((9 * 60 + 30) * 3, ((ViewGroup.MarginLayoutParams) meeting.getLayoutParams()).topMargin);

        zoom.performClick();
        Device.settle();
        // A second click goes back to MEDIUM, not to LOW, and the rows return to 120 px.
        assertEquals(Zoom.MEDIUM, Zoom.getZoom());
        assertEquals(120, ((ViewGroup) grid().findViewById(R.id.gridbackground)).getChildAt(1).getLayoutParams().height);
    }

    @Test
    @Config(qualifiers = "+land")
    public void dayTabsLabelTheWeekAndMoveTheWorkingDay() {
        MainActivity activity = launch();
        // 5 March 2025 is a Wednesday, so its week runs from Monday 3 to Sunday 9 March and the
        // working day is tab 2.
        goTo(activity, 2025, Calendar.MARCH, 5);
        ViewGroup tabs = activity.findViewById(R.id.daysBar);
        assertEquals("Mon 03", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Sun 09", ((TextView) tabs.getChildAt(6)).getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.dark_blue), ((TextView) tabs.getChildAt(2)).getCurrentTextColor());

        // In day mode, a click on tab 4 (Friday) moves the working date to 7 March.
        tabs.getChildAt(4).performClick();
        Device.settle();
        assertEquals(7, workingDate().get(Calendar.DAY_OF_MONTH));

        activity.findViewById(R.id.buttonMode).performClick();
        Device.settle();
        // In week mode, a tab click opens that day in day mode.
        tabs.getChildAt(4).performClick();
        Device.settle();
        assertTrue(activity.findViewById(R.id.eventsGrid) instanceof EventsDayMode);

        // Two clicks go from day through week to month mode.
        for (int click = 0; click < 2; click++) {
            activity.findViewById(R.id.buttonMode).performClick();
            Device.settle();
        }
        // In month mode a long click on a tab is not handled.
        assertFalse(tabs.getChildAt(1).performLongClick());
    }

    @Test
    @Config(qualifiers = "+land")
    public void longPressOnATabMovesTheSelectedAllDayEventsStartOrEnd() {
        MainActivity activity = launch();
        ViewGroup tabs = activity.findViewById(R.id.daysBar);
        // Tab index of today, where 0 is Monday.
        int today = CalendarUtils.dayOfWeekIndexToIndex(workingDate().get(Calendar.DAY_OF_WEEK));
        // Today's neighbours within the tab week; -1 marks a missing neighbour when today is
        // Monday or Sunday.
        int earlier = today == 0 ? -1 : today - 1;
        int later = today == 6 ? -1 : today + 1;

        // With nothing selected, a long press on another day's tab only shows a toast.
        tabs.getChildAt(later == -1 ? earlier : later).performLongClick();
        assertEquals(activity.getString(R.string.no_all_day_event_selected), ShadowToast.getTextOfLatestToast());

        // A long press on today's tab with nothing selected leaves a selected event, which is read
        // back below.
        tabs.getChildAt(today).performLongClick();
        Device.settle();
        EventView created = grid().getSelected();
        long midnight = CalendarUtils.getLastMidnightUTC(Calendar.getInstance());
        if (later != -1) {
            tabs.getChildAt(later).performLongClick();
            // Pressing the next day moves the end to today's UTC midnight plus 2 × 86,400,000 ms,
            // so the event covers today and tomorrow.
            assertEquals(midnight + 2 * 86400000L, readEvent(created.getEvent().getId()).getLong(readEvent(created.getEvent().getId()).getColumnIndex("dtend")));
        }
        if (earlier != -1) {
            tabs.getChildAt(earlier).performLongClick();
            // Pressing the previous day moves the start to one day before today's UTC midnight.
            assertEquals(midnight - 86400000L, readEvent(created.getEvent().getId()).getLong(readEvent(created.getEvent().getId()).getColumnIndex("dtstart")));
        }
    }

    @Test
    @Config(qualifiers = "fr-rFR-land")
    public void landscapeHeaderShowsCapitalisedWeekdayDayAndMonth() {
        MainActivity activity = launch();
        // 3 December 2025 is a Wednesday.
        goTo(activity, 2025, Calendar.DECEMBER, 3);

        // Landscape shows short capitalised French names ending in a dot and a two-digit day, and
        // hides the year.
        assertEquals("Mer.", text(activity, R.id.currentDate_day_of_week));
        assertEquals("03", text(activity, R.id.currentDate_day));
        assertEquals("Déc.", text(activity, R.id.currentDate_month));
        assertFalse(activity.findViewById(R.id.currentDate_year).isShown());
    }

    @Test
    @Config(qualifiers = "fr-rFR-port")
    public void portraitHeaderShowsYearCapitalisedWeekdayDayAndMonth() {
        MainActivity activity = launch();
        goTo(activity, 2025, Calendar.DECEMBER, 3);

        // Portrait shows the year and spells the weekday and month in full, capitalised.
        assertEquals("2025", text(activity, R.id.currentDate_year));
        assertEquals("Mercredi", text(activity, R.id.currentDate_day_of_week));
        assertEquals("03", text(activity, R.id.currentDate_day_of_month));
        assertEquals("Décembre", text(activity, R.id.currentDate_month));
    }
}
