/*
 * Builds the column of hour labels for the day grid. One label is inflated from a layout and used
 * only as a template; a clone of it is added for each hour, each with the same fixed height taken
 * from Zoom's hour line height. Labels use the "k" pattern when the device is set to 24-hour time
 * and "h" otherwise. Every constructor builds the list the same way and then switches the view to
 * software layer rendering.
 */
package fr.elvilor.android.calendar.centralview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import fr.elvilor.android.calendar.GillSansTextView;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.Zoom;

import java.util.Calendar;

public class HoursScrollList extends LinearLayout {

	public HoursScrollList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHoursScroll();
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public HoursScrollList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHoursScroll();
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public HoursScrollList(Context context) {
		super(context);
		initHoursScroll();
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}
	
	@SuppressLint("InflateParams")
	private void initHoursScroll() {
		// Clears any existing children so the list holds only the generated labels.
		removeAllViews();
		Calendar cal = Calendar.getInstance();
		String hourFormat = "k";
		if (!DateFormat.is24HourFormat(getContext())) {
			hourFormat = "h";
		}
		// The inflated label is never added itself; it only serves as the source for clones, so it
		// needs no parent.
		GillSansTextView hourElement = (GillSansTextView) LayoutInflater.from(getContext()).inflate(R.layout.hour_scroll_view, null);
		// All labels share this one params object, so each row is exactly one hour line tall and
		// lines up with the grid's pixels-per-hour scale.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Zoom.getHourLineHeight());
		
		try	{
			for (int i=0; i<24; i++) {
				GillSansTextView scrollHour = (GillSansTextView) hourElement.clone();
				cal.set(Calendar.HOUR_OF_DAY, i);
				scrollHour.setText(DateFormat.format(hourFormat, cal));
				scrollHour.setFontFamily(1, getContext());
				addView(scrollHour, params);
			}
			// A 25th label repeats hour 0 after the 24 hourly ones, so the bottom of the column
			// shows the end of the day.
			GillSansTextView scrollHour = (GillSansTextView) hourElement.clone();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			scrollHour.setText(DateFormat.format(hourFormat, cal));
			scrollHour.setFontFamily(1, getContext());
			addView(scrollHour, params);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}
}
