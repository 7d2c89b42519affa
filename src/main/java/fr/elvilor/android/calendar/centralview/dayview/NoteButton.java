/*
 * An image button that can show an extra custom "noted" drawable state, so a state-list drawable
 * can give it another look. setmIsNoted stores the flag, and onCreateDrawableState reads it each
 * time the drawable state is built.
 */
package fr.elvilor.android.calendar.centralview.dayview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import fr.elvilor.android.calendar.R;

public class NoteButton extends AppCompatImageButton {

    private static final int[] STATE_NOTED = { R.attr.state_noted };

    private boolean mIsNoted = false;

    public NoteButton(final Context context) {
        super(context);
    }

    public NoteButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setmIsNoted(boolean mIsNoted) {
        this.mIsNoted = mIsNoted;
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        // One extra slot is reserved for the single state merged below; without it
        // mergeDrawableStates would have no room in the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mIsNoted) {
            mergeDrawableStates(drawableState, STATE_NOTED);
        }
        return drawableState;
    }
}
