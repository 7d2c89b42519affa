/*
 * Checks the week mode in landscape. Each test switches the launched MainActivity to the week
 * grid, then lays it out, taps, long-presses, drags or swipes it. Columns are found from layout
 * margins and x coordinates as sevenths of the grid width. Days are counted with
 * CalendarUtils.dayOfWeekIndexToIndex, so index 0 is the first column, where dayAt(0, ...) falls.
 */
package fr.elvilor.android.calendar.centralview;

import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import calendarprovider.Device;
import fr.elvilor.android.calendar.AppTestCase;
import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.MainActivity;
import fr.elvilor.android.calendar.Mode;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.weekview.AllDayWeekEventView;
import fr.elvilor.android.calendar.centralview.weekview.EventsWeekMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "+land")
public class WeekViewTest extends AppTestCase {

    /**
     * One click on the mode button turns the default view into the week grid. The assert stops a
     * test early if it doesn't.
     */
    private MainActivity launchWeek() {
        MainActivity activity = launch();
        activity.findViewById(R.id.buttonMode).performClick();
        Device.settle();
        assertTrue(activity.findViewById(R.id.eventsGrid) instanceof EventsWeekMode);
        return activity;
    }

    /**
     * Integer division of the left margin by a seventh of the width: with a 700 px width, a margin
     * of 250 gives column 2.
     */
    private static int column(View view, View events) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin / (events.getWidth() / 7);
    }

    private static int todayIndex() {
        return CalendarUtils.dayOfWeekIndexToIndex(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void weekViewShowsTheWeeksEventsInTheirDayColumnsAndAllDayOnesAbove() {
        addEvent("Monday", dayAt(0, 9), dayAt(0, 10), false);
        addEvent("Wednesday", dayAt(2, 14), dayAt(2, 15), false);
        addSeries("Standup", dayAt(0, 8), "P1800S", "FREQ=DAILY;COUNT=10");
        // Midnight of the working date, moved back to the column of index 1. All-day events in the
        // calendar contract start at UTC midnight, and this one covers three columns.
        long tuesday = CalendarUtils.getLastMidnightUTC(ApplicationContext.getApplicationContextInstance().getWorkingDate()) - (todayIndex() - 1) * 86400000L;
        addEvent("Trip", tuesday, tuesday + 3 * 86400000L, true);
        launchWeek();

        View events = grid().findViewById(R.id.eventsRelativeLayout);
        List<EventView> timed = eventViews((ViewGroup) events);
        // Two single events plus seven Standup occurrences, one per column, out of the ten that
        // the daily series makes from the first column.
        assertEquals(9, timed.size());
        boolean[] standups = new boolean[7];
        for (EventView view : timed) {
            String title = view.getEvent().getTitle().toString();
            if (title.equals("Standup")) {
                standups[column(view, events)] = true;
            } else {
                assertEquals(title.equals("Monday") ? 0 : 2, column(view, events));
            }
        }
        for (boolean day : standups) {
            assertTrue(day);
        }
        List<EventView> allDay = eventViews((ViewGroup) grid().findViewById(R.id.allDaysList));
        assertEquals(1, allDay.size());
        assertTrue(allDay.get(0) instanceof AllDayWeekEventView);
        // The all-day bar spans three columns, so a 700 px width gives 300.
        assertEquals(events.getWidth() * 3 / 7, allDay.get(0).getLayoutParams().width);
    }

    @Test
    public void tapPicksTheColumnsDayAndASecondTapGoesToDayMode() {
        MainActivity activity = launchWeek();
        View hours = grid().findViewById(R.id.hoursGridView);
        // The column after today's, wrapping from 6 to 0; x is the middle of that column.
        int target = (todayIndex() + 1) % 7;
        float x = (target + 0.5f) * hours.getWidth() / 7;

        // A 50 ms press picks the column's day but keeps week mode.
        press(hours, x, 300, 50);
        assertEquals(target, CalendarUtils.dayOfWeekIndexToIndex(ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_WEEK)));
        assertTrue(activity.findViewById(R.id.eventsGrid) instanceof EventsWeekMode);

        // another day picked with its tab: a tap on the column only picks it again
        ((ViewGroup) activity.findViewById(R.id.daysBar)).getChildAt((target + 1) % 7).performClick();
        Device.settle();
        press(grid().findViewById(R.id.hoursGridView), x, 300, 50);
        assertEquals(target, CalendarUtils.dayOfWeekIndexToIndex(ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_WEEK)));
        assertTrue(activity.findViewById(R.id.eventsGrid) instanceof EventsWeekMode);

        // A further tap on the column already picked switches to day mode.
        press(grid().findViewById(R.id.hoursGridView), x, 300, 50);
        assertEquals(Mode.DAY, ApplicationContext.getApplicationContextInstance().getDisplayMode(2));
    }

    @Test
    public void longPressOnAColumnCreatesAnEventThatDay() {
        launchWeek();
        View hours = grid().findViewById(R.id.hoursGridView);
        int target = (todayIndex() + 2) % 7;

        // y is 10:30 at 2 px per minute (1260), less the grid's scroll. An 800 ms press there
        // creates an event running from 10 to 11.
        press(hours, (target + 0.5f) * hours.getWidth() / 7, (10 * 60 + 30) * 2 - hours.getScrollY(), 800);

        Cursor row = readEvent(grid().getSelected().getEvent().getId());
        assertEquals(dayAt(target, 10), row.getLong(row.getColumnIndex("dtstart")));
        assertEquals(dayAt(target, 11), row.getLong(row.getColumnIndex("dtend")));
    }

    @Test
    public void draggingASelectedEventSidewaysMovesItToThatDayKeepingItsTime() {
        long id = addEvent("Monday", dayAt(0, 9), dayAt(0, 10), false);
        launchWeek();
        View hours = grid().findViewById(R.id.hoursGridView);
        EventView view = select("Monday");

        // The drag moves the view 3.5 column widths to the right, from column 0 into column 3,
        // while the times of day stay 9 to 10.
        drag(view, 10, 10, 3.5f * hours.getWidth() / 7, 10);

        Cursor row = readEvent(id);
        assertEquals(dayAt(3, 9), row.getLong(row.getColumnIndex("dtstart")));
        assertEquals(dayAt(3, 10), row.getLong(row.getColumnIndex("dtend")));
    }

    @Test
    public void swipingThePagerMovesOneWeek() {
        MainActivity activity = launchWeek();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The expected date is a clone, so adding 7 days doesn't touch the working date itself.
        Calendar expected = (Calendar) ApplicationContext.getApplicationContextInstance().getWorkingDate().clone();
        expected.add(Calendar.DAY_OF_YEAR, 7);

        swipe(pager);

        assertEquals(expected.get(Calendar.DAY_OF_YEAR), ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_YEAR));
        assertNotNull(grid());
    }
}
