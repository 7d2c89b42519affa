/*
 * Unit tests of the date arithmetic in CalendarUtils. They run on UTC calendars whose week starts
 * on Monday, so the results do not depend on the machine's zone or locale. Each case sits on a
 * boundary: a year end, a leap day, a week crossing two years, and a 29-day month.
 */
package fr.elvilor.android.calendar;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CalendarUtilsTest {

    /**
     * UTC calendar at the given hour with minutes, seconds and millis at zero. The month is
     * Calendar's zero-based constant.
     */
    private static Calendar utc(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(year, month, day, hour, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // computes every field, as a calendar set from a time in millis has them
        calendar.getTimeInMillis();
        return calendar;
    }

    /**
     * UTC midnight of that day in epoch millis, the form the bounds methods are compared against.
     */
    private static long millis(int year, int month, int day) {
        return utc(year, month, day, 0).getTimeInMillis();
    }

    @Test
    public void dayBoundsCrossMonthAndYearEnds() {
        Calendar newYearsEve = utc(2025, Calendar.DECEMBER, 31, 15);
        // At 15:00 on 31 December, the last midnight is that day's 00:00 and the next one is 1
        // January of the following year, so the day bound must roll over the year.
        assertEquals(millis(2025, Calendar.DECEMBER, 31), CalendarUtils.getLastMidnight(newYearsEve));
        assertEquals(millis(2026, Calendar.JANUARY, 1), CalendarUtils.getNextMidnight(newYearsEve));
        assertEquals(millis(2025, Calendar.DECEMBER, 31), CalendarUtils.getLastMidnightUTC(newYearsEve));
        // 23:00 on 29 February 2024 checks that the leap day is followed by 1 March.
        assertEquals(millis(2024, Calendar.MARCH, 1), CalendarUtils.getNextMidnight(utc(2024, Calendar.FEBRUARY, 29, 23)));
    }

    @Test
    public void weekBoundsRunMondayToSundayAcrossTheYearEnd() {
        Calendar wednesday = utc(2025, Calendar.DECEMBER, 31, 15);
        // The week bounds sit one millisecond inside the Mondays: the start is 1 ms after Monday
        // 29 December's midnight, and the end is 1 ms before Monday 5 January's. This week spans
        // two years.
        assertEquals(millis(2025, Calendar.DECEMBER, 29) + 1, CalendarUtils.getWeekStart(wednesday));
        assertEquals(millis(2026, Calendar.JANUARY, 5) - 1, CalendarUtils.getWeekEnd(wednesday));
        // Index 0 is Monday and index 6 is Sunday, while Calendar's own constants put Sunday
        // first.
        assertEquals(Calendar.SUNDAY, CalendarUtils.indexToDayOfWeekIndex(6));
        assertEquals(0, CalendarUtils.dayOfWeekIndexToIndex(Calendar.MONDAY));
        assertEquals(6, CalendarUtils.dayOfWeekIndexToIndex(Calendar.SUNDAY));
    }

    @Test
    public void monthBoundsFollowTheMonthsLength() {
        Calendar february = utc(2024, Calendar.FEBRUARY, 10, 12);
        assertEquals(millis(2024, Calendar.FEBRUARY, 1), CalendarUtils.getMonthStart(february));
        // The month end is the first instant of the next month, here 1 March.
        // getLastDayOfMonthMidnight gives the last day's midnight instead, 29 February in this
        // leap year.
        assertEquals(millis(2024, Calendar.MARCH, 1), CalendarUtils.getMonthEnd(february));
        assertEquals(millis(2024, Calendar.FEBRUARY, 29), CalendarUtils.getLastDayOfMonthMidnight(february).longValue());
        assertEquals(millis(2024, Calendar.FEBRUARY, 1), CalendarUtils.getFirstDayOfMonthMidnight(february).longValue());
        assertEquals(millis(2026, Calendar.JANUARY, 1), CalendarUtils.getMonthEnd(utc(2025, Calendar.DECEMBER, 2, 8)));
    }

    @Test
    public void calendarsDifferByDayMonthOrYearOnly() {
        // Hours 1 and 22 of the same day count as the same calendar. A change of the year alone,
        // or of the month alone, makes them differ.
        assertFalse(CalendarUtils.differentCalendar(utc(2025, Calendar.MAY, 3, 1), utc(2025, Calendar.MAY, 3, 22)));
        assertTrue(CalendarUtils.differentCalendar(utc(2025, Calendar.MAY, 3, 1), utc(2026, Calendar.MAY, 3, 1)));
        assertTrue(CalendarUtils.differentCalendar(utc(2025, Calendar.MAY, 3, 1), utc(2025, Calendar.JUNE, 3, 1)));
    }
}
