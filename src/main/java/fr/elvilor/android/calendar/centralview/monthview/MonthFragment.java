/*
 * A single ViewPager page showing one month grid. setCalendar must be called before the view is
 * created; onCreateView then inflates the grid, initialises it, clears its selection, and draws it
 * if a month was set. When the fragment is recreated, onSaveInstanceState stores the month as
 * epoch milliseconds under "Calendar", and onActivityCreated rebuilds it and passes it to the grid
 * without calling updateDisplay. position stays −1 until setPosition is called.
 */
package fr.elvilor.android.calendar.centralview.monthview;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.Constants;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.Fragment;
import fr.elvilor.android.calendar.centralview.GridManager;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Represent a page - a fragment - for the EventsMonthMode view
 */
public class MonthFragment extends Fragment {

    private Calendar calendar;
    private MonthGridManager grid;
    /**
     * −1 means no page index has been assigned yet.
     */
    private int position = -1;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final MonthGridManager rootView = (MonthGridManager) inflater.inflate
                (R.layout.events_months_fragment, container, false);
        this.grid = rootView;
        this.grid.initPostCreation();
        this.grid.setSelected(null);
        // Without a calendar, the grid is left undrawn here.
        if (calendar != null) {
            grid.setCalendar(calendar);
            grid.updateDisplay();
            Log.d(Constants.LOG_TAG, "Fragment loading End for " + DateFormat.getInstance()
                    .format(calendar.getTime()));
        }
        return rootView;
    }

    @Override
    public void setCalendar(final Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public GridManager getGrid() {
        return grid;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (calendar != null) {
            Log.d(Constants.LOG_TAG, "Restore Fragment - onSaveInstance on : "
                    + DateFormat.getInstance().format(calendar.getTime()));
            outState.putLong("Calendar", calendar.getTimeInMillis());
        } else {
            Log.d(Constants.LOG_TAG, "Restore Fragment - onSaveInstance on : " + this);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            final long time = savedInstanceState.getLong("Calendar");
            // Bundle.getLong returns 0 for a missing key, so 0 is treated as "nothing saved"; a
            // saved epoch of 0 would also be skipped.
            if (time != 0) {
                // The saved time is applied to a clone of the working date, so the restored
                // Calendar keeps the working date's Calendar settings, such as its time zone,
                // while taking the saved time.
                calendar = (Calendar) ApplicationContext.getApplicationContextInstance()
                        .getWorkingDate().clone();
                calendar.setTimeInMillis(time);
                grid.setCalendar(calendar);
                Log.d(Constants.LOG_TAG, "Restore Fragment - onActivityCreated on : "
                        + DateFormat.getInstance().format(calendar.getTime()));
            }
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(final int position) {
        this.position = position;
    }
}
