/*
 * Adapter that draws one row per agenda: the agenda's name, a colour swatch, and a highlight on
 * the row whose position equals the shared static selectedIndex. PostItAgendas sets that index and
 * calls notifyDataSetChanged. Drawing the highlighted row also stores that agenda's calendar id in
 * the default shared preferences. Rows are read from the list given to setAgendas, which must be
 * called before the list view first draws.
 */
package fr.elvilor.android.calendar.centralview.postit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.db.AgendaDTO;

import java.util.List;

class AgendasArrayAdapter extends ArrayAdapter<AgendaDTO> {
    /**
     * Static, so one value is shared by every instance; -1 means no row is highlighted.
     */
    private static int selectedIndex = -1;

    private List<AgendaDTO> agendas;

    AgendasArrayAdapter(Context context, int eventViewId, List<AgendaDTO> agendas) {
        super(context, eventViewId, agendas);
    }

    static void setSelectedIndex(int idx) {
        AgendasArrayAdapter.selectedIndex = idx;
    }

    void setAgendas(List<AgendaDTO> agendas) {
        this.agendas = agendas;
    }

    @SuppressLint("ViewHolder")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reads the list from setAgendas, not the one passed to the constructor, so a null agendas
        // field throws here.
        AgendaDTO agDto = agendas.get(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The convertView is never reused, so each call inflates a fresh row.
        LinearLayout agenda = (LinearLayout) inflater.inflate(R.layout.agendas_item, parent, false);
        TextView agendaText = (TextView) agenda.findViewById(R.id.text);
        agendaText.setText(agDto.getDisplayName());
        TextView agendaColor = (TextView) agenda.findViewById(R.id.color);
        // The agenda's colour object takes priority; its raw RGB value is used only when that
        // object is null.
        if (agDto.getColor() != null) {
            agendaColor.setBackgroundColor(agDto.getColor().getColor());
        } else {
            agendaColor.setBackgroundColor(agDto.getRgbColor());
        }

        if (selectedIndex == position) {
            agenda.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_blue_unselected));
            agendaText.setTextColor(Color.WHITE);
            // Written every time the highlighted row is drawn, not only on a click, so each redraw
            // of that row rewrites primary_calendar.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            //noinspection CommitPrefEdits
            prefs.edit().putLong("primary_calendar", agDto.getCalID()).apply();
        } else {
            agenda.setBackground(null);
            agendaText.setTextColor(Color.BLACK);
        }
        // Checked after the selection branch, so a read-only row is grey even when it is
        // highlighted and its text would otherwise be white.
        if (!agDto.isAbleToWrite()) {
            agendaText.setTextColor(Color.GRAY);
        }
        return agenda;
    }
}
