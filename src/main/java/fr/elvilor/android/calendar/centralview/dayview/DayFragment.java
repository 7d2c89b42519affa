/*
 * One page of the day pager. It inflates the day layout, whose root is the DayGridManager, and
 * loads the day held in the inherited calendar field. On save it stores that day as epoch
 * milliseconds under "Calendar". When the page is re-created, it rebuilds a Calendar from that
 * value and reloads the grid.
 */
package fr.elvilor.android.calendar.centralview.dayview;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.Constants;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.Fragment;

import java.text.DateFormat;
import java.util.Calendar;

public class DayFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.events_days_fragment, container, false);

        // The cast requires the root of events_days_fragment to be a DayGridManager; any other
        // root throws ClassCastException.
        grid = (DayGridManager)rootView;

        grid.initPostCreation();
        // A null selection makes the grid hide the toolbar and remove the post-it, so a new page
        // starts with nothing selected.
        grid.setSelected(null);

        // With no calendar set, the grid stays empty here and is filled only if onActivityCreated
        // finds a saved day.
        if(calendar != null) {
            grid.setCalendar(calendar);
            grid.updateDisplay();

            Log.d(Constants.LOG_TAG, "Fragment loading End for " + DateFormat.getInstance().format(calendar.getTime()));
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(calendar != null) {
            Log.d(Constants.LOG_TAG, "Restore Fragment - onSaveInstance on : " + DateFormat.getInstance().format(calendar.getTime()));
            outState.putLong("Calendar", calendar.getTimeInMillis());
        }
        else {
            Log.d(Constants.LOG_TAG, "Restore Fragment - onSaveInstance on : " + this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null)
        {
            long savedCalendarInMillis = savedInstanceState.getLong("Calendar");
            // Bundle.getLong returns 0 for a missing key, so 0 is read as "no day saved".
            if(savedCalendarInMillis != 0) {
                // Cloning the working date keeps its time zone and settings without changing the
                // shared object. Only the instant is then replaced.
                calendar = (Calendar) ApplicationContext.getApplicationContextInstance().getWorkingDate().clone();
                calendar.setTimeInMillis(savedCalendarInMillis);

                // grid was assigned in onCreateView, which the framework runs before
                // onActivityCreated.
                grid.setCalendar(calendar);
                grid.updateDisplay();

                Log.d(Constants.LOG_TAG, "Restore Fragment - onActivityCreated on : " + DateFormat.getInstance().format(calendar.getTime()));
            }
        }
    }
}
