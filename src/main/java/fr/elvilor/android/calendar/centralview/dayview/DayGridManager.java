/*
 * Day-mode grid controller. updateDisplay posts a delayed load that queries the instances between
 * the grid day's two midnights, clears the display, builds one view per event into
 * eventsTextViews, then refreshes and places the current-time cursor. Timed events go into
 * eventsRelativeLayout and all-day events into the allDaysList LinearLayout. Selecting an event
 * shows the parent's toolbar and attaches the vertical drag listener. Clearing the selection hides
 * the toolbar.
 */
package fr.elvilor.android.calendar.centralview.dayview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.Constants;
import fr.elvilor.android.calendar.Mode;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.Zoom;
import fr.elvilor.android.calendar.centralview.Event;
import fr.elvilor.android.calendar.centralview.EventView;
import fr.elvilor.android.calendar.centralview.GridManager;
import fr.elvilor.android.calendar.centralview.GridUtils;
import fr.elvilor.android.calendar.centralview.OnEventLongClickListener;
import fr.elvilor.android.calendar.db.EventDB;
import fr.elvilor.android.calendar.db.InstanceDB;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class DayGridManager extends GridManager
{


	public DayGridManager(Context context) {
		super(context);
	}

    public DayGridManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public DayGridManager(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setSelected(EventView event) {
		super.setSelected(event);
		if(event == null)
        {
            if(parent != null) {
                parent.hideToolBar();
                parent.removePostIt();
            }
        }
		else {
			parent.showToolBar();

			// Set the touch listener to allow user to move the event
			event.setOnTouchListener(new DayModeEventOnTouchListener(getContext(), eventGrid));
		}
	}

	@Override
	protected void initEventSize(EventView eventView)
	{
		// Right shifted, left shifted, or full width to the right
		if (GridUtils.isOnRightSide(eventView, eventsTextViews))
		{
			eventView.setPosition(EventView.POSITION_RIGHT);
		}
		else if (GridUtils.isOnLeftSide(eventView, eventsTextViews))
		{
			eventView.setPosition(EventView.POSITION_LEFT);
		}
		else
		{
			eventView.setPosition(EventView.POSITION_CENTRAL);
		}

		eventView.update();

        // Timed views go on the RelativeLayout grid; any other view goes into the all-day list.
        // This matches the layout-param types each view class builds.
        if(eventView instanceof DayEventView)
        {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.eventsRelativeLayout);
            rl.addView(eventView);
        }
        else {
            LinearLayout ll = (LinearLayout) findViewById(R.id.allDaysList);
            ll.addView(eventView);
        }
	}

    @Override
    protected void reset() {
        // Reset display
        super.reset();

        // After the base reset, the all-day row is emptied and brought to the front so it draws
        // above the timed grid.
        LinearLayout ll = (LinearLayout) findViewById(R.id.allDaysList);
        ll.removeAllViews();

        findViewById(R.id.allDaysList).bringToFront();
    }

    @Override
    public void remove(EventView event) {
		// The view lives in only one of the two containers. Calling removeView on a parent that
		// doesn't hold it does nothing, so both calls are made without checking.
		eventsTextViews.remove(event);

        RelativeLayout eventGrid = (RelativeLayout) findViewById(R.id.eventsRelativeLayout);

        eventGrid.removeView(event);

        LinearLayout ll = (LinearLayout) findViewById(R.id.allDaysList);

        ll.removeView(event);

        setSelected(null);
    }

    @Override
    public void refreshCursor() {
        // The cursor is drawn only when the grid's day matches CalendarUtils.getInitialCalendar()
        // by year and day of year. It is created once, found again by its id, and reused.
        if (calendar.get(Calendar.YEAR) == CalendarUtils.getInitialCalendar().get(Calendar.YEAR)
            && calendar.get(Calendar.DAY_OF_YEAR) == CalendarUtils.getInitialCalendar().get(Calendar.DAY_OF_YEAR))
        {
            ImageView currentTime = (ImageView) (findViewById(R.id.eventsRelativeLayout)).findViewById(R.id.current_time_cursor);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if(currentTime == null) {
                currentTime = new ImageView(getContext());
                currentTime.setImageResource(R.drawable.current_time_cursor);
                currentTime.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                currentTime.setClickable(false);
                currentTime.setId(R.id.current_time_cursor);
                ((RelativeLayout) findViewById(R.id.eventsRelativeLayout)).addView(currentTime, params1);
            }


            // Shifts the current UTC time by Constants.GMT_OFFSET and keeps the remainder of a
            // day. With a 1 h offset, 13:30 UTC gives 14:30, which is 52,200,000 ms.
            long nbMillisecondsInDay = (Calendar.getInstance().getTimeInMillis() + Constants.GMT_OFFSET) % CalendarUtils.NB_MILLI_IN_DAY;
            int position = GridUtils.startToPix(nbMillisecondsInDay, Zoom.getHourLineHeight());
            // Half the cursor's height is subtracted to centre it on the time line. Before its
            // first layout getHeight() is 0, so a newly created cursor has its top edge on the
            // line.
            params1.setMargins(0, position - currentTime.getHeight() / 2, 0, 0);
            currentTime.setLayoutParams(params1);
            currentTime.setScaleType(ImageView.ScaleType.FIT_START);
            currentTime.bringToFront();
        }
    }

    @Override
    public void updateDisplay() {
        loadEvents();

        Log.d(Constants.LOG_TAG, "Calendar : " + DateFormat.getInstance().format(getCalendar().getTime()));
    }

    /**
     * The load is posted with a 100 ms delay and runs on the UI thread, including the database
     * query.
     */
    private void loadEvents() {
        final InstanceDB ins = new InstanceDB(getContext());
        postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Event> events = EventDB.getEvents(ins.getInstances(CalendarUtils.getLastMidnight(getCalendar()), CalendarUtils.getNextMidnight(getCalendar())), getContext(), calendar, Mode.DAY);

                // Reset display
                reset();

                // Fill the events cache
                for (Event event : events) {
                    // reset() runs first, so repeated loads don't add views for the same events
                    // twice.
                    EventView eventTextView = fillEventTextView(event);
                    eventsTextViews.add(eventTextView);
                }

                refresh();

                // refreshCursor runs after the events are added and calls bringToFront, so the
                // cursor is drawn above them.
                refreshCursor();
            }
        }, 100);
    }


    @Override
	protected EventView fillEventTextView(Event event)
	{
		EventView eventTextView;
        if(event.isAllDay())
            eventTextView = new AllDayDayEventView(getContext());
        else
            eventTextView = new DayEventView(getContext());

		// Set displayedDate
		eventTextView.setDisplayedDate(getCalendar());

        eventTextView.initContent(event, findViewById(R.id.eventsRelativeLayout).getWidth(), this);

        if(event.isWritable()) {
            OnEventLongClickListener listener = new OnEventLongClickListener();
            listener.setParent(eventGrid);
            listener.setEvent(eventTextView);
            eventTextView.setOnLongClickListener(listener);
        }

        return eventTextView;
	}
}
