/*
 * Holds process-wide calendar UI state in one lazily created instance: the display mode per
 * orientation, the working date, the scrolling events mode and several interaction flags. Views
 * reach it through getApplicationContextInstance() and read or write these fields. The setters
 * write through that same accessor, so they always update the shared instance. getDefaultColor
 * depends on setScrollingEventsMode having been called first.
 */
package fr.elvilor.android.calendar;

import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;

import fr.elvilor.android.calendar.centralview.ScrollingEventsMode;

import java.util.Calendar;

public class ApplicationContext {

    /**
     * Stays null until the first call to getApplicationContextInstance(), which creates it and
     * then keeps returning the same object.
     */
    private static ApplicationContext INSTANCE;
    /**
     * Set once when the instance is built. Callers only ever receive clones of it, so its value
     * never changes.
     */
    private final Calendar startCalendar = CalendarUtils.getInitialCalendar();
    private ScrollingEventsMode scrollingEventsMode;
    private boolean longPressOnGrid;
    private Mode displayModePortrait = Mode.DAY;
    private Mode displayModeLandscape = Mode.DAY;
    /**
     * Returned and replaced by reference with no copy. A caller that mutates the returned Calendar
     * changes the shared working date.
     */
    private Calendar workingDate = CalendarUtils.getInitialCalendar();
    private boolean dayModeChange = false;
    private boolean longPressed = false;
    private boolean pagerIdle = true;
    private boolean onNotes = false;

    public static ApplicationContext getApplicationContextInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ApplicationContext();
        }

        return INSTANCE;
    }

    public Mode getDisplayMode(int orientation) {
        // Portrait selects the portrait slot. Every other value, including an undefined
        // orientation, reads the landscape slot.
        return orientation == Configuration.ORIENTATION_PORTRAIT ? displayModePortrait : displayModeLandscape;
    }

    void setDisplayMode(Mode displayMode, int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getApplicationContextInstance().displayModePortrait = displayMode;
        } else {
            getApplicationContextInstance().displayModeLandscape = displayMode;
        }
    }

    public Calendar getWorkingDate() {
        return workingDate;
    }

    public void setWorkingDate(Calendar newWorkingDate) {
        this.workingDate = newWorkingDate;
    }

    public Calendar getStartCalendar() {
        // Returns a clone so callers can shift their copy with add or set without moving the
        // stored start.
        return (Calendar) startCalendar.clone();
    }

    public ScrollingEventsMode getScrollingEventsMode() {
        return scrollingEventsMode;
    }

    void setScrollingEventsMode(ScrollingEventsMode scrollingEventsMode) {
        getApplicationContextInstance().scrollingEventsMode = scrollingEventsMode;
    }

    public boolean getLongPressOnGrid() {
        return longPressOnGrid;
    }

    public void setLongPressOnGrid(boolean longPressOnGrid) {
        getApplicationContextInstance().longPressOnGrid = longPressOnGrid;
    }

    boolean getDayModeChange() {
        return dayModeChange;
    }

    public void setDayModeChange(boolean dayModeChange) {
        getApplicationContextInstance().dayModeChange = dayModeChange;
    }

    public boolean isLongPressed() {
        return longPressed;
    }

    public void setLongPressed(boolean longPressed) {
        getApplicationContextInstance().longPressed = longPressed;
    }

    public boolean isPagerIdle() {
        return pagerIdle;
    }

    void setPagerIdle(boolean pagerIdle) {
        getApplicationContextInstance().pagerIdle = pagerIdle;
    }

    boolean isOnNotes() {
        return onNotes;
    }

    public void setOnNotes(boolean onNotes) {
        getApplicationContextInstance().onNotes = onNotes;
    }

    public int getDefaultColor() {
        // scrollingEventsMode starts null, so setScrollingEventsMode must run before this. The
        // color is resolved against that mode's Context.
        return ContextCompat.getColor(scrollingEventsMode.getContext(), R.color.default_color);
    }
}
