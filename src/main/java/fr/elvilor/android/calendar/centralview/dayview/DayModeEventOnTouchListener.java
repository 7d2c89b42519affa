/*
 * Drag handling for a selected day-mode event. Horizontal moves are ignored. A vertical move turns
 * the finger's travel since startY into milliseconds and shifts the start by that amount, keeping
 * the event's length. The move is applied only when the new start stays within the event's current
 * local day.
 */
package fr.elvilor.android.calendar.centralview.dayview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.Constants;
import fr.elvilor.android.calendar.Zoom;
import fr.elvilor.android.calendar.centralview.EventOnTouchListener;
import fr.elvilor.android.calendar.centralview.EventStates;
import fr.elvilor.android.calendar.centralview.EventView;
import fr.elvilor.android.calendar.centralview.GridUtils;
import fr.elvilor.android.calendar.centralview.LockableScrollView;

public class DayModeEventOnTouchListener extends EventOnTouchListener
{

    public DayModeEventOnTouchListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DayModeEventOnTouchListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayModeEventOnTouchListener(Context context) {
        super(context);
    }

    /**
     * This constructor is the one DayGridManager.setSelected uses, passing its event grid.
     */
    public DayModeEventOnTouchListener(Context c, LockableScrollView p) {
        super(c, p);
    }

	@Override
	protected void manageHorizontalMove(MotionEvent event, EventView view)
	{
		// Do nothing for the day mode
	}


	@Override
	protected void manageVerticalMove(MotionEvent event, EventView view) {
		// Event switch into drag and drop mode
		view.setMode(EventStates.ON_MOVE);

		// Compute the move
		long eventDuration = view.getEvent().getDuration();
		// startY minus the current y is positive when the finger moves up, so the start moves
		// earlier; dragging down moves it later.
		long eventNewTimeStamp = view.getEvent().getStartTimestamp() - GridUtils.pixToDuration(startY - event.getY(), Zoom.getHourLineHeight());

		// check if the new event is out of the displayed day
		long lastMidnight = view.getEvent().getStartTimestamp()  + Constants.GMT_OFFSET  - ((view.getEvent().getStartTimestamp() + Constants.GMT_OFFSET) % CalendarUtils.NB_MILLI_IN_DAY) - Constants.GMT_OFFSET;
		// The last allowed start is 90 seconds before the next midnight, 23:58:30 local.
		long lastEndOfDay = lastMidnight + CalendarUtils.NB_MILLI_IN_DAY - 90000;

		if ((lastMidnight <= eventNewTimeStamp) && (eventNewTimeStamp <= lastEndOfDay))
		{
			Log.d(Constants.LOG_TAG, "eventDuration : " + eventDuration);
			// The start is recomputed from the same pixel delta, and the end is set from the saved
			// duration. A rejected move changes nothing, though the view still stays in ON_MOVE
			// mode.
			view.getEvent().setStartTimestamp((view.getEvent().getStartTimestamp() - GridUtils.pixToDuration(startY - event.getY(),
					Zoom.getHourLineHeight())));
			Log.d(Constants.LOG_TAG, "newStart : " + view.getEvent().getStartTimestamp());
			view.getEvent().setEndTimestamp(view.getEvent().getStartTimestamp() + eventDuration);
			hasMoved = true;
		}

	}
}
