/*
 * Shared constants: a log tag, an intent extra key, a vibration length in milliseconds, and the
 * device zone's current UTC offset.
 */
package fr.elvilor.android.calendar;

import java.util.Date;

public class Constants {

    public static final String LOG_TAG = "AnotherCalendar";

    public static final String INTENT_EVENT_ID = "EventId";
    public static final int VIBRATE_DURATION = 100;

    /**
     * Computed once when the class initialises: the raw offset, plus the DST savings only if that
     * moment falls in daylight time.
     */
    public static final int GMT_OFFSET = CalendarUtils.getInitialCalendar().getTimeZone().getRawOffset() + (
            CalendarUtils.getInitialCalendar().getTimeZone().inDaylightTime(new Date()) ?
                    CalendarUtils.getInitialCalendar().getTimeZone().getDSTSavings() : 0);
}
