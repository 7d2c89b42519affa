/*
 * A vertical scroll view for the central grid. Its scrolling can be locked, a long press on it
 * creates an event, and in week mode a tap picks the day under the finger. A GestureDetectorCompat
 * fed from ACTION_DOWN delivers the long press. The shared ApplicationContext flags
 * longPressOnGrid and longPressed carry state between down, scroll, long press and up. Each
 * constructor posts initialScroll so the grid opens at the preferred start hour. Subclasses supply
 * the new event through createTemporaryEvent. setParent must be called with the GridManager before
 * touches arrive, because the up and long-press paths call into it.
 */
package fr.elvilor.android.calendar.centralview;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.Constants;
import fr.elvilor.android.calendar.MainActivity;
import fr.elvilor.android.calendar.Mode;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.Zoom;
import fr.elvilor.android.calendar.db.AgendaDB;
import fr.elvilor.android.calendar.db.AgendaDTO;

import java.util.Calendar;

/**
 * Vue personnalisé pour le défilement vertical des ScrollView de la vue central
 */
public abstract class LockableScrollView extends ScrollView implements GestureDetector.OnGestureListener {

	/**
	 * Only the ACTION_DOWN branch of onTouchEvent feeds this detector; this view is its listener,
	 * which is how onLongPress gets called.
	 */
	private GestureDetectorCompat mDetector;
	// Variable d'activation du défilement
	private boolean mScrollable = true;
	/**
	 * Enables creation by long press; set through setmCreate and cleared by cancelLongPress.
	 * ACTION_DOWN arms longPressOnGrid only while this is true.
	 */
	private boolean mCreate = false;
	// Position start pour la création dynamique d'un évènement
	protected float startY = 0;
	/**
	 * Both start values are in content coordinates (touch position plus scroll offset) and are set
	 * just before a long-press creation and on a week-mode tap.
	 */
	protected float startX = 0;
	// Gestionnaire de la grille
	protected GridManager parent;
	// Variables contenant les coordonnées du dernier point de contact
	private int downX = 0;
	/**
	 * View coordinates of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
	 */
	private int downY = 0;
	// --------- Méthodes constructeurs ------
    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetectorCompat(getContext(), this);
        // Any scroll change disarms longPressOnGrid, so a press that turned into a scroll cannot
        // create an event in onLongPress.
        getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){
        	@Override
        	public void onScrollChanged() {
        		Log.d(Constants.LOG_TAG,"LockableScrollView - onScroll: false");
        		ApplicationContext.getApplicationContextInstance().setLongPressOnGrid(false);
        	}
        });    
        // Posted so that initialScroll runs later on the UI thread, after construction, when its
        // findViewById lookup can find the grid.
        post (new Runnable () {

            @Override
            public void run() {
            	// Défilement initial de la position
            	initialScroll();
            }
        });
    }
    
    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDetector = new GestureDetectorCompat(getContext(), this);
        getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){
        	@Override
        	public void onScrollChanged() {
        		Log.d(Constants.LOG_TAG,"LockableScrollView - onScroll: false");
        		ApplicationContext.getApplicationContextInstance().setLongPressOnGrid(false);
        	}
        });
        post (new Runnable () {

            @Override
            public void run() {
            	// Défilement initial de la position
            	initialScroll();
            }
        });
    }

    public LockableScrollView(Context context) {
        super(context);
        mDetector = new GestureDetectorCompat(getContext(), this);
        getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){
        	@Override
        	public void onScrollChanged() {
        		Log.d(Constants.LOG_TAG,"LockableScrollView - onScroll: false");
        		ApplicationContext.getApplicationContextInstance().setLongPressOnGrid(false);
        	}
        });
        post (new Runnable () {

            @Override
            public void run() {
            	// Défilement initial de la position
            	initialScroll();
            }
        });
    }
    /**
     * Méthode d'activation du défilement
     * @param enabled true la vue défile, false elle reste fixe
     */
	public void setScrollingEnabled(boolean enabled) {
        // When false, ACTION_DOWN returns false so this view does not take the gesture, and
        // onInterceptTouchEvent never intercepts.
        mScrollable = enabled;
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean returnValue;
		int action = ev.getAction();
        int x;
        int y;
        switch(action) {
            case MotionEvent.ACTION_DOWN:
            	Log.d(Constants.LOG_TAG,"LockableScrollView : onDown");
            	// Mémorisation des coordonnées d'un point de contact
            	downX = (int)ev.getX();
            	downY = (int)ev.getY();
            	// Si la scroll view est active pour le défilement
                if (mScrollable) {
                	// Arms the long-press flag for this gesture; onLongPress checks it together
                	// with mCreate.
                	if (mCreate) {
	                	ApplicationContext.getApplicationContextInstance().setLongPressOnGrid(true);
						Log.d(Constants.LOG_TAG,"longPressAction - Down : true");
                	}
                	// Appel du méthode de traitement de l'appui long l'évènement |TouchEvent|
                	mDetector.onTouchEvent(ev);
                	// Appel de la méthode de la superclasse
                    returnValue = super.onTouchEvent(ev);
                // Autrement
                } else {
                	// Not consuming ACTION_DOWN means the rest of this gesture is not delivered to
                	// this view.
                	returnValue = false;
                }
                break;

            case MotionEvent.ACTION_OUTSIDE:
            	ApplicationContext.getApplicationContextInstance().setLongPressOnGrid(false);
            	// Appel de la méthode de la superclasse
                returnValue = super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
            	// Each finger lift disarms the long press, whatever happened during the gesture.
            	ApplicationContext.getApplicationContextInstance().setLongPressOnGrid(false);
				Log.d(Constants.LOG_TAG,"longPressAction - UP : false");
            	// Si l'utilisateur a appuyé longtemps
            	if (ApplicationContext.getApplicationContextInstance().isLongPressed()) {
            		// A long press already created an event in this gesture, so the flag is
            		// consumed and the tap handling below is skipped.
            		ApplicationContext.getApplicationContextInstance().setLongPressed(false);
            	// Traitement du changement de jour
            	} else {
	    			// Récupération des coordonnées après le déplacement
	    			x = (int)ev.getX();
	    			y = (int)ev.getY();
	    			// Counts as a tap only if the finger moved less than 10 px on both axes. For
	    			// example, a down at (100,200) and an up at (109,191) qualifies, but an up at
	    			// (110,200) does not. The view must also be in week mode and no event may be
	    			// selected.
	    			if (   downX-10 < x && x < downX+10
	    				&& downY-10 < y && y < downY+10
	    				&& Mode.WEEK == ApplicationContext.getApplicationContextInstance().getDisplayMode(getResources().getConfiguration().orientation)
	    				&& parent.getSelected() == null) {
			            // Point de départ de l'action
						startY = ev.getY() + getScrollY();
						startX = ev.getX() + getScrollX();

		    			View eventsLayout = parent.findViewById(R.id.eventsRelativeLayout);
		    			// The events layout is split into 7 equal columns. With a width of 700 px
		    			// each day is 100 px, so startX 350 gives column 3. The index is then
		    			// clamped to 0..6.
		    			int nbPixByDay = eventsLayout.getWidth()/7;
		    			int actualPosition = (int) (startX/nbPixByDay);
		    			if (actualPosition < 0) {
		    				actualPosition = 0;
		    			}
		    			if (actualPosition > 6) {
		    				actualPosition = 6;
		    			}
		
		    			// Tapping the column of the current working day flags a change to day
		    			// mode.
		    			if (actualPosition == CalendarUtils.dayOfWeekIndexToIndex(ApplicationContext.getApplicationContextInstance().getWorkingDate().get(Calendar.DAY_OF_WEEK))) {
		            		ApplicationContext.getApplicationContextInstance().setDayModeChange(true);
		            	}
		    			// The shared working date is cloned and only then moved to the tapped day
		    			// of the same week. It is stored back and the activity is notified, which
		    			// requires the context to be MainActivity.
		    			Calendar date = (Calendar) ApplicationContext.getApplicationContextInstance().getWorkingDate().clone();
		    			date.set(Calendar.DAY_OF_WEEK, CalendarUtils.indexToDayOfWeekIndex(actualPosition));
		    			ApplicationContext.getApplicationContextInstance().setWorkingDate(date);
		    			((MainActivity) getContext()).fireWorkingDateChange();
	    			}
	    			// This runs whenever the gesture did not create an event, including drags: it
	    			// clears the grid selection and resets the notes flag.
	    			setSelected(null);
	    			ApplicationContext.getApplicationContextInstance().setOnNotes(false);
            	}
            	// Appel de la méthode de la superclasse
                returnValue = super.onTouchEvent(ev);
                break;
            default:
            	// Appel de la méthode de la superclasse
                returnValue = super.onTouchEvent(ev);
                break;
        }
        return returnValue;
    }
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// No interception while scrolling is disabled
		if (mScrollable && super.onInterceptTouchEvent(ev))
			return true;
		else
			return false;
    }
	
	/**
	 * None of these gesture callbacks consumes anything; apart from onLongPress, they only log.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		Log.d(Constants.LOG_TAG, "LockableScrollView : onDown");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.d(Constants.LOG_TAG, "Pager scroll : "+ApplicationContext.getApplicationContextInstance().getLongPressOnGrid());
		// Creates an event only if the down armed the flag, no scroll has disarmed it since, and
		// creation is still enabled.
		if (ApplicationContext.getApplicationContextInstance().getLongPressOnGrid() && mCreate) {
			Log.i("EVENTS", "Create event");
			// Point de départ de l'action
			startY = e.getY() + getScrollY();
			startX = e.getX() + getScrollX();
			// If there is no primary agenda, nothing is created, but the flag is still disarmed
			// below.
			AgendaDB agendaDB =  new AgendaDB(getContext());
			AgendaDTO primaryAgenda = agendaDB.getPrimaryAgenda();
			if (primaryAgenda != null) {
				// The subclass builds the event, using the startX and startY values set just
				// above. The grid then adds a view for it, puts it in creation mode, writes it to
				// the database, refreshes it and selects it.
				Event eventTemp = createTemporaryEvent(primaryAgenda);
				EventView newEventTextView =  parent.addEvent(eventTemp);
				newEventTextView.setMode(EventStates.ON_CREATION);
				newEventTextView.getEvent().createInDB(getContext());
				newEventTextView.update();
				parent.setSelected(newEventTextView);
				// Tells the following ACTION_UP that this gesture created an event, so the
				// day-change tap logic is skipped.
				ApplicationContext.getApplicationContextInstance().setLongPressed(true);
			}
			ApplicationContext.getApplicationContextInstance().setLongPressOnGrid(false);
		}
	}
	
	@Override
	public void cancelLongPress() {
		// Besides disarming the flag, this turns creation off until setmCreate(true) is called
		// again.
		super.cancelLongPress();
		ApplicationContext.getApplicationContextInstance().setLongPressOnGrid(false);
		this.mCreate = false;
	}

	/**
	 * Called from onLongPress with the primary agenda, after startX and startY have been set.
	 */
	protected abstract Event createTemporaryEvent(AgendaDTO agenda);

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Log.d(Constants.LOG_TAG, "LockableScrollView : onScroll");
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		Log.d(Constants.LOG_TAG, "LockableScrollView : onShowPress");
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d(Constants.LOG_TAG, "LockableScrollView : onSingleTapUp");
		return false;
	}

	/**
	 * @param mCreate the mCreate to set
	 */
	public void setmCreate(boolean mCreate) {
		this.mCreate = mCreate;
	}
	
	public void setParent(GridManager parent) {
		this.parent = parent;
	}

	/**
	 * Static, so all instances share it; each call to initialScroll overwrites it.
	 */
	private static int startHour = 0;
	
	public void initialScroll() {
		float height = Zoom.getHourLineHeight();
		ScrollView scroll = (ScrollView) findViewById(R.id.hoursGridView);
		// The preference is stored as a string with a default of "8"; Integer.valueOf throws
		// NumberFormatException if the value is not numeric.
		String startHourString = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("startHour", "8");
		startHour = Integer.valueOf(startHourString);
		// Scrolls to startHour whole hour lines; for example, 120 px per hour and a start hour of
		// 8 scroll to y 960.
		scroll.scrollTo(0, (int) (startHour*height));
		
		Log.d("CENTRAL_SCROLL","Scroll to : "+ (int) height*startHour);
	}

	/**
	 * Delegates to the grid, so setParent must have been called first.
	 */
	public void setSelected(EventView event) {
		parent.setSelected(event);
	}

	/**
	 * Delegates removal to the grid.
	 */
	public void remove(EventView selected) {
		parent.remove(selected);
	}
}
