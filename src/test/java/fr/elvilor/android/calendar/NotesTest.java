package fr.elvilor.android.calendar;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import calendarprovider.Device;
import fr.elvilor.android.calendar.centralview.dayview.NoteButton;
import fr.elvilor.android.calendar.centralview.postit.PostItNotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NotesTest extends AppTestCase {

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
        View notesButton = grid().getRootView().findViewById(R.id.notes).findViewById(R.id.notesButton);
        EditText edit = activity.findViewById(R.id.notesTextEdit);
        TextView shown = activity.findViewById(R.id.notesText);

        notesButton.performClick();
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText("Buy bread");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Buy bread", shown.getText().toString());

        ViewPager pager = activity.findViewById(R.id.pager);
        swipe(pager);
        assertEquals("", shown.getText().toString());
        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        Device.settle();
        assertEquals("Buy bread", shown.getText().toString());
    }

    @Test
    public void portraitNotesPostItKeepsTheNoteAndTheButtonShowsIt() {
        MainActivity activity = launch();
        NoteButton notesButton = activity.findViewById(R.id.notesButton);
        assertFalse(noted(notesButton));

        notesButton.performClick();
        Device.settle();
        assertTrue(activity.findViewById(R.id.postit) instanceof PostItNotes);
        EditText edit = activity.findViewById(R.id.postit).findViewById(R.id.notesTextEdit);
        edit.setText("Call mum");
        edit.clearFocus();
        assertTrue(noted(notesButton));

        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.postit));
        notesButton.performClick();
        Device.settle();
        assertEquals("Call mum", ((EditText) activity.findViewById(R.id.postit).findViewById(R.id.notesTextEdit)).getText().toString());
    }
}
