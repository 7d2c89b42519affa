/*
 * Callback receiving the newly selected date as a Calendar.
 */
package fr.elvilor.android.calendar.timeline;

import java.util.Calendar;

public interface TimelineListener {
	
	void onSelectedDateChanged(Calendar newDate);

}
