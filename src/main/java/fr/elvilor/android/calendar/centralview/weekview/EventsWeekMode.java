/*
 * Runs the week mode of the scrolling calendar. A ViewPager of week pages follows the working
 * date, and a cursor loader covers the working date's week. The class also pastes copied events
 * and places the post-it beside the selected event. updateDisplay turns the number of weeks
 * between the last shown Monday and the working date's Monday into a page shift from a shared
 * static page index. The constructors and working-date changes post updateDisplay to the view's
 * queue instead of calling it at once.
 */
package fr.elvilor.android.calendar.centralview.weekview;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.Mode;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.Event;
import fr.elvilor.android.calendar.centralview.EventView;
import fr.elvilor.android.calendar.centralview.GridManager;
import fr.elvilor.android.calendar.centralview.ScrollingEventsMode;
import fr.elvilor.android.calendar.centralview.postit.AbstractPostIt;
import fr.elvilor.android.calendar.centralview.postit.PostItType;
import fr.elvilor.android.calendar.db.InstanceDB;

import java.util.Calendar;

public class EventsWeekMode extends ScrollingEventsMode {
	
	/**
	 * Pager index of the week last shown, shared by all instances; later weeks are pages above it
	 * and earlier weeks are pages below it.
	 */
	private static int newPosition = 1500;
	/**
	 * Reference date paired with newPosition. updateDisplay moves it to Monday and then replaces
	 * it with each newly shown week.
	 */
	private static Calendar tempRef = ApplicationContext.getApplicationContextInstance().getStartCalendar();

	public EventsWeekMode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		post(new Runnable() {
			@Override
			public void run() {
				updateDisplay();
			}
		});
	}
	
	public EventsWeekMode(Context context, AttributeSet attrs) {
		super(context, attrs);
		post(new Runnable() {
			@Override
			public void run() {
				updateDisplay();
			}
		});
	}
	
	public EventsWeekMode(Context context) {
		super(context);
		post(new Runnable() {
			@Override
			public void run() {
				updateDisplay();
			}
		});
	}
	
	@Override
	public void initPostCreation(Calendar workingDate, LoaderManager lm) {
		super.initPostCreation(workingDate, lm);
	}
	
	@Override
	public void onWorkingDateChange(Calendar workingDate) {
		// The selection is cleared right away, before the posted page change runs.
		getCurrentGridManager().setSelected(null);
		post(new Runnable() {	
			@Override
			public void run() {
				updateDisplay();
				// The new date is stored in ApplicationContext only after updateDisplay has run in
				// this same posted task.
				ApplicationContext.getApplicationContextInstance().setWorkingDate(workingDate);
			}
		});
	}
	
	@Override
	public Mode getMode() {
		return Mode.WEEK;
	}

	/**
	 * Fired when a loader is created.
	 * 
	 * @see	android.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		InstanceDB ins = new InstanceDB(getContext());
		// Loads the instances from the start to the end of the week that holds the working date
		// kept by ApplicationContext.
		return ins.getCursorLoader(getContext(),
				CalendarUtils.getWeekStart(ApplicationContext.getApplicationContextInstance().getWorkingDate()),
				CalendarUtils.getWeekEnd(ApplicationContext.getApplicationContextInstance().getWorkingDate()));
	}

	/**
	 * Fired when the loading is finished.
	 * 
	 * @see		android.app.LoaderManager.LoaderCallbacks#onLoadFinished(Loader, Object)
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The cursor is not read. The grid redraws itself, and the finally block closes the cursor
		// even if the redraw throws.
		try {
			// Update display
			getCurrentGridManager().updateDisplay();
		} finally {
			// Cursor closed
			cursor.close();
		}
	}

	/**
	 * Fired when the loader is reset.
	 * 
	 * @see		android.app.LoaderManager.LoaderCallbacks#onLoaderReset(Loader)
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	@Override
	public void pasteEvent(EventView copied) {
		// Keeps the copied event's time of day and duration but moves its start to the working
		// date's year and day of year. For example, a 14:00 to 15:30 event pasted with a Wednesday
		// as working date becomes 14:00 to 15:30 on that Wednesday.
		Event eventClone = copied.getEvent().clone();
		long eventDuration = copied.getEvent().getDuration();
		Calendar calendarStart = CalendarUtils.getInitialCalendar();
		calendarStart.setTimeInMillis(copied.getEvent().getStartTimestamp());
		calendarStart.set(
				Calendar.YEAR, 
				ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.YEAR));
		calendarStart.set(
				Calendar.DAY_OF_YEAR, 
				ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_YEAR));
		eventClone.setStartTimestamp(calendarStart.getTimeInMillis());
		Calendar calendarEnd = CalendarUtils.getInitialCalendar();
		calendarEnd.setTimeInMillis(calendarStart.getTimeInMillis() + eventDuration);
		
		eventClone.setEndTimestamp(calendarEnd.getTimeInMillis());
		eventClone.setPicture(copied.getEvent().getPicture());
		eventClone.createInDB(getContext());
		
		// After the new row is created, the current grid of the app-wide scrolling mode is redrawn
		// so the pasted event shows.
		ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().updateDisplay();
	}

	@Override
	public void updateDisplay() {
		// When the flag is set, the pager is left where it is; in both cases the flag is cleared
		// at the end.
		if(!isLaunchedFireWorkingDateChanged()) {
			// Divisions by the day's length give day numbers, and the difference is divided by 7
			// to get weeks.
			Calendar temp = (Calendar) ApplicationContext.getApplicationContextInstance().getWorkingDate().clone();
			// Both dates are moved to the Monday of their week, so their difference counts whole
			// weeks.
			temp.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			tempRef.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			
			// Forward
			if(tempRef.getTimeInMillis() / CalendarUtils.NB_MILLI_IN_DAY < temp.getTimeInMillis() / CalendarUtils.NB_MILLI_IN_DAY) {
				// For example, a reference Monday on day 19000 and a working Monday on day 19014
				// give (19014 - 19000) / 7 = 2, so page 1500 becomes 1502.
				newPosition = (int) (newPosition + (temp.getTimeInMillis() / CalendarUtils.NB_MILLI_IN_DAY  - tempRef.getTimeInMillis() / CalendarUtils.NB_MILLI_IN_DAY) / 7);
			} 
			// Rewind
			else if(tempRef.getTimeInMillis() / CalendarUtils.NB_MILLI_IN_DAY > temp.getTimeInMillis() / CalendarUtils.NB_MILLI_IN_DAY) {
				newPosition = (int) (newPosition - (tempRef.getTimeInMillis() / CalendarUtils.NB_MILLI_IN_DAY - temp.getTimeInMillis() / CalendarUtils.NB_MILLI_IN_DAY) / 7);
			} 
			// The Monday just shown becomes the reference for the next call.
			tempRef = temp;
			((ViewPager) findViewById(R.id.pager)).setCurrentItem(newPosition, false);
			getCurrentGridManager().getEventGrid().setmCreate(true);
		} 
		setLaunchedFireWorkingDateChanged(false);
	}

	@Override
	public AbstractPostIt showPostIt(PostItType title) {
		// Set pos of postit
		RelativeLayout notesLayout = (RelativeLayout) findViewById(R.id.notes);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notesLayout.getLayoutParams();
		
		Calendar date = CalendarUtils.getInitialCalendar();		
		
		date.setTime(getCurrentGridManager().getSelected().getEvent().getStartTime());		
		GridManager grid = getCurrentGridManager();
		
		// Events in the first four day columns (index below 4) get the post-it on their right, at
		// x + width + margin. Events on later days get it on their left, ending at the event's x.
		if(CalendarUtils.dayOfWeekIndexToIndex(date.get(Calendar.DAY_OF_WEEK)) < 4) {
			float postItPosition;
			if(grid.getSelected().getEvent().isAllDay()) {
				postItPosition = grid.getSelected().getX() 
						+ grid.getSelected().getWidth() 
						+ getResources().getDimension(R.dimen.postit_weekmode_margin);
			} else {
				postItPosition = grid.getSelected().getX() 
					+ grid.getSelected().getWidth() 
					+ getResources().getDimension(R.dimen.postit_weekmode_margin);
			}
			// An all-day event whose end is not exactly one day after its start has its right-hand
			// offset reduced by its own width.
			if(grid.getSelected().getEvent().isAllDay()
					&& grid.getSelected().getEvent().getStartTimestamp() != grid.getSelected().getEvent().getEndTimestamp() - CalendarUtils.NB_MILLI_IN_DAY) {
				postItPosition-= grid.getSelected().getWidth();
			}
			// Only the left margin is set; the other three are zeroed.
			params.setMargins((int)postItPosition, 0, 0, 0);
			notesLayout.setLayoutParams(params);
		} else {
			float postItPosition;
			if(grid.getSelected().getEvent().isAllDay()) {
				postItPosition = grid.getSelected().getX() 
						- notesLayout.getWidth();
			} else {
				postItPosition = grid.getSelected().getX() 
						- notesLayout.getWidth();
			}
			params.setMargins((int)postItPosition, 0, 0, 0);
			notesLayout.setLayoutParams(params);
		}
		return super.showPostIt(title);
	}

}
