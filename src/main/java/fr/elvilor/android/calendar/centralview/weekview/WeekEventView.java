/*
 * Positions a timed event inside the week grid. The top offset comes from its time of day and the
 * height from its duration. The horizontal place comes from its weekday column and its left, right
 * or central slot within that column.
 */
package fr.elvilor.android.calendar.centralview.weekview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.Zoom;
import fr.elvilor.android.calendar.centralview.EventView;
import fr.elvilor.android.calendar.centralview.GridUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * View model for week view.
 */
public class WeekEventView extends EventView {
	
	private static final float DEFAULT_ALPHA = 0.8f;
	private static final float TEXT_SIZE = 10f;
	private static final float ON_MOVE_ALPHA = 0.5f;
	
	public WeekEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public WeekEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WeekEventView(Context context) {
		super(context);
	}

	
	@Override
	protected void updateEventSize() {
		TimeZone tz = displayedDate.getTimeZone();
		// Local time of day in milliseconds: the zone offset at the displayed date is added to the
		// start before taking the remainder of one day. A start at 09:30 local time gives
		// 34,200,000.
		long nbMillisecondsInDay = (event.getStartTimestamp() + tz.getOffset(displayedDate.getTimeInMillis()))%CalendarUtils.NB_MILLI_IN_DAY ;
		int startToPix = GridUtils.startToPix(nbMillisecondsInDay, Zoom.getHourLineHeight());
		int durationToPix = GridUtils.durationToPix(event.getDuration(), getResources());
		calibrateEventView(durationToPix, startToPix);
	}
	
	protected void calibrateEventView(int durationToPix, int startToPix) {
		RelativeLayout.LayoutParams params;
		Calendar start = Calendar.getInstance();
		start.setTime(getEvent().getStartTime());
		// Leaves a 2-pixel gap at the column's left edge; each half-column slot is also narrowed
		// by 4 pixels.
		int offset = 2;
		// With layoutWidth 700 each column is 100 wide, so day index 2 starts at 202. A left slot
		// is then 46 wide at 202, and a right slot is 46 wide at 252.
		int dayColumnX = (int) (CalendarUtils.dayOfWeekIndexToIndex(start.get(Calendar.DAY_OF_WEEK)) * layoutWidth / 7f) + offset;
		// Left and right share the day column in halves, central takes the whole column
		switch(getPosition()) {
		case POSITION_LEFT:
			params = new RelativeLayout.LayoutParams(
					(int) ((layoutWidth / 7f) / 2) - 4, 
					durationToPix);
			params.setMargins(dayColumnX, startToPix, 0, 0);
			break;
		case POSITION_RIGHT:
			params = new RelativeLayout.LayoutParams(
					(int) ((layoutWidth / 7f) / 2) - 4, 
					durationToPix);
			params.setMargins((int) ((layoutWidth / 7f) / 2) + dayColumnX, 
					startToPix, 0, 0);
			break;
		case POSITION_CENTRAL:
			params = new RelativeLayout.LayoutParams(
					(int) ((layoutWidth / 7f)), 
					durationToPix);
			params.setMargins(dayColumnX, 
					startToPix, 0, 0);
			break;
		// Any other position spans a full column at x 0, not at its day's column.
		default:
			params = new RelativeLayout.LayoutParams(
					(int) ((layoutWidth / 7f)), 
					durationToPix);
			params.setMargins(0, 
					startToPix, 0, 0);
			break;
		}
		setLayoutParams(params);
	}

	@Override
	protected float getDefaultAlpha() {
		return DEFAULT_ALPHA;
	}
	
	@Override
	protected float getTextSize() {
		return TEXT_SIZE;	
	}

}
