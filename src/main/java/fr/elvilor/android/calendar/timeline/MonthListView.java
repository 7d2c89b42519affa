/*
 * Maps between a scroll position of a horizontal month strip and a date, treating each month cell
 * as frise_month_width pixels split evenly among its days. xValueToCalendar reads the date under
 * the view's centre from the cell there, while calendarToXValue counts months from
 * CalendarUtils.getInitialCalendar. onWorkingDateChange refreshes the adapter, then scrolls to a
 * new working date after a delay.
 */
package fr.elvilor.android.calendar.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.WorkingDateListener;

import java.util.Calendar;

public class MonthListView extends CalendarHorizontalListView implements WorkingDateListener {

	/**
	 * Last date scrolled to by onWorkingDateChange; starts at the current time.
	 */
	private Calendar now = Calendar.getInstance();
	
	public MonthListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected Calendar xValueToCalendar() {
		// Child indexes count from the first visible cell, so middleX is measured from that cell's
		// left edge, which sits at or left of zero while scrolled.
		View first = getChildAt(0);
		int middleX =  Math.abs(first.getLeft()) + Math.round(getWidth()/2);
		int middleMonthIndex = (int) (middleX / getResources().getDimension(R.dimen.frise_month_width));
		int middleMonthXOffset =middleX % Math.round(getResources().getDimension(R.dimen.frise_month_width));
		TimelineTextView middleMonth = ((TimelineTextView)getChildAt(middleMonthIndex));
		// Example: a 310 px cell in a 31-day month gives 10 px per day, so an offset of 95 px maps
		// to day 10.
		float nbPixByDay = getResources().getDimension(R.dimen.frise_month_width) / middleMonth.getCalendar().getActualMaximum(Calendar.DATE);
		int dayOfMonth = (int)(middleMonthXOffset / nbPixByDay) + 1;
		// Writes the day into the cell's own Calendar; the caller gets a separate clone.
		middleMonth.getCalendar().set(Calendar.DATE, dayOfMonth);
		return (Calendar) middleMonth.getCalendar().clone();
	}

	@Override
	protected int calendarToXValue(Calendar calendar) {
		// Example starting from January: 15 March of the same year, in a 31-day month, gives 620 +
		// 14.5 × 10 = 765 px, less half the view width; the += below truncates the float sum to
		// int.
		int distanceToScroll = Math.round(getResources().getDimensionPixelSize(R.dimen.frise_month_width) * 12 * (calendar.get(Calendar.YEAR)-CalendarUtils.getInitialCalendar().get(Calendar.YEAR)));
		distanceToScroll += getResources().getDimensionPixelSize(R.dimen.frise_month_width) * (calendar.get(Calendar.MONTH)-CalendarUtils.getInitialCalendar().get(Calendar.MONTH));
		float nbPixByDay = getResources().getDimension(R.dimen.frise_month_width) / calendar.getActualMaximum(Calendar.DATE);
		// The date is put in the middle of its day.
		distanceToScroll += (calendar.get(Calendar.DAY_OF_MONTH) - 0.5f) * nbPixByDay;
		return distanceToScroll-getWidth()/2;
	}
	
	@Override
	protected Timeline getType() {
		return Timeline.MONTH;
	}
	
	@Override
	public void onWorkingDateChange(final Calendar workingDate) {
		((MonthTimelineAdapter)mAdapter).notifyDataSetChanged();
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// now keeps a clone, so a later change to the caller's workingDate doesn't alter
				// it.
				if (CalendarUtils.differentCalendar(now, workingDate)) {
					now = (Calendar) workingDate.clone();
					update(workingDate);
				}
			}
		}, 100L);
	}

}
