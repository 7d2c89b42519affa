/*
 * Base layout for a grid of event views that tracks the one selected view and arranges overlapping
 * ones. addEvent has the subclass build a view, records it and sizes it. Views report changes
 * through fireUpdateDisplay, which reruns manageConflicts to place each view left, right or
 * central using GridUtils. initPostCreation must run after inflation so the hours scroll view and
 * background lines can be found. parent is read from the application singleton when the object is
 * constructed.
 */
package fr.elvilor.android.calendar.centralview;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.Constants;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.Zoom;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class GridManager extends RelativeLayout implements
		EventChangeListener {

	/**
	 * Views that are sized by initEventsSize and checked by manageConflicts; reset replaces this
	 * list with an empty one.
	 */
	protected List<EventView> eventsTextViews = new ArrayList<EventView>();

	protected List<EventView> allDayEventsList = new ArrayList<EventView>();

	protected Calendar calendar;

	/**
	 * The single selected view, which also carries the id R.id.selected; null when nothing is
	 * selected.
	 */
	protected EventView selected;

	protected LockableScrollView eventGrid;

	protected ScrollingEventsMode parent = ApplicationContext
			.getApplicationContextInstance().getScrollingEventsMode();

	public GridManager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public GridManager(final Context context) {
		super(context);
	}

	public GridManager(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Does nothing when the layout has no hoursGridView, so the background lines are not sized in
	 * that case.
	 */
	public void initPostCreation() {
		eventGrid = (LockableScrollView) findViewById(R.id.hoursGridView);
		if (eventGrid != null) {
			eventGrid.setParent(this);
			initBackground();
		}
	}

	public EventView getSelected() {
		return this.selected;
	}

	/**
	 * A previous selection holding a different event goes back to STABLE and loses its touch
	 * listener and its R.id.selected id, so only one view keeps that id. Passing null simply
	 * clears the selection. Selecting the same event again still re-applies SELECTED and vibrates.
	 * setMode runs before setId, so the view does not yet carry R.id.selected when its button is
	 * added.
	 */
	public void setSelected(final EventView event) {
		if (this.selected != null && !this.selected.equals(event)) {
			this.selected.setMode(EventStates.STABLE);
			this.selected.setOnTouchListener(null);
			this.selected.setId(-1);
		}
		if (event != null) {
			event.setMode(EventStates.SELECTED);
			Vibrator vibrator = (Vibrator) this.getContext()
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(Constants.VIBRATE_DURATION);
			event.setId(R.id.selected);
		}
		this.selected = event;
	}

	/**
	 * Expects 26 ImageView children: index 0 and index 25 are half the hour height, and indices 1
	 * to 24 are a full hour each. With an hour height of 100 that gives 50 + 2400 + 50 = 2500 in
	 * total.
	 */
	private void initBackground() {
		LinearLayout background = (LinearLayout) this
				.findViewById(R.id.gridbackground);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Zoom.getHourLineHeight());
		LinearLayout.LayoutParams semi_lineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Zoom.getHourLineHeight()/2);
		ImageView line = (ImageView) background.getChildAt(0);
		line.setLayoutParams(semi_lineParams);
		for (int i = 1; i < 24 + 1; i++) {
			line = (ImageView) background.getChildAt(i);
			line.setLayoutParams(lineParams);
		}
		line = (ImageView) background.getChildAt(25);
		line.setLayoutParams(semi_lineParams);
	}

	/**
	 * Re-sizes every event view, then raises the all-day list so timed events cannot cover it.
	 */
	public void refresh() {
		this.initEventsSize();
		findViewById(R.id.allDaysList).bringToFront();
	}

	private void initEventsSize() {
		for (final EventView eventView : eventsTextViews) {
			initEventSize(eventView);
		}
	}

	abstract protected EventView fillEventTextView(final Event event);

	abstract public void updateDisplay();

	abstract protected void initEventSize(final EventView eventView);

	public void fireUpdateDisplay() {
		this.manageConflicts();
	}


	/**
	 * Clears the event views from eventsRelativeLayout and starts a new list; selected and
	 * allDayEventsList are left as they are.
	 */
	protected void reset() {
		((RelativeLayout) this.findViewById(R.id.eventsRelativeLayout))
				.removeAllViews();

		eventsTextViews = new ArrayList<EventView>();
	}

	public abstract void refreshCursor();

	abstract public void remove(EventView eventToRemove);

	/**
	 * The right side is tested before the left, and anything else is central. A view is
	 * re-rendered only when its position changes; a view already at LEFT that stays left is not
	 * updated.
	 */
	public void manageConflicts() {
		for (EventView event : eventsTextViews) {
			if (GridUtils.isOnRightSide(event, eventsTextViews)) {
				if (event.getPosition() != EventView.POSITION_RIGHT) {
					event.setPosition(EventView.POSITION_RIGHT);
					event.update();
				}
			} else if (GridUtils.isOnLeftSide(event, eventsTextViews)) {
				if (event.getPosition() != EventView.POSITION_LEFT) {
					event.setPosition(EventView.POSITION_LEFT);
					event.update();
				}
			} else {
				if (event.getPosition() != EventView.POSITION_CENTRAL) {
					event.setPosition(EventView.POSITION_CENTRAL);
					event.update();
				}
			}
		}
	}

	/**
	 * The view joins the list before it is sized, and is returned unselected.
	 * GridEventCreationListener adds it this way before storing its event.
	 */
	public EventView addEvent(final Event event) {
		EventView eventView = fillEventTextView(event);
		eventsTextViews.add(eventView);
		initEventSize(eventView);
		return eventView;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(final Calendar calendar) {
		this.calendar = calendar;
	}

	public LockableScrollView getEventGrid() {
		return eventGrid;
	}
}
