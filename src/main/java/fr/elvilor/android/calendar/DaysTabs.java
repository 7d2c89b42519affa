/*
 * Row of seven day tabs, Monday first, that labels the working week and highlights the working
 * day. onWorkingDateChange copies the date, moves the highlight and relabels the tabs.
 * onDisplayModeChange rewires each tab's click and long-click handlers. These handlers move
 * lastWorkingDate and report it back through DaysTabsOnClickListener, or start event creation
 * through DaysTabsOnLongClickListener on the grid manager that ApplicationContext's scrolling mode
 * currently shows. Both listeners and a first onWorkingDateChange must be in place before a tab is
 * tapped.
 */
package fr.elvilor.android.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import fr.elvilor.android.calendar.centralview.GridEventCreationListener;
import fr.elvilor.android.calendar.centralview.weekview.WeekGridManager;

import java.util.Calendar;
import java.util.TimeZone;

public class DaysTabs extends LinearLayout implements WorkingDateListener, DisplayModeListener {

    /**
     * Starts at 0, so the first onWorkingDateChange un-highlights the Monday tab.
     */
    private int selectedTab; // Index of the selected tab, 0 being Monday

    /**
     * Null until the first onWorkingDateChange. The tab handlers change it in place and pass this
     * same object on.
     */
    private Calendar lastWorkingDate;

    private DaysTabsOnClickListener workingDateListener;
    private DaysTabsOnLongClickListener eventCreationListener;

    public DaysTabs(Context context) {
        super(context);
    }

    public DaysTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaysTabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Expects seven GillSansTextView children in Monday-to-Sunday order. It labels them with the
     * current week and leaves every tab unselected.
     */
    public void init() {
        Calendar tempCalendar = CalendarUtils.getInitialCalendar();

        for (int i = 0; i < 7; i++) {
            GillSansTextView day = ((GillSansTextView) this.getChildAt(i));
            // With Monday as the first day, each set stays inside the same Monday-to-Sunday week.
            tempCalendar.set(Calendar.DAY_OF_WEEK, CalendarUtils.indexToDayOfWeekIndex(i));
            String dayOfWeek = String.valueOf(DateFormat.format("EEE", tempCalendar));
            // Long abbreviations are cut to three characters before capitalising, for example
            // "lun." becomes "lun" and then "Lun".
            if (dayOfWeek.length() > 3) {
                dayOfWeek = dayOfWeek.substring(0, 3);
            }
            dayOfWeek = dayOfWeek.substring(0, 1).toUpperCase() + dayOfWeek.substring(1);
            String dayOfMonth = String.valueOf(DateFormat.format("dd", tempCalendar));
            day.setText(getContext().getString(R.string.dayTab, dayOfWeek, dayOfMonth));
            day.setBackground(getEventShape(R.color.unselected_day, 0));
            day.setFontFamily(Typeface.BOLD, getContext());
        }
    }

    /* Listeners */

    @Override
    public void onWorkingDateChange(Calendar workingDate) {
        // Stores a clone so that later tab handler mutations never move the caller's Calendar.
        lastWorkingDate = (Calendar) workingDate.clone();

        // Unselect old tab
        GillSansTextView selectedDay = (GillSansTextView) this.getChildAt(selectedTab);
        // The old tab has to be reset before selectedTab is overwritten, or its highlight would
        // stay.
        selectedDay.setBackground(getEventShape(R.color.unselected_day, 0));
        selectedDay.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        selectedDay.setFontFamily(Typeface.BOLD, getContext());

        // Select the new one
        selectedTab = CalendarUtils.dayOfWeekIndexToIndex(workingDate.get(Calendar.DAY_OF_WEEK));
        GillSansTextView newSelectedDay = (GillSansTextView) this.getChildAt(selectedTab);
        newSelectedDay.setBackground(getEventShape(R.color.selected_day, 0));
        newSelectedDay.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_blue));
        newSelectedDay.setFontFamily(Typeface.NORMAL, getContext());

        // Changing the days/dates values
        Calendar tempCalendar = (Calendar) lastWorkingDate.clone();
        for (int i = 0; i < 7; i++) {
            GillSansTextView day = ((GillSansTextView) this.getChildAt(i));
            tempCalendar.set(Calendar.DAY_OF_WEEK, CalendarUtils.indexToDayOfWeekIndex(i));
            String dayOfWeek = String.valueOf(DateFormat.format("EEE", tempCalendar));
            if (dayOfWeek.length() > 3) {
                dayOfWeek = dayOfWeek.substring(0, 3);
            }
            dayOfWeek = dayOfWeek.substring(0, 1).toUpperCase() + dayOfWeek.substring(1);
            String dayOfMonth = String.valueOf(DateFormat.format("dd", tempCalendar));
            day.setText(getContext().getString(R.string.dayTab, dayOfWeek, dayOfMonth));
        }
    }

    @Override
    public void onDisplayModeChange(Mode displayMode) {
        // Every tab gets fresh handlers for the new mode, replacing the ones from the previous
        // mode.
        for (int i = 0; i < 7; i++) {
            final GillSansTextView day = ((GillSansTextView) this.getChildAt(i));
            if (Mode.DAY == displayMode) {
                day.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Children are in Monday-first order, so the child index matches the 0 to
                        // 6 day index.
                        int index = indexOfChild(view);
                        Log.i("DAYS_TAB", "Selected Index : " + index);

                        // Tapping another tab moves the working date within the same week and
                        // reports it. Tapping the selected tab only shows a hint to long-press.
                        if(selectedTab!=index) {
                            lastWorkingDate.set(Calendar.DAY_OF_WEEK, CalendarUtils.indexToDayOfWeekIndex(index));
                            workingDateListener.onWorkingDateChange(lastWorkingDate);
                        }
                        else {
                            Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.use_long_click_to_create), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                });

                day.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        int index = indexOfChild(view);
                        Log.i("DAYS_TAB", "Selected Index : " + index);
                        Calendar lastDateTemp;

                        ((GridEventCreationListener)eventCreationListener).setParent(ApplicationContext.getApplicationContextInstance().
                                getScrollingEventsMode().getCurrentGridManager());
                        // A long press on the selected tab creates an event on the working date.
                        // On another tab it picks a start or an end date instead.
                        if (selectedTab==index) {
                            lastDateTemp = (Calendar) lastWorkingDate.clone();
                            // setTimeZone keeps the instant but makes its fields and
                            // getLastMidnight read in UTC.
                            lastDateTemp.setTimeZone(TimeZone.getTimeZone(CalendarUtils.UTC_TIMEZONE_NAME));
                            eventCreationListener.onCreateEvent(lastDateTemp);
                        } else {
                            lastDateTemp = (Calendar) lastWorkingDate.clone();
                            lastDateTemp.set(Calendar.DAY_OF_WEEK, CalendarUtils.indexToDayOfWeekIndex(index));
                            lastDateTemp.setTimeZone(TimeZone.getTimeZone(CalendarUtils.UTC_TIMEZONE_NAME));

                            // A tapped day whose midnight falls before the working date's midnight
                            // becomes the start date. Any other tapped day becomes the end date.
                            if (CalendarUtils.getLastMidnight(lastDateTemp) < CalendarUtils.getLastMidnight(lastWorkingDate)) {
                                eventCreationListener.onStartDateSelection(lastDateTemp);
                            } else {
                                eventCreationListener.onEndDateSelection(lastDateTemp);
                            }
                        }
                        return true;
                    }
                });
            }
            else if (Mode.WEEK == displayMode) {
                day.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int index = indexOfChild(view);
                        Log.i("DAYS_TAB", "Selected Index : " + index);

                        // In week mode, both cases report the date. The selected tab leaves the
                        // date unchanged but raises dayModeChange first, so the listener sees the
                        // flag.
                        if(selectedTab!=index) {
                            lastWorkingDate.set(Calendar.DAY_OF_WEEK, CalendarUtils.indexToDayOfWeekIndex(index));
                        }
                        else {
                            ApplicationContext.getApplicationContextInstance().setDayModeChange(true);
                        }
                        workingDateListener.onWorkingDateChange(lastWorkingDate);
                    }

                });

                day.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        int index = indexOfChild(view);
                        Log.i("DAYS_TAB", "Selected Index : " + index);

                        Calendar lastDateTemp;

                        ((GridEventCreationListener)eventCreationListener).setParent(ApplicationContext.getApplicationContextInstance().
                                getScrollingEventsMode().getCurrentGridManager());
                        // With nothing selected in the grid, the working date first moves to the
                        // tapped day and is reported, then an event is created there. Otherwise
                        // the tap sets a start or end date as in day mode.
                        if (ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().getSelected() == null) {
                            lastWorkingDate.set(Calendar.DAY_OF_WEEK, CalendarUtils.indexToDayOfWeekIndex(index));

                            workingDateListener.onWorkingDateChange(lastWorkingDate);

                            // The clone is taken after the date has moved, so the new event uses
                            // the tapped day.
                            lastDateTemp = (Calendar) lastWorkingDate.clone();
                            lastDateTemp.setTimeZone(TimeZone.getTimeZone(CalendarUtils.UTC_TIMEZONE_NAME));
                            eventCreationListener.onCreateEvent(lastDateTemp);
                        } else {
                            lastDateTemp = (Calendar) lastWorkingDate.clone();
                            lastDateTemp.set(Calendar.DAY_OF_WEEK, CalendarUtils.indexToDayOfWeekIndex(index));
                            lastDateTemp.setTimeZone(TimeZone.getTimeZone(CalendarUtils.UTC_TIMEZONE_NAME));

                            if (CalendarUtils.getLastMidnight(lastDateTemp) < CalendarUtils.getLastMidnight(lastWorkingDate)) {
                                eventCreationListener.onStartDateSelection(lastDateTemp);
                            } else {
                                eventCreationListener.onEndDateSelection(lastDateTemp);
                            }
                        }
                        // When a selection still exists after the press, all-day conflicts are
                        // re-evaluated. This assumes the current grid manager is a
                        // WeekGridManager.
                        if(ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().getSelected() != null) {
                            ((WeekGridManager) ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager()).manageAllDayEventsConflicts();
                        }
                        return true;
                    }
                });
            }
            else {
                // Other modes clear the tap and long-press handlers.
                day.setOnClickListener(null);
                day.setOnLongClickListener(null);
            }
        }
    }

    /* Utils */
    public void setOnDaysTabsClickListener(DaysTabsOnClickListener workingDateListener) {
        this.workingDateListener = workingDateListener;
    }

    /**
     * Builds a tab background with rounded top corners and square bottom corners. RoundRectShape
     * takes x and y radius pairs in the order top-left, top-right, bottom-right, bottom-left. The
     * top-left pair is each 30 px larger than the top-right pair. The color argument is a resource
     * id resolved through ContextCompat.
     */
    protected ShapeDrawable getEventShape(int color, int strokeWidth) {
        float cornerSideSize = getResources().getDimension(R.dimen.daysTabs_sideroundsize);
        float cornerTopSize = getResources().getDimension(R.dimen.daysTabs_toproundsize);

        RoundRectShape rect = new RoundRectShape(
                new float[]{cornerTopSize + 30.0F, cornerSideSize + 30.0F, cornerTopSize, cornerSideSize, 0, 0, 0, 0},
                null, null);

        CustomBorderDrawable bg = new CustomBorderDrawable(rect, strokeWidth);

        bg.getPaint().setColor(ContextCompat.getColor(getContext(), color));

        return bg;
    }

    public void setEventCreationListener(DaysTabsOnLongClickListener listener) {
        this.eventCreationListener = listener;
    }
}
