/*
 * Reads, creates and deletes events in the Android calendar provider and turns each row into an
 * EventDTO. getEvents takes occurrence rows, loads each event through getEvent, joins it with its
 * agenda from AgendaDB and wraps both in an Event for display filtering. getEvent checks a static
 * cache shared by every EventDB before it queries. readEventCursor fills the DTO, adds reminders
 * and the picture from separate queries, and caches the result. createEvent inserts a row, adds
 * reminders, then reads the row back through its URI.
 */
package fr.elvilor.android.calendar.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.CalendarAlerts;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;
import android.util.LongSparseArray;

import fr.elvilor.android.calendar.Constants;
import fr.elvilor.android.calendar.Mode;
import fr.elvilor.android.calendar.centralview.Event;
import fr.elvilor.android.calendar.centralview.postit.Alarms;
import fr.elvilor.android.calendar.centralview.postit.Pictures;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class EventDB {
    /**
     * Limit on cached events; once the cache holds this many, newly read events are returned but
     * no longer stored.
     */
    private static final int CACHE_SIZE = 20 ;
    private Context context;

    /**
     * Static, so every EventDB shares it, including the throwaway instances made in getEvents;
     * keyed by event id, and a hit is returned without querying the provider again.
     */
    private static LongSparseArray<EventDTO> cache = new LongSparseArray<EventDTO>() ;

    public EventDB(Context context) {
        super();
        this.context = context;
    }

    /**
     * Result order follows the instance list. An instance is dropped when its event is missing,
     * duplicated, hidden or deleted, when its agenda is missing, or when Event reports it as not
     * readable. Timed events are always kept; all-day events are kept only if they fall on the
     * current week, day or month for the matching mode, and dropped for any other mode.
     */
    public static List<Event> getEvents(List<InstanceDTO> instances,
            Context context, Calendar currentDate, Mode mode) {

        List<Event> res = new LinkedList<Event>();

        // A new EventDB per call is cheap, and because the cache is static it still benefits from
        // earlier lookups.
        EventDB evtDb = new EventDB(context);
        AgendaDB agaDb = new AgendaDB(context);

        for (InstanceDTO instance : instances) {

            try {
                EventDTO eventDto = evtDb.getEvent(instance.getEventId());
                // readEventCursor returns null for hidden or deleted rows instead of throwing, so
                // both null checks are needed.
                if (eventDto != null) {

                    Log.i("EVENTDB",
                            "--------------------------------------------------------------");
                    Log.i(
                            "EVENTDB",
                            "EVENT ID : " + eventDto.getId()
                                    + " - CALENDAR ID : "
                                    + eventDto.getCalendarId());
                    Log.i("EVENTDB",
                            "--------------------------------------------------------------");
                    AgendaDTO agendaDto = agaDb.getAgenda(eventDto
                            .getCalendarId());
                    if (agendaDto != null) {
                        Event event = new Event(agendaDto, eventDto, instance);
                        if (event.isReadable()) {
                            // All-day events need a date check against currentDate, which timed
                            // events skip.
                            if (!event.isAllDay()) {
                                res.add(event);
                            }
                            else {
                                if (mode == Mode.WEEK) {
                                    if (event
                                            .isAllDayOnCurrentWeek(currentDate)) {
                                        res.add(event);
                                    }
                                }
                                else if (mode == Mode.DAY) {
                                    if (event.isAllDayOnCurrentDay(currentDate)) {
                                        res.add(event);
                                    }
                                }
                                else if (mode == Mode.MONTH) {
                                    if (event
                                            .isAllDayOnCurrentMonth(currentDate)) {
                                        res.add(event);
                                    }
                                }

                            }
                        }
                    }
                }
            }
            catch (EntityNotFoundException e) {
                // Do nothing
            }
            catch (NonUniqueEntityException e) {
                // Do nothing
            }
        }

        return res;

    }

    /**
     * Looks up the shared cache first. On a miss it queries Events with a bound _id argument, and
     * readEventCursor may return null or throw when the row count is not exactly one.
     */
    public EventDTO getEvent(Long id) throws EntityNotFoundException,
            NonUniqueEntityException {

        EventDTO event = null;
        Cursor cur  ;

        Log.d("EVENTDB", "Getting "+id);
        if (cache.get(id) != null) {
            event = cache.get(id) ;
        } else {
            cur = context.getContentResolver().query(Events.CONTENT_URI, null,
                    "_id=?", new String[] { Long.toString(id) }, null);
            try {
                event = readEventCursor(id, cur);
            } finally {
                // Runs even when readEventCursor throws, so the cursor is closed on every path.
                cur.close();
            }
        }


        return event;
    }

    /**
     * Reads the picture from the app's own table; the stored text must be a Pictures constant
     * name, as written by createOrUpdatePicture. With no row, the picture field is left as it was.
     */
    private void readPicture(EventDTO event) {
        Cursor res = context.getContentResolver().query(CalendarDB.EVENTS_URI,
                null, "event_id = " + event.getId(), null, null);
        assert (res != null);
        if (res.moveToFirst()) {
            event.setPicture(Pictures.valueOf(res.getString(CalendarDB.PICTURE_INDEX)));
        }
        res.close();
    }

    private void readReminders(EventDTO event) {
        // Reminder rows are only queried when the event row says it has an alarm; otherwise the
        // alarm list stays as it was.
        if (event.getHasAlarm()) {
            Cursor remindersCursor = context.getContentResolver().query(
                    Reminders.CONTENT_URI, null,
                    "event_id = " + event.getId(), null, null);
            assert (remindersCursor != null);
            // Each reminder's minute count is mapped through Alarms.getAlarm and appended, so
            // repeated reads of the same DTO would add duplicates.
            while (remindersCursor.moveToNext()) {
                int minutes = remindersCursor.getInt(remindersCursor
                        .getColumnIndex(Reminders.MINUTES));
                event.getAlarms().add(Alarms.getAlarm(minutes));
            }
            remindersCursor.close();
        }

    }

    /**
     * Exactly one row is required: zero rows raises EntityNotFoundException, two or more raise
     * NonUniqueEntityException. The cursor is not closed here but by the callers.
     */
    private EventDTO readEventCursor(Long id, Cursor cur)
            throws EntityNotFoundException, NonUniqueEntityException {

        // Created up front even though a hidden or deleted row returns null and discards it.
        EventDTO event = new EventDTO();

        if (cur.getCount() == 1) {
            // With exactly one row, this single move positions the cursor on it.
            cur.moveToNext();

            // Only visible, non-deleted rows are read; anything else yields null rather than an
            // exception.
            if (cur.getShort(cur.getColumnIndex(Events.VISIBLE)) == 1
                    && cur.getShort(cur.getColumnIndex(Events.DELETED)) == 0) {
                event.setId(cur.getLong(cur.getColumnIndex(Events._ID)));
                event.setHasAlarm((cur
                        .getShort(cur.getColumnIndex(Events.HAS_ALARM)) == 1));
                event.setStartDate(cur.getLong(cur.getColumnIndex(Events.DTSTART)));
                event.setEndDate(cur.getLong(cur.getColumnIndex(Events.DTEND)));
                event.setDescription(cur.getString(cur
                        .getColumnIndex(Events.DESCRIPTION)));
                event.setLocation(cur.getString(cur
                        .getColumnIndex(Events.EVENT_LOCATION)));
                event.setAllDay(cur.getShort(cur.getColumnIndex(Events.ALL_DAY)) == 1);
                event.setLastDate(cur.getLong(cur.getColumnIndex(Events.LAST_DATE)));
                event.setTitle(cur.getString(cur.getColumnIndex(Events.TITLE)));
                Log.d("EVENTDB", "---------------------------------------");
                Log.d("EVENTDB", "Title : "
                        + cur.getString(cur.getColumnIndex(Events.TITLE)));
                Log.d("EVENTDB", "start date : "
                        + cur.getLong(cur.getColumnIndex(Events.DTSTART)));
                Log.d("EVENTDB", "end date : "
                        + cur.getLong(cur.getColumnIndex(Events.DTEND)));
                Log.d("EVENTDB", "all day : "
                        + cur.getShort(cur.getColumnIndex(Events.ALL_DAY)));
                event.setCalendarId(cur.getLong(cur.getColumnIndex(Events.CALENDAR_ID)));
                Log.d("EVENTDB", "Calendar ID : "
                        + cur.getString(cur.getColumnIndex(Events.TITLE)));
                event.setMaxReminders(cur.getShort(cur
                        .getColumnIndex(Events.MAX_REMINDERS)));
                event.setDuration(cur.getString(cur.getColumnIndex(Events.DURATION)));
                // update writes an empty key when there is no color, so both null and empty text
                // map to a null color here.
                String colorKey = cur.getString(cur.getColumnIndex(Events.EVENT_COLOR_KEY));
                if (colorKey != null && !"".equals(colorKey)) {
                    ColorDB colorDB = new ColorDB (context);
                    event.setColor(colorDB.getEventColor(colorKey));
                }
                else {
                    event.setColor(null);
                }
                // The column is read as text and parsed, so for example "-16776961" becomes that
                // int; a null column is stored as 0.
                String color = cur.getString(cur.getColumnIndex(Events.EVENT_COLOR));
                if (color != null) {
                    event.setRgbColor(Integer.valueOf(color));
                }
                else {
                    event.setRgbColor(0);
                }
                event.setTimezone(cur.getString(cur
                        .getColumnIndex(Events.EVENT_TIMEZONE)));
                Log.d("EVENTDB",
                        "TimeZone : "
                                + cur.getString(cur
                                        .getColumnIndex(Events.EVENT_TIMEZONE)));
                event.setRrule(cur.getString(cur.getColumnIndex(Events.RRULE)));
                Log.d("EVENTDB",
                        "RRule : " + cur.getString(cur.getColumnIndex(Events.RRULE)));
                event.setRdate(cur.getString(cur.getColumnIndex(Events.RDATE)));
                Log.d("EVENTDB",
                        "RDate : "
                                + cur.getString(cur.getColumnIndex(Events.RDATE)));

                // Both helpers filter on the id set above, so they must run after it.
                readReminders(event);
                readPicture(event);
                // Stores the event unless the cache already holds CACHE_SIZE entries.
                if (cache.size() != CACHE_SIZE) {
                    cache.put(event.getId(), event);
                }
                return event;
            }
            else {
                return null;
            }
        }
        else if (cur.getCount() == 0) {
            // Zero rows means the id is unknown; any other count falls through to the non-unique
            // case below.
            throw new EntityNotFoundException(Long.toString(id));
        }
        throw new NonUniqueEntityException(Long.toString(id));
    }

    /**
     * Returns a freshly read DTO, not the argument, with the provider-assigned id. The color key
     * is sent only when a color is set, and DTEND is always written.
     */
    public EventDTO createEvent(EventDTO event) {
        ContentResolver cr = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(Events.DTSTART, event.getStartDate());
        values.put(Events.DTEND, event.getEndDate());
        values.put(Events.TITLE, event.getTitle());
        values.put(Events.DESCRIPTION, event.getDescription());
        values.put(Events.EVENT_LOCATION, event.getLocation());
        if (event.getColor() != null) {
            values.put(Events.EVENT_COLOR_KEY, event.getColor().getColorKey());
        }
        values.put(Events.EVENT_TIMEZONE, event.getTimezone());
        values.put(Events.CALENDAR_ID, event.getCalendarId());
        values.put(Events.ALL_DAY, event.getAllDay() ? 1 : 0);

        Uri uri = cr.insert(Events.CONTENT_URI, values);
        assert (uri != null);
        // The inserted row's URI ends with the new event id, which reminders and the picture row
        // need.
        event.setId(Long.valueOf(uri.getLastPathSegment()));

        if (event.getAlarms().isEmpty()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference holds the alarm index offset by 2. For example "1" gives -1 and means
            // no reminder, while ordinal+2 selects that Alarms constant; the default selects
            // TEN_MINUTES.
            String alarmDefaultString = preferences.getString("alarmDefault",
                    String.valueOf(Alarms.TEN_MINUTES.ordinal() + 2));
            int alarmDefault = Integer.valueOf(alarmDefaultString) - 2;
            Log.d(Constants.LOG_TAG, "createEvent: " + alarmDefault);
            if ( alarmDefault != -1) {
                event.insertReminder(cr, Alarms.values()[alarmDefault]);
            }
        } else {
            for (Alarms alarm : event.getAlarms()) {
                event.insertReminder(cr, alarm);
            }
        }

        // The picture is not a provider column, so it is copied from the argument and then written
        // to the app's table for the new id.
        EventDTO res = getEvent(uri);
        res.setPicture(event.getPicture());
        res.createOrUpdatePicture(cr);
        return res;
    }

    /**
     * The id passed to readEventCursor only feeds exception messages, which are swallowed here, so
     * zero or several rows both give null.
     */
    private EventDTO getEvent(Uri uri) {
        Cursor cur = context.getContentResolver().query(uri, null, null, null,
                null);
        EventDTO event = null;

        try {
            event = readEventCursor(Long.valueOf(-1), cur);
        }
        catch (EntityNotFoundException e) {

        }
        catch (NonUniqueEntityException e) {

        }
        finally {
            cur.close();
        }
        return event;
    }

    public void delete(EventDTO event) {

        ContentResolver cr = context.getContentResolver();
        // Deletes the provider row with this event's id; the returned row count is not checked.
        cr.delete(Events.CONTENT_URI, "_id=" + event.getId(), null);

    }

    /**
     * The intent's data URI must end with the alert time. The first alert at that time supplies
     * the event id, and lookup failures are logged and returned as null.
     */
    public EventDTO getEventFromAlarmIntent(Intent intent) {
        Uri uri = intent.getData();
        String alertTime = uri.getLastPathSegment();
        long eventId = 0;
        String selection = CalendarAlerts.ALARM_TIME + "=?";
        Cursor cursor = context.getContentResolver().query(
                CalendarAlerts.CONTENT_URI_BY_INSTANCE,
                new String[] { CalendarAlerts.EVENT_ID }, selection,
                new String[] { alertTime }, null);
        assert (cursor != null);
        if (cursor.moveToFirst()) {
            // With several alerts at the same time, only the first row's event is used; with none,
            // eventId stays 0 and that id is looked up.
            eventId = cursor.getLong(0);
        }
        cursor.close();
        EventDTO ev = null;
        try {
            ev = getEvent(Long.valueOf(eventId));
        }
        catch (EntityNotFoundException e) {

            Log.i("Calendar", "Event not found : " + Long.toString(eventId));
        }
        catch (NonUniqueEntityException e) {
            Log.i("Calendar", "Non Unique Event for id : "
                    + Long.toString(eventId));
        }
        return ev;
    }

}
