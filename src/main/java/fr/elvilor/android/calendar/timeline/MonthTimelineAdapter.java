/*
 * Supplies the month items of a timeline strip. It reports Integer.MAX_VALUE items so that
 * scrolling never reaches an end, and it builds each item's date and label from its position
 * alone, with no stored data. A recycled view keeps its styling and only gets a new date and text.
 */
package fr.elvilor.android.calendar.timeline;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.R;

import java.util.Calendar;

/**
 * Endless month adapter: position 0 is the initial calendar's month, each later position one month
 * on. Each item carries the first day of its month.
 */
public class MonthTimelineAdapter extends ArrayAdapter<CharSequence> {

	public MonthTimelineAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		// A non-null convertView is cast to TimelineTextView, and styling is applied only when a
		// new view is created.
		TimelineTextView month = (TimelineTextView) convertView;
		if (month == null) {
			month = new TimelineTextView(getContext());
			month.setLayoutParams(new ViewGroup.LayoutParams(
					getContext().getResources().getDimensionPixelSize(R.dimen.frise_month_width), ViewGroup.LayoutParams.MATCH_PARENT));
			month.setGravity(Gravity.CENTER);
			month.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_blue));
			month.setFontFamily(2, getContext());
		}
		Calendar monthCalendar = CalendarUtils.getInitialCalendar();
		// Day 1 is set before adding months, so each item's calendar is the first of its month
		// whatever the initial day. For example, from 31 January, position 1 gives 1 February
		// rather than 28 February.
		monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		monthCalendar.add(Calendar.MONTH, position);
		month.setCalendar(monthCalendar);
		month.setText(DateFormat.format("MMMM yyyy", monthCalendar));
		return month;
	}
}
