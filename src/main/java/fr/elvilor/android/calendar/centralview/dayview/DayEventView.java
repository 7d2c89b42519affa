/*
 * Places a timed event on the day grid. updateEventSize turns the event's start and length into a
 * top offset and a height in pixels. An event that starts on the displayed day sits at its time of
 * day. One that started earlier is drawn from the top of the grid down to its end.
 * calibrateEventView then picks the width and left margin from the column position the grid
 * manager set, and applies RelativeLayout params.
 */
package fr.elvilor.android.calendar.centralview.dayview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.Zoom;
import fr.elvilor.android.calendar.centralview.EventView;
import fr.elvilor.android.calendar.centralview.GridUtils;

import java.util.TimeZone;

public class DayEventView extends EventView
{
    private static final float DEFAULT_ALPHA = 0.8f;
    private static final float TEXT_SIZE     = 16f;

    public DayEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        textView.setGravity(Gravity.TOP | Gravity.START);
    }

    public DayEventView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textView.setGravity(Gravity.TOP | Gravity.START);
    }

    public DayEventView(Context context) {
        super(context);

        textView.setGravity(Gravity.TOP | Gravity.START);
    }

	@Override
	protected void updateEventSize() {
        // Compute size
        int duration = 0;
        int position = 0;

        if (event.nbDayBeforeToday(displayedDate) == 0) {
            Log.i("GRID", "Event start on the same day");
            long millisecondsDuration = event.getDuration();

            duration = GridUtils.durationToPix(millisecondsDuration, getResources());

            TimeZone tz = displayedDate.getTimeZone();
            // Adds the zone offset, taken at the displayed date's instant, to the UTC start and
            // keeps the remainder of a day, giving milliseconds since local midnight. For example,
            // a start at 08:00 UTC with a +2 h offset becomes 10:00, which is 36,000,000 ms.
            long nbMillisecondsInDay = (event.getStartTimestamp()  + tz.getOffset(displayedDate.getTimeInMillis())) % CalendarUtils.NB_MILLI_IN_DAY;
            position = GridUtils.startToPix(nbMillisecondsInDay, Zoom.getHourLineHeight());
        }
        else if (event.nbDayBeforeToday(displayedDate) > 0) {
            // The event started on an earlier day: draw it from the top of the grid
            Log.i("GRID", "Event start on the day before the workingDate");
            long lastMidnightOfTheEvent = CalendarUtils.getLastMidnight(displayedDate);

            // The height covers the span from the displayed day's last midnight to the event's
            // end, plus the pixel offset GridUtils.getOffSetInPix gives for the current line
            // height. The view's top is pinned to 0.
            duration = GridUtils.durationToPix(event.getEndTimestamp() - lastMidnightOfTheEvent, getResources()) + GridUtils.getOffSetInPix(Zoom.getHourLineHeight());
            position = 0;

            // For timed events the text is moved to the bottom edge, the part of the event that
            // falls on this day.
            if(!getEvent().isAllDay())
                textView.setGravity(Gravity.BOTTOM | Gravity.START);
        }


        Log.i("GRID", "position : " + position);
        Log.i("GRID", "duration : " + duration);

        calibrateEventView(duration, position);
	}

    
    /**
     * Sizes the view for the column chosen by the grid manager. LEFT is half the width minus 14
     * (400 gives 186). RIGHT starts at half the width. CENTRAL is the full width minus 25. Any
     * other value spans layoutWidth, with the daygrid_marginLeft dimension on both sides. In every
     * case the top margin is the computed position and the height is the duration.
     */
    protected void calibrateEventView(int duration, int position) {
        RelativeLayout.LayoutParams params;

        // Left shifted, right shifted, or full width to the right
        switch (getPosition())
        {
            case POSITION_LEFT:
                params = new RelativeLayout.LayoutParams((int) (layoutWidth / 2) - 14, duration);
                params.setMargins((int) getResources().getDimension(R.dimen.daygrid_marginLeft), position, 15, 0);
                break;
            case POSITION_RIGHT:
                params = new RelativeLayout.LayoutParams((int) (layoutWidth) - 25 - 14, duration);
                params.setMargins((int) (layoutWidth / 2), position, 15, 0);
                break;
            case POSITION_CENTRAL:
                params = new RelativeLayout.LayoutParams((int) (layoutWidth) - 25, duration);
                params.setMargins((int) getResources().getDimension(R.dimen.daygrid_marginLeft), position, 15, 0);
                break;
            default:
                params = new RelativeLayout.LayoutParams((int) layoutWidth, duration);
                params.setMargins((int) getResources().getDimension(R.dimen.daygrid_marginLeft), position, (int) getResources().getDimension(R.dimen.daygrid_marginLeft), 0);
                break;
        }

        setLayoutParams(params);
    }

	/**
	 * Unlike the all-day view, the constructors here never call setAlpha, so this value is used
	 * only where the base class asks for it.
	 */
	@Override
	protected float getDefaultAlpha() {
		return DEFAULT_ALPHA;
	}

	@Override
	protected float getTextSize() {
		return TEXT_SIZE;
	}
	

}
