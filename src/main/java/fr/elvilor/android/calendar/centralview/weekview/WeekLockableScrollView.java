/*
 * Turns a touch on an empty part of the week grid into a new event proposal. The touched column
 * picks the day of the week, and the vertical position picks the start time, rounded down to an
 * hour. Before the event is built, the working date is moved to that day and the main activity is
 * told about the change.
 */
package fr.elvilor.android.calendar.centralview.weekview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.Constants;
import fr.elvilor.android.calendar.MainActivity;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.Zoom;
import fr.elvilor.android.calendar.centralview.Event;
import fr.elvilor.android.calendar.centralview.GridUtils;
import fr.elvilor.android.calendar.centralview.LockableScrollView;
import fr.elvilor.android.calendar.db.AgendaDTO;

import java.util.Calendar;

public class WeekLockableScrollView extends LockableScrollView {
    public WeekLockableScrollView(Context context) {
        super(context);
    }

    public WeekLockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekLockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @NonNull
    @Override
    public Event createTemporaryEvent(AgendaDTO primaryAgenda) {
        View eventsLayout = parent.findViewById(R.id.eventsRelativeLayout);
        int nbPixByDay = eventsLayout.getWidth() / 7;
        float positionOnGrid = startX;
        // With a 700 px layout each column is 100 px, so a touch at x = 350 gives column 3; values
        // are clamped to 0–6 to stay in the week.
        int actualPosition = (int) (positionOnGrid / nbPixByDay);
        if (actualPosition < 0) {
            actualPosition = 0;
        }
        if (actualPosition > 6) {
            actualPosition = 6;
        }
        Log.d(Constants.LOG_TAG, "Horizontal movement : " + actualPosition);
        // on place la date de travail sur le jour de la colonne touchée
        Calendar date = ApplicationContext.getApplicationContextInstance().getWorkingDate();
        date.set(Calendar.DAY_OF_WEEK, CalendarUtils.indexToDayOfWeekIndex(actualPosition));
        ((MainActivity) getContext()).fireWorkingDateChange();
        long startTime = GridUtils.pixToStart(startY, Zoom.getHourLineHeight(), date);
        // Truncates to a whole multiple of one hour in epoch milliseconds; for example, a time 40
        // minutes past an hour mark drops back to that mark. The event then lasts
        // `DEFAULT_DURATION`.
        startTime = startTime - startTime % 3600000L;
        return new Event(startTime, startTime + GridUtils.DEFAULT_DURATION, primaryAgenda);
    }
}
