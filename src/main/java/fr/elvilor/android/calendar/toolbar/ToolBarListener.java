/*
 * Callbacks ToolBar fires from forceButtonState, one per action, plus fireDefault when the
 * selection clears.
 */
package fr.elvilor.android.calendar.toolbar;

public interface ToolBarListener {
    void fireSetTitle();
    void fireSelectPrimaryCalendar();
    void firePicture();
    void fireNotes();
    void fireSelectColor();
    void fireCopy();
    void fireAlarmsSelection();
    void fireDelete();
    void fireShare();
    void fireDefault();
}
