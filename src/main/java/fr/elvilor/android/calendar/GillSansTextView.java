/*
 * Text view that applies a typeface loaded from an asset named by a string resource, in every
 * constructor path, like GillSansEditView. It also exposes clone publicly.
 */
package fr.elvilor.android.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class GillSansTextView extends AppCompatTextView implements Cloneable {

    Typeface font;

    public GillSansTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GillSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GillSansTextView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        font = Typeface.createFromAsset(context.getAssets(), getResources().getString(R.string.gill_sans_file_regular));
        setTypeface(font);
    }

    /**
     * Family 0 and 1 are the regular weight of the font, 2 its bold weight.
     */
    public void setFontFamily(int family, Context context) {
        setTypeface(font, family == 2 ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
