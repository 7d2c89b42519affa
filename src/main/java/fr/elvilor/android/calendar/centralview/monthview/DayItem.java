/*
 * Draws one day cell of the month grid and keeps the event views placed in it. setDayNumber stores
 * the day and styles it, marking today, the working date and days from other months. For days of
 * the shown month only, it also installs the click handlers. A click on another day moves the
 * app-wide working date and the selection circle, while a click on the selected day opens or
 * closes a popup listing all the day's events. addEvent sorts event views into all-day, morning
 * and afternoon containers, with sizes that depend on screen orientation. setDayNumber should run
 * first, because onCurrentMonth and calendar, which addEvent, setSelected and the handlers read,
 * are set there.
 */
package fr.elvilor.android.calendar.centralview.monthview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.CustomBorderDrawable;
import fr.elvilor.android.calendar.GillSansTextView;
import fr.elvilor.android.calendar.MainActivity;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.EventView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Represent a day in the month
 */
public class DayItem extends RelativeLayout {

    /**
     * Holds every event passed to addEvent, including those that did not fit in a full container,
     * so the popup still lists them.
     */
    private ArrayList<MonthEventView> events;
    /**
     * Stays false until setDayNumber runs; while false, setSelected only changes the base view
     * state and no click handlers are installed.
     */
    private boolean onCurrentMonth;
    /**
     * A copy of the date given to setDayNumber; null before that call.
     */
    private Calendar calendar;

    /**
     * Constructor
     *
     * @param context
     */
    public DayItem(final Context context) {
        super(context);
        this.events = new ArrayList<MonthEventView>();
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public DayItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.events = new ArrayList<MonthEventView>();
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public DayItem(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.events = new ArrayList<MonthEventView>();
    }

    /**
     * Set the day number and add the corresponding click listeners
     *
     * @param number
     * @param onCurrentMonth
     * @param isToday
     * @param cal
     */
    @SuppressLint("InflateParams")
    public void setDayNumber(final String number, final boolean onCurrentMonth,
                             final boolean isToday, final Calendar cal) {
        this.onCurrentMonth = onCurrentMonth;
        // Cloned so that when the caller later moves its Calendar (for example to the next cell),
        // this cell keeps its own date.
        this.calendar = (Calendar) cal.clone();

        // Set the day number
        final GillSansTextView dayView = (GillSansTextView) findViewById(R.id.dayNumber);
        dayView.setFontFamily(1, getContext());
        dayView.setText(number);

        // Differentiate days from an other month
        if (!this.onCurrentMonth) {
            dayView.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.dark_blue_unselected));
            this.setAlpha(0.8f);
            this.setBackgroundColor(Color.WHITE);
        }

        // Select the working date day
        if ((Integer.parseInt(number) == ApplicationContext
                .getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_MONTH))
                && onCurrentMonth) {
            // Only the day of month is compared, and number must parse as an integer. With the
            // working date on the 14th, the cell "14" of the shown month is selected, while a "14"
            // from the neighbouring month is not, because of onCurrentMonth.
            this.setSelected(true);
        }

        // Today gets red text only inside the shown month, so today's date showing in an adjacent
        // month keeps the greyed colour.
        if (isToday && onCurrentMonth) {
            dayView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            dayView.setFontFamily(2, getContext());
        }

        // Add the click listeners to set the working date or display the day popup
        if (onCurrentMonth) {
            // Installed only for days of the shown month, so cells from adjacent months ignore
            // clicks.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The grid of the page currently shown; it hosts the popup, which is found by
                    // its R.id.popup id.
                    final ViewGroup parent = ApplicationContext.getApplicationContextInstance()
                            .getScrollingEventsMode().getCurrentGridManager();
                    // Compares day of month only, so a tap on the cell that already holds the
                    // working date takes the popup branch below.
                    if (ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar
                            .DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)) {
                        parent.removeView(parent.findViewById(R.id.popup));
                        ApplicationContext.getApplicationContextInstance().setWorkingDate((Calendar) calendar.clone());
                        // While this flag is set, EventsMonthMode.updateDisplay neither moves the
                        // pager nor reloads events, and it then clears the flag.
                        ApplicationContext.getApplicationContextInstance().getScrollingEventsMode()
                                .setLaunchedFireWorkingDateChanged(true);
                        ((MainActivity) getContext()).fireWorkingDateChange();
                        // Deleting selected tag
                        ((ViewGroup) getParent().getParent().getParent())
                                .findViewById(R.id.selected).findViewById(R.id.dayNumber)
                                .setBackground(null);
                        ((ViewGroup) getParent().getParent().getParent())
                                .findViewById(R.id.selected).setId(View.NO_ID);

                        // Runs after the old cell lost the R.id.selected id, so that only one cell
                        // carries that id and the next click finds the right one to clear.
                        DayItem.this.setSelected(true);
                    } else {
                        // A second tap on the selected day closes an open popup instead of adding
                        // another one.
                        if (parent.findViewById(R.id.popup) != null) {
                            parent.removeView(parent.findViewById(R.id.popup));
                        } else {
                            // Inflated without a parent, so its layout params are set explicitly
                            // further down.
                            final LinearLayout popup = (LinearLayout) LayoutInflater.from(getContext()).
                                    inflate(R.layout.events_month_popup, null);
                            RelativeLayout.LayoutParams paramsLayout;
                            final GradientDrawable gd = new GradientDrawable();
                            // API 23 and later use the theme-aware getColor overload; older
                            // versions use the one without a theme.
                            if (Build.VERSION.SDK_INT >= 23) {
                                gd.setColor(getResources().getColor(R.color.white, null));
                                gd.setStroke(CustomBorderDrawable.WIDTH, getResources().getColor(R
                                                .color.light_blue, null)
                                );
                            } else {
                                gd.setColor(getResources().getColor(R.color.white));
                                gd.setStroke(CustomBorderDrawable.WIDTH, getResources().getColor(R
                                                .color.light_blue)
                                );
                            }
                            gd.setCornerRadius(getResources().getDimension(R.dimen
                                    .daysTabs_sideroundsize));
                            popup.setBackground(gd);
                            // The popup is a square with a side of 20 × MainActivity.screenHeight
                            // in both orientations. In portrait it is centred horizontally and
                            // placed above or below the cell's row.
                            if (getResources()
                                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                paramsLayout = new RelativeLayout.LayoutParams(MainActivity
                                        .screenHeight * 20, MainActivity.screenHeight * 20);
                                paramsLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                // getParent() is the row holding this cell. If it is one of the
                                // first three rows of gridbackground, the popup goes below the
                                // cell, otherwise above it, with both positions offset by the
                                // height of topBackground.
                                if (((LinearLayout) parent.findViewById(R.id.gridbackground))
                                        .getChildAt(0) == getParent() || ((LinearLayout) parent
                                        .findViewById(R.id.gridbackground)).getChildAt(1) ==
                                        getParent() || ((LinearLayout) parent
                                        .findViewById(R.id.gridbackground)).getChildAt(2) ==
                                        getParent()) {
                                    popup.setY(((View) getParent()).getY() + getHeight()
                                            + parent.findViewById(R.id.topBackground)
                                            .getHeight());
                                } else {
                                    // Moves the popup up by its own height, so its bottom edge
                                    // lands near the top of the row.
                                    popup.setY(((View) getParent()).getY() - paramsLayout.height +
                                            parent.findViewById(R.id.topBackground)
                                                    .getHeight());
                                }
                            } else {
                                // In landscape the popup is centred vertically and placed left or
                                // right of the cell, depending on the weekday.
                                paramsLayout = new RelativeLayout.LayoutParams(MainActivity
                                        .screenHeight * 20, MainActivity.screenHeight * 20);
                                paramsLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                                // The first three days counted from getFirstDayOfWeek put the
                                // popup to the right of the cell; the other days put it to the
                                // left. With Monday first (2), days 2, 3 and 4 go to the right.
                                if (calendar.get(Calendar.DAY_OF_WEEK) != calendar
                                        .getFirstDayOfWeek() && calendar.get(Calendar.DAY_OF_WEEK)
                                        != calendar.getFirstDayOfWeek() + 1 && calendar.get
                                        (Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek() + 2
                                        ) {
                                    // x = row width − popup width + weeksLeft width − cell width ×
                                    // (7 − i), where i is dayOfWeekIndexToIndex of the day. For
                                    // example, row 700, popup 400, weeksLeft 50, cell 100 and i =
                                    // 5 give 700 − 400 + 50 − 200 = 150.
                                    popup.setX(((View) getParent()).getWidth() -
                                            paramsLayout.width + parent.findViewById(R.id.weeksLeft)
                                            .getWidth() - (getWidth() * (7 - CalendarUtils
                                            .dayOfWeekIndexToIndex(calendar.get(Calendar
                                                    .DAY_OF_WEEK)))));
                                } else {
                                    // x = cell width × (i + 1) + weeksLeft width. For example,
                                    // cell 100, i = 1 and weeksLeft 50 give 250.
                                    popup.setX((getWidth() * (CalendarUtils.dayOfWeekIndexToIndex(
                                            calendar.get(Calendar.DAY_OF_WEEK)) + 1) + parent
                                            .findViewById(R.id.weeksLeft).getWidth()));
                                }
                            }
                            popup.setLayoutParams(paramsLayout);

                            ((GillSansTextView) popup.findViewById(R.id.dayTitle))
                                    .setText(DateFormat.format("EEE dd MMM", calendar));
                            // The popup is attached first and then filled with one item per stored
                            // event.
                            parent.addView(popup);
                            for (MonthEventView event : events) {
                                final EventView popupItem;
                                if (event.getEvent().isAllDay()) {
                                    // All-day events use their own layout, which must inflate to
                                    // PopupAllDayEventView, or the cast fails. Timed events use
                                    // month_popup_item, cast to PopupEventView.
                                    popupItem = (PopupAllDayEventView) LayoutInflater.from
                                            (getContext()).inflate(R.layout
                                            .month_popup_allday_item, null);
                                } else {
                                    popupItem = (PopupEventView) LayoutInflater.from(getContext())
                                            .inflate(R.layout.month_popup_item, null);
                                }
                                popupItem.setEvent(event.getEvent());
                                popupItem.update();
                                final ImageView picture = (ImageView) popupItem.findViewById(R.id
                                        .event_picture);
                                if (picture != null) {
                                    // If a picture view exists, its height is fixed to 2 ×
                                    // MainActivity.screenWidth, whatever the layout sets.
                                    picture.getLayoutParams().height = MainActivity.screenWidth * 2;
                                }
                                ((LinearLayout) popup.findViewById(R.id.eventList)).addView
                                        (popupItem);
                            }
                        }
                    }
                }
            });

            // Returning true consumes the long press, so the click handler does not also run. The
            // popup is closed, a day-mode change is flagged and the working date is set before the
            // change is fired.
            this.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    final ViewGroup parent = ApplicationContext.getApplicationContextInstance()
                            .getScrollingEventsMode().getCurrentGridManager();
                    parent.removeView(parent.findViewById(R.id.popup));
                    ApplicationContext.getApplicationContextInstance().setDayModeChange(true);
                    ApplicationContext.getApplicationContextInstance().setWorkingDate((Calendar) calendar.clone());
                    ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().setLaunchedFireWorkingDateChanged
                            (true);
                    ((MainActivity) getContext())
                            .fireWorkingDateChange();
                    return true;
                }
            });
        }
    }

    /**
     * Add an event to the day
     *
     * @param event
     */
    public void addEvent(final MonthEventView event) {
        // Stored before any size cap is checked, so an event that is not shown in the cell still
        // appears in the popup.
        events.add(event);

        // The start time chooses the container for timed events: hour < 12 goes to morning, so
        // 11:59 goes to morning and 12:00 to afternoon.
        final Calendar cal = CalendarUtils.getInitialCalendar();
        cal.setTimeInMillis(event.getEvent().getStartTimestamp());

        // These are null until the first event of that kind creates them. Giving each new
        // container its id lets later calls find it again.
        LinearLayout allDay = (LinearLayout) findViewById(R.id.allDay);
        LinearLayout morning = (LinearLayout) findViewById(R.id.morning);
        LinearLayout afternoon = (LinearLayout) findViewById(R.id.afternoon);
        // Landscape and portrait use different sizes, margins, paddings and caps, but the same
        // three containers.
        if (getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams params;
            if (event.getEvent().isAllDay()) {
                params = new LinearLayout.LayoutParams(MainActivity.screenWidth * 2, MainActivity
                        .screenWidth / 4);
            }
            else {
                params = new LinearLayout.LayoutParams(MainActivity.screenWidth / 3, MainActivity
                        .screenWidth / 3);
            }
            // If it is an allDay event, add it to the allDay view
            if (event.getEvent().isAllDay()) {
                // The all-day container is created once, stacks vertically, and is half
                // transparent for days of other months.
                if (allDay == null) {
                    // Create the allDay view if it does not exists
                    allDay = new LinearLayout(getContext());
                    allDay.setId(R.id.allDay);
                    allDay.setOrientation(LinearLayout.VERTICAL);
                    if (!this.onCurrentMonth) {
                        allDay.setAlpha(0.5f);
                    }
                    this.addView(allDay);
                }

                // In landscape at most 4 all-day events are shown; a fifth one is kept only in
                // events.
                if (allDay.getChildCount() < 4) {
                    params.setMargins((int)(MainActivity.screenWidth * 2.2f), MainActivity
                            .screenHeight / 5, 0, 0);
                    allDay.addView(event, params);
                }
            } else {
                // If the event begin in the morning, add it to morning view
                if (cal.get(Calendar.HOUR_OF_DAY) < 12) {
                    // Checked by id here rather than by the local variable; both are null in the
                    // same case.
                    if (findViewById(R.id.morning) == null) {
                        // Create the morning view if it does not exists
                        morning = new LinearLayout(getContext());
                        morning.setId(R.id.morning);
                        morning.setOrientation(LinearLayout.HORIZONTAL);
                        if (!this.onCurrentMonth) {
                            morning.setAlpha(0.5f);
                        }
                        this.addView(morning);
                    }
                    // At most 4 morning events in landscape, laid out side by side.
                    if (morning.getChildCount() < 4) {
                        params.setMargins(MainActivity.screenWidth / 12, MainActivity.screenHeight *
                                3, 0,
                                0);
                        morning.addView(event, params);
                    }
                } else {
                    if (findViewById(R.id.afternoon) == null) {
                        // Create the afternoon view if it does not exists
                        afternoon = new LinearLayout(getContext());
                        afternoon.setId(R.id.afternoon);
                        afternoon.setOrientation(LinearLayout.HORIZONTAL);
                        if (!this.onCurrentMonth) {
                            afternoon.setAlpha(0.5f);
                        }
                        this.addView(afternoon);
                    }
                    // The padding is applied again on every call, with the same value each time.
                    afternoon.setPadding((int)(MainActivity.screenWidth * 2.2f), 0, 0, 0);
                    if (afternoon.getChildCount() < 4) {
                        params.setMargins(MainActivity.screenWidth / 12, MainActivity.screenHeight
                                * 3, 0, 0);
                        afternoon.addView(event, params);
                    }
                }
            }
        } else {
            // In portrait the same containers stack vertically, with their own paddings; the caps
            // are 10 for all-day and 3 each for morning and afternoon.
            LinearLayout.LayoutParams params;
            if (event.getEvent().isAllDay()) {
                params = new LinearLayout.LayoutParams((int) (MainActivity.screenWidth * 1.5f),
                        MainActivity.screenHeight / 3);
            } else {
                params = new LinearLayout.LayoutParams(MainActivity.screenWidth / 3, MainActivity
                        .screenWidth / 3);
            }

            // If it is an allDay event, add it to the allDay view
            if (event.getEvent().isAllDay()) {
                if (allDay == null) {
                    // Create the allDay view if it does not exists
                    allDay = new LinearLayout(getContext());
                    allDay.setId(R.id.allDay);
                    allDay.setOrientation(LinearLayout.VERTICAL);
                    if (!this.onCurrentMonth) {
                        allDay.setAlpha(0.5f);
                    }
                    this.addView(allDay);
                }
                // Pushes the all-day list down by 1.1 × MainActivity.screenWidth, below the day
                // number.
                allDay.setPadding(0, (int)(MainActivity.screenWidth * 1.1f), 0, 0);
                if (allDay.getChildCount() < 10) {
                    params.setMargins(MainActivity.screenHeight / 10, MainActivity.screenHeight / 5,
                            0, 0);
                    allDay.addView(event, params);
                }
            } else {
                // If the event begin in the morning, add it to morning view
                if (cal.get(Calendar.HOUR_OF_DAY) < 12) {
                    if (findViewById(R.id.morning) == null) {
                        // Create the morning view if it does not exists
                        morning = new LinearLayout(getContext());
                        morning.setId(R.id.morning);
                        morning.setOrientation(LinearLayout.VERTICAL);
                        if (!this.onCurrentMonth) {
                            morning.setAlpha(0.5f);
                        }
                        this.addView(morning);
                    }
                    // The morning list is pushed down by 0.7 × screenWidth, and the afternoon list
                    // below by 2.5 × screenWidth; both are indented by 2.7 × screenHeight.
                    morning.setPadding((int)(MainActivity.screenHeight * 2.7f),
                            (int)(MainActivity.screenWidth * 0.7f), 0, 0);
                    if (morning.getChildCount() < 3) {
                        params.setMargins(0, MainActivity.screenHeight / 4, 0,
                                0);
                        morning.addView(event, params);
                    }
                } else {
                    if (findViewById(R.id.afternoon) == null) {
                        // Create the afternoon view if it does not exists
                        afternoon = new LinearLayout(getContext());
                        afternoon.setId(R.id.afternoon);
                        afternoon.setOrientation(LinearLayout.VERTICAL);
                        if (!this.onCurrentMonth) {
                            afternoon.setAlpha(0.5f);
                        }
                        this.addView(afternoon);
                    }
                    afternoon.setPadding((int)(MainActivity.screenHeight * 2.7f),
                            (int)(MainActivity.screenWidth * 2.5f), 0, 0);
                    if (afternoon.getChildCount() < 3) {
                        params.setMargins(0, MainActivity.screenHeight / 4, 0,
                                0);
                        afternoon.addView(event, params);
                    }
                }
            }
        }

        // The fade-in runs for every added event, including one that was left out because its
        // container was full.
        event.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
    }

    /**
     * Keeps the selection circle and the R.id.selected id in step with the selected state, because
     * the click handler finds the previous selection through that id. Cells of other months change
     * only the base view state.
     */
    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);
        if (this.onCurrentMonth) {
            final GillSansTextView dayView = (GillSansTextView) findViewById(R.id.dayNumber);
            // Nothing is changed when no dayNumber child exists.
            if (selected && dayView != null) {
                dayView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable
                        .today_circle));
                setId(R.id.selected);
            } else if (dayView != null) {
                dayView.setBackground(null);
                setId(View.NO_ID);
            }
        }
    }

    /**
     * Get the associated day events
     *
     * @return the associated day events
     */
    public ArrayList<MonthEventView> getEvents() {
        // Returns the list itself, not a copy, so changes made through it change what the popup
        // lists.
        return events;
    }

    /**
     * Get the associated calendar
     *
     * @return the associated calendar
     */
    public Calendar getCalendar() {
        return this.calendar;
    }
}
