/*
 * Stores tracks as JSON text rows in one SQLite table and reads them back, either parsed into
 * coordinate arrays or as pages of raw strings. Every read and write first calls openDatabase,
 * which lazily opens the shared writable handle in db and recreates the table if it is missing, so
 * callers need no setup order. saveTrack inserts on a background thread while the loads run on the
 * caller's thread, so a load straight after a save may not yet see the new row.
 */
package nl.bradatec.sanddbuddy.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

public class TracksDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Single connection shared by all methods; openDatabase replaces it only when it is null or
     * closed.
     */
    SQLiteDatabase db;

    /**
     * Version 1 is passed to SQLiteOpenHelper; raising it triggers onUpgrade, which drops all
     * stored tracks.
     */
    public TracksDatabaseHelper(Context context)
    {
        // Databasename is tracksManager
        super(context, "tracksManager", null, 1);
    }

    public JsonArray loadTracks()
    {
        openDatabase();
        JsonArray tracksList = new JsonArray();

        String selectQuery = "SELECT  * FROM tracks";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Column 1 is json, since the table is created as (id, json).
                String waypointString = cursor.getString(1);
                JsonArray waypoint = new JsonArray();
                try
                {
                    // Bracketed text such as "[52.1,4.3]" becomes " 52.1,4.3 " and yields [52.1,
                    // 4.3], since parseDouble trims the spaces; unbracketed "52.1,4.3,x" yields
                    // [52.1, 4.3, "52.1,4.3,x"], with the raw text appended as a third element.
                    if(waypointString.indexOf("[") > -1 && waypointString.indexOf("]") > -1)
                    {
                        waypointString = waypointString.replace("[", " ").replace("]", " ");
                        String [] latlng = waypointString.split(",");
                        waypoint.add(Double.parseDouble(latlng[0]));
                        waypoint.add(Double.parseDouble(latlng[1]));
                    }
                    else
                    {
                        String [] latlng = waypointString.split(",");
                        waypoint.add(Double.parseDouble(latlng[0]));
                        waypoint.add(Double.parseDouble(latlng[1]));
                        waypoint.add(waypointString);
                    }
                    // Rows whose text is null, has fewer than two comma parts or holds non-numeric
                    // parts throw before this add, and the empty catch skips them.
                    tracksList.add(waypoint);
                }
                catch(Exception ex){}

            } while (cursor.moveToNext());
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }

        return tracksList;
    }

    public List<String> loadTracksPage(int positionStart, int itemCount)
    {
        openDatabase();
        List<String> tracksList = new ArrayList<String>();

        // SQLite reads LIMIT a, b as offset a and count b, so (20, 10) returns the 21st through
        // 30th rows in table order; each entry is the raw json text, unparsed.
        String selectQuery = "SELECT  * FROM tracks LIMIT "+positionStart+", "+itemCount;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                String opgeslagenTrack = cursor.getString(1);

                tracksList.add(opgeslagenTrack);
            } while (cursor.moveToNext());
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }

        return tracksList;
    }

    public void saveTrack(String obj) {
        // AsyncTask.execute runs the insert on a background executor, so this method returns
        // before the row is written.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                openDatabase();

                ContentValues values = new ContentValues();
                values.put("json", obj);


                // Inserting Row
                db.insert("tracks", null, values);
            }
        });

    }

    public void openDatabase()
    {
        if(db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }

        try {
            // Runs on every open so the table exists even after it was dropped; a failure here is
            // only printed.
            db.execSQL("CREATE TABLE if not exists tracks(id INTEGER PRIMARY KEY AUTOINCREMENT,json TEXT)");

        } catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    public int getTrackCount() {
        openDatabase();
        String countQuery = "SELECT  * FROM tracks";
        Cursor cursor = db.rawQuery(countQuery, null);
        // Counts by fetching every row and reading the cursor size.
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

public void clearTracks()
{
    openDatabase();
    // Dropping and then recreating the table deletes every stored track.
    db.execSQL("DROP TABLE IF EXISTS tracks");

    // Create tables again
    onCreate(db);

}


    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {


        String CREATE_TRACKS_TABLE = "CREATE TABLE IF NOT EXISTS tracks(id INTEGER PRIMARY KEY AUTOINCREMENT,json TEXT)";
        db.execSQL(CREATE_TRACKS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS tracks");

        // Create tables again
        onCreate(db);
    }

}
