/*
 * Supplies the week pages to a view pager. Each page position maps to a week counted from a start
 * calendar, with position 1500 as that week, and a fragment is built for it on demand. Fragments
 * that are currently instantiated are tracked by position so callers can reach a live page.
 */
package fr.elvilor.android.calendar.centralview.weekview;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.Constants;
import fr.elvilor.android.calendar.centralview.PagerAdapter;

import java.text.DateFormat;
import java.util.Calendar;

public class WeekPagerAdapter extends PagerAdapter {
    /**
     * Holds only the fragments between `instantiateItem` and `destroyItem`, so a lookup for any
     * other position returns null.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public WeekPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(Constants.LOG_TAG, "Create DayFragment for position : " + position);
        // Décalage. TODO définir en fonction du premier jour du calendrier
        WeekFragment weekFragment = new WeekFragment();
        weekFragment.setCalendar(getCalendar(position));
        return weekFragment;
    }

    @NonNull
    private Calendar getCalendar(int position) {
        Calendar calendar = ApplicationContext.getApplicationContextInstance().getStartCalendar();
        // Position 1500 is the start week; 1499 is the week before and 1501 the week after.
        calendar.add(Calendar.WEEK_OF_YEAR, position - 1500);
        Log.d(Constants.LOG_TAG, "Working Date : " + DateFormat.getInstance().format(calendar.getTime()));
        return calendar;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public WeekFragment getRegisteredFragment(int position) {
        return (WeekFragment) registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public int getItemPosition(Object object) {
        // `POSITION_NONE` makes the pager treat every page as stale and rebuild them all when
        // `notifyDataSetChanged` is called.
        return POSITION_NONE;
    }
}
