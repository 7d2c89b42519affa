/*
 * Edit text that applies a typeface loaded from an asset named by a string resource, in every
 * constructor path. It also exposes clone publicly.
 */
package fr.elvilor.android.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class GillSansEditView extends AppCompatEditText implements Cloneable {

    Typeface font;

    public GillSansEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GillSansEditView(Context context, AttributeSet attrs) {
        // Passes the editTextStyle attribute, so views inflated from XML keep the theme's standard
        // edit-text styling.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public GillSansEditView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        font = Typeface.createFromAsset(context.getAssets(), getResources().getString(R.string.gill_sans_file_regular));
        setTypeface(font);
    }

    /**
     * Widens clone to public. The class implements Cloneable, so Object.clone makes a shallow
     * field copy instead of throwing.
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }
}
