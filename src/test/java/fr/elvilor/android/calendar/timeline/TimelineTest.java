/*
 * Exercises the timeline's two horizontal strips, the week strip and the month strip. A slow drag
 * on one must set the working date from the point under its centre and bring the other strip to
 * the same date. A date set elsewhere must recentre both, and the week strip's text must fit its
 * height. Drags go through slowDrag, so the dragged distance rather than a fling decides where a
 * strip stops.
 */
package fr.elvilor.android.calendar.timeline;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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
import static org.junit.Assert.assertTrue;

public class TimelineTest extends AppTestCase {

    /**
     * The finger drags the strip by dx pixels, then rests before it is lifted, so that the strip
     * settles without a fling.
     */
    private static void slowDrag(CalendarHorizontalListView strip, float dx) {
        long down = SystemClock.uptimeMillis();
        // Touches start at the horizontal centre of the strip, 5 px from its top.
        float x = strip.getWidth() / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 5, 0));
        // Ten moves, each after 16 ms of main looper time, reach dx by tenths: with dx = -400 they
        // pass x - 40, x - 80 and so on.
        for (int step = 1; step <= 10; step++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 10, 5, 0));
        }
        Device.settle();
        // After the rest, one more move at the end point comes before the lift, so the lift
        // follows a move that didn't change position.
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

        // A drag left by 40 screen widths must move the working date 40 days on from the initial
        // one, and the month strip must show that day's month.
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

        // Two month widths to the left give a date two months on, and the week strip must centre
        // on the very day picked.
        slowDrag(months, -2 * monthWidth);

        Calendar picked = ApplicationContext.getApplicationContextInstance().getWorkingDate();
        Calendar expected = CalendarUtils.getInitialCalendar();
        expected.add(Calendar.MONTH, 2);
        assertEquals(expected.get(Calendar.MONTH), picked.get(Calendar.MONTH));
        assertEquals(dayOfYear(picked), dayOfYear(weeks.xValueToCalendar()));
    }

    @Test
    public void aTapOnTheMonthStripKeepsTheDateAndAMonthBackKeepsTheDay() {
        MainActivity activity = launch();
        MonthListView months = activity.findViewById(R.id.listViewMonths);
        goTo(activity, 2027, Calendar.JANUARY, 10);

        // A drag of 0 is a plain tap and must keep the date that goTo set.
        slowDrag(months, 0);
        assertEquals(10, ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JANUARY, ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.MONTH));

        // One month width to the right goes back a month, to December, and keeps day 10.
        slowDrag(months, activity.getResources().getDimensionPixelSize(R.dimen.frise_month_width));
        assertEquals(10, ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.DECEMBER, ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.MONTH));
    }

    /**
     * Without arrows (the default) the week strip has its larger text, with them its smaller one;
     * the week number and the day numbers fit in the strip either way.
     */
    @Test
    @Config(qualifiers = "+land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWeekStripFitsItsTextWithOrWithoutArrows() {
        for (boolean arrows : new boolean[]{false, true}) {
            if (arrows) {
                // buttonsToggle turns the arrows on for the second launch.
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("buttonsToggle", true).commit();
            }
            WeekListView weeks = launch().findViewById(R.id.listViewWeeks);
            ViewGroup week = (ViewGroup) weeks.getChildAt(0);
            TextView number = week.findViewById(R.id.week);
            TextView day = (TextView) ((ViewGroup) week.findViewById(R.id.linearLayoutDays)).getChildAt(0);
            // getTextSize is in pixels: 24 without arrows, 20 with them.
            assertEquals(arrows ? 20f : 24f, day.getTextSize(), 0f);
            // Both views are measured at their natural size with UNSPECIFIED specs, and together
            // they must fit the strip's height. NATIVE graphics mode gives real text metrics for
            // this.
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            number.measure(unspecified, unspecified);
            day.measure(unspecified, unspecified);
            assertTrue(number.getMeasuredHeight() + day.getMeasuredHeight() <= weeks.getHeight());
        }
        // Clearing the preferences keeps the arrows setting out of later tests.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    @Test
    public void aWorkingDateChangeElsewhereRecentresBothStrips() {
        MainActivity activity = launch();
        WeekListView weeks = activity.findViewById(R.id.listViewWeeks);
        MonthListView months = activity.findViewById(R.id.listViewMonths);
        Calendar date = CalendarUtils.getInitialCalendar();
        date.add(Calendar.DAY_OF_YEAR, 100);

        // The working date is set 100 days on and the change is fired as another view would fire
        // it. Both strips must then show that date.
        ApplicationContext.getApplicationContextInstance().setWorkingDate(date);
        activity.fireWorkingDateChange();
        Device.settle();

        assertEquals(dayOfYear(date), dayOfYear(weeks.xValueToCalendar()));
        assertEquals(date.get(Calendar.MONTH), months.xValueToCalendar().get(Calendar.MONTH));
    }
}
