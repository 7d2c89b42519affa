package fr.elvilor.android.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import calendarprovider.CalendarProviderStub;
import calendarprovider.Device;
import fr.elvilor.android.calendar.centralview.EventView;
import fr.elvilor.android.calendar.centralview.GridManager;

/**
 * Each test gets the calendar provider stand-in freshly seeded, today as working date and no notes
 * open, as in a new process, and starts MainActivity as the device does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected CalendarProviderStub provider;

    @Before
    public void installDevice() {
        provider = Device.install();
        ApplicationContext.getApplicationContextInstance().setWorkingDate(CalendarUtils.getInitialCalendar());
        ApplicationContext.getApplicationContextInstance().setOnNotes(false);
    }

    /**
     * Writes an event of the writable calendar straight into the provider, as another app would.
     */
    protected long addEvent(String title, long start, long end, boolean allDay) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values));
    }

    /**
     * Writes a recurring event of the writable calendar, as another calendar app would.
     */
    protected long addSeries(String title, long start, String duration, String rrule) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DURATION, duration);
        values.put(CalendarContract.Events.RRULE, rrule);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        return ContentUris.parseId(provider.insert(CalendarContract.Events.CONTENT_URI, values));
    }

    /**
     * Makes that day the working date, as the strips and arrows do, and lets the screen settle.
     */
    protected static void goTo(MainActivity activity, int year, int month, int day) {
        Calendar date = CalendarUtils.getInitialCalendar();
        date.set(year, month, day);
        ApplicationContext.getApplicationContextInstance().setWorkingDate(date);
        activity.fireWorkingDateChange();
        Device.settle();
    }

    /**
     * The provider's row of the event, positioned on it.
     */
    protected static Cursor readEvent(long id) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Today at the given hour of the default time zone.
     */
    protected static long todayAt(int hour) {
        return dayAt(CalendarUtils.dayOfWeekIndexToIndex(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)), hour);
    }

    /**
     * The given day of this week (0 being Monday) at the given hour.
     */
    protected static long dayAt(int dayIndex, int hour) {
        Calendar calendar = CalendarUtils.getInitialCalendar();
        calendar.set(Calendar.DAY_OF_WEEK, CalendarUtils.indexToDayOfWeekIndex(dayIndex));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    protected static GridManager grid() {
        return ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager();
    }

    protected static List<EventView> eventViews(ViewGroup group) {
        List<EventView> res = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EventView) {
                res.add((EventView) group.getChildAt(i));
            }
        }
        return res;
    }

    /**
     * Selects the shown event of that title with a long press.
     */
    protected static EventView select(String title) {
        for (EventView view : eventViews((ViewGroup) grid().findViewById(R.id.eventsRelativeLayout))) {
            if (title.contentEquals(view.getEvent().getTitle())) {
                press(view, 10, 10, 800);
                return view;
            }
        }
        throw new AssertionError(title + " not shown");
    }

    protected MainActivity launch() {
        return Device.launch(null).get();
    }

    /**
     * A finger held on the view's point (x, y) for the given time, then lifted.
     */
    protected static void press(View view, float x, float y, long millis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Device.settle();
    }

    /**
     * A finger put on the view's point (x, y), then the gesture cancelled by the system.
     */
    protected static void cancelledPress(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_CANCEL, x, y, 0));
    }

    /**
     * A finger put on the view's point (x, y), moved to (toX, toY), then lifted.
     */
    protected static void drag(View view, float x, float y, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, toX, toY, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        Device.settle();
    }

    /**
     * A finger swiping the pager one page on, then the pager settling on that page, as its
     * frames would scroll it.
     */
    protected static void swipe(ViewPager pager) {
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        Device.settle();
        for (int frame = 0; frame < 2; frame++) {
            pager.computeScroll();
            Device.settle();
        }
    }
}
