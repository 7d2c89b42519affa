/*
 * Supplies an effectively endless list of week cells for the week strip: position n is the week n
 * weeks after CalendarUtils.getInitialCalendar. Each cell shows the week number and seven day
 * views sized from MainActivity.screenWidth, each carrying its own Calendar for WeekListView to
 * read back.
 */
package fr.elvilor.android.calendar.timeline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.MainActivity;
import fr.elvilor.android.calendar.R;

import java.util.Calendar;

@SuppressLint("InflateParams")
public class  WeekTimelineAdapter extends ArrayAdapter<CharSequence>{
	
	/**
	 * Read once in the constructor; when false, week and day labels are set to 12 sp.
	 */
	private boolean buttonsToggle;

	public WeekTimelineAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		buttonsToggle = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("buttonsToggle", false);
	}
	
	@Override
	public int getCount() {
		// Integer.MAX_VALUE makes the list practically unbounded, so scrolling forward keeps
		// producing later weeks.
		return Integer.MAX_VALUE;
	}
	
	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.week_item, null);
		}
		TimelineTextView week = (TimelineTextView) convertView.findViewById(R.id.week);
		Calendar weekCalendar = CalendarUtils.getInitialCalendar();
		weekCalendar.add(Calendar.WEEK_OF_YEAR, position);
		week.setText(String.valueOf(weekCalendar.get(Calendar.WEEK_OF_YEAR)));
		week.getLayoutParams().width = MainActivity.screenWidth*7;
		week.setFontFamily(2, getContext());
		LinearLayout days = (LinearLayout) convertView.findViewById(R.id.linearLayoutDays);
		days.getLayoutParams().width = MainActivity.screenWidth*7;
		// The week number was read before this, under the calendar's earlier week rules; the
		// Monday start applies to the DAY_OF_WEEK lookups in fillDaysOfWeek.
		weekCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		if (!buttonsToggle) {
			week.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		fillDaysOfWeek(days, weekCalendar);
		convertView.invalidate();
		return convertView;
	}

	private void fillDaysOfWeek(LinearLayout days, Calendar dayCalendar) {
		// Day views are inflated only for a fresh cell; a recycled cell already holds the seven
		// added here, and they are reused by index.
		boolean empty = days.getChildCount() == 0;
		for (int i = 0; i < 7; i++) {
			TimelineTextView dayViewLoop;
			if (empty) {
				dayViewLoop = (TimelineTextView) LayoutInflater.from(getContext()).inflate(R.layout.day_item, null);
				// Added before its width is set below, so it has LinearLayout params to change.
				days.addView(dayViewLoop);
				dayViewLoop.setFontFamily(0, getContext());
				if (!buttonsToggle) {
					dayViewLoop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				}
			} else {
				dayViewLoop = ((TimelineTextView)days.getChildAt(i));
			}
			// Each day gets its own clone, so no two day views share a Calendar.
			Calendar dayCalendarLoop = (Calendar) dayCalendar.clone();
			dayCalendarLoop.set(Calendar.DAY_OF_WEEK, CalendarUtils.indexToDayOfWeekIndex(i));
			dayViewLoop.setCalendar(dayCalendarLoop);
			dayViewLoop.setText(String.valueOf(dayCalendarLoop.get(Calendar.DAY_OF_MONTH)));
            // Cells at indexes 5 and 6 get the weekend background with white text.
            switch (i) {
            case 5:
                dayViewLoop.setBackgroundResource(R.color.weekend);
                dayViewLoop.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case 6:
                dayViewLoop.setBackgroundResource(R.color.weekend);
                dayViewLoop.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            }
            dayViewLoop.getLayoutParams().width = MainActivity.screenWidth;
		}
	}

}
