/*
 * Panel for a free-text note tied to one day, stored in the hosting activity's private
 * preferences. init loads the note saved for the working date, and any focus change of the text
 * field saves the text under that day and refreshes the notes button. The context must be a
 * MainActivity, because it is cast to Activity and to MainActivity.
 */
package fr.elvilor.android.calendar.centralview.postit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.MainActivity;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.EventView;

import java.util.Calendar;

public class PostItNotes extends AbstractPostIt {

    /**
     * Set in init; the focus listener reads it when saving.
     */
    private EditText notesText = null;

    public PostItNotes(Context context) {
        super(context);
    }

    public PostItNotes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostItNotes(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(EventView event) {
        super.init(event);
        // Activity-level private preferences, so notes are kept per activity rather than in the
        // default shared preferences.
        final SharedPreferences sharedPref = ((Activity) getContext()).getPreferences(Context.MODE_PRIVATE);
        notesText = (EditText) findViewById(R.id.notesTextEdit);
        notesText.setSingleLine(false);
        // The key holds the day the post-it was opened on, for example "Notes05 03 2024"; null is
        // shown when no note exists. The note is saved under that same day.
        final Calendar dayOfNote = (Calendar) ApplicationContext.getApplicationContextInstance().getWorkingDate().clone();
        notesText.setText(sharedPref.getString("Notes" + DateFormat.format("dd MM yyyy", dayOfNote), null));
        // Runs both when the field gains focus and when it loses it, and saves the text each time.
        notesText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("Notes" + DateFormat.format("dd MM yyyy", dayOfNote), notesText.getText().toString());
                editor.apply();
                ((Activity) getContext()).findViewById(R.id.notesButton).setActivated(false);
                ((MainActivity) getContext()).refreshNotesButton();
            }
        });
        // Because the listener is already registered, gaining focus here also runs it, which saves
        // the loaded text and deactivates the notes button.
        notesText.setFocusableInTouchMode(true);
        notesText.setActivated(true);
        notesText.requestFocus();
    }

}
