/*
 * Opens the app's SQLite database through one static SQLiteOpenHelper built for the application
 * context, and creates all six tables when the file is first made. Each DBHelper takes the
 * writable database in its constructor. query and execute run raw SQL on it, and getDBStr escapes
 * values that callers build into SQL text.
 */
package com.vallerix.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The app's SQLite database: every DBHelper shares the application's one open connection
public class DBHelper {

    private static final String DB_NAME = "vallerix.db";
    /**
     * Raising this runs onUpgrade, which does nothing, so table changes never reach an existing
     * file.
     */
    private static final int DB_VERSION = 1;
    /**
     * The context openHelper was built for; a different context builds a new helper.
     */
    private static Context openContext;
    private static SQLiteOpenHelper openHelper;

    private final SQLiteDatabase db;

    public DBHelper(Context context) {
        // The application context keeps every instance on the same helper, whichever screen or
        // service creates it.
        db = helper(context.getApplicationContext()).getWritableDatabase();
    }

    /**
     * synchronized so that two threads creating DBHelpers at once cannot both build a helper.
     */
    private static synchronized SQLiteOpenHelper helper(Context appContext) {
        if (openHelper == null || openContext != appContext) {
            openContext = appContext;
            openHelper = new SQLiteOpenHelper(appContext, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Runs only when the database file does not exist yet, so schema changes here
                    // reach new installs only.
                    createTables(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return openHelper;
    }

    private static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE profile_table (id INTEGER, firstName TEXT, lastName TEXT, email_address TEXT,"
                + " mobile_pn TEXT, email_pn TEXT, imageURL TEXT, userId TEXT)");
        db.execSQL("CREATE TABLE album_Table (album_Id TEXT, album_title TEXT, createdDate TEXT, isPurchase TEXT,"
                + " album_image TEXT, album_price TEXT)");
        db.execSQL("CREATE TABLE tracks_table (id TEXT, thumb_Image TEXT, title_Music TEXT, music_URL TEXT, singer_name TEXT,"
                + " lyrics_name TEXT, label_value TEXT, composer_name TEXT, location TEXT, record_engineer TEXT, masterby TEXT,"
                + " track_Id TEXT, release_expiredate TEXT, isdownloaded INTEGER DEFAULT 0, type TEXT, file_size TEXT,"
                + " previewURL TEXT, albumId TEXT, lyricsURL_en TEXT, lyricsURL_hd TEXT, lyricsURL_gu TEXT)");
        db.execSQL("CREATE TABLE playList_table (id INTEGER PRIMARY KEY AUTOINCREMENT, playList_name TEXT,"
                + " playList_Id TEXT, userId TEXT)");
        db.execSQL("CREATE TABLE playList_track_table (id INTEGER PRIMARY KEY AUTOINCREMENT, playList_Id TEXT, track_Id TEXT,"
                + " thumb_Image TEXT, title_Music TEXT, music_URL TEXT, singer_name TEXT, lyrics_name TEXT, label_value TEXT,"
                + " composer_name TEXT, location TEXT, record_engineer TEXT, masterby TEXT, isdownloaded INTEGER, userId TEXT)");
        db.execSQL("CREATE TABLE notification_table (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, notification_text TEXT,"
                + " notification_Id TEXT, notification_title TEXT, isDeleted TEXT DEFAULT '0')");
    }

    // Runs the statement, with its ? parameters bound to args, and returns its rows; a "delete from ..." runs too (getCount steps it)
    public Cursor query(String sql, String... args) {
        // rawQuery does not run the statement yet; getCount steps through it so it runs here. The
        // caller owns the cursor and must close it.
        Cursor cursor = db.rawQuery(sql, args);
        cursor.getCount();
        return cursor;
    }

    public void execute(String sql, Object... args) {
        // For statements that return no rows; args bind to the ? marks in order.
        db.execSQL(sql, args);
    }

    // A value made ready to stand inside a quoted SQL literal
    public static String getDBStr(String value) {
        // Doubles each single quote, so O'Brien becomes O''Brien, and null becomes the empty
        // string. It adds no surrounding quotes.
        return value == null ? "" : value.replace("'", "''");
    }
}
