/*
 * Robolectric tests of the day view. They cover the layout of timed and all-day events and one-day
 * pager moves. They also check how long presses, taps, drags and the delete button create, select,
 * move, resize and remove events. Events are added to the calendar provider before launch().
 * Results are checked both on grid()'s view tree and by reading the stored rows, so each gesture
 * must reach the provider, not only the screen. Presses of 800 ms act as long presses and 50 ms as
 * taps.
 */
package fr.elvilor.android.calendar.centralview;

import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import calendarprovider.CalendarProviderStub;
import fr.elvilor.android.calendar.AppTestCase;
import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.MainActivity;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.dayview.AllDayDayEventView;
import fr.elvilor.android.calendar.centralview.dayview.DayEventView;
import fr.elvilor.android.calendar.db.AgendaDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DayViewTest extends AppTestCase {

    /**
     * True only when the event view has an alarm child and it is visible; a view without that
     * child counts as showing no alarm.
     */
    private static boolean showsAlarm(EventView view) {
        View alarm = view.findViewById(R.id.event_alarm);
        return alarm != null && alarm.getVisibility() == View.VISIBLE;
    }

    @Test
    public void dayViewShowsTimedEventsSideBySideAndAllDayOnesAbove() {
        addEvent("Meeting", todayAt(9), todayAt(10), false);
        // Call starts 1800000 ms, half an hour, into Meeting, so the two overlap from 9:30 to
        // 10:00 and need two columns.
        addEvent("Call", todayAt(9) + 1800000, todayAt(11), false);
        long midnight = CalendarUtils.getLastMidnightUTC(Calendar.getInstance());
        // The all-day event spans exactly one day, 86400000 ms, from the last UTC midnight.
        addEvent("Holiday", midnight, midnight + 86400000L, true);
        launch();

        List<EventView> timed = eventViews((ViewGroup) grid().findViewById(R.id.eventsRelativeLayout));
        assertEquals(2, timed.size());
        assertEquals(EventView.POSITION_LEFT, timed.get(0).getPosition());
        assertEquals(EventView.POSITION_RIGHT, timed.get(1).getPosition());
        int[] left = new int[2];
        int[] right = new int[2];
        timed.get(0).getLocationOnScreen(left);
        timed.get(1).getLocationOnScreen(right);
        // The left column starts right of the hour labels, and the left view ends no later than
        // the right one begins, so the overlapping events never cover each other.
        assertTrue(left[0] >= timed.get(0).getResources().getDimensionPixelSize(R.dimen.hours_width));
        assertTrue(left[0] + timed.get(0).getWidth() <= right[0]);
        assertEquals(true, timed.get(0) instanceof DayEventView);
        List<EventView> allDay = eventViews((ViewGroup) grid().findViewById(R.id.allDaysList));
        assertEquals(1, allDay.size());
        assertEquals(true, allDay.get(0) instanceof AllDayDayEventView);
        assertNotNull(grid().findViewById(R.id.current_time_cursor));
        // At the default first hour 8, the grid starts scrolled to 8 × 120 = 960 px.
        assertEquals(8 * 120, grid().findViewById(R.id.hoursGridView).getScrollY());
    }

    @Test
    public void swipingThePagerMovesOneDay() {
        // The event is one day after today's 9:00–10:00, so only tomorrow's page holds it.
        addEvent("Tomorrow", todayAt(9) + 86400000L, todayAt(10) + 86400000L, false);
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.pager);

        swipe(pager);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // One swipe must move the shared working date forward exactly one day and load that day's
        // single event.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_YEAR));
        assertEquals(1, eventViews((ViewGroup) grid().findViewById(R.id.eventsRelativeLayout)).size());
    }

    @Test
    public void longPressOnTheGridCreatesAOneHourEventAtThatHour() {
        MainActivity activity = launch();
        View hours = grid().findViewById(R.id.hoursGridView);
        // 10:15 lies (10 h 15 + the grid's half hour) x 2 px a minute below the grid's top
        press(hours, 300, (10 * 60 + 15 + 30) * 2 - hours.getScrollY(), 800);

        EventView created = grid().getSelected();
        assertNotNull(created);
        assertNotNull(activity.findViewById(R.id.toolBar));
        Cursor row = readEvent(created.getEvent().getId());
        // The press at 10:15 gives a start of 10:00, so the start snaps to the hour. The event
        // lasts one hour in calendar 1 with the device's time zone.
        assertEquals(todayAt(10), row.getLong(row.getColumnIndex("dtstart")));
        assertEquals(todayAt(11), row.getLong(row.getColumnIndex("dtend")));
        assertEquals(1, row.getLong(row.getColumnIndex("calendar_id")));
        assertEquals(TimeZone.getDefault().getID(), row.getString(row.getColumnIndex("eventTimezone")));
        // A reminder row for the new event must hold 10 minutes, and the view must show the alarm
        // icon.
        Cursor reminder = activity.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null,
                "event_id = " + created.getEvent().getId(), null, null);
        reminder.moveToFirst();
        assertEquals(10, reminder.getInt(reminder.getColumnIndex("minutes")));
        assertTrue(showsAlarm(created));
    }

    @Test
    public void withNoCalendarALongPressOnlySaysSo() {
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
        // Registering the stub provider and clearing the static primary field before launch() set
        // up the no-calendar case. The static field is cleared because it outlives any single
        // activity in the process.
        ReflectionHelpers.setStaticField(AgendaDB.class, "primary", null);
        MainActivity activity = launch();
        View hours = grid().findViewById(R.id.hoursGridView);

        press(hours, 300, 400, 800);

        assertNull(grid().getSelected());
        assertEquals(activity.getString(R.string.no_agenda), ShadowToast.getTextOfLatestToast());
        // On failure nothing is selected, the no_agenda message is toasted and the events table
        // stays empty.
        assertEquals(0, activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void longPressOnTheHeaderDateCreatesAnAllDayEvent() {
        MainActivity activity = launch();

        // A long press on the header date, not on the hour grid, creates an all-day event from the
        // last UTC midnight, listed among the all-day events.
        press(activity.findViewById(R.id.currentDate), 10, 10, 800);

        EventView created = grid().getSelected();
        Cursor row = readEvent(created.getEvent().getId());
        assertEquals(1, row.getInt(row.getColumnIndex("allDay")));
        assertEquals(CalendarUtils.getLastMidnightUTC(Calendar.getInstance()), row.getLong(row.getColumnIndex("dtstart")));
        assertEquals(1, eventViews((ViewGroup) grid().findViewById(R.id.allDaysList)).size());
        assertTrue(showsAlarm(created));
    }

    @Test
    public void longPressSelectsTapDeselectsAndBackStepsBack() {
        addEvent("Meeting", todayAt(9), todayAt(10), false);
        MainActivity activity = launch();

        EventView view = select("Meeting");
        assertEquals(view, grid().getSelected());
        assertNotNull(grid().findViewById(R.id.changeSizeButton));
        assertNotNull(activity.findViewById(R.id.toolBar));

        // A 50 ms press on empty grid acts as a tap: it clears the selection and removes the
        // toolbar.
        press(grid().findViewById(R.id.hoursGridView), 300, 600, 50);
        assertNull(grid().getSelected());
        assertNull(activity.findViewById(R.id.toolBar));

        select("Meeting");
        activity.findViewById(R.id.titleButton).performClick();
        // Back steps out one level at a time: first the post-it opened by the title button, then
        // the selection, and only then the activity.
        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.postit));
        assertNotNull(grid().getSelected());
        activity.onBackPressed();
        assertNull(grid().getSelected());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void draggingASelectedEventDownMovesItLaterKeepingItsLength() {
        long id = addEvent("Meeting", todayAt(9), todayAt(10), false);
        launch();
        EventView view = select("Meeting");

        // The 240 px drag is 120 minutes at 2 px a minute. It moves the event from 9–10 to 11–12
        // and keeps its length.
        drag(view, 10, 10, 10, 250);

        Cursor row = readEvent(id);
        assertEquals(todayAt(11), row.getLong(row.getColumnIndex("dtstart")));
        assertEquals(todayAt(12), row.getLong(row.getColumnIndex("dtend")));

        // a touch that the system cancels gives the grid its scrolling back
        cancelledPress(view, 10, 10);
        // The grid's mScrollable field is read by reflection; it must be true again after the
        // cancelled touch.
        assertTrue(ReflectionHelpers.<Boolean>getField(grid().findViewById(R.id.hoursGridView), "mScrollable"));
    }

    @Test
    public void draggingAnOccurrenceMovesTheSeriesTimeAndKeepsItsStartDay() {
        // The series starts 21 days before today at 10:00, so today is its fourth weekly
        // occurrence.
        long seriesStart = todayAt(10) - 21 * 86400000L;
        // P3600S is a one-hour duration in the calendar provider's RFC 5545 form.
        long id = addSeries("Gym", seriesStart, "P3600S", "FREQ=WEEKLY");
        MainActivity activity = launch();
        EventView view = select("Gym");

        drag(view, 10, 10, 10, 130);

        // A 120 px drag is one hour. Moving today's occurrence shifts the series' dtstart by
        // 3600000 ms and keeps its first day.
        assertEquals(seriesStart + 3600000L, readEvent(id).getLong(readEvent(id).getColumnIndex("dtstart")));
        Cursor occurrences = activity.getContentResolver().query(CalendarContract.Instances.CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(seriesStart - 1)).appendPath(String.valueOf(todayAt(23))).build(), null, null, null, null);
        // Querying instances from just before the series start to today 23:00 must still find all
        // four occurrences.
        assertEquals(4, occurrences.getCount());
    }

    @Test
    public void aSeriesWhoseDurationHasATimePartShowsItsLength() {
        addSeries("Yoga", todayAt(9) - 7 * 86400000L, "PT1H30M", "FREQ=DAILY");
        launch();

        // PT1H30M has hours and minutes in its time part, so the event must report 5400000 ms.
        assertEquals(90 * 60000L, select("Yoga").getEvent().getDuration());
    }

    @Test
    public void draggingTheResizeButtonChangesTheLengthNeverUnderFifteenMinutes() {
        long id = addEvent("Meeting", todayAt(9), todayAt(10), false);
        launch();
        select("Meeting");
        View resize = grid().findViewById(R.id.changeSizeButton);

        drag(resize, 10, 10, 10, 130);
        Cursor row = readEvent(id);
        // A 120 px drag down moves the end one hour, from 10:00 to 11:00.
        assertEquals(todayAt(11), row.getLong(row.getColumnIndex("dtend")));

        // This 490 px drag up would put the end about 4 hours earlier, before the 9:00 start. The
        // end is held at 15 minutes past the start instead.
        drag(resize, 10, 500, 10, 10);
        row = readEvent(id);
        assertEquals(todayAt(9) + 15 * 60000L, row.getLong(row.getColumnIndex("dtend")));
    }

    @Test
    public void longPressOnDeleteRemovesTheEventATapOnlyHints() {
        long id = addEvent("Meeting", todayAt(9), todayAt(10), false);
        MainActivity activity = launch();
        select("Meeting");
        View delete = activity.findViewById(R.id.deleteButton);

        // A plain click only toasts the long-click hint and leaves the row stored.
        delete.performClick();
        assertEquals(activity.getString(R.string.long_click_to_remove), ShadowToast.getTextOfLatestToast());
        assertEquals(1, readEvent(id).getCount());

        // An 800 ms press deletes the row and removes the event's view from the grid.
        press(delete, 5, 5, 800);
        assertEquals(0, readEvent(id).getCount());
        assertEquals(0, eventViews((ViewGroup) grid().findViewById(R.id.eventsRelativeLayout)).size());
    }
}
