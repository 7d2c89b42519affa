/*
 * Lays out one week of events in a grid. Timed events go into the hourly layout and all-day events
 * go into a band of rows above it. `updateDisplay` loads the week's instances and, after a short
 * delay, runs these steps: `reset`, then build and size each view, then
 * `manageAllDayEventsConflicts` to place all-day views in free rows, then `refreshCursor`. Every
 * step reads the shared `calendar` field and the two view lists inherited from `GridManager`.
 * Selecting a view shows the toolbar and attaches a week-mode drag listener; `remove` and
 * deselection undo this.
 */
package fr.elvilor.android.calendar.centralview.weekview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fr.elvilor.android.calendar.CalendarUtils;
import fr.elvilor.android.calendar.Constants;
import fr.elvilor.android.calendar.Mode;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.Zoom;
import fr.elvilor.android.calendar.centralview.Event;
import fr.elvilor.android.calendar.centralview.EventView;
import fr.elvilor.android.calendar.centralview.GridManager;
import fr.elvilor.android.calendar.centralview.GridUtils;
import fr.elvilor.android.calendar.centralview.OnEventLongClickListener;
import fr.elvilor.android.calendar.db.EventDB;
import fr.elvilor.android.calendar.db.InstanceDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekGridManager extends GridManager {
    /**
     * Number of stacked rows for all-day events; an all-day event that finds no free run of
     * columns in any of these rows is never passed to `fillGrid`, so it gets no position.
     */
    private static final int NB_LINES_IN_ALL_DAY_GRID = 10;

    public WeekGridManager(Context context) {
        super(context);
    }
    public WeekGridManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public WeekGridManager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelected(EventView event) {
        super.setSelected(event);
        // A null selection hides the toolbar and post-it, but only when a parent is set; a real
        // selection attaches a drag listener bound to `eventGrid` so the chosen view can be moved.
        if (event == null) {
            if (parent != null) {
                parent.hideToolBar();
                parent.removePostIt();
            }
        } else {
            parent.showToolBar();
            event.setOnTouchListener(new WeekModeEventOnTouchListener(getContext(), eventGrid));
        }
    }

    /**
     * - On détermine si l'évènement est à droite, au milieu ou à gauche
     * - On le réaffiche
     */
    @Override
    protected void initEventSize(EventView eventView) {
        // on définit s'il est au milieu ou sur le côté
        if (GridUtils.isOnRightSide(eventView, eventsTextViews)) {
            // Right side, left side or the middle; update() must run after this so the view uses
            // the new position.
            eventView.setPosition(EventView.POSITION_RIGHT);
        } else if (GridUtils.isOnLeftSide(eventView, eventsTextViews)) {
            eventView.setPosition(EventView.POSITION_LEFT);
        } else {
            eventView.setPosition(EventView.POSITION_CENTRAL);
        }
        eventView.update();
        // Timed views are added to the hourly layout right away, while all-day views are only
        // collected here, because their row depends on every other all-day event and is chosen
        // later in `manageAllDayEventsConflicts`.
        if (eventView instanceof WeekEventView) {
            ((RelativeLayout) findViewById(R.id.eventsRelativeLayout)).addView(eventView);
        } else {
            allDayEventsList.add(eventView);
        }
    }

    /**
     * - Effacer tous les évènements existants
     * - Détruire la liste des évènements
     * - Recréer la liste
     */
    @Override
    protected void reset() {
        super.reset();
        ((RelativeLayout) findViewById(R.id.allDaysList)).removeAllViews();
        allDayEventsList = new ArrayList<>();

        // Raising the all-day band and `capoGrid` after clearing keeps them drawn above the hourly
        // layout.
        findViewById(R.id.allDaysList).bringToFront();
        findViewById(R.id.capoGrid).bringToFront();
    }

    /**
     * First-fit packing: each all-day event takes the first row, from the top, where all the
     * columns it spans are free. The list order decides which event gets the upper rows.
     */
    public void manageAllDayEventsConflicts() {
        // On créé un tableau de 10 lignes de 7 cases.
        // On parcours la liste des AllDayEvents et pour chaque ligne
        // - On calcul le nbr de case dont il a besoin.
        // - Si il rentre dans la longueur
        //      - On parcours la sous ligne à la case indiquée
        //      - Si une intersection intervient, on passe à la ligne suivante et on recommence
        //      - Si la longueur est respectée on a trouvé, on positionne une sous vue dans la ligne correspondante.
        // Sinon ... à définir
        boolean[][] grid = new boolean[NB_LINES_IN_ALL_DAY_GRID][7];
        for (int y = 0; y < NB_LINES_IN_ALL_DAY_GRID; y++) {
            for (int x = 0; x < 7; x++) {
                grid[y][x] = false;
            }
        }
        // `cal` is the same object as the `calendar` field, so the next line moves the manager's
        // own calendar to the first day of its week.
        Calendar cal = calendar;
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        // Day number since the epoch, taken from the week's first day; for example, 86,400,000 ms
        // per day times 19,000 days gives 19000, and every column index is measured from it.
        int firstDay = (int) (cal.getTimeInMillis() / CalendarUtils.NB_MILLI_IN_DAY);
        for (EventView eventView : allDayEventsList) {
            boolean insertionOK = false;
            for (int ligne = 0; ligne < NB_LINES_IN_ALL_DAY_GRID && !insertionOK; ligne++) {
                boolean spaceOK = true;
                // Column of the start day; an event starting two days after the week's first day
                // gives depart 2, and one starting before the week is clamped to 0.
                int depart = (int) (eventView.getEvent().getStartTimestamp() / CalendarUtils.NB_MILLI_IN_DAY - firstDay);
                if (depart < 0) {
                    depart = 0;
                }

                int fin = (int) (eventView.getEvent().getEndTimestamp() / CalendarUtils.NB_MILLI_IN_DAY - firstDay);
                // correction
                if (depart == fin) {
                    // An event whose start and end fall on the same day would span zero columns,
                    // so it is widened to one column; for example, depart 3 and fin 3 become 3 to
                    // 4.
                    fin++;
                }

                // Checks columns depart to fin-1 in this row, capped at column 6, so events
                // running past the week are cut at its last day; the scan stops at the first taken
                // cell.
                for (int colonne = depart; spaceOK && colonne < fin && colonne < 7; colonne++) {
                    spaceOK = !grid[ligne][colonne];
                }
                if (spaceOK) {
                    // Marks the cells and positions the view in this row; `insertionOK` then ends
                    // the row search for this event.
                    fillGrid(eventView, grid, ligne, depart, fin);
                    insertionOK = true;
                }
            }
        }
        // Writes the occupancy grid to the debug log, one row per line with 1 for a taken day, for
        // example 0011100.
        String string = "";
        for (boolean[] booleen : grid) {
            for (int x = 0; x < 7; x++) {
                if (booleen[x]) {
                    string += "1";
                } else {
                    string += "0";
                }
            }
            string += "\n";
        }
        Log.d(Constants.LOG_TAG, string);
    }

    /**
     * Reserves the cells for the event, then sizes and places its view inside the all-day band:
     * the width is in day columns, and the top offset is the row index times the row height.
     */
    private void fillGrid(EventView eventView, boolean[][] grid, int ligne, int depart, int fin) {
        for (int colonne = depart; colonne < fin && colonne < 7; colonne++) {
            grid[ligne][colonne] = true;
        }
        // recadrage de position / taille de la vue
        RelativeLayout allDayDisplay = (RelativeLayout) findViewById(R.id.allDaysList);
        int height;
        // Row height follows the zoom level; for an hour line of 60 px, MEDIUM gives 40 px and LOW
        // gives 120 px, while HIGH reuses the MEDIUM hour-line height.
        switch (Zoom.getZoom()) {
            case MEDIUM:
                height = (int) (Zoom.getHourLineHeight() * (2f / 3f));
                break;
            case HIGH:
                height = Zoom.getHourLineHeightFor(Zoom.MEDIUM);
                break;
            case LOW:
                height = Zoom.getHourLineHeight() * 2;
                break;
            default:
                height = Zoom.getHourLineHeight();
        }
        int width = fin - depart;
        if (width == 0) {
            width = 1;
        }
        // Pixel sizes come from the band's measured width; with a 700 px band, depart 2 and fin 4
        // give a 200 px wide view with a 200 px left margin.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(allDayDisplay.getWidth() * width / 7,
                        height);
        params.setMargins(allDayDisplay.getWidth() * depart / 7, ligne * height, 0, 0);
        // Layout params are set before `addView`, so a view that is already attached still moves
        // when the add is rejected below.
        eventView.setLayoutParams(params);
        try {
            allDayDisplay.addView(eventView);
        } catch (IllegalStateException e) {
            // la vue est déjà attachée
        }
    }

    @Override
    public void remove(EventView event) {
        // The view may live in either container, so it is removed from both lists and both
        // layouts. The all-day rows are then repacked, and deselecting hides the toolbar.
        eventsTextViews.remove(event);
        RelativeLayout eventGrid = (RelativeLayout) findViewById(R.id.eventsRelativeLayout);
        eventGrid.removeView(event);
        ((RelativeLayout) findViewById(R.id.allDaysList)).removeView(event);
        allDayEventsList.remove(event);
        manageAllDayEventsConflicts();
        setSelected(null);
    }

    @Override
    public void updateDisplay() {
        // Récupération des events
        InstanceDB ins = new InstanceDB(getContext());
        // Fetches instances between the start and end of the displayed week and turns them into
        // `Event` objects for week mode.
        updateDisplay(EventDB.getEvents(ins.getInstances(CalendarUtils.getWeekStart(calendar), CalendarUtils.getWeekEnd(calendar)), getContext(), calendar, Mode.WEEK));
    }

    public void updateDisplay(final List<Event> events) {
        // mise à jour de l'affichage des events
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
                for (Event event : events) {
                    EventView eventTextView = fillEventTextView(event);
                    eventsTextViews.add(eventTextView); // mise à jour spécifique de la liste
                    initEventSize(eventTextView);
                }
                // recalcul des conflits (uniquement pour les allDays)
                manageAllDayEventsConflicts();
                // affichage du curseur
                refreshCursor();
            }
        }, 100);
    }

    @Override
    protected EventView fillEventTextView(Event event) {
        EventView eventTextView;
        // The view type picked here decides where `initEventSize` puts the event: the hourly
        // layout or the all-day band.
        if (event.isAllDay()) {
            eventTextView = new AllDayWeekEventView(getContext());
        } else {
            eventTextView = new WeekEventView(getContext());
        }
        eventTextView.setDisplayedDate(getCalendar());
        eventTextView.initContent(event, findViewById(R.id.eventsRelativeLayout).getWidth(), this);
        // Only writable events get a long-click listener, so read-only events cannot start an edit
        // from a long press.
        if (event.isWritable()) {
            OnEventLongClickListener listener = new OnEventLongClickListener();
            listener.setParent(eventGrid);
            listener.setEvent(eventTextView);
            eventTextView.setOnLongClickListener(listener);
        }
        return eventTextView;
    }

    @Override
    public void setCalendar(Calendar calendar) {
        // Only the reference is stored, so later changes to the field, such as the first-day shift
        // during all-day packing, also change the caller's object.
        this.calendar = calendar;
    }

    @Override
    public void refreshCursor() {
        // uniquement si la vue affiche la semaine courante
        if ((calendar.getWeekYear() == CalendarUtils.getInitialCalendar().getWeekYear())
                && (calendar.get(Calendar.WEEK_OF_YEAR) == CalendarUtils.getInitialCalendar().get(Calendar.WEEK_OF_YEAR))) {
            // The cursor is looked up by its id and created only when missing, so repeated
            // refreshes reuse one image view.
            ImageView currentTime = (ImageView) findViewById(R.id.eventsRelativeLayout).findViewById(R.id.current_time_cursor);
            RelativeLayout.LayoutParams cursorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (currentTime == null) {
                currentTime = new ImageView(getContext());
                currentTime.setImageResource(R.drawable.current_time_cursor);
                currentTime.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                currentTime.setClickable(false);
                currentTime.setId(R.id.current_time_cursor);
                ((RelativeLayout) findViewById(R.id.eventsRelativeLayout)).addView(currentTime, cursorParams);
            }
            // Current time plus `GMT_OFFSET`, taken modulo one day, gives the milliseconds since
            // local midnight; for example, 14:30 is 52,200,000 ms, which `startToPix` turns into a
            // vertical pixel offset.
            int start = GridUtils.startToPix((Calendar.getInstance().getTimeInMillis() + Constants.GMT_OFFSET) % CalendarUtils.NB_MILLI_IN_DAY, Zoom.getHourLineHeight());
            RelativeLayout allDayDisplay = (RelativeLayout) findViewById(R.id.allDaysList);
            // The left margin is the column width times today's column index; for example, 700 / 7
            // = 100 px and index 3 give 300 px. Subtracting half the cursor height centres the
            // image on the current time.
            cursorParams.setMargins(allDayDisplay.getWidth() / 7 * CalendarUtils.dayOfWeekIndexToIndex(CalendarUtils.getInitialCalendar().get(Calendar.DAY_OF_WEEK)), start - currentTime.getHeight() / 2, 0, 0);
            currentTime.setLayoutParams(cursorParams);
            currentTime.setScaleType(ImageView.ScaleType.FIT_START);
            currentTime.bringToFront();
        }
    }
}
