/*
 * Stand-in for the system Calendar provider (authority com.android.calendar), which can't be had
 * under Robolectric. A small ContentProvider over SQLite that serves only what the app calls:
 * calendars (query, update by id), colors (query), events (insert, query, update by id, delete),
 * reminders (insert, query, delete), instances/when/<begin>/<end> (recurring series expanded with
 * lib-recur) and calendar_alerts/by_instance (alarm time = occurrence begin less the reminder's
 * minutes). addCalendar and addColor seed the device's state.
 */
package calendarprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarProviderStub extends ContentProvider {

    private static final int CALENDARS = 1, CALENDAR_ID = 2, COLORS = 3, EVENTS = 4, EVENT_ID = 5,
            REMINDERS = 6, INSTANCES = 7, ALERTS = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final Pattern DURATION = Pattern.compile("P(?:(\\d+)W)?(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");

    static {
        String a = CalendarContract.AUTHORITY;
        MATCHER.addURI(a, "calendars", CALENDARS);
        MATCHER.addURI(a, "calendars/#", CALENDAR_ID);
        MATCHER.addURI(a, "colors", COLORS);
        MATCHER.addURI(a, "events", EVENTS);
        MATCHER.addURI(a, "events/#", EVENT_ID);
        MATCHER.addURI(a, "reminders", REMINDERS);
        MATCHER.addURI(a, "instances/when/#/#", INSTANCES);
        MATCHER.addURI(a, "calendar_alerts/by_instance", ALERTS);
    }

    /**
     * Event ids never repeat in a process, as on a device, so the app's cache by event id stays right.
     */
    private static long nextEventId = 1;

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, account_name TEXT,"
                + " ownerAccount TEXT, calendar_color INTEGER, calendar_color_index TEXT, calendar_access_level INTEGER,"
                + " visible INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0, maxReminders INTEGER DEFAULT 5)");
        db.execSQL("CREATE TABLE Colors (_id INTEGER PRIMARY KEY, color_type INTEGER, color_index TEXT, color INTEGER)");
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, allDay INTEGER DEFAULT 0,"
                + " eventTimezone TEXT, rrule TEXT, rdate TEXT, eventColor INTEGER, eventColor_index TEXT,"
                + " hasAlarm INTEGER DEFAULT 0, lastDate INTEGER, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, method INTEGER, minutes INTEGER)");
        db.execSQL("CREATE VIEW EventsView AS SELECT e.*, c.visible AS visible, c.maxReminders AS maxReminders"
                + " FROM Events e JOIN Calendars c ON e.calendar_id = c._id");
        return true;
    }

    public long addCalendar(String displayName, String accountName, String ownerAccount, int accessLevel, int color, String colorKey) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ownerAccount);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR_KEY, colorKey);
        return db.insert("Calendars", null, values);
    }

    public void addColor(int type, String key, int color) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Colors.COLOR_TYPE, type);
        values.put(CalendarContract.Colors.COLOR_KEY, key);
        values.put(CalendarContract.Colors.COLOR, color);
        db.insert("Colors", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                return db.query("Calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case COLORS:
                return db.query("Colors", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENTS:
                return db.query("EventsView", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENT_ID:
                return db.query("EventsView", projection, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
            case REMINDERS:
                return db.query("Reminders", projection, selection, selectionArgs, null, null, sortOrder);
            case INSTANCES:
                List<String> segments = uri.getPathSegments();
                // The projection, selection and sort order are ignored here, and each row has only
                // event_id, begin and end. The platform's Instances URI honours them and returns
                // many more columns.
                return instances(Long.parseLong(segments.get(2)), Long.parseLong(segments.get(3)), null);
            case ALERTS:
                // Only selectionArgs[0] is read, as an alarm time, and the answer is worked out
                // from reminders and occurrences, ignoring the selection. The platform's provider
                // queries its stored CalendarAlerts rows with the selection given.
                return alerts(Long.parseLong(selectionArgs[0]));
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /**
     * Each occurrence overlapping [begin, end), earliest first; only those of eventId when given.
     */
    private MatrixCursor instances(long begin, long end, Long eventId) {
        MatrixCursor res = new MatrixCursor(new String[]{"event_id", "begin", "end"});
        List<long[]> rows = new ArrayList<>();
        Cursor events = db.rawQuery("SELECT _id, dtstart, dtend, duration, rrule, eventTimezone FROM Events WHERE deleted = 0", null);
        while (events.moveToNext()) {
            long id = events.getLong(0);
            if (eventId != null && eventId != id) {
                continue;
            }
            long start = events.getLong(1);
            if (events.isNull(4)) {
                addOverlapping(rows, id, start, events.getLong(2), begin, end);
                continue;
            }
            long length = durationMillis(events.getString(3));
            try {
                RecurrenceRuleIterator it = new RecurrenceRule(events.getString(4))
                        .iterator(new DateTime(TimeZone.getTimeZone(events.getString(5)), start));
                while (it.hasNext()) {
                    long occurrence = it.nextMillis();
                    if (occurrence >= end) {
                        break;
                    }
                    addOverlapping(rows, id, occurrence, occurrence + length, begin, end);
                }
            } catch (InvalidRecurrenceRuleException e) {
                throw new IllegalArgumentException(e);
            }
        }
        events.close();
        rows.sort((a, b) -> Long.compare(a[1], b[1]));
        for (long[] row : rows) {
            res.addRow(new Object[]{row[0], row[1], row[2]});
        }
        return res;
    }

    private static void addOverlapping(List<long[]> rows, long id, long start, long stop, long begin, long end) {
        if (start < end && (stop > begin || start >= begin)) {
            rows.add(new long[]{id, start, stop});
        }
    }

    private static long durationMillis(String duration) {
        Matcher m = DURATION.matcher(duration == null ? "" : duration);
        if (!m.matches()) {
            throw new IllegalArgumentException("Bad duration " + duration);
        }
        long[] unit = {604800, 86400, 3600, 60, 1};
        long seconds = 0;
        for (int i = 0; i < unit.length; i++) {
            if (m.group(i + 1) != null) {
                seconds += Long.parseLong(m.group(i + 1)) * unit[i];
            }
        }
        return seconds * 1000;
    }

    /**
     * Events whose reminder rings at alarmTime: an occurrence begins that many minutes later.
     */
    private Cursor alerts(long alarmTime) {
        MatrixCursor res = new MatrixCursor(new String[]{CalendarContract.CalendarAlerts.EVENT_ID});
        Cursor reminders = db.rawQuery("SELECT event_id, minutes FROM Reminders", null);
        while (reminders.moveToNext()) {
            long occurrence = alarmTime + reminders.getLong(1) * 60000L;
            Cursor found = instances(occurrence, occurrence + 1, reminders.getLong(0));
            while (found.moveToNext()) {
                if (found.getLong(1) == occurrence) {
                    res.addRow(new Object[]{reminders.getLong(0)});
                }
            }
            found.close();
        }
        reminders.close();
        return res;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case EVENTS:
                ContentValues event = withEventColor(values);
                event.put(CalendarContract.Events._ID, nextEventId++);
                long id = db.insert("Events", null, event);
                return ContentUris.withAppendedId(uri, id);
            case REMINDERS:
                long reminder = db.insert("Reminders", null, values);
                refreshHasAlarm();
                return ContentUris.withAppendedId(uri, reminder);
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] id = {uri.getLastPathSegment()};
        switch (MATCHER.match(uri)) {
            case CALENDAR_ID:
                return db.update("Calendars", values, "_id=?", id);
            case EVENT_ID:
                return db.update("Events", withEventColor(values), "_id=?", id);
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case EVENTS:
                return db.delete("Events", selection, selectionArgs);
            case REMINDERS:
                int count = db.delete("Reminders", selection, selectionArgs);
                refreshHasAlarm();
                return count;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /**
     * An event colour key sets eventColor from the event colours; an empty one clears it.
     */
    private ContentValues withEventColor(ContentValues values) {
        String key = values.getAsString(CalendarContract.Events.EVENT_COLOR_KEY);
        if (key == null) {
            return values;
        }
        ContentValues res = new ContentValues(values);
        if (key.isEmpty()) {
            res.putNull(CalendarContract.Events.EVENT_COLOR);
            return res;
        }
        Cursor color = db.rawQuery("SELECT color FROM Colors WHERE color_type = ? AND color_index = ?",
                new String[]{String.valueOf(CalendarContract.Colors.TYPE_EVENT), key});
        try {
            if (!color.moveToFirst()) {
                throw new IllegalArgumentException("Unknown event color key " + key);
            }
            res.put(CalendarContract.Events.EVENT_COLOR, color.getInt(0));
            return res;
        } finally {
            color.close();
        }
    }

    private void refreshHasAlarm() {
        db.execSQL("UPDATE Events SET hasAlarm = EXISTS (SELECT 1 FROM Reminders r WHERE r.event_id = Events._id)");
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets null in this stub. The platform's calendar provider, by contrast, gives
        // MIME types for URIs such as events and reminders.
        return null;
    }
}
