/*
 * Supplies day pages to the ViewPager. Page position maps to a day offset from the app's start
 * calendar, with position 1500 as the start day. Live fragments are kept in a SparseArray by
 * position so callers can reach the DayFragment on a given page. Returning POSITION_NONE makes the
 * pager rebuild every page on notifyDataSetChanged.
 */
package fr.elvilor.android.calendar.centralview.dayview;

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

public class DayPagerAdapter extends PagerAdapter
{
    /**
     * Entries are added in instantiateItem and removed in destroyItem. getRegisteredFragment
     * returns null for any page not currently instantiated.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public DayPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(Constants.LOG_TAG, "Create DayFragment for position : " + position);
        DayFragment dayFragment = new DayFragment();
        dayFragment.setCalendar(getCalendar(position));

        return dayFragment;
    }

    @NonNull
    private Calendar getCalendar(int position) {
        Calendar calendar = ApplicationContext.getApplicationContextInstance().getStartCalendar();
        // Position 1500 is the start day itself; 1501 is the next day and 1499 the day before.
        calendar.add(Calendar.DAY_OF_YEAR, position - 1500);

        Log.d(Constants.LOG_TAG, "Working Date : " + DateFormat.getInstance().format(calendar.getTime()));
        return calendar;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Let FragmentPagerAdapter instantiate the fragment
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Save the appropriate reference depending on position
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public DayFragment getRegisteredFragment(int position) {
        // The cast holds because getItem only ever creates DayFragment instances.
        return (DayFragment) registeredFragments.get(position);
    }



    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE tells the pager every item has changed, so each existing page is rebuilt
        // rather than reused.
        return POSITION_NONE;
    }
}
