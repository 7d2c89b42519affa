/*
 * Date helpers shared by the calendar views. They create Monday-first calendars, map between
 * Calendar day constants and Monday-based indexes 0 to 6, and compute midnight, week and month
 * boundaries as epoch milliseconds. Each method clones its input, so the caller's Calendar is
 * never changed. The boundary methods come in two kinds. Those built on the remainder modulo
 * NB_MILLI_IN_DAY floor to UTC midnight. getLastMidnight and getNextMidnight instead zero the
 * fields in the calendar's own zone.
 */
package fr.elvilor.android.calendar;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

public class CalendarUtils {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    public static final int NB_MILLI_IN_DAY = 86400000;
    static final String UTC_TIMEZONE_NAME = "UTC";
    // Time formats
    static final String TIME_FORMAT_12_HOURS = "h:mm aa";
    /**
     * getTimeFormat chooses between these two patterns from the device's 12 or 24 hour setting.
     */
    static final String TIME_FORMAT_24_HOURS = "k:mm";

    public static Calendar getInitialCalendar() {
        Calendar res = Calendar.getInstance();
        // With Monday as the first day, setting DAY_OF_WEEK moves within the Monday-to-Sunday
        // week. getWeekStart also lands on Monday.
        res.setFirstDayOfWeek(Calendar.MONDAY);

        return res;
    }

    /**
     * Convert an index between 0 and 6 (representing day starting on Monday) to a Calendar day of
     * week index
     *
     * @param index index of the day, 0 being Monday
     * @return the Calendar day of week, or 0 if the index is out of range
     */
    public static int indexToDayOfWeekIndex(int index) {
        // Calendar numbers SUNDAY as 1 and MONDAY to SATURDAY as 2 to 7. This mapping rotates
        // Sunday to the end: index 0 gives Calendar.MONDAY (2), and index 6 gives Calendar.SUNDAY
        // (1).
        switch (index) {
            case 0:
                return Calendar.MONDAY;
            case 1:
                return Calendar.TUESDAY;
            case 2:
                return Calendar.WEDNESDAY;
            case 3:
                return Calendar.THURSDAY;
            case 4:
                return Calendar.FRIDAY;
            case 5:
                return Calendar.SATURDAY;
            case 6:
                return Calendar.SUNDAY;
        }

        return 0;
    }

    /**
     * Convert a Calendar day of week index to an index between 0 and 6 (representing day starting
     * on Monday)
     *
     * @param index a Calendar day of week
     * @return the index of the day, 0 being Monday (also 0 for unknown values)
     */
    public static int dayOfWeekIndexToIndex(int index) {
        // This is the inverse of indexToDayOfWeekIndex. For example, Calendar.SUNDAY (1) gives 6.
        // Because an unknown value also gives 0, it cannot be told apart from Monday.
        switch (index) {
            case Calendar.MONDAY:
                return 0;
            case Calendar.TUESDAY:
                return 1;
            case Calendar.WEDNESDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.FRIDAY:
                return 4;
            case Calendar.SATURDAY:
                return 5;
            case Calendar.SUNDAY:
                return 6;
        }

        return 0;
    }

    /* Methods */

    /**
     * Return true when two Calendars are NOT representing the same day
     *
     * @param first Calendar to compare
     * @param second Calendar to compare
     * @return true if they are different
     */
    public static boolean differentCalendar(Calendar first, Calendar second) {
        // Each calendar's fields are read in its own time zone. Two calendars in different zones
        // are compared by their local dates, not by instant.
        return first.get(Calendar.DAY_OF_MONTH) != second.get(Calendar.DAY_OF_MONTH)
                || first.get(Calendar.MONTH) != second.get(Calendar.MONTH)
                || first.get(Calendar.YEAR) != second.get(Calendar.YEAR);
    }

    /**
     * @param calendar The calendar representing the date
     * @return a long representing the beginning of the day, without taking timezone/dst into account.
     */
    public static long getLastMidnightUTC(Calendar calendar) {
        // Subtracting the remainder floors the instant to the UTC day boundary. For example,
        // 90,000,000 ms loses 3,600,000 and gives 86,400,000.
        return calendar.getTimeInMillis() - calendar.getTimeInMillis() % NB_MILLI_IN_DAY;
    }

    public static long getLastMidnight(Calendar calendar) {
        // Zeroes the time fields of a clone in the calendar's own zone, so the result is local
        // midnight. When DaysTabs passes a UTC-zoned clone, the result is UTC midnight.
        Calendar res = (Calendar) calendar.clone();
        res.set(Calendar.HOUR_OF_DAY, 0);
        res.set(Calendar.MINUTE, 0);
        res.set(Calendar.SECOND, 0);
        res.set(Calendar.MILLISECOND, 0);

        return res.getTimeInMillis();
    }

    public static long getNextMidnight(Calendar calendar) {
        Calendar res = (Calendar) calendar.clone();
        // Adds the day before zeroing the fields, so the step rolls over months and years. For
        // example, 31 December at 15:00 becomes 1 January at 00:00 of the next year.
        res.add(Calendar.DAY_OF_YEAR, 1);
        res.set(Calendar.HOUR_OF_DAY, 0);
        res.set(Calendar.MINUTE, 0);
        res.set(Calendar.SECOND, 0);
        res.set(Calendar.MILLISECOND, 0);

        return res.getTimeInMillis();
    }

    /**
     * @param calendar a date, which can be anywhere in the month of interest
     * @return The beginning of the month, without taking timezone/dst into account.
     */
    public static long getMonthStart(Calendar calendar) {
        Calendar res = (Calendar) calendar.clone();
        // Only the day changes, so the time of day is kept until the UTC floor on the next line
        // removes it.
        res.set(Calendar.DAY_OF_MONTH, 1);

        return res.getTimeInMillis() - res.getTimeInMillis() % NB_MILLI_IN_DAY;
    }

    /**
     * @param calendar a date, which can be anywhere in the month of interest
     * @return The end of the month, without taking timezone/dst into account.
     */
    public static long getMonthEnd(Calendar calendar) {
        Calendar res = (Calendar) calendar.clone();
        res.set(Calendar.DAY_OF_MONTH, res.getActualMaximum(Calendar.DAY_OF_MONTH));

        // The last day comes from getActualMaximum, for example 29 in a leap-year February.
        // Flooring that day and adding one day gives the UTC midnight that opens the following
        // day, so the end is exclusive.
        return res.getTimeInMillis() + NB_MILLI_IN_DAY - res.getTimeInMillis() % NB_MILLI_IN_DAY;
    }

    /**
     * @param calendar a date, which can be anywhere in the week of interest
     * @return The beginning of the week, without taking timezone/dst into account.
     */
    public static long getWeekStart(Calendar calendar) {
        Calendar res = (Calendar) calendar.clone();
        // Moves to the first day of the calendar's week, which is Monday for calendars from
        // getInitialCalendar.
        res.set(Calendar.DAY_OF_WEEK, res.getFirstDayOfWeek());

        // The result is the UTC floor plus 1 ms, so it lies one millisecond after midnight.
        return res.getTimeInMillis() - res.getTimeInMillis() % NB_MILLI_IN_DAY + 1;
    }

    /**
     * @param calendar a date, which can be anywhere in the week of interest
     * @return The end of the week, without taking timezone/dst into account.
     */
    public static long getWeekEnd(Calendar calendar) {
        Calendar res = (Calendar) calendar.clone();
        res.set(Calendar.DAY_OF_WEEK, res.getFirstDayOfWeek());
        long weekStart = res.getTimeInMillis();

        // Floors the week start and adds seven days minus 1 ms. For a floor T, this gives T +
        // 604,799,999, the last millisecond of the week.
        return weekStart + 7 * NB_MILLI_IN_DAY - weekStart % NB_MILLI_IN_DAY - 1;
    }

    public static String getTimeFormat(Context context) {
        return DateFormat.is24HourFormat(context) ? TIME_FORMAT_24_HOURS : TIME_FORMAT_12_HOURS;
    }

    /**
     * Gets the timestamp of the last day of this month at beginning of the day (in milliseconds)
     *
     * @return The timestamp of the last day of this month at beginning of the day.
     */
    public static Long getLastDayOfMonthMidnight(Calendar currentDate) {
        Calendar cal = (Calendar) currentDate.clone();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));

        return cal.getTimeInMillis() - cal.getTimeInMillis() % NB_MILLI_IN_DAY;
    }

    /**
     * Gets the timestamp of the first day of this month at beginning of the day (in milliseconds)
     *
     * @return The timestamp of the first day of this month at beginning of the day.
     */
    public static Long getFirstDayOfMonthMidnight(Calendar currentDate) {
        Calendar cal = (Calendar) currentDate.clone();
        // For a Gregorian calendar the actual minimum day of the month is 1. This matches the way
        // getMonthStart sets the day.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));

        return cal.getTimeInMillis() - cal.getTimeInMillis() % NB_MILLI_IN_DAY;
    }
}
