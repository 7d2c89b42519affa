/*
 * Day-mode container around the pager. It keeps the pager on the working date, reloads the current
 * grid whenever the instance loader reports data for the working day, and pastes copied events
 * onto that day. The constructors and working-date changes post updateDisplay rather than calling
 * it. updateDisplay turns the working date and start calendar into whole days and adds 1500, the
 * same mapping DayPagerAdapter uses in reverse.
 */
package fr.elvilor.android.calendar.centralview.dayview;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.Constants;
import fr.elvilor.android.calendar.Mode;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.Event;
import fr.elvilor.android.calendar.centralview.EventView;
import fr.elvilor.android.calendar.centralview.ScrollingEventsMode;
import fr.elvilor.android.calendar.db.InstanceDB;

import java.util.Calendar;

public class EventsDayMode extends ScrollingEventsMode
{

	public EventsDayMode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In a constructor the layout's children aren't added yet, so the R.id.pager lookup inside
		// updateDisplay is deferred through post.
		post(new Runnable() {
			@Override
			public void run() {
				updateDisplay();
			}
		});
	}

    public EventsDayMode(Context context, AttributeSet attrs) {
        super(context, attrs);
        post(new Runnable() {
            @Override
            public void run() {
                updateDisplay();
            }
        });
    }

    public EventsDayMode(Context context) {
        super(context);
        post(new Runnable() {
            @Override
            public void run() {
                updateDisplay();
            }
        });
    }

    @Override
    public void onWorkingDateChange(Calendar workingDate) {
        post(new Runnable() {
            @Override
            public void run() {
                updateDisplay();
            }
        });
    }

    @Override
    public Mode getMode() {
        return Mode.DAY;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final InstanceDB ins = new InstanceDB(getContext());

        // The loader covers the working date from its last midnight to its next midnight.
        return ins.getCursorLoader(getContext(), CalendarUtils.getLastMidnight(ApplicationContext.getApplicationContextInstance().getWorkingDate()), CalendarUtils.getNextMidnight(ApplicationContext.getApplicationContextInstance().getWorkingDate()));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The cursor is only a change signal; the grid does its own query, and the loader owns
        // the cursor and closes it itself.
        getCurrentGridManager().updateDisplay();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void pasteEvent(EventView copied) {
        Event eventClone = copied.getEvent().clone();
        long eventDuration = copied.getEvent().getDuration();

        Calendar calendarStart = CalendarUtils.getInitialCalendar();
        calendarStart.setTimeInMillis(copied.getEvent().getStartTimestamp());
        calendarStart.set(Calendar.YEAR, ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.YEAR));
        calendarStart.set(Calendar.DAY_OF_YEAR, ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_YEAR));
        eventClone.setStartTimestamp(calendarStart.getTimeInMillis());

        Calendar calendarEnd = CalendarUtils.getInitialCalendar();
        calendarEnd.setTimeInMillis(calendarStart.getTimeInMillis() + eventDuration);
        eventClone.setEndTimestamp(calendarEnd.getTimeInMillis());

        eventClone.createInDB(getContext());

        ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().updateDisplay();
    }

    @Override
    public void updateDisplay() {
        // When the flag is set, the pager is not moved. In either case the flag is cleared for the
        // next call.
        if(!isLaunchedFireWorkingDateChanged()) {
            long workingDateNbDaysInTimeStamp = ApplicationContext.getApplicationContextInstance().getWorkingDate().getTimeInMillis() / CalendarUtils.NB_MILLI_IN_DAY;
            long startDateNbDaysInTimeStamp = ApplicationContext.getApplicationContextInstance().getStartCalendar().getTimeInMillis() / CalendarUtils.NB_MILLI_IN_DAY;
            // Integer division floors both values to whole UTC days since the epoch. A working
            // date three days after the start calendar gives page 1503.
            int newPosition = (int)(workingDateNbDaysInTimeStamp - startDateNbDaysInTimeStamp + 1500L);
            Log.d(Constants.LOG_TAG, "UpdateDisplay : " + newPosition);
            ((ViewPager) findViewById(R.id.pager)).setCurrentItem(newPosition, false);
            // After the jump, setmCreate(true) is called on the grid of the page that is now
            // current.
            getCurrentGridManager().getEventGrid().setmCreate(true);
        }

        setLaunchedFireWorkingDateChanged(false);
    }
}
