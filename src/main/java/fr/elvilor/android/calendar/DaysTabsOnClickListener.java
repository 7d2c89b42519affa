/*
 * Callback through which DaysTabs reports the working date a tab tap produced.
 */
package fr.elvilor.android.calendar;

import java.util.Calendar;

interface DaysTabsOnClickListener {
    void onWorkingDateChange(Calendar workingDate);
}
