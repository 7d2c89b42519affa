/*
 * Base touch handling for dragging event views inside a LockableScrollView, with subclasses
 * supplying what vertical and horizontal moves do. ACTION_DOWN disables parent scrolling, records
 * the start point and starts a Handler loop that auto-scrolls the parent when the selected view
 * nears an edge. ACTION_MOVE asks the pager not to intercept the gesture and calls the subclass
 * hooks once each threshold is passed. ACTION_UP or ACTION_CANCEL either saves a moved event or
 * clears the selection, then restores scrolling and stops the loop. hasMoved is only reset here,
 * so the auto-scroll and save steps depend on it being set elsewhere.
 */
package fr.elvilor.android.calendar.centralview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.Zoom;

public abstract class EventOnTouchListener extends View implements
        View.OnTouchListener {

    protected float startY;
    protected boolean hasMoved = false;
    protected float startX;
    protected LockableScrollView parent;
    /**
     * True only between ACTION_DOWN and ACTION_UP or ACTION_CANCEL, so moves count only after this
     * listener has seen the press.
     */
    private boolean canMove = false;
    private Handler mHandler;
    public EventOnTouchListener(Context context) {
        super(context);
    }

    public EventOnTouchListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public EventOnTouchListener(Context context,LockableScrollView parent) {
        super(context);
        this.parent = parent;
    }

    public EventOnTouchListener(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean onTouch(View v, MotionEvent event) {
    	EventView eventTouched = (EventView) v;

    	ApplicationContext.getApplicationContextInstance().getScrollingEventsMode()
				.getMyPager().requestDisallowInterceptTouchEvent(true);
    	
    	switch (event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			parent.setScrollingEnabled(false);

    			startY = event.getY();
	            // The same parent offset is subtracted on ACTION_MOVE, so the horizontal distance
	            // is measured in the same frame.
	            startX = event.getX()-parent.getLeft();
	            // Removes any loop left by an earlier press so that two scroll loops never run
	            // together.
	            if (mHandler != null) {
	                mHandler.removeCallbacks(scroll);
	            }
	            mHandler = new Handler();
	            // Starts the auto-scroll loop, which runs until ACTION_UP or ACTION_CANCEL removes it.
	            mHandler.post(scroll);
	            canMove = true;
	            
    			break;

    		case MotionEvent.ACTION_CANCEL:
    		case MotionEvent.ACTION_UP:
    			if (hasMoved) {
    				hasMoved = false;
    				eventTouched.setMode(EventStates.SELECTED);
	           	   	eventTouched.getEvent().update(this.getContext().getContentResolver());
		        } else {
		        	// A press that did not move the event acts as a tap and clears the parent's
		        	// selection.
		        	if(canMove)
		        		parent.setSelected(null);
		        }
    			parent.setScrollingEnabled(true);
    			ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getMyPager().requestDisallowInterceptTouchEvent(false);
    			canMove = false;
    			
    			// Without this the runnable would keep reposting itself and scrolling after the
    			// finger is lifted.
    			if (mHandler!= null) {
                    mHandler.removeCallbacks(scroll);
                    mHandler = null;
                }
    			break;

    		case MotionEvent.ACTION_MOVE:
    			parent.setScrollingEnabled(false);
    			ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getMyPager().requestDisallowInterceptTouchEvent(true);
    			// All-day events are never dragged, and moves are ignored unless a press began on
    			// this listener.
    			if (!eventTouched.getEvent().isAllDay() && canMove ) {
    				// The threshold is 1000*60*30/4 = 450000 ms, or 7.5 minutes, compared against
    				// the vertical pixel distance converted to a duration.
    				if (GridUtils.pixToDuration(Math.abs(startY-event.getY()),Zoom.getHourLineHeight())>(1000*60*30)/4){
    	                manageVerticalMove(event,eventTouched);
    	            }
		            float horizontalMovement = Math.abs(startX-(event.getX()-parent.getLeft()));
		            if(horizontalMovement > this.getResources().getDimension(R.dimen.horizontal_move_threshold)){
		                manageHorizontalMove(event,eventTouched);
		            }
		           eventTouched.update(); 
    			}
    			break;
    	}
    	return true;
    }
    
    protected abstract void manageVerticalMove(MotionEvent event, EventView eventTouched);
    protected abstract void manageHorizontalMove(MotionEvent event, EventView eventTouched);
    
    // Scrolls the parent while the selected event is dragged near its top or bottom edge
    private Runnable scroll = new Runnable() {
       public void run() {
    	   
    	   // Positions come from the grid manager's selected view, not from the touched view
    	   // passed to onTouch.
    	   int eventY = (int) ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().getSelected().getY();
    	   int eventYBottom = (int) ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().getSelected().getY()
    			   				+(int) ApplicationContext.getApplicationContextInstance().getScrollingEventsMode().getCurrentGridManager().getSelected().getHeight();
    	   // Each step scrolls by the pixel height of 7.5 minutes.
    	   int verticalMovement = GridUtils.durationToPix(1000 * 60 * 30 / 4,getResources());
           float speed=2;
           // The loop scrolls only after a move has happened and when the selected view's top is
           // within one hour line of the visible top.
           if(eventY <= parent.getScrollY() +Zoom.getHourLineHeight() && hasMoved){
    		   parent.scrollBy(0, -verticalMovement);
    		   if(eventY <= parent.getScrollY() +Zoom.getHourLineHeight()/2) speed = 1;
    		   if(eventY <= parent.getScrollY() +Zoom.getHourLineHeight()/3) speed = 0.5f;
    	   }
    	   if(eventYBottom >= parent.getHeight() + parent.getScrollY() -Zoom.getHourLineHeight() && hasMoved){
    		   parent.scrollBy(0, verticalMovement);
    		   if(eventYBottom >= parent.getHeight() + parent.getScrollY() -Zoom.getHourLineHeight()/2) speed = 1;
    		   if(eventYBottom >= parent.getHeight() + parent.getScrollY() -Zoom.getHourLineHeight()/3) speed = 0.5f;
    	   }
           // Closer to an edge means a shorter delay and faster scrolling: speed 2 gives 50 ms, 1
           // gives 25 ms, and 0.5 gives (int)12.5 = 12 ms.
           mHandler.postDelayed(this,(int)(25 *speed) );
       }
    };
}
