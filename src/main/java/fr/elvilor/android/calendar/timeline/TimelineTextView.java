/*
 * Text view that also carries the Calendar its cell stands for; WeekTimelineAdapter stores each
 * day's date in it, and the list views read it back to turn a scroll position into a date.
 */
package fr.elvilor.android.calendar.timeline;

import android.content.Context;
import android.util.AttributeSet;

import fr.elvilor.android.calendar.GillSansTextView;

import java.util.Calendar;

public class TimelineTextView extends GillSansTextView {
	
	private Calendar	calendar;

	public TimelineTextView(Context context) {
		super(context);
	}
	
	public TimelineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TimelineTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns the stored instance itself; MonthListView changes its DATE field in place.
	 */
	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

}
