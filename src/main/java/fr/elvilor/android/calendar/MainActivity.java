/*
 * Runs the calendar's single screen. onCreate measures the display in 1/32 units and picks a
 * layout from the buttonsToggle preference. Once calendar permission is settled,
 * initMainActivityContent wires the buttons, the day tabs, the current date view and both
 * timelines. The shared state is the working date held in ApplicationContext: the date controls
 * change it and call fireWorkingDateChange, which refreshes the year label and pushes the date to
 * the registered WorkingDateListeners in order. fireDisplayModeChange rebuilds the central grid
 * and its ViewPager for the mode stored for the current orientation, swapping the old grid for the
 * new one in the listener list.
 */
package fr.elvilor.android.calendar;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import fr.elvilor.android.calendar.anothercalendar.OptionsActivity;
import fr.elvilor.android.calendar.centralview.EventsGrid;
import fr.elvilor.android.calendar.centralview.GridEventCreationListener;
import fr.elvilor.android.calendar.centralview.dayview.DayPagerAdapter;
import fr.elvilor.android.calendar.centralview.dayview.EventsDayMode;
import fr.elvilor.android.calendar.centralview.dayview.NoteButton;
import fr.elvilor.android.calendar.centralview.monthview.EventsMonthMode;
import fr.elvilor.android.calendar.centralview.monthview.MonthGridManager;
import fr.elvilor.android.calendar.centralview.monthview.MonthPagerAdapter;
import fr.elvilor.android.calendar.centralview.weekview.EventsWeekMode;
import fr.elvilor.android.calendar.centralview.weekview.WeekPagerAdapter;
import fr.elvilor.android.calendar.db.AgendaDB;
import fr.elvilor.android.calendar.db.EntityNotFoundException;
import fr.elvilor.android.calendar.db.EventDB;
import fr.elvilor.android.calendar.db.EventDTO;
import fr.elvilor.android.calendar.db.NonUniqueEntityException;
import fr.elvilor.android.calendar.timeline.MonthListView;
import fr.elvilor.android.calendar.timeline.MonthTimelineAdapter;
import fr.elvilor.android.calendar.timeline.TimelineListener;
import fr.elvilor.android.calendar.timeline.WeekListView;
import fr.elvilor.android.calendar.timeline.WeekTimelineAdapter;
import fr.elvilor.android.calendar.toolbar.ToolBar;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * MainActivity is a {@link FragmentActivity} and is the entry point of the application :
 * <ul>
 * <li>check permissions</li>
 * <li>initialize the toolbar and bottom buttons</li>
 * <li>initialize the current {@link Mode} (Day, Week or Month)</li>
 * <li>Maintain a {@link java.util.LinkedList} of {@link WorkingDateListener}</li>
 * <li>resume working date if the application has been opened from an event alert</li>
 * <li>initialize the timeline</li>
 * <li>handle the back button</li>
 * </ul>
 */
public class MainActivity extends FragmentActivity {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * for any other code are ignored there.
     */
    private static final int CALENDAR_PERMISSION_REQUEST_CODE = 105;
    /**
     * Screen units in pixels, each 1/32 of the landscape width or height, set in onCreate and read
     * statically elsewhere, for example for the notes panel width in fireDisplayModeChange.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Raw pixel height in the current orientation, unlike the two swapped unit values above.
     */
    public static int realScreenHeight;
    /**
     * Static, so it survives the finish-and-restart cycles of onConfigurationChanged and
     * onActivityResult within the same process; once true, onCreate skips the permission step and
     * builds the content directly.
     */
    private static boolean permissionGranted = false;
    /**
     * Notified in insertion order by fireWorkingDateChange. fireDisplayModeChange unregisters the
     * grid it finds before adding the newly built one, so the replaced grid stops receiving dates.
     */
    private LinkedList<WorkingDateListener> workingDateListeners = new LinkedList<>();
    /**
     * Notified by fireDisplayModeChange with the mode for the current orientation, before the grid
     * is rebuilt; in landscape it holds the days tabs. Nothing in this class removes entries from
     * it.
     */
    private LinkedList<DisplayModeListener> displayModeListeners = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the first layout
        // pass already uses the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Integer division drops the remainder. Example: a portrait display of 1080 by 1920 pixels
        // gives screenWidth 1920 / 32 = 60 and screenHeight 1080 / 32 = 33, the same values a
        // landscape start would give.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // screen units are computed as if the device were in landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = metrics.heightPixels / 32;
            screenHeight = metrics.widthPixels / 32;
        }
        else {
            screenWidth = metrics.widthPixels / 32;
            screenHeight = metrics.heightPixels / 32;
        }
        // Not swapped: in portrait this is the long side, in landscape the short one.
        realScreenHeight = metrics.heightPixels;

        // The same buttonsToggle preference is read again in initMainActivityContent to decide
        // whether the arrow buttons are created, so both reads must agree for the arrows to match
        // the chosen layout.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean buttonsToggle = preferences.getBoolean("buttonsToggle", false);
        if(buttonsToggle)
            setContentView(R.layout.activity_main);
        else
            setContentView(R.layout.activity_main_no_buttons);
        // Content is built only once permission is settled: directly here when an earlier grant is
        // remembered in the static flag, otherwise from checkPermission or, after the system
        // dialog, from onRequestPermissionsResult.
        if (!permissionGranted) {
            checkPermission();
        }
        else {
            initMainActivityContent();
        }
    }

    /**
     * If EventId is found in the received {@link Intent}, working date is initialized with the date of the event
     */
    private void resumeWorkingDateFromAlert() {
        // When the activity is opened with an event id, that event's start time becomes the
        // working date. A lookup that finds no event or several events only logs, leaving the
        // working date unchanged; initMainActivityContent fires the change right afterwards in
        // every case.
        if (getIntent().hasExtra(Constants.INTENT_EVENT_ID)) {
            // 0 is the value returned when the extra holds no long.
            long eventId = getIntent().getLongExtra(Constants.INTENT_EVENT_ID, 0);
            Log.i("Calendar","EventId : " + eventId);
            EventDB eventDB = new EventDB(this);
            try {
                EventDTO eventDTO = eventDB.getEvent(eventId);
                // The calendar from CalendarUtils only carries its configuration here; its time is
                // replaced at once by the event start in milliseconds.
                Calendar cal = CalendarUtils.getInitialCalendar();
                cal.setTimeInMillis(eventDTO.getStartDate());
                ApplicationContext.getApplicationContextInstance().setWorkingDate(cal);
            }
            catch (EntityNotFoundException e) {
                Log.i("Calendar", "Event not found for id : " + eventId);
            }
            catch (NonUniqueEntityException e) {
                Log.i("Calendar", "More than one event for id : " + eventId);
            }
        }
        else {
            Log.i("Calendar","No EventId");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the options screen started by initOptionsButton. When it returns
        // result code 22136, the activity relaunches with its own intent, so onCreate rereads the
        // layout, mode and button preferences.
        if (requestCode == 0 && resultCode == 22136) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    /**
     * Initializes the options button and the events handling associated
     */
    private void initOptionsButton() {
        ImageButton optionsButton = (ImageButton) findViewById(R.id.optionsButton);
        optionsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any selected grid item is cleared before the options screen opens; the scrolling
                // events mode used here is set by fireDisplayModeChange, which runs before any tap
                // can reach this handler.
                ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().setSelected(null);
                Intent options = new Intent(MainActivity.this, OptionsActivity.class);
                startActivityForResult(options, 0);
            }
        });
    }

    /**
     * Initializes the note button and the events handling associated
     */
    private void initNotesButton() {
        NoteButton notesButton = (NoteButton) findViewById(R.id.notesButton);
        notesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read first: clearing the selection removes the notes post-it, which clears it.
                boolean onNotes = ApplicationContext.getApplicationContextInstance().isOnNotes();
                ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().setSelected(null);

                // True means the notes view is open, so the tap returns the grid to its default
                // view; otherwise it opens notes. The activated state of the button mirrors the
                // choice so its drawable shows which view is up.
                if(onNotes) {
                    ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().fireDefault();
                    notesButton.setActivated(false);
                }
                else {
                    ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().fireNotes();
                    notesButton.setActivated(true);
                }
            }
        });
        // Sets the note marker for the current working date at once, before any paging calls it
        // again.
        refreshNotesButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The day grid's vertical scroll is kept in a static field so a later day grid can read
        // it; the view may be missing from the current layout, hence the null check.
        ScrollView scroll = (ScrollView) findViewById(R.id.hoursGridView);
        if (scroll != null) {
            EventsDayMode.last_scroll = scroll.getScrollY();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only in day mode is the grid's resume called; week and month grids are left as they are.
        if (ApplicationContext.getApplicationContextInstance().getDisplayMode(getResources().getConfiguration().orientation) == Mode.DAY) {
            EventsDayMode grid = (EventsDayMode) findViewById(R.id.eventsGrid);
            if (grid != null) {
                grid.resume();
            }
        }
    }

    /**
     * Fires working dates change : year text view is set, listeners are notified. If a switch to day mode was requested, the display mode is set to day and the display mode change is fired
     */
    public void fireWorkingDateChange() {
        Log.i("MainActivity", "fireWorkingDateChange : " + ApplicationContext.getApplicationContextInstance().getWorkingDate().getTime().toString());
        GillSansTextView year = (GillSansTextView) findViewById(R.id.currentDate_year);
        // The year label is refreshed before any listener runs, with the four-digit year of the
        // working date.
        year.setText(DateFormat.format("yyyy", ApplicationContext.getApplicationContextInstance().getWorkingDate()));
        year.setFontFamily(2, this);
        // Listeners run in registration order. The LinkedList iterator is fail-fast, so a listener
        // must not add to or remove from workingDateListeners while this loop runs.
        Iterator<WorkingDateListener> iterator = workingDateListeners.iterator();
        while (iterator.hasNext()) {
            WorkingDateListener listener = iterator.next();
            Log.i("MainActivity", "onWorkingDateChange on : " + listener.getClass().toString());
            listener.onWorkingDateChange(ApplicationContext.getApplicationContextInstance().getWorkingDate());
        }
        // A pending switch to day mode is handled only after the loop, because
        // fireDisplayModeChange removes and adds grid listeners and would break the iteration. The
        // flag is cleared first so the request is consumed exactly once.
        if(ApplicationContext.getApplicationContextInstance().getDayModeChange()) {
            ApplicationContext.getApplicationContextInstance().setDayModeChange(false);
            ApplicationContext.getApplicationContextInstance().setDisplayMode(Mode.DAY, getResources().getConfiguration().orientation);
            fireDisplayModeChange();
        }
    }

    /**
     * Register workingDateListener
     *
     * @param listener the listener to register
     */
    public void addWorkingDateListener(WorkingDateListener listener) {
        workingDateListeners.add(listener);
    }

    /**
     * Unregister workingDateListener
     *
     * @param listener the listener to unregister
     */
    public void removeWorkingDateListener(WorkingDateListener listener) {
        // LinkedList.remove drops only the first equal entry; a listener added twice stays
        // registered once.
        workingDateListeners.remove(listener);
    }

    /**
     * Initialize top bar previous and next buttons
     */
    private void initTopBarButtons() {
        // Both arrows are inflated into rootPanel at the top corners, sized by the arrow width and
        // top bar height resources; previous goes left, next goes right, each with a transparent
        // background.
        RelativeLayout rootPanel = (RelativeLayout) this.findViewById(R.id.rootPanel);
        // Previous :
        final ImageButton buttonPrevious = (ImageButton) LayoutInflater.from(this).inflate(R.layout.previous_button, rootPanel, false);
        RelativeLayout.LayoutParams paramsPrevious = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.arrow_buttons_width),
                getResources().getDimensionPixelSize(R.dimen.topBarHeight));
        paramsPrevious.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsPrevious.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rootPanel.addView(buttonPrevious, paramsPrevious);
        buttonPrevious.setBackgroundColor(Color.TRANSPARENT);

        // A touch listener rather than a click listener gives press-and-hold repeat. Returning
        // true for every event consumes them all, so the button's own click handling never runs.
        buttonPrevious.setOnTouchListener(new View.OnTouchListener() {

            private long initialRepeatDelay = 400;
            private long repeatIntervalInMilliseconds = 250;

            // The runnable reposts itself every 250 ms until ACTION_UP or ACTION_CANCEL removes
            // it, so a held button keeps stepping. The first repeat comes 400 ms after the press.
            private Runnable repeatClickWhileButtonHeldRunnable = new Runnable() {
                @Override
                public void run() {
                    performTouch();
                    //Re-run this runnable after our repeat interval
                    buttonPrevious.postDelayed(repeatClickWhileButtonHeldRunnable, repeatIntervalInMilliseconds);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // ACTION_MOVE and other actions fall through unchanged, so sliding a finger off
                // the button keeps repeating until UP or CANCEL arrives.
                int action = event.getAction();
                // When the button is held down...
                if (action == MotionEvent.ACTION_DOWN) {

                    // Remove any currently queued-up runnables
                    buttonPrevious.removeCallbacks(repeatClickWhileButtonHeldRunnable);

                    // Run the click handler immediately
                    performTouch();
                    buttonPrevious.setImageResource(R.drawable.previous_pressed);
                    // Set a new repeating callback to fire after the initial delay amount of time
                    buttonPrevious.postDelayed(repeatClickWhileButtonHeldRunnable, initialRepeatDelay);
                }
                // When the button is released...
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    buttonPrevious.removeCallbacks(repeatClickWhileButtonHeldRunnable);
                    buttonPrevious.setImageResource(R.drawable.previous);
                }
                return true;
            }

            // Steps the working date back by one unit of the current mode, changing the Calendar
            // returned by getWorkingDate in place, then fires the change. Day mode moves one day,
            // week mode seven days.
            void performTouch() {
                int orientation = getResources().getConfiguration().orientation;
                if (ApplicationContext.getApplicationContextInstance().getDisplayMode(orientation) == Mode.DAY) {
                    ApplicationContext.getApplicationContextInstance().getWorkingDate().set(Calendar.DAY_OF_YEAR, ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_YEAR) - 1);
                }
                else if (ApplicationContext.getApplicationContextInstance().getDisplayMode(orientation) == Mode.WEEK) {
                    ApplicationContext.getApplicationContextInstance().getWorkingDate().set(Calendar.DAY_OF_YEAR, ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_YEAR) - 7);
                }
                else if (ApplicationContext.getApplicationContextInstance().getDisplayMode(orientation) == Mode.MONTH) {
                    // Month mode: the clone goes to the first day of the previous month only to
                    // read that month's length. If the working day does not exist there, as 31
                    // March before a 28-day February, the working date goes to the 1st of its own
                    // month and one day back, landing on 28 February.
                    Calendar calendar = (Calendar) ApplicationContext.getApplicationContextInstance().getWorkingDate().clone();
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                    calendar.add(Calendar.MONTH, -1);
                    if (ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_MONTH) > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        ApplicationContext.getApplicationContextInstance().getWorkingDate().set(Calendar.DAY_OF_MONTH, ApplicationContext.getApplicationContextInstance().getWorkingDate().getActualMinimum(Calendar.DAY_OF_MONTH));
                        ApplicationContext.getApplicationContextInstance().getWorkingDate().add(Calendar.DAY_OF_YEAR, -1);
                    }
                    else
                        ApplicationContext.getApplicationContextInstance().getWorkingDate().set(Calendar.MONTH, ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.MONTH) - 1);
                }
                // Fired after every step, including each automatic repeat while the button is
                // held.
                fireWorkingDateChange();
            }

        });

        // Next :
        final ImageButton buttonNext = (ImageButton) LayoutInflater.from(this).inflate(R.layout.next_button, rootPanel, false);
        RelativeLayout.LayoutParams paramsNext = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.arrow_buttons_width),
                getResources().getDimensionPixelSize(R.dimen.topBarHeight));
        paramsNext.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsNext.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootPanel.addView(buttonNext, paramsNext);
        buttonNext.setBackgroundColor(Color.TRANSPARENT);
        buttonNext.setOnTouchListener(new View.OnTouchListener() {

            private long initialRepeatDelay = 400;
            private long repeatIntervalInMilliseconds = 250;

            private Runnable repeatClickWhileButtonHeldRunnable = new Runnable() {
                @Override
                public void run() {
                    performTouch();
                    //Re-run this runnable after our repeat interval
                    buttonNext.postDelayed(repeatClickWhileButtonHeldRunnable, repeatIntervalInMilliseconds);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                // When the button is held down...
                if (action == MotionEvent.ACTION_DOWN) {

                    // Remove any currently queued-up runnables
                    buttonNext.removeCallbacks(repeatClickWhileButtonHeldRunnable);

                    // Run the click handler immediately
                    performTouch();
                    buttonNext.setImageResource(R.drawable.nextbutton_pressed);
                    // Set a new repeating callback to fire after the initial delay amount of time
                    buttonNext.postDelayed(repeatClickWhileButtonHeldRunnable, initialRepeatDelay);
                }

                // When the button is released...
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Set the default image state
                    buttonNext.setImageResource(R.drawable.nextbutton);
                    // Unlike the previous button, the image is reset before the pending repeat is
                    // removed; both happen within the same touch event on the main thread, so no
                    // repeat can run between them.
                    buttonNext.removeCallbacks(repeatClickWhileButtonHeldRunnable);
                }

                return true;
            }

            // Steps the working date forward by one unit of the current mode in place, then fires
            // the change; day mode adds one day, week mode seven.
            void performTouch() {
                int orientation = getResources().getConfiguration().orientation;
                if (ApplicationContext.getApplicationContextInstance().getDisplayMode(orientation) == Mode.DAY) {
                    ApplicationContext.getApplicationContextInstance().getWorkingDate().set(Calendar.DAY_OF_YEAR, ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_YEAR) + 1);
                }
                else if (ApplicationContext.getApplicationContextInstance().getDisplayMode(orientation) == Mode.WEEK) {
                    ApplicationContext.getApplicationContextInstance().getWorkingDate().set(Calendar.DAY_OF_YEAR, ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_YEAR) + 7);
                }
                else if (ApplicationContext.getApplicationContextInstance().getDisplayMode(orientation) == Mode.MONTH) {
                    // Month mode: the clone lands on the first day of the next month. If the
                    // working day is past that month's end, as 31 January before a 28-day
                    // February, the working date is set to the end of its own month, moved one day
                    // into the next month, then set to that month's last day, giving 28 February.
                    Calendar calendar = (Calendar) ApplicationContext.getApplicationContextInstance().getWorkingDate().clone();
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                    calendar.add(Calendar.MONTH, 1);
                    if (ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_MONTH) > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        ApplicationContext.getApplicationContextInstance().getWorkingDate().set(Calendar.DAY_OF_MONTH, ApplicationContext.getApplicationContextInstance().getWorkingDate().getActualMaximum(Calendar.DAY_OF_MONTH));
                        ApplicationContext.getApplicationContextInstance().getWorkingDate().add(Calendar.DAY_OF_YEAR, 1);
                        ApplicationContext.getApplicationContextInstance().getWorkingDate().set(Calendar.DAY_OF_MONTH, ApplicationContext.getApplicationContextInstance().getWorkingDate().getActualMaximum(Calendar.DAY_OF_MONTH));
                    }
                    else
                        ApplicationContext.getApplicationContextInstance().getWorkingDate().set(Calendar.MONTH, ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.MONTH) + 1);
                }
                fireWorkingDateChange();
            }

        });
    }

    /**
     * Initialize today button
     */
    private void initTodayButton() {
        final ImageButton buttonToday = (ImageButton) findViewById(R.id.buttonToday);
        buttonToday.setBackgroundColor(Color.TRANSPARENT);
        buttonToday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares day, month and year of the working date with a fresh calendar from
                // getInitialCalendar. Only when one of them differs is the working date replaced
                // and the change fired, so a tap while already on that day causes no refresh of
                // the listeners.
                if ((ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_MONTH) != CalendarUtils.getInitialCalendar().get(Calendar.DAY_OF_MONTH))
                        || (ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.MONTH) != CalendarUtils.getInitialCalendar().get(Calendar.MONTH))
                        || (ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.YEAR) != CalendarUtils.getInitialCalendar().get(Calendar.YEAR))) {
                    Log.d(Constants.LOG_TAG, "onClick: test");
                    ApplicationContext.getApplicationContextInstance().setWorkingDate(CalendarUtils.getInitialCalendar());
                    fireWorkingDateChange();
                }
            }
        });
    }

    /**
     * Initialize mode button
     */
    private void initModesButtons() {
        ImageButton modeButton = (ImageButton) findViewById(R.id.buttonMode);
        modeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Landscape cycles DAY to WEEK to MONTH and back to DAY. Portrait only toggles:
                // DAY becomes MONTH, and any other mode, WEEK included, becomes DAY.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (ApplicationContext.getApplicationContextInstance().getDisplayMode(orientation) == Mode.DAY) {
                        ApplicationContext.getApplicationContextInstance().setDisplayMode(Mode.WEEK, orientation);
                    }
                    else if (ApplicationContext.getApplicationContextInstance().getDisplayMode(orientation) == Mode.WEEK) {
                        ApplicationContext.getApplicationContextInstance().setDisplayMode(Mode.MONTH, orientation);
                    }
                    else
                        ApplicationContext.getApplicationContextInstance().setDisplayMode(Mode.DAY, orientation);
                }
                else {
                    if (ApplicationContext.getApplicationContextInstance().getDisplayMode(orientation) == Mode.DAY) {
                        ApplicationContext.getApplicationContextInstance().setDisplayMode(Mode.MONTH, orientation);
                    }
                    else
                        ApplicationContext.getApplicationContextInstance().setDisplayMode(Mode.DAY, orientation);
                }
                // The mode is stored per orientation, so the other orientation keeps its own
                // choice; the grid is then rebuilt for the new mode.
                fireDisplayModeChange();
            }

        });
    }

    /**
     * Initialize zoom button
     */
    private void initZoomButton() {
        final ImageButton zoomButton = (ImageButton) findViewById(R.id.zoomButton);
        // The icon shows the stored zoom at start: MEDIUM uses zoom_2, HIGH uses zoom_1, and any
        // other value keeps the icon from the layout.
        switch (Zoom.getZoom()) {
            case MEDIUM:
                zoomButton.setImageResource(R.drawable.zoom_2);
                break;
            case HIGH:
                zoomButton.setImageResource(R.drawable.zoom_1);
                break;
            default:
                break;
        }
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between MEDIUM and HIGH, updating the icon to match. Any other zoom
                // value is left unchanged, yet the grid is still rebuilt below.
                switch (Zoom.getZoom()) {
                    case MEDIUM:
                        Zoom.setZoom(Zoom.HIGH);
                        zoomButton.setImageResource(R.drawable.zoom_1);
                        break;
                    case HIGH:
                        Zoom.setZoom(Zoom.MEDIUM);
                        zoomButton.setImageResource(R.drawable.zoom_2);
                        break;
                    default:
                        break;
                }
                // A new zoom takes effect only through this rebuild of the grid in the same mode.
                fireDisplayModeChange();
            }
        });
    }

    /**
     * Fire a display mode change by recreating the scrolling events mode depending to the current mode
     */
    private void fireDisplayModeChange() {
        Log.i("MainActivity", "fireDisplayModeChange");
        // Display mode listeners learn the new mode first, before the old grid is removed and the
        // new one is built.
        Iterator<DisplayModeListener> iterator = displayModeListeners.iterator();
        while (iterator.hasNext()) {
            DisplayModeListener listener = iterator.next();
            Log.i("MainActivity", "onDisplayModeChange on : " + listener.getClass().toString());
            listener.onDisplayModeChange(ApplicationContext.getApplicationContextInstance().getDisplayMode(getResources().getConfiguration().orientation));
        }

        // The grid found by its id is unregistered from the working date listeners and the content
        // container is emptied. On the first call no grid exists yet, so nothing is removed.
        LinearLayout layout = (LinearLayout) findViewById(R.id.content);
        EventsGrid grid = (EventsGrid) findViewById(R.id.eventsGrid);
        if (grid != null) {
            removeWorkingDateListener(grid);
            layout.removeAllViews();
        }
        ImageButton modeButton = (ImageButton) findViewById(R.id.buttonMode);
        final ImageButton zoomButton = (ImageButton) findViewById(R.id.zoomButton);
        final ImageButton notesButton = (ImageButton) findViewById(R.id.notesButton);
        // Day mode: the grid is inflated into the content container, stored in ApplicationContext
        // as the scrolling events mode so the other handlers reach it through
        // getScrollingEventsMode, and bound to a ViewPager with a day adapter.
        if (Mode.DAY == ApplicationContext.getApplicationContextInstance().getDisplayMode(getResources().getConfiguration().orientation)) {
            zoomButton.setVisibility(View.VISIBLE);

            EventsDayMode eventsDayMode = (EventsDayMode) LayoutInflater.from(this).inflate(R.layout.events_day_view, layout, false);
            ApplicationContext.getApplicationContextInstance().setScrollingEventsMode(eventsDayMode);
            layout.addView(eventsDayMode, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            /** Setting the pager with the fragment adapter. */
            DayPagerAdapter adapter = new DayPagerAdapter(getSupportFragmentManager());

            // The pager is looked up only after the old content was cleared and the new grid was
            // added.
            ViewPager pager = (ViewPager) findViewById(R.id.pager);
            eventsDayMode.setMyPager(pager);
            eventsDayMode.setMyPagerAdapter(adapter);
            pager.setAdapter(adapter);

            // The notes panel is 11 screen units wide, about 11/32 of the landscape width: with
            // screenWidth 60 that is 660 pixels, aligned to the end of its parent.
            RelativeLayout.LayoutParams notes_params = new RelativeLayout.LayoutParams(screenWidth * 11,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            notes_params.addRule(RelativeLayout.ALIGN_PARENT_END);
            eventsDayMode.findViewById(R.id.notes).setLayoutParams(notes_params);

            final TextView notesText = (TextView)eventsDayMode.findViewById(R.id.notesText);
            final EditText notesTextEdit = (EditText)eventsDayMode.findViewById(R.id.notesTextEdit);

            // Notes live in this activity's private preferences, one string per day, keyed by
            // "Notes" followed by the day, month and four-digit year separated by spaces.
            final SharedPreferences sharedPref;

            // Landscape only: the grid carries its own notes button, a read-only text and an
            // editor; the button swaps which of the two views is visible.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                sharedPref = getPreferences(MODE_PRIVATE);
                // The editor wraps its text as a multi-line one, yet offers the keyboard its Done
                // key, on which the note is saved below.
                notesTextEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
                // Fills the read-only text with the saved note of the working date, or null when
                // none is stored.
                notesText.setText(sharedPref.getString("Notes"+ DateFormat.format("dd MM yyyy",ApplicationContext.getApplicationContextInstance().getWorkingDate()), null));
                eventsDayMode.findViewById(R.id.notesButton).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection is cleared on every tap. With notes open, the editor is hidden
                        // and the read-only text shown; otherwise the editor opens with the
                        // current text and its two save handlers are set.
                        ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().setSelected(null);
                        if(ApplicationContext.getApplicationContextInstance().isOnNotes()) {
                            eventsDayMode.findViewById(R.id.notesButton).setActivated(false);
                            notesTextEdit.setVisibility(View.INVISIBLE);
                            notesText.setVisibility(View.VISIBLE);
                            ApplicationContext.getApplicationContextInstance().setOnNotes(false);
                        }
                        else {
                            eventsDayMode.findViewById(R.id.notesButton).setActivated(true);
                            notesTextEdit.setVisibility(View.VISIBLE);
                            notesText.setVisibility(View.INVISIBLE);
                            ApplicationContext.getApplicationContextInstance().setOnNotes(true);
                            notesTextEdit.setText(notesText.getText());

                            // The day is cloned when editing starts, so a save after the working
                            // date has moved, for example by paging, still writes to the note of
                            // the day being edited.
                            final Calendar dayOfNote = (Calendar) ApplicationContext.getApplicationContextInstance().getWorkingDate().clone();
                            // Losing focus saves the text under the cloned day and copies it into
                            // the read-only text. Setting the listener replaces any set by an
                            // earlier opening, so only the latest day is saved.
                            notesTextEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if(!hasFocus) {
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("Notes"+ DateFormat.format("dd MM yyyy",dayOfNote),notesTextEdit.getText().toString());
                                        // apply writes to disk in the background, while the
                                        // in-memory preferences already return the new value to
                                        // the next read.
                                        editor.apply();
                                        notesText.setText(notesTextEdit.getText());
                                    }
                                }
                            });
                            notesTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("Notes"+ DateFormat.format("dd MM yyyy",dayOfNote),notesTextEdit.getText().toString());
                                        editor.apply();
                                        notesText.setText(notesTextEdit.getText());
                                    }
                                    // Done saves the same way as focus loss; returning false lets
                                    // the editor also run its default handling of the action.
                                    return false;
                                }
                            });
                        }

                    }
                });
            }

            // The pager starts at page 1500, which maps to the start calendar; page p lies p -
            // 1500 days from it, so page 1498 is two days before and page 1503 three days after.
            pager.setCurrentItem(1500);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // Last scroll state reported, read by the delayed idle check below.
                int stateMemory;
                @Override
                public void onPageSelected(int position) {
                    Log.d(Constants.LOG_TAG, "New page selected : " + position);
                    // The new working date is the start calendar plus the page offset rather than
                    // a step from the old date, so a jump over several pages still lands on the
                    // right day.
                    Calendar newWorkingDate = ApplicationContext.getApplicationContextInstance().getStartCalendar();
                    newWorkingDate.add(Calendar.DAY_OF_YEAR, position - 1500);
                    ApplicationContext.getApplicationContextInstance().setWorkingDate(newWorkingDate);
                    eventsDayMode.setLaunchedFireWorkingDateChanged(true);
                    fireWorkingDateChange();

                    SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
                    // Landscape: paging clears the notes flag, hides the editor and shows the
                    // stored note of the new day. Portrait only refreshes the notes button marker.
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ApplicationContext.getApplicationContextInstance().setOnNotes(false);
                        eventsDayMode.findViewById(R.id.notesButton).setActivated(false);
                        notesTextEdit.setVisibility(View.INVISIBLE);
                        notesText.setVisibility(View.VISIBLE);
                        notesText.setText(sharedPref.getString("Notes" + DateFormat.format("dd MM yyyy", ApplicationContext.getApplicationContextInstance().getWorkingDate()), null));
                    }
                    else
                        refreshNotesButton();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // IDLE posts a check 300 ms later that calls setmCreate(true) on the grid only
                    // if stateMemory is still IDLE, that is, no new drag started meanwhile.
                    // DRAGGING cancels any pending long press on the grid, clears the selection
                    // and returns to the default view.
                    stateMemory = state;
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            Log.d(Constants.LOG_TAG, "Pager scroll : IDLE");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (stateMemory == ViewPager.SCROLL_STATE_IDLE) {
                                        Log.d(Constants.LOG_TAG,"run: test");
                                        ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().getEventGrid().setmCreate(true);
                                    }
                                }
                            }, 300);
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            Log.d(Constants.LOG_TAG, "Pager scroll : DRAGGING");
                            ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().getEventGrid().cancelLongPress();
                            ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().setSelected(null);
                            ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().fireDefault();
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
                            Log.d(Constants.LOG_TAG, "Pager scroll : SETTING");
                            break;
                        default:
                            break;
                    }
                }
            });
            // Registered once the pager and its handlers are ready, so later working date changes
            // reach this grid.
            addWorkingDateListener(eventsDayMode);

            // Landscape day mode gives the days tabs a creation listener and the day icon;
            // portrait shows the vertical day icon and the notes button.
            DaysTabs daysTab = (DaysTabs) findViewById(R.id.daysBar);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                modeButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.mode_button_day, null));
                GridEventCreationListener gridEventCreationListener = new GridEventCreationListener(this);
                daysTab.setEventCreationListener(gridEventCreationListener);
            }
            else {
                modeButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.mode_button_verti_day, null));
                notesButton.setVisibility(View.VISIBLE);
            }
        }
        else if (Mode.WEEK == ApplicationContext.getApplicationContextInstance().getDisplayMode(getResources().getConfiguration().orientation)) {
            // Week mode works like day mode without notes: the zoom button stays visible and pages
            // are counted in weeks from page 1500.
            zoomButton.setVisibility(View.VISIBLE);

            EventsWeekMode eventsWeekMode = (EventsWeekMode) LayoutInflater.from(this).inflate(R.layout.events_week_view, layout, false);
            ApplicationContext.getApplicationContextInstance().setScrollingEventsMode(eventsWeekMode);
            layout.addView(eventsWeekMode, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            /** Setting the pager with the fragment adapter. */
            WeekPagerAdapter adapter = new WeekPagerAdapter(getSupportFragmentManager());

            ViewPager pager = (ViewPager) findViewById(R.id.pager);
            eventsWeekMode.setMyPager(pager);
            eventsWeekMode.setMyPagerAdapter(adapter);
            pager.setAdapter(adapter);
            pager.setCurrentItem(1500);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                int stateMemory;
                @Override
                public void onPageSelected(int position) {
                    Log.d(Constants.LOG_TAG, "New page selected : " + position);
                    Calendar newWorkingDate = ApplicationContext.getApplicationContextInstance().getStartCalendar();
                    // Pages add weeks to the start calendar, then the weekday of the old working
                    // date is kept: a working date on a Wednesday moves to the Wednesday of the
                    // selected week.
                    newWorkingDate.add(Calendar.WEEK_OF_YEAR, position - 1500);
                    newWorkingDate.set(Calendar.DAY_OF_WEEK, ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_WEEK));
                    ApplicationContext.getApplicationContextInstance().setWorkingDate(newWorkingDate);
                    eventsWeekMode.setLaunchedFireWorkingDateChanged(true);
                    fireWorkingDateChange();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    stateMemory = state;
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            Log.d(Constants.LOG_TAG, "Pager scroll : IDLE");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (stateMemory == ViewPager.SCROLL_STATE_IDLE) {
                                        Log.d(Constants.LOG_TAG,"run: test");
                                        ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().getEventGrid().setmCreate(true);
                                    }
                                }
                            }, 300);
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            Log.d(Constants.LOG_TAG, "Pager scroll : DRAGGING");
                            ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().getEventGrid().cancelLongPress();
                            ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().setSelected(null);
                            ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().fireDefault();
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
                            Log.d(Constants.LOG_TAG, "Pager scroll : SETTING");
                            break;
                        default:
                            break;
                    }
                }
            });
            addWorkingDateListener(eventsWeekMode);

            // Only landscape gets a week icon here, since the portrait mode button itself never
            // selects WEEK.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                modeButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.mode_button_week, null));
            }

        }
        else if (Mode.MONTH == ApplicationContext.getApplicationContextInstance().getDisplayMode(getResources().getConfiguration().orientation)) {
            // Month mode hides the zoom button; its pages count months from page 1500.
            zoomButton.setVisibility(View.GONE);

            EventsMonthMode eventsMonthMode = (EventsMonthMode) LayoutInflater.from(this).inflate(R.layout.events_month_view, layout, false);
            ApplicationContext.getApplicationContextInstance().setScrollingEventsMode(eventsMonthMode);
            layout.addView(eventsMonthMode, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            /** Setting the pager with the fragment adapter. */
            MonthPagerAdapter adapter = new MonthPagerAdapter(getSupportFragmentManager());

            ViewPager pager = (ViewPager) findViewById(R.id.pager);
            eventsMonthMode.setMyPager(pager);
            eventsMonthMode.setMyPagerAdapter(adapter);
            pager.setAdapter(adapter);
            pager.setCurrentItem(1500);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    Log.d(Constants.LOG_TAG, "New page selected : " + position);
                    Calendar newWorkingDate = ApplicationContext.getApplicationContextInstance().getStartCalendar();
                    newWorkingDate.add(Calendar.MONTH, position - 1500);
                    // A working date on the last day of its month stays on the last day of the
                    // target month. Example: 31 January moved one page forward becomes 28 or 29
                    // February. Any other day keeps its day number, or the target month's last
                    // day when that month is shorter (30 January gives 28 February).
                    if (ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_MONTH) == ApplicationContext.getApplicationContextInstance().getWorkingDate().getActualMaximum(Calendar.DAY_OF_MONTH))
                        newWorkingDate.set(Calendar.DAY_OF_MONTH, newWorkingDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                    else
                        newWorkingDate.set(Calendar.DAY_OF_MONTH, Math.min(ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_MONTH), newWorkingDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    ApplicationContext.getApplicationContextInstance().setWorkingDate(newWorkingDate);
                    eventsMonthMode.setLaunchedFireWorkingDateChanged(true);
                    fireWorkingDateChange();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // The month pager keeps a pagerIdle flag in ApplicationContext. IDLE sets it
                    // and loads the events of the current month grid; DRAGGING clears it, clears
                    // the long-press flag and removes the view with the popup id from the current
                    // grid; SETTLING clears it too.
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            Log.d(Constants.LOG_TAG, "Pager scroll : IDLE");
                            ApplicationContext.getApplicationContextInstance().setPagerIdle(true);
                            ((MonthGridManager) eventsMonthMode.getCurrentGridManager()).loadEvents();
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            Log.d(Constants.LOG_TAG, "Pager scroll : DRAGGING");
                            ApplicationContext.getApplicationContextInstance().setLongPressOnGrid(false);
                            ApplicationContext.getApplicationContextInstance().setPagerIdle(false);
                            ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().removeView(ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().findViewById(R.id.popup));
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
                            Log.d(Constants.LOG_TAG, "Pager scroll : SETTING");
                            ApplicationContext.getApplicationContextInstance().setPagerIdle(false);
                            break;
                        default:
                            break;
                    }
                }
            });
            // As in the other modes, the grid is registered only after its pager is set up.
            addWorkingDateListener(eventsMonthMode);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                modeButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.mode_button_month, null));
            }
            else {
                modeButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.mode_button_verti_month, null));
                // INVISIBLE rather than GONE keeps the notes button's space in the portrait
                // layout.
                notesButton.setVisibility(View.INVISIBLE);
            }
        }
        // DEFAULT_BUTTON marks that no toolbar button is selected after the grid is rebuilt. onBackPressed
        // tests for this same value.
        ToolBar.setLastSelected(ToolBar.DEFAULT_BUTTON);
    }

    /**
     * Add displayModeListener to this {@link MainActivity}
     *
     * @param displayModeListener the listener to register
     */
    public void addDisplayModeListener(DisplayModeListener displayModeListener) {
        // No duplicate check: a listener added twice is notified twice.
        displayModeListeners.add(displayModeListener);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CALENDAR_PERMISSION_REQUEST_CODE: {
                // Only the first result, READ_CALENDAR, decides; the WRITE_CALENDAR result is not
                // read. An empty result array, which arrives when the request is interrupted,
                // counts as a refusal and closes the activity.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), R.string.permissionGranted, Toast.LENGTH_SHORT).show();
                    permissionGranted = true;
                    initMainActivityContent();
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.permissionNotGranted, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    private void checkPermission() {
        // The check is made on READ_CALENDAR, the first calendar permission requested. Any result
        // other than granted leads to the request on API 23 and above.
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_CALENDAR);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                        CALENDAR_PERMISSION_REQUEST_CODE);
            }
            else {
                // Below API 23 permissions are granted at install time, so the content is built
                // without any request.
                permissionGranted = true;
                initMainActivityContent();
            }
        }
        else {
            permissionGranted = true;
            initMainActivityContent();
        }
    }

    /**
     * Initialize time lines, toolbar, and display mode
     */
    private void initMainActivityContent() {
        // Default modes are stored as strings holding an index into Mode.values(); the default "0"
        // selects the first constant. A value that is not a number, or is out of range, throws
        // here.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String modeLand = preferences.getString("defaultModeLandscape", "0");
        String modePort = preferences.getString("defaultModePortrait", "0");

        ApplicationContext.getApplicationContextInstance().setDisplayMode(Mode.values()[Integer.parseInt(modeLand)], Configuration.ORIENTATION_LANDSCAPE);
        ApplicationContext.getApplicationContextInstance().setDisplayMode(Mode.values()[Integer.parseInt(modePort)], Configuration.ORIENTATION_PORTRAIT);

        // Landscape wires the arrows when enabled, the mode button and the days tabs, which listen
        // to both date and mode changes. Portrait wires the mode and notes buttons instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            boolean buttonsToggle = preferences.getBoolean("buttonsToggle", false);
            if(buttonsToggle)
                initTopBarButtons();
            initModesButtons();
            DaysTabs daysTab = (DaysTabs) findViewById(R.id.daysBar);
            daysTab.init();
            daysTab.setOnDaysTabsClickListener(new DaysTabsOnClickListener() {
                @Override
                public void onWorkingDateChange(Calendar newWorkingDate) {
                    ApplicationContext.getApplicationContextInstance().setWorkingDate(newWorkingDate);
                    fireWorkingDateChange();
                }
            });
            addWorkingDateListener(daysTab);
            addDisplayModeListener(daysTab);
        }
        else {
            initModesButtons();
            initNotesButton();
        }
        initTodayButton();
        initZoomButton();

        // The current date view follows working date changes; a plain tap only shows a hint, while
        // creation happens on long press.
        CurrentDate current = (CurrentDate) findViewById(R.id.currentDate);
        addWorkingDateListener(current);
        current.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.use_long_click_to_create), Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        current.setOnLongClickListener(new OnLongClickListener() {
            // One creation listener, built with the application context, serves every long press;
            // its parent is reset to the current grid manager each time.
            GridEventCreationListener eventCreationListener = new GridEventCreationListener(getApplicationContext());

            @Override
            public boolean onLongClick(View v) {

                // Only day mode creates an event: a clone of the working date is moved to the UTC
                // zone, which keeps its instant but changes the field values it reports, then
                // passed to onCreateEvent. Returning true in every mode consumes the long press so
                // no click follows.
                if (ApplicationContext.getApplicationContextInstance().getDisplayMode(getResources().getConfiguration().orientation) == Mode.DAY) {
                    eventCreationListener.setParent(ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager());
                    Calendar date = (Calendar) ApplicationContext.getApplicationContextInstance().getWorkingDate().clone();
                    date.setTimeZone(TimeZone.getTimeZone(CalendarUtils.UTC_TIMEZONE_NAME));
                    eventCreationListener.onCreateEvent(date);
                }
                return true;
            }
        });

        // The month and week timelines each send a selected date back as the new working date, and
        // are linked to each other with setSynchronisedTimeline.
        MonthListView monthTimeLine = (MonthListView) findViewById(R.id.listViewMonths);
        addWorkingDateListener(monthTimeLine);
        monthTimeLine.setAdapter(new MonthTimelineAdapter(this, 0));
        monthTimeLine.setTimelineListener(new TimelineListener() {
            @Override
            public void onSelectedDateChanged(Calendar calendar) {
                ApplicationContext.getApplicationContextInstance().setWorkingDate(calendar);
                fireWorkingDateChange();
            }
        });

        final WeekListView weekTimeLine = (WeekListView) findViewById(R.id.listViewWeeks);
        addWorkingDateListener(weekTimeLine);
        weekTimeLine.setAdapter(new WeekTimelineAdapter(this, 0));
        weekTimeLine.setTimelineListener(new TimelineListener() {
            @Override
            public void onSelectedDateChanged(Calendar calendar) {
                ApplicationContext.getApplicationContextInstance().setWorkingDate(calendar);
                fireWorkingDateChange();
            }
        });

        monthTimeLine.setSynchronisedTimeline(weekTimeLine);
        weekTimeLine.setSynchronisedTimeline(monthTimeLine);

        // Order matters: the agenda store is reset, resumeWorkingDateFromAlert only sets the
        // working date, and the following fireWorkingDateChange pushes it to every listener
        // registered above.
        AgendaDB ag = new AgendaDB(getApplicationContext());
        ag.reset();
        resumeWorkingDateFromAlert();
        fireWorkingDateChange();

        // Posted to the week timeline's message queue, so both timelines move to the working date
        // only after this setup has returned.
        weekTimeLine.post(new Runnable() {
            @Override
            public void run() {
                weekTimeLine.update(ApplicationContext.getApplicationContextInstance().getWorkingDate());
                monthTimeLine.update(ApplicationContext.getApplicationContextInstance().getWorkingDate());
            }
        });

        initOptionsButton();

        // The grid is built last, once every listener exists. The options, notes and back handlers
        // go through getScrollingEventsMode, which is first set during this call.
        fireDisplayModeChange();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any configuration change restarts the activity with its own intent, so onCreate
        // recomputes the screen units and layout; the static permission flag lets the restart skip
        // the permission step.
        super.onConfigurationChanged(newConfig);
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Handles back button actions : unselect Toolbar, cancel day/week/month selection in ScrollingEventMode, leave notes or finish activity
     */
    @Override
    public void onBackPressed() {
        // Back unwinds one level per press. With a selected item, a toolbar button other than
        // DEFAULT_BUTTON is reset first, and the next press clears the selection. Next, open notes
        // return to the default view. Only then does the default back handling run.
        if (ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager() != null &&
                ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().getSelected() != null) {
            if (ToolBar.getLastSelected() != ToolBar.DEFAULT_BUTTON) {
                ToolBar.getToolBarInstance(getApplicationContext(), findViewById(R.id.toolBar)).forceButtonState(ToolBar.DEFAULT_BUTTON);
            }
            else {
                ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().setSelected(null);
            }
        }
        else if(ApplicationContext.getApplicationContextInstance().isOnNotes()) {
            ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().fireDefault();
            ApplicationContext.getApplicationContextInstance().setOnNotes(false);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Marks the notes button when a non-empty note is stored for the working date. A missing key
     * reads as "" and counts as no note; refreshDrawableState follows each setmIsNoted so the
     * button redraws with the new state.
     */
    public void refreshNotesButton() {
        final SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        final NoteButton notesButton = (NoteButton) findViewById(R.id.notesButton);
        if(!sharedPref.getString("Notes" + DateFormat.format("dd MM yyyy", ApplicationContext.getApplicationContextInstance().getWorkingDate()), "").equals("")) {
            notesButton.setmIsNoted(true);
            notesButton.refreshDrawableState();
        }
        else {
            notesButton.setmIsNoted(false);
            notesButton.refreshDrawableState();
        }
    }
}
