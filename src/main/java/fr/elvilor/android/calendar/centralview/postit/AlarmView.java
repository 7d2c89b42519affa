/*
 * Image cell for one alarm lead time in the PostItAlarms grid. It keeps the Alarms value it shows,
 * and every constructor gives it a fixed square size.
 */
package fr.elvilor.android.calendar.centralview.postit;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.AbsListView;

import fr.elvilor.android.calendar.R;

public class AlarmView extends AppCompatImageView {

    private Alarms alarm;

    public Alarms getAlarm() {
        return alarm;
    }

    public void setAlarm(Alarms alarm) {
        this.alarm = alarm;
    }

    public AlarmView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlarmView(Context context) {
        super(context);
        init(context);
    }

    /**
     * AbsListView.LayoutParams is used because the view sits in an adapter-backed grid; both sides
     * are the alarm_size dimension, truncated to whole pixels by the cast.
     */
    private void init(Context context) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams((int) context.getResources().getDimension(R.dimen.alarm_size), (int) context.getResources().getDimension(R.dimen.alarm_size));
        this.setLayoutParams(params);
    }
}
