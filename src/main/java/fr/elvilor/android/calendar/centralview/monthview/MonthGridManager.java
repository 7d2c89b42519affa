/*
 * Builds a six-week month grid of day cells for the manager's calendar and places event views in
 * those cells. setCalendar fixes the Monday-aligned span of days to query. updateDisplay builds
 * the week rows, labels and headers through initGrid, which stores each DayItem in the month map
 * under its UTC midnight. loadEvents queries event instances for that span after a short delay and
 * adds each event view to the cell whose key matches its start day, while refreshCursor selects
 * the cell of the working date. The loaded flag links these steps: until events have been placed,
 * every updateDisplay rebuilds the grid.
 */
package fr.elvilor.android.calendar.centralview.monthview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.Constants;
import fr.elvilor.android.calendar.GillSansTextView;
import fr.elvilor.android.calendar.Mode;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.Event;
import fr.elvilor.android.calendar.centralview.EventView;
import fr.elvilor.android.calendar.centralview.GridManager;
import fr.elvilor.android.calendar.centralview.GridUtils;
import fr.elvilor.android.calendar.db.EventDB;
import fr.elvilor.android.calendar.db.InstanceDB;

import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

@SuppressLint("InflateParams")
public class MonthGridManager extends GridManager {

	/**
	 * Start of the queried span: the Monday on or before the first of the month, at the midnight
	 * given by getFirstDayOfMonthMidnight; it is set in setCalendar, so setCalendar must run
	 * before loadEvents.
	 */
	private Calendar firstDisplayedDay;
	/**
	 * End of the queried span, set by setCalendar five weeks after firstDisplayedDay; loadEvents
	 * queries up to the midnight after it.
	 */
	private Calendar lastDisplayedDay;
	
	// Is the month view already loaded ?
	private boolean loaded = false;
	
	
	/**
	 * Day cells keyed by the UTC midnight of their date from getLastMidnightUTC; loadEvents builds
	 * the same kind of key from an event's start to find its cell, and a day drawn again replaces
	 * its earlier entry under the same key.
	 */
	private TreeMap<Long, DayItem> month = new TreeMap<>();
	
	public MonthGridManager(Context context) {
		super(context);
	}

	public MonthGridManager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MonthGridManager(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Layout weight shared by day cells, day headers, week rows and week labels; only equality
	 * between them matters, so every row and column gets the same share of space.
	 */
	public static final int STANDARD_WEIGHT = 10 ;

	/**
	 * Hides the toolbar and post-it when the selection is cleared and shows the toolbar when a
	 * view is selected; the clearing path checks parent for null, while the showing path needs
	 * parent to be set.
	 */
	@Override
	public void setSelected(EventView event) {
		super.setSelected(event);
		if (event == null) {
			if (parent != null) {
				parent.hideToolBar();
				parent.removePostIt();
			}
		} else {
			parent.showToolBar();
		}
	}
	
	@Override
	protected void initEventSize(EventView eventView) {
		// Right for the right edge, left for the left edge, central otherwise; update() must
		// follow so the view uses it.
		if(GridUtils.isOnRightSide(eventView, eventsTextViews))
			eventView.setPosition(EventView.POSITION_RIGHT);
		else if (GridUtils.isOnLeftSide(eventView, eventsTextViews))
			eventView.setPosition(EventView.POSITION_LEFT);
		else
			eventView.setPosition(EventView.POSITION_CENTRAL);
		eventView.update();
		// Month event views go on the events layer above the grid; any other view type is only
		// kept in allDayEventsList.
		if (eventView instanceof MonthEventView) {
			((RelativeLayout) findViewById(R.id.eventsRelativeLayout)).addView(eventView);
		} else {
			allDayEventsList.add(eventView);
		}
	}

	@Override
	public void updateDisplay() {
		// loaded becomes true only once loadEvents has placed events, so until then this rebuilds
		// the grid on every call.
		if (!loaded) {
			initGrid();
		}
	}
	
	/**
	 * Places events in the day cells at most once per manager. The work is posted 100 ms later on
	 * a Handler bound to the calling thread's looper, and it runs only if events are still not
	 * loaded, the pager is idle and month mode is the display mode in at least one orientation;
	 * otherwise loaded stays false and a later call can try again. refreshCursor runs at once,
	 * before the posted work.
	 */
	public void loadEvents() {
		if (!loaded) {
			final Handler handler = new Handler();
			final InstanceDB instanceDB = new InstanceDB(getContext());

			handler.postDelayed(new Runnable(){
				public void run(){
					if (!loaded && ApplicationContext.getApplicationContextInstance().isPagerIdle() && (ApplicationContext.getApplicationContextInstance().getDisplayMode(Configuration.ORIENTATION_PORTRAIT) == Mode.MONTH || ApplicationContext.getApplicationContextInstance().getDisplayMode(Configuration.ORIENTATION_LANDSCAPE) == Mode.MONTH)) {
						
						// The query runs from the first displayed midnight to the midnight after
						// lastDisplayedDay, so events on the last shown day are included.
						List<Event> events = EventDB.getEvents(instanceDB.getInstances(firstDisplayedDay.getTimeInMillis(), CalendarUtils.getNextMidnight(lastDisplayedDay)), getContext(), calendar, Mode.MONTH);
						for (Event e : events) {
							MonthEventView view = (MonthEventView) LayoutInflater.from(getContext()).inflate(R.layout.month_event_view, null);
							view.setEvent(e);
							// Floors the offset start time to a whole day: a shifted start of
							// 104,400,000 ms (one day and five hours) has remainder 18,000,000
							// removed, giving key 86,400,000.
							Long midnight = ((e.getStartTimestamp() + Constants.GMT_OFFSET) - ((e.getStartTimestamp() + Constants.GMT_OFFSET) % CalendarUtils.NB_MILLI_IN_DAY));
							DayItem item = month.get(midnight);
							// Events whose start day has no cell in the grid are skipped.
							if (item != null) {
								Event clone = e.clone();
								Long m = midnight;
								// Multi-day all-day events without recurrence are spread over each day
								if (clone != null && clone.isAllDay() && clone.getStartTimestamp() != clone.getEndTimestamp() && clone.getEvent().getRrule() == null) {
									// Each pass moves the clone's start forward one day and adds a
									// new view to the cell at m, then advances m. For example, an
									// end of start plus two days gives two passes, with cells at
									// midnight and midnight plus one day.
									while (clone.getStartTimestamp() != clone.getEndTimestamp()) {							
										MonthEventView eventView2 = new MonthEventView(getContext());
										clone.setStartTimestamp(clone.getStartTimestamp() + CalendarUtils.NB_MILLI_IN_DAY );
										eventView2.setEvent(clone);
										Log.d(Constants.LOG_TAG, "addEvent: " + clone.getStartTimestamp());
										DayItem item2 = month.get(m);
										if (item2 != null) {
											item2.addEvent(eventView2);
										}
										m += CalendarUtils.NB_MILLI_IN_DAY ;
									}
								} else {
									// Single-day, timed and recurring events go into their
									// start-day cell using the inflated view.
									item.addEvent(view);
								}
							}
						}
						
						// Set only after a pass has run, which also stops updateDisplay from
						// rebuilding the grid.
						loaded = true;
					}

				}
			}, 100L);
		}
		refreshCursor();
	}
	
	@Override
	protected EventView fillEventTextView(Event event) {
		return null;
	}
	
	@Override
	public void remove(EventView eventView) {
		
	}
	
	@Override
	protected void reset() {
		// Empties the rows, labels and headers so initGrid can redraw them; weeksRight and days
		// are cleared only in the orientation in which initGrid fills them.
		LinearLayout gridbackground = (LinearLayout) findViewById(R.id.gridbackground);
		gridbackground.removeAllViews();
		
		LinearLayout weeksLeft = (LinearLayout) findViewById(R.id.weeksLeft);
		weeksLeft.removeAllViews();
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout weeksRight = (LinearLayout) findViewById(R.id.weeksRight);
			weeksRight.removeAllViews();
		}
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			LinearLayout days = (LinearLayout) findViewById(R.id.days);
			days.removeAllViews();
		}
	}
	
	private void initGrid() {
		reset();
		
		// Works on a copy set to the first of the month, so the manager's calendar keeps its day.
		Calendar current = (Calendar) calendar.clone();
		current.set(Calendar.DAY_OF_MONTH, 1);
		
		// Six weeks are drawn, startWeek to startWeek + 5, so any month layout fits; each row is
		// labelled with its own week's number.
		int startWeek = current.get(Calendar.WEEK_OF_YEAR);
		int endWeek = startWeek + 5;

		for (int i = startWeek ; i <= endWeek ; i++) {
			addWeekOnLeft(current.get(Calendar.WEEK_OF_YEAR));
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				addWeekOnRight(current.get(Calendar.WEEK_OF_YEAR));
			}
			addWeekOnGrid((Calendar) current.clone());
			// Adding one week keeps the day of week; each row gets its own copy because
			// addWeekOnGrid changes the day of week for every cell.
			current.add(Calendar.WEEK_OF_YEAR, 1);
		}
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			addDaysOnTop();
		}
	}

	private void addDaysOnTop() {
		LinearLayout days = (LinearLayout) findViewById(R.id.days);
		// Only this calendar's day of week is used, so its starting date does not matter.
		Calendar cal = Calendar.getInstance();
		for (int i = 0 ; i < 7 ; i++) {
			GillSansTextView day = (GillSansTextView) LayoutInflater.from(getContext()).inflate(R.layout.month_day, null);
			cal.set(Calendar.DAY_OF_WEEK, CalendarUtils.indexToDayOfWeekIndex(i));
			// Each header is the first letter, upper-cased, of the localized short day name.
			String text = String.valueOf(android.text.format.DateFormat.format("EEE", cal)).substring(0, 1).toUpperCase();
			day.setText(text);
			day.setFontFamily(2, getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = MonthGridManager.STANDARD_WEIGHT;
			days.addView(day, params);
		}
	}

	/**
	 * Fills one row with seven DayItems for the week of cal, in the order given by
	 * indexToDayOfWeekIndex, changing cal's day of week as it goes.
	 */
	private void addWeekOnGrid(Calendar cal) {
		LinearLayout gridbackground = (LinearLayout) findViewById(R.id.gridbackground);
		
		LinearLayout week = new LinearLayout(getContext());
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = STANDARD_WEIGHT;
		
		for (int i = 0 ; i < 7 ; i++) {
			cal.set(Calendar.DAY_OF_WEEK, CalendarUtils.indexToDayOfWeekIndex(i));
			
			DayItem dayItem = (DayItem) LayoutInflater.from(getContext()).inflate(R.layout.month_dayitem, null);
			
			// A cell is marked current when its day, month and year all match the application's
			// start calendar.
			boolean isCurrent = (cal.get(Calendar.DAY_OF_MONTH) == ApplicationContext.getApplicationContextInstance().getStartCalendar().get(Calendar.DAY_OF_MONTH)) &&
					cal.get(Calendar.MONTH) == ApplicationContext.getApplicationContextInstance().getStartCalendar().get(Calendar.MONTH) &&
					cal.get(Calendar.YEAR) == ApplicationContext.getApplicationContextInstance().getStartCalendar().get(Calendar.YEAR) ;
			
			// The second argument tells the cell whether its date lies in the displayed month.
			dayItem.setDayNumber(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), cal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH), isCurrent, cal);

			week.addView(dayItem, params);
			
			month.put(CalendarUtils.getLastMidnightUTC(cal), dayItem);
		}
		
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params1.weight = STANDARD_WEIGHT;
		
		gridbackground.addView(week, params1);
	}

	/**
	 * Adds a week-number label to the left column; its weight matches the grid rows, so each label
	 * lines up with its week.
	 */
	private void addWeekOnLeft(int index) {
		LinearLayout weeksLeft = (LinearLayout) findViewById(R.id.weeksLeft);
		GillSansTextView week = (GillSansTextView) LayoutInflater.from(getContext()).inflate(R.layout.month_weekitem, null);
		week.setText(String.valueOf(index));
		week.setFontFamily(2, getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params.weight = STANDARD_WEIGHT;
		weeksLeft.addView(week, params);
	}

	/**
	 * Landscape-only counterpart of addWeekOnLeft for the right column.
	 */
	private void addWeekOnRight(int index) {
		LinearLayout weeksRight = (LinearLayout) findViewById(R.id.weeksRight);
		GillSansTextView week = (GillSansTextView) LayoutInflater.from(getContext()).inflate(R.layout.month_weekitem, null);
		week.setText(String.valueOf(index));
		week.setFontFamily(2, getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params.weight = STANDARD_WEIGHT;
		weeksRight.addView(week, params);
	}

	@Override
	public void setCalendar(Calendar date) {
		super.setCalendar(date);
		firstDisplayedDay = (Calendar) date.clone();
		firstDisplayedDay.setTimeInMillis(CalendarUtils.getFirstDayOfMonthMidnight(firstDisplayedDay));
		// Steps back one day at a time until Monday, at most six steps.
		while(firstDisplayedDay.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			firstDisplayedDay.add(Calendar.DAY_OF_YEAR, -1);
		
		lastDisplayedDay = (Calendar) firstDisplayedDay.clone();
		lastDisplayedDay.add(Calendar.WEEK_OF_YEAR, 5);

		// Sets the day of week to the number just below getFirstDayOfWeek(); with Monday as the
		// first day this is Sunday, the last day of the sixth row, for 42 days in all.
		final int lastDayOfWeek = lastDisplayedDay.getFirstDayOfWeek() - 1;
		lastDisplayedDay.set(Calendar.DAY_OF_WEEK, lastDayOfWeek);
		Log.d(Constants.LOG_TAG, "setCalendar: first " + android.text.format.DateFormat.format("dd MMMM yyyy", firstDisplayedDay) + " last " + android.text.format.DateFormat.format("dd MMMM yyyy", lastDisplayedDay));
	}

	@Override
	public void refreshCursor() {
		// Every cell is set again, so the old selection is cleared when the working date moves.
		for (DayItem i : month.values()) {
			boolean isCurrent = false;
			// Only the cell of the working date itself is selected.
			if (!CalendarUtils.differentCalendar(i.getCalendar(), ApplicationContext.getApplicationContextInstance().getWorkingDate())) {
				isCurrent = true;
			}
			i.setSelected(isCurrent);
		}
	}
}
