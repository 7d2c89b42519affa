/*
 * Renders an all-day event as one centred row that shows only the event title, at 0.7 alpha. Its
 * height comes from the current zoom's hour-line height, and it uses LinearLayout params, so it is
 * laid out in a vertical list rather than on the timed grid. The size-change button hooks are
 * empty, so no resize handle is ever added to these rows.
 */
package fr.elvilor.android.calendar.centralview.dayview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import fr.elvilor.android.calendar.Zoom;
import fr.elvilor.android.calendar.centralview.EventView;

public class AllDayDayEventView extends EventView
{
    private static final float DEFAULT_ALPHA = 0.7f;
    private static final float TEXT_SIZE     = 16f;

    /**
     * Each constructor sets the gravity and alpha after super returns, relying on the inherited
     * textView being ready by then.
     */
    public AllDayDayEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        textView.setGravity(Gravity.CENTER);

        setAlpha(DEFAULT_ALPHA);
    }

    public AllDayDayEventView(Context context, AttributeSet attrs) {

        super(context, attrs);

        textView.setGravity(Gravity.CENTER);
        setAlpha(DEFAULT_ALPHA);
    }

    public AllDayDayEventView(Context context) {
        super(context);
        textView.setGravity(Gravity.CENTER);
        setAlpha(DEFAULT_ALPHA);
    }


    @Override
    protected float getTextSize() {
        return TEXT_SIZE;
    }

    @Override
    protected CharSequence getEventText() {
        return event.getTitle();
    }

    @Override
    protected void addChangeSizeButton() {
    }

    @Override
    protected void removeChangeSizeButton() {
    }


    @Override
    protected void updateEventSize() {
        int height;

        // Height per zoom level: MEDIUM uses two thirds of the current hour-line height, HIGH uses
        // the height MEDIUM would have, LOW uses twice the line height, and any other level uses
        // one line.
        switch (Zoom.getZoom())
        {
            case MEDIUM:
                // The cast truncates, so a 100 px line gives 66 px, not 67.
                height = (int) (Zoom.getHourLineHeight() * (2f/3f));
                break;
            case HIGH:
                height = Zoom.getHourLineHeightFor(Zoom.MEDIUM);
                break;
            case LOW:
                height = Zoom.getHourLineHeight() * 2;
                break;
            default:
                height = Zoom.getHourLineHeight();
                break;
        }


        // The width is layoutWidth minus the 10 + 15 px side margins, so the row ends inside
        // layoutWidth; for example 400 gives 10 + 375 + 15 = 400.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (layoutWidth - 25), height);

        params.setMargins(10, 0, 15, 0);
        setLayoutParams(params);
    }

    @Override
    protected float getDefaultAlpha() {
        return DEFAULT_ALPHA;
    }



}
