/*
 * Support fragment base holding the shown date and a day grid manager, returned through the
 * GridManager type.
 */
package fr.elvilor.android.calendar.centralview;

import fr.elvilor.android.calendar.centralview.dayview.DayGridManager;

import java.util.Calendar;

public abstract class Fragment extends android.support.v4.app.Fragment {

	protected Calendar calendar;

	protected DayGridManager grid;

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public GridManager getGrid() {
		return this.grid;
	}
}
