/*
 * Shows an all-day event as a full-width row in a vertical popup list, replacing the parent's own
 * sizing.
 */
package fr.elvilor.android.calendar.centralview.monthview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import fr.elvilor.android.calendar.centralview.dayview.AllDayDayEventView;

public class PopupAllDayEventView extends AllDayDayEventView {

	public PopupAllDayEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PopupAllDayEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopupAllDayEventView(Context context) {
		super(context);
	}

	/**
	 * Each row wraps its content height and keeps a 10 px bottom margin as a gap before the next
	 * row.
	 */
	@Override
	protected void updateEventSize() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 10);
		setLayoutParams(params);
	}
}
