/*
 * Kinds of timeline strip; MonthListView and WeekListView each return one from getType.
 */
package fr.elvilor.android.calendar.timeline;

enum Timeline {
	MONTH, WEEK
}
