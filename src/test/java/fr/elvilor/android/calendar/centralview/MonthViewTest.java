/*
 * Robolectric tests of the month view. They cover its six-week grid of DayItem cells, the
 * week-number columns, and the sorting of events into each cell's morning, afternoon and all-day
 * sections. They also cover taps and long presses on cells and month paging. launchMonth reaches
 * the view by clicking the mode button: once in portrait and twice in landscape in these tests.
 * Cells are then found through grid() by their own calendars.
 */
package fr.elvilor.android.calendar.centralview;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import calendarprovider.Device;
import fr.elvilor.android.calendar.AppTestCase;
import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.MainActivity;
import fr.elvilor.android.calendar.Mode;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.dayview.EventsDayMode;
import fr.elvilor.android.calendar.centralview.monthview.DayItem;
import fr.elvilor.android.calendar.centralview.monthview.EventsMonthMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MonthViewTest extends AppTestCase {

    private MainActivity launchMonth(int clicks) {
        // Each click is settled before the next so the mode change finishes; the final check fails
        // fast if the click count does not reach the month view.
        MainActivity activity = launch();
        for (int i = 0; i < clicks; i++) {
            activity.findViewById(R.id.buttonMode).performClick();
            Device.settle();
        }
        assertTrue(activity.findViewById(R.id.eventsGrid) instanceof EventsMonthMode);
        return activity;
    }

    /**
     * The cell of that day of the shown month.
     */
    private static DayItem cell(int dayOfMonth) {
        LinearLayout weeks = grid().findViewById(R.id.gridbackground);
        for (int w = 0; w < weeks.getChildCount(); w++) {
            ViewGroup week = (ViewGroup) weeks.getChildAt(w);
            for (int d = 0; d < 7; d++) {
                DayItem item = (DayItem) week.getChildAt(d);
                // Only a cell in the grid's month matches, so spill-over days from nearby months
                // with the same number are skipped. Each week row is read as 7 cells.
                if (item.getCalendar().get(Calendar.DAY_OF_MONTH) == dayOfMonth
                        && item.getCalendar().get(Calendar.MONTH) == grid().getCalendar().get(Calendar.MONTH)) {
                    return item;
                }
            }
        }
        // An AssertionError makes a missing day fail the test like a failed assert.
        throw new AssertionError("no cell for " + dayOfMonth);
    }

    private static String label(int id, int row) {
        // Returns the text of the row-th TextView child of that container, such as one week
        // number.
        return ((TextView) ((ViewGroup) grid().findViewById(id)).getChildAt(row)).getText().toString();
    }

    private static int sectionSize(DayItem item, int id) {
        ViewGroup section = item.findViewById(id);
        // A cell without that section counts as holding 0 events.
        return section == null ? 0 : section.getChildCount();
    }

    @Test
    public void monthViewShowsSixWeeksAndEventsInTheirCells() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 10);
        long ten = CalendarUtils.getLastMidnightUTC(day);
        // Breakfast, 8–9, goes in the morning section and Cinema, 20–22, in the afternoon one.
        addEvent("Breakfast", ten + 8 * 3600000L, ten + 9 * 3600000L, false);
        addEvent("Cinema", ten + 20 * 3600000L, ten + 22 * 3600000L, false);
        // The 3-day trip appears in days 10, 11 and 12 but not in 13, so its end is exclusive.
        addEvent("Trip", ten, ten + 3 * 86400000L, true);
        launchMonth(1);

        // Portrait shows six week numbers and seven weekday initials.
        assertEquals(6, ((ViewGroup) grid().findViewById(R.id.weeksLeft)).getChildCount());
        assertEquals(7, ((ViewGroup) grid().findViewById(R.id.days)).getChildCount());
        assertEquals(1, sectionSize(cell(10), R.id.morning));
        assertEquals(1, sectionSize(cell(10), R.id.afternoon));
        for (int d = 10; d < 13; d++) {
            assertEquals(1, sectionSize(cell(d), R.id.allDay));
        }
        assertEquals(0, sectionSize(cell(13), R.id.allDay));
    }

    @Test
    @Config(qualifiers = "+land")
    public void landscapeMonthViewHasWeekNumbersOnBothSidesAndNoWeekdayInitials() {
        launchMonth(2);

        assertEquals(6, ((ViewGroup) grid().findViewById(R.id.weeksRight)).getChildCount());
        // In landscape the initials row is empty and the right column also holds six week numbers.
        assertEquals(0, ((ViewGroup) grid().findViewById(R.id.days)).getChildCount());
    }

    @Test
    @Config(qualifiers = "+land")
    public void eachWeekRowHasItsOwnNumberAndTheLastCellShowsItsEvents() {
        Calendar lastCell = Calendar.getInstance();
        lastCell.set(2027, Calendar.JANUARY, 10);
        long midnight = CalendarUtils.getLastMidnightUTC(lastCell);
        // Brunch falls on the day that fills the grid's last cell for the month shown after goTo,
        // which checks that this cell gets events too.
        addEvent("Brunch", midnight + 10 * 3600000L, midnight + 11 * 3600000L, false);
        MainActivity activity = launchMonth(2);
        goTo(activity, 2026, Calendar.DECEMBER, 10);

        // The six rows cross a year boundary, so numbers run to 52 and restart at 1, and each row
        // shows the same number on both sides.
        String[] weeks = {"49", "50", "51", "52", "1", "2"};
        for (int row = 0; row < 6; row++) {
            assertEquals(weeks[row], label(R.id.weeksLeft, row));
            assertEquals(weeks[row], label(R.id.weeksRight, row));
        }
        // Row 5, column 6 is the grid's last cell; it must hold the tenth of the next month with
        // Brunch in its morning section.
        DayItem last = (DayItem) ((ViewGroup) ((ViewGroup) grid().findViewById(R.id.gridbackground)).getChildAt(5)).getChildAt(6);
        assertEquals(10, last.getCalendar().get(Calendar.DAY_OF_MONTH));
        assertEquals(1, sectionSize(last, R.id.morning));
    }

    @Test
    public void tapPicksADaySecondTapOpensItsPopupLongPressGoesToDayMode() {
        Calendar day = Calendar.getInstance();
        // The target is 12, or 13 when today is the 12th, so the first tap lands on a day other
        // than the working date.
        int target = day.get(Calendar.DAY_OF_MONTH) == 12 ? 13 : 12;
        day.set(Calendar.DAY_OF_MONTH, target);
        long midnight = CalendarUtils.getLastMidnightUTC(day);
        addEvent("Dentist", midnight + 9 * 3600000L, midnight + 10 * 3600000L, false);
        MainActivity activity = launchMonth(1);

        DayItem picked = cell(target);
        // A 50 ms tap on an unselected day only moves the working date, without opening the popup.
        press(picked, 5, 5, 50);
        assertEquals(target, ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_MONTH));
        assertNull(grid().findViewById(R.id.popup));
        // the arrows move the working date in place; the cell keeps its own date
        ApplicationContext.getApplicationContextInstance().getWorkingDate().add(Calendar.MONTH, 1);
        assertEquals(grid().getCalendar().get(Calendar.MONTH), picked.getCalendar().get(Calendar.MONTH));
        // The month move is undone so that cell() still finds the target day in the shown month.
        ApplicationContext.getApplicationContextInstance().getWorkingDate().add(Calendar.MONTH, -1);

        // A second tap on the now-selected day opens the popup listing its one event.
        press(cell(target), 5, 5, 50);
        ViewGroup popup = grid().findViewById(R.id.popup);
        assertNotNull(popup);
        assertEquals(1, ((ViewGroup) popup.findViewById(R.id.eventList)).getChildCount());

        // A long press switches to the day view on that date, and getDisplayMode(1) then returns
        // Mode.DAY.
        press(cell(target), 5, 5, 800);
        assertTrue(activity.findViewById(R.id.eventsGrid) instanceof EventsDayMode);
        assertEquals(Mode.DAY, ApplicationContext.getApplicationContextInstance().getDisplayMode(1));
        assertEquals(target, ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void swipingThePagerMovesAMonthAndLoadsItsEvents() {
        Calendar next = Calendar.getInstance();
        // Every month has a 15th, so moving a month from day 15 never shifts the day.
        next.set(Calendar.DAY_OF_MONTH, 15);
        next.add(Calendar.MONTH, 1);
        long midnight = CalendarUtils.getLastMidnightUTC(next);
        addEvent("Next month", midnight + 9 * 3600000L, midnight + 10 * 3600000L, false);
        MainActivity activity = launchMonth(1);
        ViewPager pager = activity.findViewById(R.id.pager);

        // One swipe must advance the working date one month and load the event into day 15's
        // morning section.
        swipe(pager);

        assertEquals(next.get(Calendar.MONTH), ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.MONTH));
        assertEquals(1, sectionSize(cell(15), R.id.morning));
    }

    @Test
    public void swipingFromADayTheNextMonthLacksLandsOnItsLastDay() {
        MainActivity activity = launchMonth(1);
        goTo(activity, 2027, Calendar.JANUARY, 30);
        // only the working date's cell is selected, not the 30 December one beside the month
        LinearLayout weeks = grid().findViewById(R.id.gridbackground);
        // Counts the selected cells over all rows; exactly one must be selected, although a
        // spill-over cell with the day number 30 is also shown.
        int selected = 0;
        for (int w = 0; w < weeks.getChildCount(); w++) {
            for (int d = 0; d < 7; d++) {
                selected += ((ViewGroup) weeks.getChildAt(w)).getChildAt(d).isSelected() ? 1 : 0;
            }
        }
        assertEquals(1, selected);

        // Swiping from the 30th to a month without one lands on its last day, the 28th, just as
        // Calendar.add clamps a month move.
        swipe((ViewPager) activity.findViewById(R.id.pager));

        Calendar date = ApplicationContext.getApplicationContextInstance().getWorkingDate();
        assertEquals(Calendar.FEBRUARY, date.get(Calendar.MONTH));
        assertEquals(28, date.get(Calendar.DAY_OF_MONTH));
    }
}
