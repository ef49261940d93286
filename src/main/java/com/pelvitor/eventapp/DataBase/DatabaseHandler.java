/*
 * Stores event summaries in two local SQLite tables with identical columns. One table holds
 * recently viewed events and the other holds favourites, and rows are mapped to and from
 * SubCategoryList objects. Each table has methods to add, list all, check for an id, update and
 * delete by the event's text "id" column; the auto-incrementing key is never used for lookups.
 * Inserts do not reject an id that is already stored, so the check methods are what keep one row
 * per event when callers consult them before adding. On a version change both tables are dropped
 * and rebuilt, which discards every stored row.
 */
package com.pelvitor.eventapp.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvitor.eventapp.Item.SubCategoryList;

import java.util.ArrayList;
import java.util.List;

/**
 * One helper opens the database file named by DATABASE_NAME. The framework calls onCreate when the
 * file does not exist yet and onUpgrade when DATABASE_VERSION is higher than the stored version.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "Event";

    // Event table name
    private static final String TABLE_NAME = "event_app_recentview";
    /**
     * The favourites table has the same schema as the recent-view table, so the same column
     * constants and the same cursor index mapping serve both.
     */
    private static final String TABLE_NAME_FAV = "event_app_favourite";

    /**
     * Surrogate INTEGER key filled by AUTOINCREMENT. It is cursor column 0, which is why the read
     * methods start reading at index 1.
     */
    private static final String ID = "auto_id";
    /**
     * Event id stored as text. Every update, delete and existence check matches on this column,
     * not on auto_id. It has no UNIQUE constraint, so the same id can end up in several rows.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_EVENT_TITLE = "event_title";
    private static final String KEY_EVENT_START_DATE = "event_start_date";
    private static final String KEY_EVENT_START_TIME = "event_start_time";
    private static final String KEY_EVENT_END_DATE = "event_end_date";
    private static final String KEY_EVENT_END_TIME = "event_end_time";
    private static final String KEY_EVENT_LOGO = "event_logo";
    private static final String KEY_EVENT_LOGO_THUMB = "event_logo_thumb";
    private static final String KEY_EVENT_BANNER = "event_banner";
    private static final String KEY_EVENT_BANNER_THUMB = "event_banner_thumb";

    public DatabaseHandler(Context context) {
        // A null CursorFactory selects the default cursor. The version passed here is what decides
        // whether onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // This column order fixes the positional indexes used by both read methods: auto_id is 0,
        // id is 1, title is 2, and so on through banner thumb at 10. Adding or reordering columns
        // must be matched there.
        String CREATE_RECENT_VIEW = "CREATE TABLE " + TABLE_NAME + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + KEY_ID + " TEXT,"
                + KEY_EVENT_TITLE + " TEXT,"
                + KEY_EVENT_START_DATE + " TEXT,"
                + KEY_EVENT_START_TIME + " TEXT,"
                + KEY_EVENT_END_DATE + " TEXT,"
                + KEY_EVENT_END_TIME + " TEXT,"
                + KEY_EVENT_LOGO + " TEXT,"
                + KEY_EVENT_LOGO_THUMB + " TEXT,"
                + KEY_EVENT_BANNER + " TEXT,"
                + KEY_EVENT_BANNER_THUMB + " TEXT" + ")";

        String CREATE_FAVOURITE = "CREATE TABLE " + TABLE_NAME_FAV + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_ID + " TEXT,"
                + KEY_EVENT_TITLE + " TEXT,"
                + KEY_EVENT_START_DATE + " TEXT,"
                + KEY_EVENT_START_TIME + " TEXT,"
                + KEY_EVENT_END_DATE + " TEXT,"
                + KEY_EVENT_END_TIME + " TEXT,"
                + KEY_EVENT_LOGO + " TEXT,"
                + KEY_EVENT_LOGO_THUMB + " TEXT,"
                + KEY_EVENT_BANNER + " TEXT,"
                + KEY_EVENT_BANNER_THUMB + " TEXT" + ")";
        // Both tables are created in the same callback, so nothing else creates them on demand.
        db.execSQL(CREATE_RECENT_VIEW);
        db.execSQL(CREATE_FAVOURITE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // The tables are dropped without migrating their rows, so raising the version loses all
        // history and favourites before onCreate rebuilds the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FAV);
        // Create tables again
        onCreate(db);
    }

    /**
     * Inserts one recent-view row per call without looking for an existing id, so two calls for
     * the same event leave two rows. checkId_Recent_View is the check that tells whether the id is
     * already stored. The row id returned by insert is not used.
     */
    public void addRecentEvent(SubCategoryList subCategoryList) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, subCategoryList.getId());
        values.put(KEY_EVENT_TITLE, subCategoryList.getEvent_title());
        values.put(KEY_EVENT_START_DATE, subCategoryList.getEvent_start_date());
        values.put(KEY_EVENT_START_TIME, subCategoryList.getEvent_start_time());
        values.put(KEY_EVENT_END_DATE, subCategoryList.getEvent_end_date());
        values.put(KEY_EVENT_END_TIME, subCategoryList.getEvent_end_time());
        values.put(KEY_EVENT_LOGO, subCategoryList.getEvent_logo());
        values.put(KEY_EVENT_LOGO_THUMB, subCategoryList.getEvent_logo_thumb());
        values.put(KEY_EVENT_BANNER, subCategoryList.getEvent_banner());
        values.put(KEY_EVENT_BANNER_THUMB, subCategoryList.getEvent_banner_thumb());
        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        // The connection is closed after the write; later calls reopen it through
        // getWritableDatabase.
        db.close(); // Closing database connection
    }

    /**
     * Returns every recent-view row. The query has no ORDER BY, so the list order is whatever
     * SQLite yields. An empty table gives an empty list, never null.
     */
    public List<SubCategoryList> getRecentEvent() {
        List<SubCategoryList> eventList = new ArrayList<SubCategoryList>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // moveToFirst returns false on an empty result, which skips the do-while; without that
            // check the loop body would read a row that does not exist.
            do {
                SubCategoryList event = new SubCategoryList();

                // Indexes are positional and offset by one because column 0 is auto_id. A SQL NULL
                // in any column comes back from getString as null.
                event.setId(cursor.getString(1));
                event.setEvent_title(cursor.getString(2));
                event.setEvent_start_date(cursor.getString(3));
                event.setEvent_start_time(cursor.getString(4));
                event.setEvent_end_date(cursor.getString(5));
                event.setEvent_end_time(cursor.getString(6));
                event.setEvent_logo(cursor.getString(7));
                event.setEvent_logo_thumb(cursor.getString(8));
                event.setEvent_banner(cursor.getString(9));
                event.setEvent_banner_thumb(cursor.getString(10));
                eventList.add(event);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return eventList;
    }

    /**
     * Overwrites every column of all rows whose id matches, writing the same id back into KEY_ID,
     * and returns the number of rows changed. A result of 0 means no row had that id; nothing is
     * inserted in that case.
     */
    public int update_recent(String id,
                             String event_title,
                             String event_start_date,
                             String event_start_time,
                             String event_end_date,
                             String event_end_time,
                             String logo,
                             String logo_thumb,
                             String banner,
                             String banner_thumb) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_EVENT_TITLE, event_title);
        values.put(KEY_EVENT_START_DATE, event_start_date);
        values.put(KEY_EVENT_START_TIME, event_start_time);
        values.put(KEY_EVENT_END_DATE, event_end_date);
        values.put(KEY_EVENT_END_TIME, event_end_time);
        values.put(KEY_EVENT_LOGO, logo);
        values.put(KEY_EVENT_LOGO_THUMB, logo_thumb);
        values.put(KEY_EVENT_BANNER, banner);
        values.put(KEY_EVENT_BANNER_THUMB, banner_thumb);
        // updating row
        return db.update(TABLE_NAME, values, KEY_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes only from the recent-view table and removes every row sharing the id. For example,
     * two duplicate rows make delete return 2, which gives true; no match gives false.
     */
    public boolean deleteDetail(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME, KEY_ID + "=?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * The result is inverted: it returns true when the id is absent, meaning the event can be
     * added, and false when at least one row matches.
     */
    public boolean checkId_Recent_View(String id) {
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_ID + "=?";

        SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound as a ? argument rather than concatenated into the SQL, so quotes inside
        // an id do not change the statement.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        // Only zero versus non-zero matters here, so duplicate rows still give false.
        int count = cursor.getCount();
        cursor.close();

        if (count == 0) {
            return true; //New record, Any row not found
        } else {
            return false; //Already exists, Row found
        }
    }

    /**
     * Uses the same column mapping as addRecentEvent but writes to the favourites table. Duplicate
     * ids are not prevented here; checkId_Fav reports whether an id is already a favourite.
     */
    public void addDetailFav(SubCategoryList subCategoryList) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, subCategoryList.getId());
        values.put(KEY_EVENT_TITLE, subCategoryList.getEvent_title());
        values.put(KEY_EVENT_START_DATE, subCategoryList.getEvent_start_date());
        values.put(KEY_EVENT_START_TIME, subCategoryList.getEvent_start_time());
        values.put(KEY_EVENT_END_DATE, subCategoryList.getEvent_end_date());
        values.put(KEY_EVENT_END_TIME, subCategoryList.getEvent_end_time());
        values.put(KEY_EVENT_LOGO, subCategoryList.getEvent_logo());
        values.put(KEY_EVENT_LOGO_THUMB, subCategoryList.getEvent_logo_thumb());
        values.put(KEY_EVENT_BANNER, subCategoryList.getEvent_banner());
        values.put(KEY_EVENT_BANNER_THUMB, subCategoryList.getEvent_banner_thumb());
        // Inserting Row
        db.insert(TABLE_NAME_FAV, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Mirrors getRecentEvent against the favourites table and relies on the same positional
     * indexes, since both schemas are identical.
     */
    public List<SubCategoryList> getEventDetailFav() {
        List<SubCategoryList> eventList = new ArrayList<SubCategoryList>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME_FAV;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                SubCategoryList event = new SubCategoryList();

                event.setId(cursor.getString(1));
                event.setEvent_title(cursor.getString(2));
                event.setEvent_start_date(cursor.getString(3));
                event.setEvent_start_time(cursor.getString(4));
                event.setEvent_end_date(cursor.getString(5));
                event.setEvent_end_time(cursor.getString(6));
                event.setEvent_logo(cursor.getString(7));
                event.setEvent_logo_thumb(cursor.getString(8));
                event.setEvent_banner(cursor.getString(9));
                event.setEvent_banner_thumb(cursor.getString(10));
                eventList.add(event);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return eventList;
    }

    /**
     * Same inverted meaning as checkId_Recent_View: true means the id is not yet a favourite, and
     * false means at least one favourite row has it.
     */
    public boolean checkId_Fav(String id) {
        String selectQuery = "SELECT  * FROM " + TABLE_NAME_FAV + " WHERE " + KEY_ID + "=?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        int count = cursor.getCount();
        cursor.close();

        if (count == 0) {
            return true; //New record, Any row not found
        } else {
            return false; //Already exists, Row found
        }
    }

    /**
     * Rewrites all columns of every favourite row matching the id and returns the count of rows
     * changed. A result of 0 means the id was not a favourite; no row is added.
     */
    public int update_fav(String id,
                          String event_title,
                          String event_start_date,
                          String event_start_time,
                          String event_end_date,
                          String event_end_time,
                          String logo,
                          String logo_thumb,
                          String banner,
                          String banner_thumb) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_EVENT_TITLE, event_title);
        values.put(KEY_EVENT_START_DATE, event_start_date);
        values.put(KEY_EVENT_START_TIME, event_start_time);
        values.put(KEY_EVENT_END_DATE, event_end_date);
        values.put(KEY_EVENT_END_TIME, event_end_time);
        values.put(KEY_EVENT_LOGO, logo);
        values.put(KEY_EVENT_LOGO_THUMB, logo_thumb);
        values.put(KEY_EVENT_BANNER, banner);
        values.put(KEY_EVENT_BANNER_THUMB, banner_thumb);
        // updating row
        return db.update(TABLE_NAME_FAV, values, KEY_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns true only if at least one favourite row with this id was removed. Duplicates are all
     * removed together.
     */
    public boolean deleteFav(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME_FAV, KEY_ID + "=?", new String[]{String.valueOf(id)}) > 0;
    }

}
