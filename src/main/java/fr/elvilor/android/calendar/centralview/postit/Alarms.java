/*
 * Fixed set of reminder lead times. Each constant pairs its minutes with a normal and a selected
 * drawable, and getAlarm maps a minute count back to its constant.
 */
package fr.elvilor.android.calendar.centralview.postit;

import fr.elvilor.android.calendar.R;

public enum Alarms {
    FIVE_MINUTES(R.drawable.alarm_5m, R.drawable.alarm_5m_selected, 5),
    TEN_MINUTES(R.drawable.alarm_10m, R.drawable.alarm_10m_selected, 10),
    FIFTEEN_MINUTES(R.drawable.alarm_15m, R.drawable.alarm_15m_selected, 15),
    TWENTY_MINUTES(R.drawable.alarm_20m, R.drawable.alarm_20m_selected, 20),
    THIRTY_MINUTES(R.drawable.alarm_30m, R.drawable.alarm_30m_selected, 30),
    FORTYFIVE_MINUTES(R.drawable.alarm_45m, R.drawable.alarm_45m_selected, 45),

    ONE_HOUR(R.drawable.alarm_1h, R.drawable.alarm_1h_selected, 60),
    TWO_HOUR(R.drawable.alarm_2h, R.drawable.alarm_2h_selected, 120),
    THREE_HOUR(R.drawable.alarm_3h, R.drawable.alarm_3h_selected, 180),
    SIX_HOUR(R.drawable.alarm_6h, R.drawable.alarm_6h_selected, 360),
    TWELVE_HOUR(R.drawable.alarm_12h, R.drawable.alarm_12h_selected, 720),
    TWENTYFOUR_HOURS(R.drawable.alarm_24h, R.drawable.alarm_24h_selected, 1440);

    private final int alarmId;
    private final int alarmSelectedId;
    /**
     * Lead time in minutes: for example 1440 for TWENTYFOUR_HOURS, which is 24 × 60.
     */
    private final int minutes;

    public int alarmId() {
        return this.alarmId;
    }

    public int alarmSelectedId() {
        return this.alarmSelectedId;
    }

    public int minutes() {
        return this.minutes;
    }

    Alarms(int mAlarmId, int mAlarmSelectedId, int mMinutes) {
        this.alarmId = mAlarmId;
        this.alarmSelectedId = mAlarmSelectedId;
        this.minutes = mMinutes;
    }

    /**
     * A linear search in declaration order that stops at the first match. For example, 60 returns
     * ONE_HOUR, while a count with no constant, such as 90, returns null.
     */
    public static Alarms getAlarm(int minutes) {
        Alarms res = null;
        boolean found = false;
        for (int i = 0; !found && i < Alarms.values().length; i++) {
            if (Alarms.values()[i].minutes == minutes) {
                res = Alarms.values()[i];
                found = true;
            }
        }
        return res;
    }
}
