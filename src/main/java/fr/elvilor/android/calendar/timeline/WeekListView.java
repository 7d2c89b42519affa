/*
 * Maps between a scroll position of a horizontal week strip and a date, using
 * MainActivity.screenWidth as each day's pixel width and seven of them per week cell.
 * xValueToCalendar returns the day under the view's centre; calendarToXValue gives the offset that
 * centres a day, counted in whole days from the start of the initial calendar's week. Working-date
 * changes scroll after a delay, skipped when now already matches.
 */
package fr.elvilor.android.calendar.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.MainActivity;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.WorkingDateListener;

import java.util.Calendar;

public class WeekListView extends CalendarHorizontalListView implements WorkingDateListener {
	
	private Calendar now = Calendar.getInstance();
	
	public WeekListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	@Override
	protected Calendar xValueToCalendar() {
		RelativeLayout first = (RelativeLayout) getChildAt(0);
		int middleX =  Math.abs(first.getLeft()) + Math.round(getWidth()/2);
		// Example: with 100 px days a week is 700 px; middleX 1650 gives the third visible week
		// and an offset of 250, hence its third day cell.
		int middleWeekIndex = middleX / Math.round(MainActivity.screenWidth*7);
		int middleWeekXOffset =middleX % Math.round(MainActivity.screenWidth*7);
		LinearLayout days = ((LinearLayout)((RelativeLayout) getChildAt(middleWeekIndex)).findViewById(R.id.linearLayoutDays));
		float nbPixByDay = MainActivity.screenWidth;
		int dayIndex = (int)(middleWeekXOffset / nbPixByDay);
		TimelineTextView day = (TimelineTextView) days.getChildAt(dayIndex);
		return (Calendar) day.getCalendar().clone();
	}

	@Override
	protected int calendarToXValue(Calendar calendar) {
		Calendar init = CalendarUtils.getInitialCalendar();
		init.set(Calendar.DAY_OF_WEEK, init.getFirstDayOfWeek());
		float nbPixByDay = MainActivity.screenWidth;
		// Millisecond times divided by NB_MILLI_IN_DAY give day counts; the half day added next
		// centres the target inside its day.
		long initNbDays = init.getTimeInMillis() / CalendarUtils.NB_MILLI_IN_DAY;
		long targetNbDays = calendar.getTimeInMillis() / CalendarUtils.NB_MILLI_IN_DAY;
		int distanceToScroll = Math.round((targetNbDays-initNbDays) * nbPixByDay);
		distanceToScroll += (nbPixByDay/2);
		return distanceToScroll-getWidth()/2;
	}
	
	@Override
	protected Timeline getType() {
		return Timeline.WEEK;
	}
	
	@Override
	public void onWorkingDateChange(final Calendar workingDate) {
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (CalendarUtils.differentCalendar(now, workingDate)) {
					now = (Calendar) workingDate.clone();
					update(workingDate);
				}
			}
		}, 100L);
	}

}
