/*
 * Builds the placeholder event used when the user starts creating one on the day grid. The touch's
 * startY is converted to a timestamp on the working date and rounded down to a whole hour. The
 * event then lasts GridUtils.DEFAULT_DURATION on the primary agenda.
 */
package fr.elvilor.android.calendar.centralview.dayview;

import android.content.Context;
import android.util.AttributeSet;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.Zoom;
import fr.elvilor.android.calendar.centralview.Event;
import fr.elvilor.android.calendar.centralview.GridUtils;
import fr.elvilor.android.calendar.centralview.LockableScrollView;
import fr.elvilor.android.calendar.db.AgendaDTO;

public class DayLockableScrollView extends LockableScrollView
{


    public DayLockableScrollView(Context context)
    {
        super(context);
    }

    public DayLockableScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DayLockableScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected Event createTemporaryEvent(AgendaDTO primaryAgenda) {
        // Rounding uses start % 3600000, which works on epoch hours; for example 10:47 becomes
        // 10:00. This matches local hours only when the zone offset is a whole number of hours.
        Event event;

        // Compute start
        long start = GridUtils.pixToStart(startY, Zoom.getHourLineHeight(), ApplicationContext.getApplicationContextInstance()
                .getWorkingDate());

        // Round down to the hour
        start = start - start % 3600000L;

        // Compute end
        long end = start + GridUtils.DEFAULT_DURATION;

        // Generate a new event
        event = new Event(start, end, primaryAgenda);

        return event;
    }
}
