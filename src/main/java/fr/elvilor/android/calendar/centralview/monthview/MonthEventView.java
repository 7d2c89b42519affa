/*
 * An event view for month cells. setEvent stores the event and applies its colour, the alpha is
 * fixed at 1 and the text size at 10. updateEventSize does nothing, so the size comes from the
 * layout params that DayItem.addEvent passes.
 */
package fr.elvilor.android.calendar.centralview.monthview;

import android.content.Context;
import android.util.AttributeSet;

import fr.elvilor.android.calendar.centralview.Event;
import fr.elvilor.android.calendar.centralview.EventView;

public class MonthEventView extends EventView {

    private static final float DEFAULT_ALPHA = 1f;
    private static final float TEXT_SIZE = 10f;

    public MonthEventView(final Context context) {
        super(context);
    }

    public MonthEventView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MonthEventView(final Context context, final AttributeSet attrs,
                          final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Event getEvent() {
        return event;
    }

    @Override
    public void setEvent(final Event event) {
        this.event = event;
        // The colour is applied after the event is stored, so it comes from the new event.
        this.setEventColor();
    }

    @Override
    protected float getDefaultAlpha() {
        return DEFAULT_ALPHA;
    }

    @Override
    protected float getTextSize() {
        return TEXT_SIZE;
    }

    @Override
    protected void updateEventSize() {
    }
}
