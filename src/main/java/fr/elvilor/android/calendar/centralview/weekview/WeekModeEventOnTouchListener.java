/*
 * Applies drag gestures to a selected event in week view. A horizontal drag changes only the day
 * of the week and keeps the time of day. A vertical drag shifts the start by the finger's travel
 * and is accepted only while the new start stays between local midnight and 23:45 of the same day.
 * Both moves keep the event's duration by setting the end to the new start plus the old duration,
 * and both mark the view as moving.
 */
package fr.elvilor.android.calendar.centralview.weekview;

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

import java.util.Calendar;

public class WeekModeEventOnTouchListener extends EventOnTouchListener {
    public WeekModeEventOnTouchListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WeekModeEventOnTouchListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekModeEventOnTouchListener(Context context) {
        super(context);
    }

    public WeekModeEventOnTouchListener(Context context, LockableScrollView parent) {
        super(context, parent);
    }

    @Override
    protected void manageHorizontalMove(MotionEvent event, EventView viewMove) {
        viewMove.setMode(EventStates.ON_MOVE);
        hasMoved = true;
        int nbPixByDay = parent.getWidth() / 7;
        float parentOffset = parent.getX();
        float positionOnGrid = event.getRawX() - parentOffset;
        // Subtracting a quarter column means the finger must be 25% into a column to select it;
        // with 100 px columns, x = 330 gives 3.05, so column 3, while x = 320 gives 2.95, so
        // column 2.
        int actualPosition = (int) (positionOnGrid / nbPixByDay - 0.25f);
        if (actualPosition < 0) {
            actualPosition = 0;
        }
        if (actualPosition > 6) {
            actualPosition = 6;
        }
        Log.d(Constants.LOG_TAG, "Horizontal movement : " + actualPosition);
        // préparation pour la manipulation des dates
        long eventDuration = viewMove.getEvent().getDuration();
        Log.d(Constants.LOG_TAG, "eventDuration : " + eventDuration);
        Calendar startDate = CalendarUtils.getInitialCalendar();
        startDate.setTimeInMillis(viewMove.getEvent().getStartTimestamp());
        // Only the day of the week changes; the hours and minutes of the original start are kept.
        startDate.set(Calendar.DAY_OF_WEEK, CalendarUtils.indexToDayOfWeekIndex(actualPosition));
        viewMove.getEvent().setStartTimestamp(startDate.getTimeInMillis());
        Log.d(Constants.LOG_TAG, "newStart : " + viewMove.getEvent().getStartTimestamp());
        // Reapplying the saved duration keeps the event the same length after the move.
        viewMove.getEvent().setEndTimestamp(viewMove.getEvent().getStartTimestamp() + eventDuration);
        Log.d(Constants.LOG_TAG, "newEnd : " + viewMove.getEvent().getEndTimestamp());
    }

    @Override
    protected void manageVerticalMove(MotionEvent event, EventView viewMove) {
        Log.d("EVENTS", "TOUCH MOVE FROM : " + viewMove.getEvent().getStartTimestamp() + " TO : " + viewMove.getEvent().getEndTimestamp() + (long) (startY - event.getY()));
        viewMove.setMode(EventStates.ON_MOVE);
        long eventDuration = viewMove.getEvent().getDuration();
        // The start is shifted by the vertical travel since the touch began, converted from pixels
        // to milliseconds at the current hour-line height.
        long eventNewTimeStamp = viewMove.getEvent().getStartTimestamp() - GridUtils.pixToDuration(startY - event.getY(), Zoom.getHourLineHeight());
        // Local midnight of the event's day: the start is moved into local time, floored to a
        // whole day, and moved back to epoch time.
        long midnight = viewMove.getEvent().getStartTimestamp() + Constants.GMT_OFFSET - (viewMove.getEvent().getStartTimestamp() + Constants.GMT_OFFSET) % CalendarUtils.NB_MILLI_IN_DAY - Constants.GMT_OFFSET;
        // 15 minutes before the next midnight, which is the latest start allowed.
        long quarterToMidnight = CalendarUtils.NB_MILLI_IN_DAY + midnight - 900000L;
        // Out-of-range moves are ignored: the event keeps its times and `hasMoved` is left
        // unchanged.
        if (midnight <= eventNewTimeStamp && eventNewTimeStamp <= quarterToMidnight) {
            Log.d(Constants.LOG_TAG, "eventDuration : " + eventDuration);
            viewMove.getEvent().setStartTimestamp(viewMove.getEvent().getStartTimestamp() - GridUtils.pixToDuration(startY - event.getY(), Zoom.getHourLineHeight()));
            Log.d(Constants.LOG_TAG, "newStart : " + viewMove.getEvent().getStartTimestamp());
            viewMove.getEvent().setEndTimestamp(viewMove.getEvent().getStartTimestamp() + eventDuration);
            Log.d(Constants.LOG_TAG, "newEnd : " + viewMove.getEvent().getEndTimestamp());
            hasMoved = true;
            Log.d(Constants.LOG_TAG, "Today midnight is : " + String.valueOf(midnight / 1000));
            Log.d(Constants.LOG_TAG, "Today 23:45 is    : " + String.valueOf(quarterToMidnight / 1000));
            Log.d(Constants.LOG_TAG, "Today event is    : " + viewMove.getEvent().getStartTimestamp() / 1000);
        }
    }
}
