/*
 * Drives a resize handle that changes an event's duration by dragging. ACTION_DOWN locks the
 * scroll view, records the touch position and current duration, and puts the view in ON_MOVE mode.
 * Each ACTION_MOVE converts the total drag distance into a duration through GridUtils and the zoom
 * hour height, then redraws. ACTION_UP or ACTION_CANCEL unlocks scrolling, saves the event through
 * the content resolver only if it was dragged, and marks the view SELECTED. setEvent and
 * setScrollView must be called before the first touch.
 */
package fr.elvilor.android.calendar.centralview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import fr.elvilor.android.calendar.Zoom;

public class ChangeSizeButtonOnTouchListener extends View implements
        View.OnTouchListener {

    private EventView view;
    private boolean hasMoved = false;
    private float startY;
    private long currentDuration=0;
    private LockableScrollView scrollView;
    public ChangeSizeButtonOnTouchListener(Context context) {
        super(context);
    }

    public ChangeSizeButtonOnTouchListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeSizeButtonOnTouchListener(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean onTouch(View v, MotionEvent event) {
        
     switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            scrollView.setScrollingEnabled(false);
            // Raw screen Y is used so the drag distance is not thrown off as the handle moves with
            // the growing or shrinking view.
            startY = event.getRawY();
            // Baseline for the whole gesture: each move sets baseline plus total offset instead of
            // adding up small steps.
            currentDuration=view.getEvent().getDuration();
            view.setMode(EventStates.ON_MOVE);
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            scrollView.setScrollingEnabled(true);
            if (hasMoved){
                hasMoved=false;
                view.getEvent().update(getContext().getContentResolver());
            }
            view.setMode(EventStates.SELECTED);
            break;

        case MotionEvent.ACTION_MOVE:
            float deltaY = (event.getRawY() - startY);
            long dur = GridUtils.pixToDuration(deltaY,Zoom.getHourLineHeight());
            
            // A negative drag shortens the event, and the check below lowers the result to no less
            // than 900000 ms.
            view.getEvent().setDuration(currentDuration+dur);
            // Minimum duration is 15 minutes
            if (view.getEvent().getDuration()< 1000*60*15)
                view.getEvent().setDuration(1000*60*15);
            view.update();
            
                    hasMoved = true;
                
            break;
        }
        return true;

    }

    public EventView getEvent() {
        return view;
    }

    public void setEvent(EventView event) {
        this.view = event;
    }

    public void setScrollView(LockableScrollView scrollView) {
        this.scrollView=scrollView;
    }


}
