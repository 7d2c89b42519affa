/*
 * Checks the db classes against the calendar provider and the seeded device state. It covers
 * EventDB's lookup of the event behind an alert intent, the notes URI, AgendaDB's rights and
 * visibility, and ColorDB's split of colours.
 */
package fr.elvilor.android.calendar.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import fr.elvilor.android.calendar.AppTestCase;
import fr.elvilor.android.calendar.ColorUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anAlertIntentGivesTheEventWhoseReminderRingsThen() {
        // An event at the same time but without a reminder must not be returned.
        addEvent("Other", todayAt(10), todayAt(11), false);
        long id = addEvent("Dentist", todayAt(10), todayAt(11), false);
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, id);
        reminder.put(CalendarContract.Reminders.MINUTES, 15);
        context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        EventDB events = new EventDB(context);

        // The intent data ends in the alarm time in ms. 10:00 less the 15 minute reminder finds
        // Dentist, while 20 minutes before matches no reminder and gives null.
        EventDTO ringing = events.getEventFromAlarmIntent(new Intent().setData(
                Uri.parse("content://" + CalendarContract.AUTHORITY + "/" + (todayAt(10) - 15 * 60000L))));
        assertEquals(id, ringing.getId().longValue());
        assertEquals("Dentist", ringing.getTitle());

        assertNull(events.getEventFromAlarmIntent(new Intent().setData(
                Uri.parse("content://" + CalendarContract.AUTHORITY + "/" + (todayAt(10) - 20 * 60000L)))));
    }

    @Test
    public void notesAreStoredThroughTheNotesUri() {
        ContentValues note = new ContentValues();
        note.put(CalendarDB.TEXT, "Call mum");

        Uri uri = context.getContentResolver().insert(CalendarDB.NOTES_URI, note);

        assertTrue(uri.toString(), uri.toString().startsWith(CalendarDB.NOTES_URI + "/"));
        assertTrue(ContentUris.parseId(uri) > 0);
    }

    @Test
    public void agendasAreReadWithTheirRightsAndAHiddenOneStaysHiddenAfterReset() {
        AgendaDB agendas = new AgendaDB(context);
        // reset reloads from the provider. The seeded calendars give a writable primary agenda and
        // a read-only one.
        agendas.reset();
        List<AgendaDTO> all = agendas.getAgendas();
        assertEquals(2, all.size());
        AgendaDTO personal = all.get(0);
        assertTrue(personal.isPrimary());
        assertTrue(personal.isAbleToWrite());
        assertFalse(all.get(1).isAbleToWrite());
        assertTrue(all.get(1).isAbleToRead());
        assertEquals(1, agendas.getWritablesAgendas().size());

        personal.setVisible(false);
        // The hidden flag is written to the provider, so after reset the agenda is still hidden. A
        // hidden agenda also no longer counts as writable.
        personal.update(context.getContentResolver());
        agendas.reset();

        assertFalse(agendas.getAgendas().get(0).isVisible());
        assertEquals(0, agendas.getWritablesAgendas().size());
    }

    @Test
    public void colorsAreSplitIntoCalendarAndEventColours() {
        ColorDB colors = new ColorDB(context);
        colors.reset();

        List<ColorDTO> calendarColors = new ArrayList<>(colors.getCalandarColors());
        assertEquals(1, calendarColors.size());
        // The only calendar colour is this green. Event colours are looked up by key, so the
        // calendar key c1 gives null there.
        assertEquals(Color.rgb(0x43, 0xA0, 0x47), calendarColors.get(0).getColor().intValue());
        assertEquals(4, colors.getEventColors().size());
        assertEquals(Color.rgb(0x1E, 0x88, 0xE5), colors.getEventColor("e3").getColor().intValue());
        assertNull(colors.getEventColor("c1"));
        // The blue of e3 counts as dark, and the colour of e2 doesn't.
        assertTrue(ColorUtils.isColorDark(colors.getEventColor("e3").getColor()));
        assertFalse(ColorUtils.isColorDark(colors.getEventColor("e2").getColor()));
    }
}
