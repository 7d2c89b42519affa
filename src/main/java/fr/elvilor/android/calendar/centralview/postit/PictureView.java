/*
 * Image view for one event picture. It stores its Pictures value and swaps between that value's
 * normal and selected drawables.
 */
package fr.elvilor.android.calendar.centralview.postit;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PictureView extends AppCompatImageView {

    private Pictures picture;

    public Pictures getPicture() {
        return picture;
    }

    public void setPicture(Pictures picture) {
        this.picture = picture;
    }

    public PictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor keeps the drawable's aspect ratio when the view is resized.
        this.setAdjustViewBounds(true);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setAdjustViewBounds(true);
    }

    public PictureView(Context context) {
        super(context);
        this.setAdjustViewBounds(true);
    }

    /**
     * Requires setPicture to have been called first; with no picture set, getPicture() is null and
     * this throws.
     */
    public void select() {
        this.setImageDrawable(ContextCompat.getDrawable(this.getContext(), this.getPicture().selectedPictureId())) ;
    }

    public void unSelect() {
        this.setImageDrawable(ContextCompat.getDrawable(this.getContext(), this.getPicture().pictureId())) ;
    }
}
