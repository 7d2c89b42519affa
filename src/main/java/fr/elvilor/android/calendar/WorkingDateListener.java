/*
 * Receives each new working date fired by MainActivity.
 */
package fr.elvilor.android.calendar;

import java.util.Calendar;

public interface WorkingDateListener {
    void onWorkingDateChange(Calendar workingDate);
}
