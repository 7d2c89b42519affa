/*
 * Text view that carries a colour object beside its text. The colour stays null until setColor is
 * called. Only the attribute constructor exists, so the view is built by inflation.
 */
package fr.elvilor.android.calendar.centralview.postit;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import fr.elvilor.android.calendar.db.ColorDTO;

/**
 * Cell of the colour post-it, holding the colour it shows.
 */
public class ColorView extends AppCompatTextView {

    private ColorDTO color;

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorDTO getColor() {
        return color;
    }

    public void setColor(ColorDTO color) {
        this.color = color;
    }
}
