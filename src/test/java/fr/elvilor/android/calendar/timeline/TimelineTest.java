package fr.elvilor.android.calendar.timeline;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import calendarprovider.Device;
import fr.elvilor.android.calendar.AppTestCase;
import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.MainActivity;
import fr.elvilor.android.calendar.R;

import static org.junit.Assert.assertEquals;

public class TimelineTest extends AppTestCase {

    /**
     * The finger drags the strip by dx pixels, then rests before it is lifted, so that the strip
     * settles without a fling.
     */
    private static void slowDrag(CalendarHorizontalListView strip, float dx) {
        long down = SystemClock.uptimeMillis();
        float x = strip.getWidth() / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int step = 1; step <= 10; step++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 10, 5, 0));
        }
        Device.settle();
        strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx, 5, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, 5, 0));
        Device.settle();
    }

    private static int dayOfYear(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void scrollingTheWeekStripPicksTheDateUnderItsCentreAndMovesTheMonthStrip() {
        MainActivity activity = launch();
        WeekListView weeks = activity.findViewById(R.id.listViewWeeks);
        MonthListView months = activity.findViewById(R.id.listViewMonths);
        Calendar expected = CalendarUtils.getInitialCalendar();
        expected.add(Calendar.DAY_OF_YEAR, 40);

        slowDrag(weeks, -40 * MainActivity.screenWidth);

        assertEquals(dayOfYear(expected), dayOfYear(ApplicationContext.getApplicationContextInstance().getWorkingDate()));
        assertEquals(expected.get(Calendar.MONTH), months.xValueToCalendar().get(Calendar.MONTH));
    }

    @Test
    public void scrollingTheMonthStripPicksTheDateUnderItsCentreAndMovesTheWeekStrip() {
        MainActivity activity = launch();
        WeekListView weeks = activity.findViewById(R.id.listViewWeeks);
        MonthListView months = activity.findViewById(R.id.listViewMonths);
        int monthWidth = activity.getResources().getDimensionPixelSize(R.dimen.frise_month_width);

        slowDrag(months, -2 * monthWidth);

        Calendar picked = ApplicationContext.getApplicationContextInstance().getWorkingDate();
        Calendar expected = CalendarUtils.getInitialCalendar();
        expected.add(Calendar.MONTH, 2);
        assertEquals(expected.get(Calendar.MONTH), picked.get(Calendar.MONTH));
        assertEquals(dayOfYear(picked), dayOfYear(weeks.xValueToCalendar()));
    }

    @Test
    public void aWorkingDateChangeElsewhereRecentresBothStrips() {
        MainActivity activity = launch();
        WeekListView weeks = activity.findViewById(R.id.listViewWeeks);
        MonthListView months = activity.findViewById(R.id.listViewMonths);
        Calendar date = CalendarUtils.getInitialCalendar();
        date.add(Calendar.DAY_OF_YEAR, 100);

        ApplicationContext.getApplicationContextInstance().setWorkingDate(date);
        activity.fireWorkingDateChange();
        Device.settle();

        assertEquals(dayOfYear(date), dayOfYear(weeks.xValueToCalendar()));
        assertEquals(date.get(Calendar.MONTH), months.xValueToCalendar().get(Calendar.MONTH));
    }
}
