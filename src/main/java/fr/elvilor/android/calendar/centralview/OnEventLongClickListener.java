/*
 * A long click selects the configured event through the scroll view's grid and is consumed.
 * setParent and setEvent must be called beforehand.
 */
package fr.elvilor.android.calendar.centralview;

import android.view.View;

public class OnEventLongClickListener implements View.OnLongClickListener {
	
	private LockableScrollView parent;
	private EventView event;

	@Override
	public boolean onLongClick(View v) {
		parent.setSelected(event);
		return true;
	}

	public void setParent(LockableScrollView parent) {
		this.parent = parent;
	}

	public void setEvent(EventView event) {
		this.event = event;
	}

}
