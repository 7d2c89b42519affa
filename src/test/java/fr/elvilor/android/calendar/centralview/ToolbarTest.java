/*
 * Drives each post-it tool of the toolbar against one selected event. A test adds events through
 * the AppTestCase helpers, launches MainActivity, selects an event by its title, opens a tool with
 * its button and works it. It then checks both the event view on screen and what the calendar
 * provider stores. Device.settle follows every click or item tap, so the UI has handled it before
 * the asserts run. Rows are read back by the id addEvent returns, so each check sees the
 * provider's state rather than only the view's.
 */
package fr.elvilor.android.calendar.centralview;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import calendarprovider.Device;
import fr.elvilor.android.calendar.AppTestCase;
import fr.elvilor.android.calendar.CopyPaste;
import fr.elvilor.android.calendar.MainActivity;
import fr.elvilor.android.calendar.R;
import fr.elvilor.android.calendar.centralview.postit.AlarmView;
import fr.elvilor.android.calendar.centralview.postit.ColorView;
import fr.elvilor.android.calendar.centralview.postit.PictureView;
import fr.elvilor.android.calendar.centralview.postit.Pictures;
import fr.elvilor.android.calendar.db.AgendaDB;
import fr.elvilor.android.calendar.db.AgendaDTO;
import fr.elvilor.android.calendar.db.CalendarDB;
import fr.elvilor.android.calendar.db.ColorDTO;
import fr.elvilor.android.calendar.db.EventDB;
import fr.elvilor.android.calendar.db.EventDTO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToolbarTest extends AppTestCase {

    /**
     * performItemClick wants the child at its on-screen index, so the adapter position is shifted
     * by the first visible one: position 5 with item 3 first on screen taps child 2. Device.settle
     * then lets the click's effects run before the caller checks anything.
     */
    private static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        Device.settle();
    }

    private static void openTool(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        Device.settle();
    }

    /**
     * Rows under CalendarDB.EVENTS_URI for the event id. The picture test expects none once the
     * picture is cleared.
     */
    private static Cursor picture(MainActivity activity, long eventId) {
        return activity.getContentResolver().query(CalendarDB.EVENTS_URI, null, "event_id = " + eventId, null, null);
    }

    @Test
    public void titlePostItShowsAndStoresTitleLocationAndDescription() {
        long id = addEvent("Meeting", todayAt(9), todayAt(10), false);
        MainActivity activity = launch();
        EventView view = select("Meeting");
        openTool(activity, R.id.titleButton);
        EditText title = activity.findViewById(R.id.title);
        EditText location = activity.findViewById(R.id.location);
        EditText description = activity.findViewById(R.id.description);

        // Focus moves to the next field after each edit, and finally back to the title, so every
        // field has lost focus once before the checks.
        title.setText("Dentist");
        location.requestFocus();
        location.setText("Clinic");
        description.requestFocus();
        description.setText("Bring the card");
        title.requestFocus();

        String shown = view.getEventText().toString();
        // The event view joins title, location and description with " - ". The provider columns
        // are then checked one by one.
        assertTrue(shown, shown.contains("Dentist - Clinic - Bring the card"));
        Cursor row = readEvent(id);
        assertEquals("Dentist", row.getString(row.getColumnIndex("title")));
        assertEquals("Clinic", row.getString(row.getColumnIndex("eventLocation")));
        assertEquals("Bring the card", row.getString(row.getColumnIndex("description")));
    }

    @Test
    public void agendaPostItMovesTheEventAndRemembersThePrimaryCalendar() {
        // A second calendar with owner access joins the seeded one, so the agendas list holds two
        // entries, with the new one at position 1.
        long work = provider.addCalendar("Work", Device.OWNER, "work@device.example", CalendarContract.Calendars.CAL_ACCESS_OWNER, Color.BLUE, null);
        long id = addEvent("Meeting", todayAt(9), todayAt(10), false);
        MainActivity activity = launch();
        select("Meeting");
        openTool(activity, R.id.primaryCalendar1Button);
        AdapterView<?> list = activity.findViewById(R.id.agendasList);
        assertEquals(2, list.getCount());

        // Picking Work moves the event's calendar_id. It also makes Work the primary agenda that
        // AgendaDB reports.
        tapItem(list, 1);
        Cursor row = readEvent(id);
        assertEquals(work, row.getLong(row.getColumnIndex("calendar_id")));
        assertEquals(work, new AgendaDB(activity).getPrimaryAgenda().getCalID().longValue());

        ((AgendaDTO) list.getItemAtPosition(0)).setVisible(false);
        // With the first agenda marked hidden, a tap on it is refused with the read-only toast,
        // and the event stays in Work.
        tapItem(list, 0);
        assertEquals(activity.getString(R.string.read_only_calendar), ShadowToast.getTextOfLatestToast());
        assertEquals(work, readEvent(id).getLong(row.getColumnIndex("calendar_id")));
    }

    @Test
    public void picturePostItShowsStoresAndClearsThePicture() throws Exception {
        long id = addEvent("Lunch", todayAt(12), todayAt(13), false);
        MainActivity activity = launch();
        EventView view = select("Lunch");
        openTool(activity, R.id.pictureButton);
        AdapterView<?> pictures = activity.findViewById(R.id.pictures);

        // a cell the grid recycles for another position shows that position's picture
        PictureView reused = (PictureView) pictures.getAdapter().getView(2, pictures.getAdapter().getView(1, null, pictures), pictures);
        assertEquals(pictures.getItemAtPosition(2), reused.getPicture());

        // A first tap on picture 0 sets it: the event view gains its picture view, and the stored
        // event holds Pictures.values()[0].
        tapItem(pictures, 0);
        assertNotNull(view.findViewById(R.id.event_picture));
        // An empty cache replaces EventDB's static one, so getEvent reads the event back from the
        // provider instead of returning the cached object.
        ReflectionHelpers.setStaticField(EventDB.class, "cache", new android.util.LongSparseArray<EventDTO>());
        assertEquals(Pictures.values()[0], new EventDB(activity).getEvent(id).getPicture());

        // Tapping the same picture again clears it, both on the view's event and in storage, where
        // no row for the event remains.
        tapItem(pictures, 0);
        assertNull(view.getEvent().getPicture());
        assertEquals(0, picture(activity, id).getCount());
    }

    @Test
    public void colourPostItColoursTheEventAndResetsIt() {
        long id = addEvent("Meeting", todayAt(9), todayAt(10), false);
        MainActivity activity = launch();
        EventView view = select("Meeting");
        openTool(activity, R.id.colorButton);
        AdapterView<?> colors = activity.findViewById(R.id.colorsGrid);
        // the hidden first cell, recycled for another position, shows that position's colour
        ColorView reused = (ColorView) colors.getAdapter().getView(2, colors.getAdapter().getView(0, null, colors), colors);
        assertEquals(((ColorDTO) colors.getItemAtPosition(2)).getColor(), reused.getColor().getColor());
        // The reused first cell must get a positive max width, so it doesn't stay hidden once it
        // shows another colour.
        assertTrue(reused.getMaxWidth() > 0);

        // Choosing colour 1 stores a colour key, and the eventColor the provider resolves from it
        // is the colour the event view now uses.
        tapItem(colors, 1);
        Cursor row = readEvent(id);
        String key = row.getString(row.getColumnIndex("eventColor_index"));
        assertNotNull(key);
        assertEquals(row.getInt(row.getColumnIndex("eventColor")), view.getEvent().getColor().intValue());

        // Reset writes an empty key, and the event falls back to this green, which DataTest finds
        // as the only calendar colour.
        activity.findViewById(R.id.resetColorButton).performClick();
        row = readEvent(id);
        assertEquals("", row.getString(row.getColumnIndex("eventColor_index")));
        assertEquals(Color.rgb(0x43, 0xA0, 0x47), view.getEvent().getColor().intValue());
    }

    @Test
    public void alarmsPostItTogglesRemindersUpToTheCalendarsMaximum() {
        long id = addEvent("Meeting", todayAt(9), todayAt(10), false);
        MainActivity activity = launch();
        EventView view = select("Meeting");
        openTool(activity, R.id.alarmsButton);
        AdapterView<?> alarms = activity.findViewById(R.id.alarms);
        // a cell the grid recycles for another position shows that position's reminder
        AlarmView reused = (AlarmView) alarms.getAdapter().getView(3, alarms.getAdapter().getView(0, null, alarms), alarms);
        assertEquals(alarms.getItemAtPosition(3), reused.getAlarm());

        // Each tap on a reminder toggles it. On shows the alarm icon and sets hasAlarm to 1; off
        // hides the icon and sets it back to 0.
        tapItem(alarms, 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.event_alarm).getVisibility());
        assertEquals(1, readEvent(id).getInt(readEvent(id).getColumnIndex("hasAlarm")));
        tapItem(alarms, 0);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.event_alarm).getVisibility());
        assertEquals(0, readEvent(id).getInt(readEvent(id).getColumnIndex("hasAlarm")));

        // Positions 0 to 4 add five reminders, the calendar's maximum, so the sixth tap is refused
        // with a toast and five rows remain for the event.
        for (int i = 0; i < 6; i++) {
            tapItem(alarms, i);
        }
        assertEquals(activity.getString(R.string.max_reminders_reached), ShadowToast.getTextOfLatestToast());
        assertEquals(5, activity.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null, "event_id = " + id, null, null).getCount());
    }

    @Test
    public void copyThenPasteOnAnotherDayLongPressEmptiesTheBuffer() {
        addEvent("Meeting", todayAt(9), todayAt(10), false);
        MainActivity activity = launch();
        select("Meeting");
        // Copy with an event selected fills the CopyPaste buffer.
        activity.findViewById(R.id.copyButton).performClick();
        assertNotNull(CopyPaste.getCopied());
        // A 50 ms press on the hours grid comes first, then a swipe brings the next day into the
        // pager.
        press(grid().findViewById(R.id.hoursGridView), 300, 600, 50);
        ViewPager pager = activity.findViewById(R.id.pager);
        swipe(pager);

        // Copy again on that day pastes. One event starts 86400000 ms (one day) after the original
        // and ends one day after its end, so it keeps its length.
        openTool(activity, R.id.copyButton);
        Cursor pasted = activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null,
                "dtstart = ?", new String[]{String.valueOf(todayAt(9) + 86400000L)}, null);
        assertEquals(1, pasted.getCount());
        pasted.moveToFirst();
        assertEquals(todayAt(10) + 86400000L, pasted.getLong(pasted.getColumnIndex("dtend")));
        assertEquals(1, eventViews((ViewGroup) grid().findViewById(R.id.eventsRelativeLayout)).size());

        // A long press on copy empties the buffer, and the toolbar leaves the screen.
        activity.findViewById(R.id.copyButton).performLongClick();
        assertNull(CopyPaste.getCopied());
        assertNull(activity.findViewById(R.id.toolBar));
    }

    @Test
    public void shareWritesAnIcsFileAndOffersItThroughTheFileProvider() throws Exception {
        addEvent("Meeting", todayAt(9), todayAt(10), false);
        MainActivity activity = launch();
        select("Meeting");

        activity.findViewById(R.id.shareButton).performClick();

        // The share click has already written event_shared.ics in the app's files folder when this
        // reads it.
        String ics = new String(Files.readAllBytes(new File(activity.getFilesDir(), "event_shared.ics").toPath()));
        Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(todayAt(9));
        assertTrue(ics, ics.contains("SUMMARY:Meeting\r\n"));
        // DTSTART is expected in UTC basic form, yyyyMMddTHHmmssZ. For example, 9:00 local in a
        // zone two hours ahead of UTC ends in T070000Z.
        assertTrue(ics, ics.contains(String.format("DTSTART:%1$tY%1$tm%1$tdT%1$tH%1$tM%1$tSZ", utc)));
        // The activity is started with a chooser wrapping an ACTION_SEND, whose stream URI belongs
        // to the app's FileProvider authority.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("fr.elvilor.android.calendar.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }
}
