/*
 * Month mode of the scrolling events view: a ViewPager of month pages whose current page follows
 * the app-wide working date. updateDisplay works out how many months separate the working date
 * from the month last shown, moves the pager by that many pages and reloads the current grid's
 * events. It skips this when a DayItem click has just set the launched flag, and clears the flag
 * either way. Each constructor posts the first updateDisplay to run later on the UI thread, after
 * construction ends. The loader queries the working date's whole month and, when done, only
 * redraws the current grid. newPosition and tempRef are static, so all instances share them.
 */
package fr.elvilor.android.calendar.centralview.monthview;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.Mode;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.EventView;
import fr.elvilor.android.calendar.centralview.ScrollingEventsMode;
import fr.elvilor.android.calendar.db.InstanceDB;

import java.util.Calendar;

public class EventsMonthMode extends ScrollingEventsMode {

    // Variables used to update the pager position
    private static int newPosition = 1500;
    /**
     * Together with newPosition, which starts at page 1500, tempRef records which month that page
     * shows. It starts from the start calendar when the class loads and is replaced on each
     * update.
     */
    private static Calendar tempRef = ApplicationContext.getApplicationContextInstance()
            .getStartCalendar();

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public EventsMonthMode(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Deferred so it runs after the constructor returns, instead of inside it.
        post(new Runnable() {
            @Override
            public void run() {
                EventsMonthMode.this.updateDisplay();
            }
        });
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public EventsMonthMode(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        post(new Runnable() {
            @Override
            public void run() {
                EventsMonthMode.this.updateDisplay();
            }
        });
    }

    /**
     * Constructor
     *
     * @param context
     */
    public EventsMonthMode(final Context context) {
        super(context);
        post(new Runnable() {
            @Override
            public void run() {
                EventsMonthMode.this.updateDisplay();
            }
        });
    }

    @Override
    public void initPostCreation(final Calendar workingDate, final LoaderManager lm) {
        super.initPostCreation(workingDate, lm);
    }

    /**
     * Update the view and events display with the associated calendar
     */
    @Override
    public void updateDisplay() {
        // Skipped when the date change came from a click inside this month's grid; the flag is
        // cleared at the end in both cases.
        if(!isLaunchedFireWorkingDateChanged()) {
            final Calendar temp = (Calendar) ApplicationContext.getApplicationContextInstance()
                    .getWorkingDate().clone();
            temp.set(Calendar.DAY_OF_MONTH, 1);
            tempRef.set(Calendar.DAY_OF_MONTH, 1);
            // The month and year differences are added separately. Going from March 2020 to
            // January 2021: the month step gives −2, the year step gives +12, net +10 pages, which
            // is the ten months between them.
            if (tempRef.get(Calendar.MONTH) < temp.get(Calendar.MONTH)) {
                newPosition += temp.get(Calendar.MONTH) - tempRef.get(Calendar.MONTH);
            } else if (tempRef.get(Calendar.MONTH) > temp.get(Calendar.MONTH)) {
                newPosition -= tempRef.get(Calendar.MONTH) - temp.get(Calendar.MONTH);
            }
            if (tempRef.get(Calendar.YEAR) < temp.get(Calendar.YEAR)) {
                newPosition += (temp.get(Calendar.YEAR) - tempRef.get(Calendar.YEAR)) * 12;
            } else if (tempRef.get(Calendar.YEAR) > temp.get(Calendar.YEAR)) {
                newPosition -= (tempRef.get(Calendar.YEAR) - temp.get(Calendar.YEAR)) * 12;
            }

            // The next call measures from this month.
            tempRef = temp;

            ((ViewPager) findViewById(R.id.pager)).setCurrentItem(newPosition, false);

            // Events are reloaded only when a page grid already exists.
            if (getCurrentGridManager() != null) {
                ((MonthGridManager) getCurrentGridManager()).loadEvents();
            }
        }
        setLaunchedFireWorkingDateChanged(false);
    }

    @Override
    public void onWorkingDateChange(final Calendar workingDate) {
        // The current grid's selection is cleared before the new date is stored and the display
        // updated.
        getCurrentGridManager().setSelected(null);
        ApplicationContext.getApplicationContextInstance().setWorkingDate(workingDate);
        updateDisplay();
    }

    @Override
    public void pasteEvent(final EventView copied) {

    }

    @Override
    public Mode getMode() {
        return Mode.MONTH;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Queries instances from the start to the end of the working date's month, using the
        // working date at the moment the loader is created.
        final InstanceDB ins = new InstanceDB(getContext());
        return ins.getCursorLoader(getContext(), CalendarUtils.getMonthStart
                (ApplicationContext.getApplicationContextInstance().getWorkingDate()),
                CalendarUtils.getMonthEnd(ApplicationContext.getApplicationContextInstance()
                        .getWorkingDate()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // The grid does not read this cursor here; the loader owns it and closes it itself.
        getCurrentGridManager().updateDisplay();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {

    }
}
