/*
 * Content provider over a private SQLite database with an EVENTS table (event id to a non-null
 * picture text) and a NOTES table (note id to non-null text). onCreate opens the database for
 * writing, and every operation then uses that one handle. Only insert routes on the URI, choosing
 * the table through the UriMatcher; query, update and delete always act on EVENTS, whatever URI
 * they get. A version change drops both tables and recreates them empty.
 */
package fr.elvilor.android.calendar.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Content provider of the internal database.
 */
public class CalendarDB extends ContentProvider {

    //SQLite
    //! Nom de la base de données
    private static final String DATABASE_NAME = "ANOTHER_CALENDAR";
    //! Version de la base de données
    private static final int DATABASE_VERSION = 3;
    //! Nom de la table des événements
    private static final String EVENTS_TABLE = "EVENTS";
    //! Colonne event_id de la table des événements
    public static final String EVENT_ID = "event_id";
    //! Colonne picture de la table des événements
    public static final String PICTURE = "picture";
    //! Nom de la table des Notes
    private static final String NOTES_TABLE = "NOTES";
    //! Colonne note_id de la table des Notes
    public static final String NOTE_ID = "note_id";
    //! Colonne text de la table des Notes
    public static final String TEXT = "text";
    //! Indice de la colonne TEXT de la table des Notes
    public static final int TEXT_INDEX = 1;
    //! Indice de la colonne PICTURE de la table des événement
    public static final int PICTURE_INDEX = 1;
    //! Requête de création de la table des evenements
    private static final String EVENTS_CREATE =
            "create table " + EVENTS_TABLE + " (" +
                    EVENT_ID + " integer primary key, " +
                    PICTURE + " text not null" +
                    ");";
    //! Requête de création de la table des notes
    private static final String NOTES_CREATE =
            "create table " + NOTES_TABLE + " (" +
                    NOTE_ID + " integer primary key, " +
                    TEXT + " text not null" +
                    ");";
    /**
     * Used as the path segment of NOTES_URI, so that URI ends in ".../ANOTHER_CALENDAR/1" rather
     * than in the NOTES table name.
     */
    private static final int NOTES_TABLE_ID = 1;
    /**
     * Opened in onCreate and shared by all provider methods, which assume it was opened there.
     */
    private SQLiteDatabase anotherCalendarDB;

    //Provider
    //! Nom donné au provider
    static final String PROVIDER_NAME = "fr.elvilor.android.calendar.db.CalendarDB";
    //! URL du content provider associée à l'URI à utiliser
    static final String URL = "content://" + PROVIDER_NAME + "/" + DATABASE_NAME;
    //! URI à utiliser pour le content provider
    public static final Uri CONTENT_URI = Uri.parse(URL);
    //! URI de la table des événements
    public static final Uri EVENTS_URI = Uri.parse(URL + "/" + EVENTS_TABLE);
    //! URI de la table des notes
    public static final Uri NOTES_URI = Uri.parse(URL + "/" + NOTES_TABLE_ID);

    //Uri matcher definitions
    static final int EVENTS_REQUEST = 1;
    /**
     * The patterns below carry the ANOTHER_CALENDAR segment of the exported URIs, and the notes
     * pattern ends in NOTES_TABLE_ID as NOTES_URI does.
     */
    static final int EVENT_ID_REQUEST = 2;
    static final int NOTES_REQUEST = 3;
    static final int NOTE_ID_REQUEST = 4;
    static final UriMatcher uriMatcher;

    static {

        // URIs that match no pattern return NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Associe la REQUEST /EVENTS à EVENTS_REQUEST
        uriMatcher.addURI(PROVIDER_NAME, DATABASE_NAME + "/" + EVENTS_TABLE, EVENTS_REQUEST);
        // Associe la REQUEST /EVENTS/<LastPathSegment> à EVENT_ID_REQUEST
        uriMatcher.addURI(PROVIDER_NAME, DATABASE_NAME + "/" + EVENTS_TABLE + "/#", EVENT_ID_REQUEST);
        // Associe la REQUEST /NOTES à NOTES_REQUEST
        uriMatcher.addURI(PROVIDER_NAME, DATABASE_NAME + "/" + NOTES_TABLE_ID, NOTES_REQUEST);
        // Associe la REQUEST /NOTES/<LastPathSegment> à NOTE_ID_REQUEST
        uriMatcher.addURI(PROVIDER_NAME, DATABASE_NAME + "/" + NOTES_TABLE_ID + "/#", NOTE_ID_REQUEST);
    }

    public CalendarDB() {
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();

        DatabaseHelper dbHelper = new DatabaseHelper(context);

        //Crée un base de données en ÉCRITURE
        anotherCalendarDB = dbHelper.getWritableDatabase();
        // Reports success only when a database handle was obtained.
        return anotherCalendarDB != null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // The projection is ignored: both EVENTS columns are always returned.
        String[] allEventsColumns = {EVENT_ID, PICTURE};
        return anotherCalendarDB.query(EVENTS_TABLE, allEventsColumns, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(@NonNull Uri uri) {

        // No MIME type is declared for any URI.
        return null;
    }

    @Override
    public Uri insert( @NonNull Uri uri, ContentValues values) {
        // If getContext() is null, no insert happens: id stays -1 and a null URI is returned.
        long id = -1;
        Uri _uri = null;
        //Récupère un id
        Log.d("CALENDAR", "URI : " + uri);
        if(getContext() != null) {
            switch (uriMatcher.match(uri)) {
                case EVENTS_REQUEST:
                    // SQLiteDatabase.insert returns -1 on failure. The URI is still built with
                    // that id, and the change notice is still sent.
                    id = anotherCalendarDB.insert(EVENTS_TABLE, null, values);
                    //Ajout de l'id à l'URI
                    _uri = ContentUris.withAppendedId(EVENTS_URI, id);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    break;
                case NOTES_REQUEST:
                    id = anotherCalendarDB.insert(NOTES_TABLE, null, values);
                    //Ajout de l'id à l'URI
                    _uri = ContentUris.withAppendedId(NOTES_URI, id);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    break;
                // Any other URI, including id URIs such as EVENTS/5, inserts a new EVENTS row.
                default:
                    id = anotherCalendarDB.insert(EVENTS_TABLE, null, values);
                    _uri = ContentUris.withAppendedId(EVENTS_URI, id);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    break;
            }
        }

        Log.d("CALENDAR", "Created event in ANOTHER_CALENDAR : " + id);
        return _uri;
    }

    @Override
    public int delete(@NonNull Uri uri, String query, String[] selectionArgs) {
        // Always deletes from EVENTS with the given where clause and arguments, and returns the
        // number of rows removed.
        int count = anotherCalendarDB.delete(EVENTS_TABLE, query, selectionArgs);
        Log.d("CALENDAR", "Deleted event in ANOTHER_CALENDAR : " + query);

        return count;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String query, String[] selectionArgs) {
        // Same rules as delete: EVENTS only, with the arguments, and the number of rows changed
        // returned.
        int count = anotherCalendarDB.update(EVENTS_TABLE, values, query, selectionArgs);
        Log.d("CALENDAR", "Updated event in ANOTHER_CALENDAR : " + query);
        return count;
    }

    /**
     * Creates both tables the first time the database is opened at DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(EVENTS_CREATE);
            db.execSQL(NOTES_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("CALENDAR", "Upgrading database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data");
            // The upgrade keeps no data: both tables are dropped and then rebuilt by onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + EVENTS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + NOTES_TABLE);
            onCreate(db);
        }
    }
}
