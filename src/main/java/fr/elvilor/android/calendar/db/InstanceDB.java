/*
 * Lists occurrences of calendar events inside a time window from the provider's Instances table,
 * one row per occurrence, sorted by begin time. The window goes into the URI as two appended path
 * segments. The same URI, projection and order serve both the direct query and the CursorLoader.
 * Each row becomes an InstanceDTO with event id, begin and end, the shape EventDB.getEvents
 * consumes.
 */
package fr.elvilor.android.calendar.db;

import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class InstanceDB {


    /**
     * Shared by getInstances and getCursorLoader so both return rows in the same order.
     */
    private static final String ORDER = CalendarContract.Instances.BEGIN + " ASC";
    /**
     * Only these three columns are fetched, matching what readInstancesCursor reads.
     */
    private static final String[] PROJECTION = new String[]{CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END};
    private Context context;

    public InstanceDB(Context context) {
        super();
        this.context = context;
    }

    /**
     * Returns an empty list when the provider returns no cursor.
     */
    public List<InstanceDTO> getInstances(Long startDate, Long endDate) {
        // startDate and endDate are epoch milliseconds, as the logging below treats them.
        Cursor cur = context.getContentResolver().query(getUri(startDate, endDate), PROJECTION, null, null, ORDER);

        List<InstanceDTO> res = new LinkedList<>();

        if (cur != null) {
            Log.d("INSTANCESDB", "Nombre de colonnes : " + cur.getColumnCount());
            Log.d("INSTANCESDB", "Nombre d'instances : " + cur.getCount());

            // Used only to log the window as readable dates.
            Calendar test = Calendar.getInstance();
            test.setTimeInMillis(startDate);
            Log.d("INSTANCESDB", "date d\u00e9but : " + test.getTime().toString());
            test.setTimeInMillis(endDate);
            Log.d("INSTANCESDB", "date fin : " + test.getTime().toString());
            res = readInstancesCursor(cur);
            cur.close();
        }
        return res;
    }

    private List<InstanceDTO> readInstancesCursor(Cursor cur) {
        List<InstanceDTO> res = new LinkedList<>();
        // The cursor is fresh, so moveToNext starts at the first row.
        while (cur.moveToNext()) {
            InstanceDTO instance = new InstanceDTO();
            instance.setEventId(cur.getLong(cur.getColumnIndex(CalendarContract.Instances.EVENT_ID)));
            instance.setStartDate(cur.getLong(cur.getColumnIndex(CalendarContract.Instances.BEGIN)));
            instance.setEndDate(cur.getLong(cur.getColumnIndex(CalendarContract.Instances.END)));

            res.add(instance);
        }
        return res;
    }

    /**
     * Begin must be appended before end; for example 1000 and 2000 give
     * Instances.CONTENT_URI/1000/2000.
     */
    private Uri getUri(Long startDate, Long endDate) {
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startDate);
        ContentUris.appendId(builder, endDate);

        return builder.build();
    }

    /**
     * Uses the context argument, not the field, for asynchronous loading of the same query.
     */
    public CursorLoader getCursorLoader(Context context, Long startDate, Long endDate) {
        return new CursorLoader(context, getUri(startDate, endDate), PROJECTION, null, null, ORDER);
    }

}
