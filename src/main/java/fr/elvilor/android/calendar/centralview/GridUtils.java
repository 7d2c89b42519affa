package fr.elvilor.android.calendar.centralview;

import android.content.res.Resources;
import android.util.Log;

import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.Zoom;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class GridUtils {
	
	private static final int TIME_OFFSET = 30;
	
	public static final int THRESHOLD = 15;
	
	public static final long DEFAULT_DURATION = 3600000;
	
	/**
	 * Compute a duration from a height in pix.
	 * @param height the height in pix
	 * @return a duration in milliseconds rounded to 15 minutes
	 */
	public static long pixToDuration(float height, float hourLineHeight) {
		// Pixels per minute; with an hour line of 120 px this is 2, so 90 px maps to 45 minutes
		// before rounding.
		float nbPixByMinute = hourLineHeight/60;
		//Round the duration
		int nbMinutes = Math.round(height/nbPixByMinute);
		// Rounds to the nearest 15-minute mark, either way: 7 minutes gives 0, 8 gives 15.
		nbMinutes = Math.round(nbMinutes/15f)*15;
		//Duration into milliseconds
		return 60000*nbMinutes;
	}
	
	/**
	 * Compute a start from a height in pix
	 * @param startY the start height in pix
	 * @return a time in millisecond round to 15 minutes
	 */
	public static long pixToStart(float startY, float hourLineHeight, Calendar workingDate) {
		Log.i("GRID","startY : "+startY);
		float nbPixByMinute = hourLineHeight/60;
		// The grid starts TIME_OFFSET minutes below the top, so that offset is taken off before
		// rounding; a negative result is possible above the first hour.
		float startTemp = startY/nbPixByMinute - TIME_OFFSET;
		//Round of the start
		startTemp = startTemp - (startTemp % 15);
		Log.i("GRID","Minutes : "+startTemp);
		//Create the start date
		Calendar cal = (Calendar)workingDate.clone();
		// Hour, second and millisecond are reset and the whole offset goes into MINUTE; a lenient
		// Calendar carries 600 minutes over to 10:00.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.MINUTE, (int)startTemp);
		return cal.getTimeInMillis();
		
	}
	
	/**
	 * Pixel height of the TIME_OFFSET margin at the top of the grid, at 120 px per hour this is
	 * 60.
	 */
	public static int getOffSetInPix(float hourLineHeight) {
		float nbPixByMinute = hourLineHeight/60;
		return Math.round(TIME_OFFSET*nbPixByMinute);
	}
	
	/**
	 * Expects start as milliseconds from the start of the day; the int cast runs before the
	 * division, so values past the int range wrap.
	 */
	public static int startToPix(long start, float hourLineHeight) {
		float nbPixByMinute = hourLineHeight/60;
		int nbMinutes = (int)start/60000;
		return Math.round((nbMinutes*nbPixByMinute)+getOffSetInPix(hourLineHeight));
	}
	
	/**
	 * The separation height is taken off so stacked events leave a gap, then the result is held at
	 * event_minHeigth at least.
	 */
	public static int durationToPix(long duration, Resources resources) {
		float nbPixByMinute = Zoom.getHourLineHeight()/60f;
		int nbMinutes = (int)duration/60000;
		int nbPix = Math.round(nbMinutes*nbPixByMinute)-(int)resources.getDimension(R.dimen.event_separationHeight);
		Log.i("DURATION","nbPix : "+nbPix);
		if (nbPix < resources.getDimension(R.dimen.event_minHeigth))
			nbPix = (int)resources.getDimension(R.dimen.event_minHeigth);
		return nbPix;
	}
	
	/**
	 * True as soon as one timed event other than this one starts strictly before it and is still
	 * running at its start, or starts at the same time with a lower id. All-day events are
	 * ignored, and the loop stops at the first match.
	 */
	public static boolean isOnRightSide(EventView eventTextView, List<EventView> eventsOfDay) {
		boolean res = false;
		Event event = eventTextView.getEvent();
		Iterator<EventView> iterator = eventsOfDay.iterator();
		while(iterator.hasNext() && !res) {
			EventView eventView = iterator.next();
			if (!eventView.getEvent().isAllDay()) {
				Event temp = eventView.getEvent();
				if (!event.equals(temp)) {
					//If the event start is in the another event time, or it starts at the same time and the id of the event is highter
					if ((event.getStartTimestamp() > temp.getStartTimestamp()
							&& event.getStartTimestamp() < temp.getEndTimestamp())
							|| (event.getStartTimestamp() == temp.getStartTimestamp()
							&& event.getId() > temp.getId())) {
						res = true;
					} else {
						res = false;
					}
				}
			}
		}
		return res;
	}

	/**
	 * True as soon as one other timed event overlaps this one in time, or starts at the same time
	 * with a higher id.
	 */
	public static boolean isOnLeftSide(EventView eventTextView, List<EventView> list) {
		boolean res = false;
		Event event = eventTextView.getEvent();
		Iterator<EventView> iterator = list.iterator();
		while(iterator.hasNext() && !res) {
			EventView eventView = iterator.next();
			if (!eventView.getEvent().isAllDay()) {
				Event temp = eventView.getEvent();
				if (!event.equals(temp)) {
					//If the event overlaps the another event time, or it starts at the same time and the id of the event is lower
					if ((event.getStartTimestamp() < temp.getEndTimestamp()
							&& event.getEndTimestamp() > temp.getStartTimestamp())
							|| (event.getStartTimestamp() == temp.getStartTimestamp()
							&& event.getId() < temp.getId())) {
						res = true;
					} else {
						res = false;
					}
				}
			}
		}
		return res;
	}
	
}
