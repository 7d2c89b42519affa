package fr.elvilor.android.calendar.centralview;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Classe abstraite pour le défilement latérale de la vue
 *
 */
public abstract class PagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Page count for the side-by-side pager, large so paging seems endless in both directions.
	 */
	public static final int NUM_PAGES = 3000;
	
	public PagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public abstract Fragment getRegisteredFragment(int position);
}
