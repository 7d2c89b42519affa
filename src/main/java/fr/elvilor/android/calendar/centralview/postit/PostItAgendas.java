/*
 * Panel that lists the writable agendas and moves the selected event to the tapped one. init fills
 * a single-choice ListView through AgendasArrayAdapter and highlights the row whose name matches
 * the event's current agenda. A tap on a writable row updates the event, saves it through the
 * content resolver, and moves the highlight; a tap on a read-only row only shows a toast.
 */
package fr.elvilor.android.calendar.centralview.postit;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.EventStates;
import fr.elvilor.android.calendar.centralview.EventView;
import fr.elvilor.android.calendar.db.AgendaDB;
import fr.elvilor.android.calendar.db.AgendaDTO;

import java.util.List;

public class PostItAgendas extends AbstractPostIt {

    public PostItAgendas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PostItAgendas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostItAgendas(Context context) {
        super(context);
    }

    @Override
    public void init(EventView event) {
        super.init(event);
        final ListView list = (ListView) findViewById(R.id.agendasList);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        final AgendaDB ag = new AgendaDB(getContext());
        // getWritablesAgendas is called twice: the adapter's superclass holds the first result,
        // while the second, stored in agendas, is the one getView draws and the click handler
        // indexes.
        final AgendasArrayAdapter adapter = new AgendasArrayAdapter(getContext(), R.layout.agendas_item, ag.getWritablesAgendas());
        final List<AgendaDTO> agendas = ag.getWritablesAgendas();
        adapter.setAgendas(agendas);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter's superclass list, so writability is checked
                // there and the agenda applied below is then taken from agendas at the same
                // position.
                AgendaDTO item = (AgendaDTO) list.getItemAtPosition(position);
                if (item.isAbleToWrite()) {
                    AgendaDTO ag = agendas.get(position);
                    // Order: change the model, redraw the event view, mark it SELECTED, then
                    // persist the change through the content resolver.
                    selected.getEvent().setAgenda(ag);
                    selected.update();
                    selected.setMode(EventStates.SELECTED);
                    selected.getEvent().update(getContext().getContentResolver());

                    // Rows are matched by display name, not by id. If several agendas share a name
                    // the last one wins, and if none match, the previous static index stays.
                    for (int i = 0; i < agendas.size(); i++) {
                        if (selected.getEvent().getAgenda().getDisplayName().equals(agendas.get(i).getDisplayName())) {
                            AgendasArrayAdapter.setSelectedIndex(i);
                        }
                    }
                    // The redraw makes getView highlight the new row and store its calendar id as
                    // primary_calendar.
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getContext(), R.string.read_only_calendar, Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        list.setCacheColorHint(ContextCompat.getColor(getContext(), R.color.transparent));
        list.setDividerHeight(0);
        // The initial highlight is set after the adapter is attached and needs the event's agenda
        // to be non-null. Because the index is static, a value left by an earlier panel survives
        // when no name matches.
        for (int i = 0; i < agendas.size(); i++) {
            if (selected.getEvent().getAgenda().getDisplayName().equals(agendas.get(i).getDisplayName())) {
                AgendasArrayAdapter.setSelectedIndex(i);
            }
        }
    }
}
