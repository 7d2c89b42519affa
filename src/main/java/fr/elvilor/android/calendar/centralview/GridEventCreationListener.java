/*
 * Acts on long presses from the day tabs. If the grid's selected event is all-day, a press moves
 * that event's start or end to a day boundary and saves it through the content resolver. Otherwise
 * a create press adds a new all-day event to the primary agenda. setParent must be called first,
 * because every handler reads parent. Each handler ends with a short toast, except a create when
 * no primary agenda exists.
 */
package fr.elvilor.android.calendar.centralview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.DaysTabsOnLongClickListener;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.db.AgendaDB;
import fr.elvilor.android.calendar.db.AgendaDTO;

import java.util.Calendar;

public class GridEventCreationListener extends View implements
		DaysTabsOnLongClickListener {

	private GridManager parent;

	public GridEventCreationListener(final Context context,
			final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public GridEventCreationListener(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public GridEventCreationListener(final Context context) {
		super(context);
	}

	public void setParent(final GridManager gridManager) {
		parent = gridManager;
	}

	/**
	 * With an all-day event selected, a create gesture moves that event's end to
	 * CalendarUtils.getNextMidnight of the date instead of making a new event. Otherwise the new
	 * event spans getLastMidnight to getNextMidnight of the date. If there is no primary agenda,
	 * nothing is created and no toast is shown.
	 */
	public void onCreateEvent(final Calendar date) {
		if (parent.getSelected() != null && parent.getSelected().getEvent().isAllDay()) {
			long newDate = CalendarUtils.getNextMidnight(date);
			parent.getSelected().getEvent().setEndTimestamp(newDate);
			parent.getSelected().getEvent().update(this.getContext().getContentResolver());
			Toast toast = Toast.makeText(
					this.getContext(), getResources().getString(R.string.event_end_date_changed),
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			AgendaDB agendaDB = new AgendaDB(this.getContext());
			AgendaDTO primaryAgenda = agendaDB.getPrimaryAgenda();
			if(primaryAgenda != null) {
				Event temporaryEvent = new Event(CalendarUtils.getLastMidnight(date),CalendarUtils.getNextMidnight(date),primaryAgenda);
				temporaryEvent.setAllDay(true);
				EventView created = parent.addEvent(temporaryEvent);
				// Added to the grid before being stored, updated once stored (with its default
				// reminder), then selected so it gets the border and resize button.
				created.getEvent().createInDB(this.getContext());
				created.update();
				parent.setSelected(created);
				Toast toast = Toast.makeText(
						this.getContext(), getResources().getString(R.string.event_created),
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	/**
	 * Applies only to a selected all-day event; its end becomes getNextMidnight of the chosen date
	 * and is saved immediately.
	 */
	public void onEndDateSelection(final Calendar date) {
		if (parent.getSelected() != null && parent.getSelected().getEvent().isAllDay()) {
			long newDate = CalendarUtils.getNextMidnight(date);
			parent.getSelected().getEvent().setEndTimestamp(newDate);
			parent.getSelected().getEvent().update(this.getContext().getContentResolver());
			Toast toast = Toast.makeText(
					this.getContext() , getResources().getString(R.string.event_end_date_changed),
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			Toast toast = Toast.makeText(
					this.getContext(), getResources().getString(R.string.no_all_day_event_selected),
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Uses getLastMidnightUTC for the start, whereas the end handlers use getNextMidnight.
	 */
	public void onStartDateSelection(final Calendar date) {
		if (parent.getSelected() != null && parent.getSelected().getEvent().isAllDay()) {
			long newDate = CalendarUtils.getLastMidnightUTC(date);
			parent.getSelected().getEvent().setStartTimestamp(newDate);
			parent.getSelected().getEvent().update(this.getContext().getContentResolver());
			Toast toast = Toast.makeText(
					this.getContext(), getResources().getString(R.string.event_start_date_changed),
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			Toast toast = Toast.makeText(
					this.getContext(), getResources().getString(R.string.no_all_day_event_selected),
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
