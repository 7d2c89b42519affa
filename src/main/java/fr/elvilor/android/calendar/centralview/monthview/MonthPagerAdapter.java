/*
 * Supplies the pages of a fragment pager, one MonthFragment per position, each set to a month
 * counted from the application's start calendar. Fragments are tracked by position from
 * instantiateItem until destroyItem, so getRegisteredFragment can reach a live page.
 */
package fr.elvilor.android.calendar.centralview.monthview;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.Constants;
import fr.elvilor.android.calendar.centralview.PagerAdapter;

import java.util.Calendar;

public class MonthPagerAdapter extends PagerAdapter {
    /**
     * Holds only fragments that are currently instantiated; a position without a live page returns
     * null.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public MonthPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public MonthFragment getRegisteredFragment(int selectedPosition) {
        return (MonthFragment) registeredFragments.get(selectedPosition);
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(Constants.LOG_TAG, "Create DayFragment for position : " + position);
        final MonthFragment monthFragment = new MonthFragment();
        monthFragment.setCalendar(getCalendar(position));
        monthFragment.setPosition(position);
        return monthFragment;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all pages are rebuilt.
        return POSITION_NONE;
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

    @NonNull
    private Calendar getCalendar(int position) {
        Calendar calendar = ApplicationContext.getApplicationContextInstance().getStartCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        calendar.add(Calendar.MONTH, position - 1500);
        return calendar;
    }
}
