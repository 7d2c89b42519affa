/*
 * Shows a timed event as a plain row in a popup list instead of a block sized by its time span.
 */
package fr.elvilor.android.calendar.centralview.monthview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import fr.elvilor.android.calendar.centralview.dayview.DayEventView;

public class PopupEventView extends DayEventView {
	
	public PopupEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PopupEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopupEventView(Context context) {
		super(context);
	}

	/**
	 * Both sizing hooks give the same layout: duration and start offsets are ignored, so every row
	 * is full width, wraps its content and has a 10 px bottom gap.
	 */
	@Override
	protected void updateEventSize() {
		calibrateEventView(0, 0);
	}

	@Override
	protected void calibrateEventView(int durationToPix, int startToPix) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 10);
		setLayoutParams(params);
	}
}
