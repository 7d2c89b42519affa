package fr.elvilor.android.calendar;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import calendarprovider.CalendarProviderStub;
import calendarprovider.Device;

/**
 * Each test gets the calendar provider stand-in freshly seeded and today as working date, and
 * starts MainActivity as the device does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected CalendarProviderStub provider;

    @Before
    public void installDevice() {
        provider = Device.install();
        ApplicationContext.getApplicationContextInstance().setWorkingDate(CalendarUtils.getInitialCalendar());
    }

    protected MainActivity launch() {
        return Device.launch().get();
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
}
