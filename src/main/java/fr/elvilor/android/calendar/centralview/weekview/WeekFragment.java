/*
 * Hosts one week page. It inflates a WeekGridManager, points it at the calendar given by
 * setCalendar and redraws it, and carries that calendar's time across state saves. setCalendar
 * only stores the date, so the date takes effect when the view is created or restored.
 */
package fr.elvilor.android.calendar.centralview.weekview;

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

public class WeekFragment extends Fragment {

	private Calendar calendar;
	private WeekGridManager grid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 1. Set the rootView
		WeekGridManager rootView = (WeekGridManager) inflater.inflate(
				R.layout.events_weeks_fragment, container, false);
		grid = rootView;
		grid.initPostCreation();
		grid.setSelected(null);
		// If no calendar has been set yet, the grid is left without a date.
		if (calendar != null) {
			grid.setCalendar(calendar);
			grid.updateDisplay();
			Log.d(Constants.LOG_TAG, "Fragment loading End for "
					+ DateFormat.getInstance().format(calendar.getTime()));
		}
		return rootView;
	}

	@Override
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public GridManager getGrid() {
		return grid;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (calendar != null) {
			Log.d(Constants.LOG_TAG,
					"Restore Fragment - onSaveInstance on : "
							+ DateFormat.getInstance().format(
									calendar.getTime()));
			// Saved as epoch milliseconds. onActivityCreated treats 0, which getLong also returns
			// for a missing key, as nothing saved.
			outState.putLong("Calendar", calendar.getTimeInMillis());
		} else {
			Log.d(Constants.LOG_TAG,
					"Restore Fragment - onSaveInstance on : " + this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			long time = savedInstanceState.getLong("Calendar");
			if (time != 0) {
				// Cloning the working date gives a Calendar with its settings, and then only the
				// instant is replaced.
				calendar = (Calendar) 
						ApplicationContext.getApplicationContextInstance()
						.getWorkingDate().clone();
				calendar.setTimeInMillis(time);
				// grid already exists here, because the fragment creates its view before
				// onActivityCreated is called.
				grid.setCalendar(calendar);
				grid.updateDisplay();
				Log.d(Constants.LOG_TAG, "Restore Fragment - onActivityCreated on : "
								+ DateFormat.getInstance().format(calendar.getTime()));
			}
		}

	}

}
