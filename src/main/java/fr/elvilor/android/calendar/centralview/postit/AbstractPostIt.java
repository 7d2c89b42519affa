/*
 * Base for the post-it panels that edit one event: it holds the EventView being edited and leaves
 * each panel's own wiring to its override of init.
 */
package fr.elvilor.android.calendar.centralview.postit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import fr.elvilor.android.calendar.centralview.EventView;

@SuppressWarnings("RestrictedApi")
public abstract class AbstractPostIt extends LinearLayout {

    /**
     * Selected event
     */
    protected EventView selected;

    public AbstractPostIt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbstractPostIt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractPostIt(Context context) {
        super(context);
    }

    public EventView getSelected() {
        return selected;
    }

    public void setSelected(EventView selected) {
        this.selected = selected;
    }

    /**
     * Each panel shown calls this first, so that selected is set before its listeners and adapters
     * read it.
     */
    public void init(EventView event) {
        this.selected = event;
    }
}
