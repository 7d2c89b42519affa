/*
 * Callbacks DaysTabs uses on long press: create an event, or choose a start or end date.
 */
package fr.elvilor.android.calendar;

import java.util.Calendar;

public interface DaysTabsOnLongClickListener {

	void onCreateEvent(Calendar currentDate);

	void onStartDateSelection(Calendar currentDate);

	void onEndDateSelection(Calendar currentDate);

}
