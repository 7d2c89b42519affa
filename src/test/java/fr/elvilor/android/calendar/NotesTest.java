/*
 * Robolectric tests of the per-day notes: in landscape a notes panel beside the day pager with an
 * inline editor, and in portrait a post-it that the notes button opens and closes. Each test
 * starts the main screen with launch(). It then drives the screen with clicks, text edits and
 * pager moves, and calls Device.settle() so pending work runs before views are checked. Notes are
 * stored in the activity's private preferences under "Notes" followed by the day formatted as dd
 * MM yyyy. That key makes each note belong to one day, so it survives the editor or post-it being
 * closed.
 */
package fr.elvilor.android.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import calendarprovider.Device;
import fr.elvilor.android.calendar.centralview.dayview.NoteButton;
import fr.elvilor.android.calendar.centralview.postit.PostItNotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NotesTest extends AppTestCase {

    /**
     * True when the button's drawable state set contains state_noted, which the button shows when
     * the current day has a note. It scans the state array and returns false for an empty array.
     */
    private static boolean noted(NoteButton button) {
        for (int state : button.getDrawableState()) {
            if (state == R.attr.state_noted) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Config(qualifiers = "+land")
    public void landscapeNotesPanelKeepsTheNoteOfEachDay() {
        MainActivity activity = launch();
        // The button is found inside the notes container reached from the grid's root view, so the
        // one in the landscape side panel is used.
        View notesButton = grid().getRootView().findViewById(R.id.notes).findViewById(R.id.notesButton);
        EditText edit = activity.findViewById(R.id.notesTextEdit);
        TextView shown = activity.findViewById(R.id.notesText);

        ViewGroup dayMode = activity.findViewById(R.id.eventsGrid);
        // The pager must end at or before the notes panel's left edge, so the two sit side by side
        // without overlap.
        assertTrue(dayMode.findViewById(R.id.pager).getRight() <= dayMode.findViewById(R.id.notes).getLeft());
        EditorInfo editor = new EditorInfo();
        // Asking for an input connection fills editor.imeOptions, which the next check reads.
        edit.onCreateInputConnection(editor);
        // With this mask the field must offer Done as its action and lack the no-enter flag. The
        // max-lines check still lets text wrap over several lines.
        assertEquals(EditorInfo.IME_ACTION_DONE, editor.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
        assertTrue(edit.getMaxLines() > 1);

        notesButton.performClick();
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText("Buy bread");
        // Firing Done commits the text to the shown label; only after this does the label read
        // "Buy bread".
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Buy bread", shown.getText().toString());

        ViewPager pager = activity.findViewById(R.id.pager);
        // The next day shows an empty note, and going back one page restores the text, so the note
        // is stored per day rather than held in the label.
        swipe(pager);
        assertEquals("", shown.getText().toString());
        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        // Settling lets the page-change handling run before the label is read.
        Device.settle();
        assertEquals("Buy bread", shown.getText().toString());

        // a tab taken while editing closes the editor; one tap opens it again
        notesButton.performClick();
        ViewGroup tabs = activity.findViewById(R.id.daysBar);
        // Whichever of the first two tabs is not already selected gets clicked, so the click
        // always changes the tab.
        tabs.getChildAt(tabs.getChildAt(0).isSelected() ? 1 : 0).performClick();
        Device.settle();
        assertEquals(View.INVISIBLE, edit.getVisibility());
        notesButton.performClick();
        assertEquals(View.VISIBLE, edit.getVisibility());
    }

    @Test
    public void portraitNotesPostItKeepsTheNoteAndTheButtonShowsIt() {
        MainActivity activity = launch();
        NoteButton notesButton = activity.findViewById(R.id.notesButton);
        // With no note stored for the launch day, the noted state must be absent.
        assertFalse(noted(notesButton));

        notesButton.performClick();
        Device.settle();
        assertTrue(activity.findViewById(R.id.postit) instanceof PostItNotes);
        EditText edit = activity.findViewById(R.id.postit).findViewById(R.id.notesTextEdit);
        edit.setText("Call mum");
        // Clearing focus saves the note; the button enters its noted state while the post-it is
        // still open.
        edit.clearFocus();
        assertTrue(noted(notesButton));

        notesButton.performClick();
        Device.settle();
        // A second click removes the post-it from the hierarchy, but the button stays noted. A
        // third click brings back a post-it holding the saved text.
        assertNull(activity.findViewById(R.id.postit));
        assertTrue(noted(notesButton));
        notesButton.performClick();
        Device.settle();
        assertEquals("Call mum", ((EditText) activity.findViewById(R.id.postit).findViewById(R.id.notesTextEdit)).getText().toString());
    }

    @Test
    public void aNotesPostItLeftOpenKeepsItsDaysNoteAndReopensInOneTap() {
        MainActivity activity = launch();
        // Writing today's note with commit() makes it readable at once, before navigating away.
        SharedPreferences notes = activity.getPreferences(Context.MODE_PRIVATE);
        Calendar today = CalendarUtils.getInitialCalendar();
        notes.edit().putString("Notes" + DateFormat.format("dd MM yyyy", today), "Dentist").commit();
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The post-it is opened on tomorrow. Jumping to today while it is open then shows whether
        // its text lands on tomorrow without overwriting today's note.
        goTo(activity, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        View notesButton = activity.findViewById(R.id.notesButton);

        notesButton.performClick();
        Device.settle();
        ((EditText) activity.findViewById(R.id.postit).findViewById(R.id.notesTextEdit)).setText("Gym 18h");
        // Pressing Today with the post-it open must close it and save its text under the day it
        // was opened for.
        activity.findViewById(R.id.buttonToday).performClick();
        Device.settle();

        assertNull(activity.findViewById(R.id.postit));
        assertEquals("Dentist", notes.getString("Notes" + DateFormat.format("dd MM yyyy", today), null));
        assertEquals("Gym 18h", notes.getString("Notes" + DateFormat.format("dd MM yyyy", tomorrow), null));
        // A single click after the forced close must open the post-it again, so the close also
        // resets the button's open/closed toggle.
        notesButton.performClick();
        Device.settle();
        assertTrue(activity.findViewById(R.id.postit) instanceof PostItNotes);
    }
}
