/*
 * Panel with a grid of alarm lead times that toggles reminders on the selected event. Tapping a
 * cell removes the alarm if the event has it, or adds it unless the event's reminder limit is
 * reached. The change is made in the event's alarm list, in the cell's drawable and in the stored
 * reminders, and then the event view is refreshed. The inner adapter draws each cell as selected
 * or not from that same alarm list.
 */
package fr.elvilor.android.calendar.centralview.postit;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.EventView;

import java.util.ArrayList;
import java.util.List;

public class PostItAlarms extends AbstractPostIt {

    /**
     * Static and filled once; its order fixes the grid order, which here matches the enum's
     * declaration order.
     */
    private static List<Alarms> values = new ArrayList<>();

    static {
        values.add(Alarms.FIVE_MINUTES);
        values.add(Alarms.TEN_MINUTES);
        values.add(Alarms.FIFTEEN_MINUTES);
        values.add(Alarms.TWENTY_MINUTES);
        values.add(Alarms.THIRTY_MINUTES);
        values.add(Alarms.FORTYFIVE_MINUTES);

        values.add(Alarms.ONE_HOUR);
        values.add(Alarms.TWO_HOUR);
        values.add(Alarms.THREE_HOUR);
        values.add(Alarms.SIX_HOUR);
        values.add(Alarms.TWELVE_HOUR);
        values.add(Alarms.TWENTYFOUR_HOURS);
    }

    public PostItAlarms(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PostItAlarms(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostItAlarms(Context context) {
        super(context);
    }

    @Override
    public void init(EventView event) {
        super.init(event);
        GridView gridView = (GridView) findViewById(R.id.alarms);
        gridView.setAdapter(new AlarmsAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlarmView alarmView = (AlarmView) view;
                // Membership in the event's alarm list decides whether the tap removes the alarm
                // or adds it.
                if (selected.getEvent().getAlarms().contains(alarmView.getAlarm())) {
                    selected.getEvent().getAlarms().remove(alarmView.getAlarm());
                    alarmView.setImageDrawable(ContextCompat.getDrawable(getContext(), alarmView.getAlarm().alarmId()));
                    selected.getEvent().removeReminder(getContext().getContentResolver(), alarmView.getAlarm());
                } else {
                    // Compared with ==, so adding is blocked exactly when the count equals the
                    // limit; for example, with a limit of 5 and 5 alarms the toast is shown and
                    // nothing changes.
                    if (selected.getEvent().getMaxReminders() == selected.getEvent().getAlarms().size()) {
                        final Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.max_reminders_reached), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // The in-memory list, the drawable and the stored reminder are updated
                        // together, so the grid and the stored event stay in step.
                        selected.getEvent().getAlarms().add(alarmView.getAlarm());
                        alarmView.setImageDrawable(ContextCompat.getDrawable(getContext(), alarmView.getAlarm().alarmSelectedId()));
                        selected.getEvent().insertReminder(getContext().getContentResolver(), alarmView.getAlarm());
                    }
                }
                // Runs after every tap, including one blocked by the limit.
                selected.updateReminder();
            }
        });
    }

    private class AlarmsAdapter extends BaseAdapter {

        public AlarmsAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return PostItAlarms.values.size();
        }

        @Override
        public Object getItem(int i) {
            return PostItAlarms.values.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is given this position's alarm and drawable too.
            AlarmView alarmView = (AlarmView) convertView;
            // A new cell is built only when nothing is recycled.
            if (alarmView == null) {
                alarmView = new AlarmView(getContext());
            }
            alarmView.setAlarm((Alarms) getItem(position));
            if (selected.getEvent().getAlarms().contains(getItem(position))) {
                alarmView.setImageDrawable(ContextCompat.getDrawable(getContext(), alarmView.getAlarm().alarmSelectedId()));
            } else {
                alarmView.setImageDrawable(ContextCompat.getDrawable(getContext(), alarmView.getAlarm().alarmId()));
            }
            // Scaling enlarges the drawing by 1.4 without changing the layout size set in
            // AlarmView, so neighbouring cells may overlap.
            alarmView.setScaleX(1.4f);
            alarmView.setScaleY(1.4f);
            return alarmView;
        }
    }
}
