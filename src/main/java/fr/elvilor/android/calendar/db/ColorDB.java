/*
 * Reads the system Colors provider and splits its rows by type into calendar and event maps keyed
 * by color key. The maps are static, so all instances share them. They are rebuilt on the first
 * call, after ten minutes, or on reset(). AgendaDB calls getCalendarColor while it loads, so every
 * calendar lookup goes through this cache.
 */
package fr.elvilor.android.calendar.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Colors;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;

/**
 * Classe très simple de gestion des couleurs.
 */
public class ColorDB {

    private Context context;
    /**
     * 600000 ms is ten minutes.
     */
    private static final long CACHE_TIMEOUT = 600000; //10 minutes

    /**
     * Constructor.
     * @param c Context Android
     */
    public ColorDB(Context c) {
        this.context = c;
    }

    private static HashMap<String, ColorDTO> eventColorsCache = null;
    private static HashMap<String, ColorDTO> calendarColorsCache = null;
    /**
     * 0 means "never loaded" and forces the next access to reload.
     */
    private static Long lastload = 0L;

    /**
     * Reset the cache
     */
    public void reset() {
        eventColorsCache = null;
        calendarColorsCache = null;
        lastload = 0L;
        loadColors();
    }

    /**
     * Load event colors into cache.
     * @return Collection of colors.
     */
    public Collection<ColorDTO> getEventColors() {
        loadColors();
        ArrayList<ColorDTO> colors = new ArrayList<>();
        colors.addAll(eventColorsCache.values());
        if (!colors.isEmpty()) {
            // Appends the first map value again at the end, so three event colors give a
            // four-entry list whose last entry equals its first. Which color is "first" follows
            // HashMap iteration order.
            colors.add(colors.size(), (ColorDTO) eventColorsCache.values().toArray()[0]);
        }
        return colors;
    }

    /**
     * Load calendar colors into cache.
     * @return Collection of colors.
     */
    public Collection<ColorDTO> getCalandarColors() {
        loadColors();
        // Returns a view of the current map. A later reload replaces the map, and this view keeps
        // showing the old colors.
        return calendarColorsCache.values();
    }

    private synchronized void loadColors() {

        // Reloads when the cache was never filled or is older than the timeout. For example, with
        // lastload at 1000000 and now at 1600001, the age is 600001 ms, which is over 600000, so
        // the cache reloads.
        if (Long.valueOf(0).equals(lastload) || Calendar.getInstance().getTimeInMillis() - lastload > CACHE_TIMEOUT) {
            eventColorsCache = new HashMap<>();
            calendarColorsCache = new HashMap<>();
            lastload = Calendar.getInstance().getTimeInMillis();
            ContentResolver cr = context.getContentResolver();
            Cursor cur = cr.query(Colors.CONTENT_URI, null, null, null, null);
            assert cur != null;
            while (cur.moveToNext()) {
                ColorDTO color = new ColorDTO();
                // The color is read as a string and parsed to an Integer.
                color.setColor(Integer.valueOf(cur.getString(cur.getColumnIndex(Colors.COLOR))));
                color.setColorKey(cur.getString(cur.getColumnIndex(Colors.COLOR_KEY)));
                color.setColorType(cur.getString(cur.getColumnIndex(Colors.COLOR_TYPE)));
                // The type is parsed from its string form. Rows of any other type are dropped but
                // still logged.
                switch (Integer.valueOf(color.getColorType())) {
                    case Colors.TYPE_CALENDAR:
                        // A repeated key replaces the earlier color, so the last row read wins.
                        calendarColorsCache.put(color.getColorKey(), color);
                        break;
                    case Colors.TYPE_EVENT:
                        eventColorsCache.put(color.getColorKey(), color);
                        break;
                    default:
                        break;
                }
                Log.i("ColorDB", color.toString());
            }
            cur.close();
        }
    }


    ColorDTO getEventColor(String colorKey) {
        loadColors();
        // Returns null for an unknown key.
        return eventColorsCache.get(colorKey);
    }

    ColorDTO getCalendarColor(String colorKey) {
        loadColors();
        return calendarColorsCache.get(colorKey);
    }


}
