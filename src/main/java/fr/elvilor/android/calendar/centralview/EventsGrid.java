/*
 * Base grid layout that reacts to working-date changes and receives event data through
 * LoaderManager cursor callbacks. Subclasses supply display, mode and paste.
 */
package fr.elvilor.android.calendar.centralview;

import android.app.LoaderManager;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import fr.elvilor.android.calendar.Mode;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.WorkingDateListener;

public abstract class EventsGrid extends RelativeLayout implements WorkingDateListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Enables to keep the state of the scrollview
	 */
	public static int last_scroll = -1;

	public EventsGrid(final Context context) {
		super(context);
	}

	public EventsGrid(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	public EventsGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	abstract public void updateDisplay();

	abstract public Mode getMode();

	abstract public void pasteEvent(EventView event);

	/**
	 * Posted to the UI thread's queue, so the redraw and scroll restore run after the current
	 * message, not inside this call.
	 */
	public void resume() {
		post(new Runnable() {
			public void run() {
				updateDisplay();

				if (last_scroll != -1) {
					LockableScrollView scroll = (LockableScrollView) findViewById(R.id.hoursGridView);
					scroll.scrollTo(0, last_scroll);
				}
			}
		});
	}
}
