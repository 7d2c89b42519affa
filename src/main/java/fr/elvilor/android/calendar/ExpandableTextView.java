/*
 * Text view of the month popup's event rows.
 */
package fr.elvilor.android.calendar;

import android.content.Context;

public class ExpandableTextView extends GillSansTextView {

    public ExpandableTextView(Context context) {
        super(context);
    }
}
