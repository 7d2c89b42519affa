/*
 * Reads the device's calendars from the system Calendars provider into static caches that every
 * instance shares, and serves lookups by id, a filtered list of writable calendars and a primary
 * calendar. The caches are filled once, on the first call that needs them, and are rebuilt only
 * through reset(). Each row's color key is resolved through ColorDB's calendar colors.
 * getPrimaryAgenda() does not load anything itself, so it depends on an earlier load having set
 * the primary calendar.
 */
package fr.elvilor.android.calendar.db;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Calendars;
import android.util.Log;
import android.util.LongSparseArray;
import android.widget.Toast;

import fr.elvilor.android.calendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Class permettant l'édition des calendriers.
 */
public class AgendaDB {

    private Context context;
    /**
     * Set during a load to the last non-deleted calendar whose account name equals its owner.
     * reset() does not clear it, so it keeps its old value until a new load finds a match.
     */
    private static AgendaDTO primary = null;

    /**
     * Constructor.
     * @param context Contexte Android
     */
    public AgendaDB(Context context) {
        this.context = context;
    }

    /**
     * Static, so every AgendaDB instance sees the same cache. A lastload of 0 means "not loaded".
     * Any other value blocks reloading, because loadAgendas() has no timeout.
     */
    private static LongSparseArray<AgendaDTO> mapCache = null;
    private static List<AgendaDTO> listCache = null;
    private static Long lastload = 0L;

    /**
     * Reset the cache.
     */
    public void reset() {
        mapCache = null;
        listCache = null;
        lastload = 0L;
        // Reloads straight away rather than waiting for the next getter.
        loadAgendas();
    }

    /**
     * Load agendas into cache
     * @return all agendas
     */
    public List<AgendaDTO> getAgendas() {
        loadAgendas();
        // Returns the cached list itself, not a copy, so changes made by the caller affect the
        // cache.
        return listCache;
    }

    /**
     * @return agenda on which user can write
     */
    public List<AgendaDTO> getWritablesAgendas() {
        loadAgendas();
        List<AgendaDTO> res = new ArrayList<>();
        for (AgendaDTO ag : listCache) {
            // Writable means contributor access or higher and a visible calendar, so hidden
            // calendars never appear here.
            if (ag.isAbleToWrite()) {
                res.add(ag);
            }
        }
        return res;
    }

    /**
     * Return one agenda
     * @param id Id of the agenda
     * @return the agenda, or null if unknown
     */
    AgendaDTO getAgenda(Long id) {
        loadAgendas();
        // Returns null when no loaded calendar has this id.
        return mapCache.get(id);
    }

    private synchronized void loadAgendas() {
        // The zero check is the only trigger, so the provider is queried only once per reset.
        if (Long.valueOf(0).equals(lastload)) {
            mapCache = new LongSparseArray<>();
            listCache = new LinkedList<>();
            lastload = Calendar.getInstance().getTimeInMillis();
            ContentResolver cr = context.getContentResolver();
            Cursor cur = cr.query(Calendars.CONTENT_URI, null, null, null, null);
            assert cur != null;
            while (cur.moveToNext()) {
                // VISIBLE is read for every row, but only non-deleted rows go on to be cached.
                Short visible = cur.getShort(cur.getColumnIndex(Calendars.VISIBLE));
                Short deleted = cur.getShort(cur.getColumnIndex(Calendars.DELETED));
                if (deleted == 0) {
                    Long calID = cur.getLong(cur.getColumnIndex(Calendars._ID));
                    String displayName = cur.getString(cur.getColumnIndex(Calendars.CALENDAR_DISPLAY_NAME));
                    String accountName = cur.getString(cur.getColumnIndex(Calendars.ACCOUNT_NAME));
                    String ownerName = cur.getString(cur.getColumnIndex(Calendars.OWNER_ACCOUNT));
                    Integer color = cur.getInt(cur.getColumnIndex(Calendars.CALENDAR_COLOR));
                    String colorKey = cur.getString(cur.getColumnIndex(Calendars.CALENDAR_COLOR_KEY));
                    Integer accessLevel = cur.getInt(cur.getColumnIndex(Calendars.CALENDAR_ACCESS_LEVEL));

                    Log.d("AGENDADB", "ID : " + calID);
                    Log.d("AGENDADB", "displayName : " + displayName);
                    Log.d("AGENDADB", "accountName : " + accountName);
                    Log.d("AGENDADB", "owner : " + ownerName);
                    AgendaDTO agenda = new AgendaDTO();
                    agenda.setCalID(calID);
                    agenda.setDisplayName(displayName);
                    agenda.setAccountName(accountName);
                    agenda.setOwnerName(ownerName);
                    agenda.setVisible(visible != 0);
                    // A null or empty color key gives a null ColorDTO. Otherwise the key is looked
                    // up among the calendar colors, and an unknown key also gives null. The raw
                    // RGB value below is stored either way.
                    if (colorKey == null || "".equals(colorKey)) {
                        agenda.setColor(null);
                    } else {
                        ColorDB colorDB = new ColorDB(context);
                        agenda.setColor(colorDB.getCalendarColor(colorKey));
                    }
                    agenda.setRgbColor(color);
                    agenda.setColorKey(colorKey);
                    agenda.setAccessLevel(accessLevel);
                    // A calendar counts as primary when its account name equals its owner account.
                    // If several calendars match, the static field ends up with the last one in
                    // cursor order.
                    agenda.setPrimary(accountName.equals(ownerName));
                    listCache.add(agenda);
                    mapCache.put(agenda.getCalID(), agenda);
                    if (accountName.equals(ownerName)) {
                        primary = agenda;
                    }
                }
            }
            cur.close();
        }
    }

    /**
     * Get the primary agenda.
     * @return Primary agenda
     */
    public AgendaDTO getPrimaryAgenda() {
        // The preference defaults to the cached primary's id. A different stored id means the user
        // picked another calendar, so that one is looked up instead. For example, a cached primary
        // of 3 and a stored value of 7 return getAgenda(7), which is null if 7 is not loaded.
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
        if (primary != null) {
            if (sh.getLong("primary_calendar", primary.getCalID()) != primary.getCalID()) {
                return getAgenda(sh.getLong("primary_calendar", primary.getCalID()));
            }
        } else {
            // After the message, the method still returns null.
            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.no_agenda), Toast.LENGTH_SHORT);
            toast.show();
        }
        return primary;
    }

}
