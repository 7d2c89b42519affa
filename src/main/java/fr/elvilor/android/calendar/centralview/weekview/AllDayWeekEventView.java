/*
 * Draws an all-day event in the week view as a translucent strip with centered title text at a
 * small fixed size. Its size is left unchanged and it has no resize button, because the EventView
 * sizing and button hooks do nothing here.
 */
package fr.elvilor.android.calendar.centralview.weekview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import fr.elvilor.android.calendar.centralview.EventView;

public class AllDayWeekEventView extends EventView {
	
	private static final float DEFAULT_ALPHA = 0.7f;
	private static final float TEXT_SIZE = 10f;

	public AllDayWeekEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textView.setGravity(Gravity.CENTER);
		setAlpha(DEFAULT_ALPHA);
	}
	
	public AllDayWeekEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textView.setGravity(Gravity.CENTER);
		setAlpha(DEFAULT_ALPHA);
	}
	
	public AllDayWeekEventView(Context context) {
		super(context);
		textView.setGravity(Gravity.CENTER);
		setAlpha(DEFAULT_ALPHA);
	}


	/**
	 * Left empty, so this view's layout params are not recomputed from the event's times.
	 */
	@Override
	protected void updateEventSize() {
		
	}
	
	@Override
	protected float getTextSize() {
		return TEXT_SIZE;	
	}

	@Override
	protected CharSequence getEventText() {
		return event.getTitle();		
	}

	@Override
	protected void addChangeSizeButton() {
		
	}

	@Override
	protected void removeChangeSizeButton() {
		
	}
	
	@Override
	protected float getDefaultAlpha() {
		return DEFAULT_ALPHA;
	}

}
