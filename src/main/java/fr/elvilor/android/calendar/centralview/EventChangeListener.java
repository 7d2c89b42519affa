package fr.elvilor.android.calendar.centralview;

/**
 * Callback for anything that must redraw after an event changes.
 */
interface EventChangeListener {
    /**
     * Refresh the display.
     */
    void fireUpdateDisplay();
}
