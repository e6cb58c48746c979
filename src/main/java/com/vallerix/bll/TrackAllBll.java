/*
 * Reads and writes track rows in a local SQLite database through DBHelper, turning each result row
 * into a TrackBean, and also updates one row of a Profile table. Every reader opens a DBHelper,
 * runs a raw SQL string, walks the cursor, closes it in a finally block, and returns null rather
 * than an empty list when nothing matches or an exception is caught. Writers build SQL text by
 * splicing in string values that pass through escapeSql. sync picks Insert or Update by counting
 * existing rows with the same track_Id. Exceptions are printed or logged and never rethrown, so
 * callers cannot tell a failure from an empty result.
 */
package com.vallerix.bll;

import android.content.Context;
import android.database.Cursor;

import com.vallerix.bean.TrackBean;
import com.vallerix.utils.DBHelper;
import com.vallerix.utils.Log;

import java.util.ArrayList;

public class TrackAllBll {

    /**
     * Passed to every DBHelper this class creates; nothing here checks it for null.
     */
    public Context context;

    public TrackAllBll(Context context) {
        this.context = context;
    }

    /**
     * Returns every track joined with its album's purchase flag and title, ordered by title
     * descending. Because of the left join, a track whose albumId matches no album still appears,
     * with isPurchase and album_title read as null.
     */
    public ArrayList<TrackBean> selectAllTracks() {
        // Stays null unless the cursor has at least one row, so callers must check for null as
        // well as for an empty list.
        ArrayList<TrackBean> list = null;
        DBHelper dbHelper = null;
        Cursor c = null;

        try {

            dbHelper = new DBHelper(context);


            c = dbHelper.query("select tracks_table.*,album_Table.isPurchase,album_Table.album_title from tracks_table left join album_Table on tracks_table.albumId = album_Table.album_Id ORDER BY tracks_table.title_Music DESC");


            if (c != null && c.getCount() > 0) {
                list = new ArrayList<TrackBean>();
                while (c.moveToNext()) {
                    TrackBean res = getTrackData(c);
                    // The two joined album columns are not part of getTrackData's mapping, so they
                    // are read here by name after the shared fields are filled.
                    res.isPurchase = c.getString(c.getColumnIndex("isPurchase"));
                    res.album_title = c.getString(c.getColumnIndex("album_title"));
                    list.add(res);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // The cursor is closed on both success and exception paths, and the isClosed check
            // keeps it from being closed a second time.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Same query and mapping as selectAllTracks except for the ORDER BY direction: ascending title
     * gives A to Z.
     */
    public ArrayList<TrackBean> selectAllTracksAtoZ() {
        ArrayList<TrackBean> list = null;
        DBHelper dbHelper = null;
        Cursor c = null;

        try {
            dbHelper = new DBHelper(context);

            c = dbHelper.query("select tracks_table.*,album_Table.isPurchase,album_Table.album_title from tracks_table left join album_Table on tracks_table.albumId = album_Table.album_Id ORDER BY tracks_table.title_Music ASC");
            if (c != null && c.getCount() > 0) {
                list = new ArrayList<TrackBean>();
                while (c.moveToNext()) {
                    TrackBean res = getTrackData(c);
                    res.isPurchase = c.getString(c.getColumnIndex("isPurchase"));
                    res.album_title = c.getString(c.getColumnIndex("album_title"));
                    list.add(res);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            // Clearing the local reference has no effect beyond this method; the helper itself is
            // not closed here.
            dbHelper = null;
        }
        return list;
    }

    /**
     * Returns only the tracks whose albumId equals the given id, compared as quoted text, newest
     * title first. A null id becomes the literal text null inside the quotes, because escapeSql
     * returns null and string concatenation prints it.
     */
    public ArrayList<TrackBean> selectAlbumTracks(String AlbumId) {
        ArrayList<TrackBean> list = null;
        DBHelper dbHelper = null;
        Cursor c = null;

        try {
            dbHelper = new DBHelper(context);

            // escapeSql doubles any single quote in the id, so a value like O'Brien is written as
            // 'O''Brien' and stays one literal.
            String query = "select tracks_table.*,album_Table.isPurchase,album_Table.album_title from tracks_table" +
                    " left join album_Table on tracks_table.albumId = album_Table.album_Id" +
                    " where tracks_table.albumId = '" + escapeSql(AlbumId) + "' ORDER BY tracks_table.title_Music DESC";

            c = dbHelper.query(query);

            if (c != null && c.getCount() > 0) {
                list = new ArrayList<TrackBean>();
                while (c.moveToNext()) {
                    TrackBean res = getTrackData(c);
                    res.isPurchase = c.getString(c.getColumnIndex("isPurchase"));
                    res.album_title = c.getString(c.getColumnIndex("album_title"));
                    list.add(res);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            dbHelper = null;
        }
        return list;
    }

    /**
     * Returns only rows whose isdownloaded is 1, newest track_Id first, without album data.
     */
    public ArrayList<TrackBean> selectTracksDownloaded() {
        ArrayList<TrackBean> list = null;
        DBHelper dbHelper = null;
        Cursor c = null;

        try {
            dbHelper = new DBHelper(context);


            // The column order in this SELECT fixes the positional indexes read below: id is 0,
            // albumId is 17, and the three lyrics URLs follow at 18 to 20. Adding or moving a
            // column here shifts every index after it.
            c = dbHelper.query("SELECT id, thumb_Image, title_Music, music_URL, singer_name,  lyrics_name, label_value, composer_name, location, record_engineer, masterby, track_Id, release_expiredate, isdownloaded, type, file_size, previewURL, albumId, lyricsURL_en, lyricsURL_hd, lyricsURL_gu  from tracks_table where isdownloaded = 1 ORDER BY track_Id DESC");

            if (c != null && c.getCount() > 0) {
                list = new ArrayList<TrackBean>();
                while (c.moveToNext()) {
                    // Maps positionally rather than through getTrackData, so isPurchase,
                    // album_title and album_price stay at their TrackBean defaults.
                    TrackBean res = new TrackBean();
                    res.id = c.getString(0);
                    res.image = c.getString(1);
                    res.title = c.getString(2);
                    res.audio = c.getString(3);
                    res.singer = c.getString(4);
                    res.lyrics = c.getString(5);
                    res.label = c.getString(6);
                    res.composer = c.getString(7);
                    res.recorded_at_location = c.getString(8);
                    res.record_engineer = c.getString(9);
                    res.masterby = c.getString(10);
                    res.trackId = c.getString(11);
                    res.release_expiredate = c.getString(12);
                    // Only the download flag is read as an int, and it is always 1 here because of
                    // the WHERE clause.
                    res.isDownloaded = c.getInt(13);
                    res.type = c.getString(14);
                    res.file_size = c.getString(15);
                    res.previewURL = c.getString(16);
                    res.albumId = c.getString(17);
                    // These three columns are read by name even though their positions are known;
                    // the result is the same as reading indexes 18 to 20.
                    res.lyricsURL_en = c.getString(c.getColumnIndex("lyricsURL_en"));
                    res.lyricsURL_hd = c.getString(c.getColumnIndex("lyricsURL_hd"));
                    res.lyricsURL_gu = c.getString(c.getColumnIndex("lyricsURL_gu"));
                    list.add(res);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            dbHelper = null;
        }
        return list;
    }

    /**
     * Upsert keyed on track_Id. It counts the matching rows, then hands the bean to Insert when
     * the count is 0 and to Update otherwise. Each of those opens its own DBHelper.
     */
    public void sync(TrackBean bean) {

        DBHelper db = null;
        Cursor c = null;
        try {
            db = new DBHelper(context);
            // COUNT always yields exactly one row, even when no track matches, so the cursor never
            // comes back empty here.
            c = db.query("SELECT COUNT(track_Id)" + " FROM tracks_table" + " WHERE "
                    + "track_Id" + " = " + "'" + escapeSql(bean.trackId) + "'");

            if (c != null) {
                // Moves to that single row before reading column 0. For example, if two rows share
                // the id, the count is 2 and Update runs, rewriting both rows.
                c.moveToPosition(0);
                if (c.getInt(0) == 0) {
                    Insert(bean);
                } else {
                    Update(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            db = null;
        }
    }

    /**
     * Writes all twenty columns in the order listed. isdownloaded is not included, so a new row
     * gets whatever default the table defines.
     */
    public void Insert(TrackBean bean) {
        DBHelper db = new DBHelper(context);
        try {
            StringBuilder sb = new StringBuilder();

            sb.append("INSERT INTO ").append("tracks_table");
            sb.append(" (");
            sb.append(" id");
            sb.append(", thumb_Image");
            sb.append(", title_Music");
            sb.append(", music_URL");
            sb.append(", singer_name");
            sb.append(", lyrics_name");
            sb.append(", label_value");
            sb.append(", composer_name");
            sb.append(", location");
            sb.append(", record_engineer");
            sb.append(", masterby");
            sb.append(", track_Id");
            sb.append(", release_expiredate");
            sb.append(", type");
            sb.append(", file_size");
            sb.append(", previewURL");
            sb.append(", lyricsURL_en");
            sb.append(", albumId");
            sb.append(", lyricsURL_hd");
            // The VALUES list below must follow this column order exactly. Note that lyricsURL_en
            // comes before albumId here, and both lists keep that order.
            sb.append(", lyricsURL_gu" + "  )");

            sb.append("Values ( ");

            // Each value is quoted and escaped. A null field is appended as the text null inside
            // quotes, not as SQL NULL.
            sb.append("'").append(escapeSql(bean.id)).append("', ");
            sb.append("'").append(escapeSql(bean.image)).append("', ");
            sb.append("'").append(escapeSql(bean.title)).append("', ");
            sb.append("'").append(escapeSql(bean.audio)).append("', ");
            sb.append("'").append(escapeSql(bean.singer)).append("', ");
            sb.append("'").append(escapeSql(bean.lyrics)).append("', ");
            sb.append("'").append(escapeSql(bean.label)).append("', ");
            sb.append("'").append(escapeSql(bean.composer)).append("', ");
            sb.append("'").append(escapeSql(bean.recorded_at_location)).append("', ");
            sb.append("'").append(escapeSql(bean.record_engineer)).append("', ");
            sb.append("'").append(escapeSql(bean.masterby)).append("', ");
            sb.append("'").append(escapeSql(bean.trackId)).append("', ");
            sb.append("'").append(escapeSql(bean.release_expiredate)).append("', ");
            sb.append("'").append(escapeSql(bean.type)).append("', ");
            sb.append("'").append(escapeSql(bean.file_size)).append("', ");
            sb.append("'").append(escapeSql(bean.previewURL)).append("', ");
            sb.append("'").append(escapeSql(bean.lyricsURL_en)).append("', ");
            sb.append("'").append(escapeSql(bean.albumId)).append("', ");
            sb.append("'").append(escapeSql(bean.lyricsURL_hd)).append("', ");
            sb.append("'").append(escapeSql(bean.lyricsURL_gu)).append("')");

            // The exception is printed and not rethrown, so sync cannot tell whether the insert
            // happened.
            db.execute(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites every column listed in Insert for the rows whose track_Id matches. isdownloaded is
     * not touched, so updating metadata keeps the download state.
     */
    public void Update(TrackBean bean) {
        DBHelper db = new DBHelper(context);
        try {
            StringBuilder sb = new StringBuilder();

            sb.append("UPDATE ").append("tracks_table");
            sb.append(" SET ");
            sb.append("id = '" + escapeSql(bean.id)).append("', ");
            sb.append("thumb_Image = '" + escapeSql(bean.image)).append("', ");
            sb.append("title_Music = '" + escapeSql(bean.title)).append("', ");
            sb.append("music_URL = '" + escapeSql(bean.audio)).append("', ");
            sb.append("singer_name = '" + escapeSql(bean.singer)).append("', ");
            sb.append("lyrics_name = '" + escapeSql(bean.lyrics)).append("', ");
            sb.append("label_value = '" + escapeSql(bean.label)).append("', ");
            sb.append("composer_name = '" + escapeSql(bean.composer)).append("', ");
            sb.append("location = '" + escapeSql(bean.recorded_at_location)).append("', ");
            sb.append("record_engineer = '" + escapeSql(bean.record_engineer)).append("', ");
            sb.append("masterby = '" + escapeSql(bean.masterby)).append("', ");
            // track_Id is set to the same value that the WHERE clause matches, so the key does not
            // change.
            sb.append("track_Id = '" + escapeSql(bean.trackId)).append("', ");
            sb.append("release_expiredate = '" + escapeSql(bean.release_expiredate)).append("', ");
            sb.append("type = '" + escapeSql(bean.type)).append("', ");
            sb.append("file_size = '" + escapeSql(bean.file_size)).append("', ");
            sb.append("previewURL = '" + escapeSql(bean.previewURL)).append("', ");
            sb.append("lyricsURL_en = '" + escapeSql(bean.lyricsURL_en)).append("', ");
            sb.append("albumId = '" + escapeSql(bean.albumId)).append("', ");
            sb.append("lyricsURL_hd = '" + escapeSql(bean.lyricsURL_hd)).append("', ");
            sb.append("lyricsURL_gu" + "= '" + escapeSql(bean.lyricsURL_gu)).append("'");

            // The filter uses the escaped trackId from the bean, matching how sync counted the
            // rows.
            sb.append(" where " + "track_Id" + "='" + escapeSql(bean.trackId) + "'");

            db.execute(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isdownloaded to the given value on every row with this track_Id. Values in use
     * elsewhere in this class are 1, which selectTracksDownloaded lists, and 0 and 2, which
     * UpdateDownloadingSplash handles.
     */
    public void UpdateDownloading(int trackId, int isDown) {
        DBHelper db = new DBHelper(context);
        try {
            StringBuilder sb = new StringBuilder();
            System.out.print("--------UpdateDownloading-------------- ");
            sb.append("UPDATE ").append("tracks_table");
            sb.append(" SET ");
            sb.append("isdownloaded" + " = ").append(isDown);
            sb.append(" WHERE ");
            // The int is turned into text and quoted, so it is compared with track_Id as a string.
            // For example, trackId 42 becomes track_Id = '42'. Since it is an int, no escaping is
            // needed.
            sb.append("track_Id" + " = '" + trackId);
            sb.append("'");
            db.execute(sb.toString());
            System.out.println("++++++++++++++++++ Update Download +++++++++++++++++++++++++");
            System.out.println(sb.toString());
            System.out.println("+++++++++++++++++++++++++++++++++++++++++++");
        } catch (Exception e) {
            // Unlike the other writers, this one also logs the error message before printing the
            // stack trace.
            Log.error("" + TrackAllBll.class + "Update : ", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Resets every row whose isdownloaded is 2 back to 0 and leaves rows at 1 as they are. No
     * track id is involved, so it applies to the whole table.
     */
    public void UpdateDownloadingSplash() {
        DBHelper db = new DBHelper(context);
        try {
            StringBuilder sb = new StringBuilder();
            System.out.print("--------UpdateDownloading-------------- ");
            sb.append("UPDATE ").append("tracks_table");
            sb.append(" SET ");
            sb.append("isdownloaded" + " = ").append(0);
            sb.append(" WHERE ");
            sb.append("isdownloaded" + " = ").append(2);
            sb.append("");
            db.execute(sb.toString());
            System.out.println("++++++++++++++++++ Update Download +++++++++++++++++++++++++");
            System.out.println(sb.toString());
            System.out.println("+++++++++++++++++++++++++++++++++++++++++++");
        } catch (Exception e) {
            Log.error("" + TrackAllBll.class + "Update : ", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Updates one user's name, website, location and biography in the Profile table. This is the
     * only method here that does not touch tracks_table.
     */
    public void UpdateProfileSettings(String userId, String prof_name, String prof_url, String prof_current_location, String prof_biography) {
        DBHelper db = new DBHelper(context);
        try {
            StringBuilder sb = new StringBuilder();

            sb.append("UPDATE Profile ");
            sb.append("SET ");
            // The quotes are split across appends: each piece closes the previous value's quote
            // before the next column name, and the final append closes the userId literal.
            sb.append("prof_name = '" + escapeSql(prof_name));
            sb.append("', prof_website = '" + escapeSql(prof_url));
            sb.append("', prof_current_location = '" + escapeSql(prof_current_location));
            sb.append("', prof_biography = '" + escapeSql(prof_biography));
            sb.append("' WHERE ");
            sb.append("userId = '" + escapeSql(userId));
            sb.append("'");

            // Any exception is swallowed without logging, so a failed profile update gives no
            // signal at all.
            db.execute(sb.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Returns tracks of type Paid whose album has isPurchase '0', together with the album title
     * and price. In SQL, comparing a missing album's null isPurchase to '0' is never true, so
     * tracks with no matching album are left out even though the join is a left join.
     */
    public ArrayList<TrackBean> getPaidTracks() {
        ArrayList<TrackBean> list = null;
        DBHelper dbHelper = null;
        Cursor c = null;

        try {
            dbHelper = new DBHelper(context);
            StringBuilder sb = new StringBuilder();

            sb.append("select tracks_table.*,album_Table.album_title,album_Table.album_price from tracks_table ");
            sb.append("left join album_Table on tracks_table.albumId = album_Table.album_Id ");
            sb.append("where tracks_table.type = 'Paid' AND album_Table.isPurchase = '0' ");
            sb.append("ORDER BY tracks_table.track_Id DESC");
            // The full query text is written through the error log level on every call.
            Log.error("getPaidTracks Query : ", sb.toString());
            c = dbHelper.query(sb.toString());

            if (c != null && c.getCount() > 0) {
                list = new ArrayList<TrackBean>();
                while (c.moveToNext()) {
                    TrackBean res = new TrackBean();
                    // The bean created on the line above is replaced by the one getTrackData
                    // returns.
                    res = getTrackData(c);
                    res.album_title = c.getString(c.getColumnIndex("album_title"));
                    // album_price is selected only by this query, so only beans from this method
                    // carry it.
                    res.album_price = c.getString(c.getColumnIndex("album_price"));
                    list.add(res);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            dbHelper = null;
        }
        return list;
    }

    /**
     * Shared row mapper for queries that select tracks_table.*, reading each column by name so the
     * column order of the table does not matter. Cursor.getColumnIndex returns -1 for a column
     * that is not in the result, so every name here must exist in the query.
     */
    private TrackBean getTrackData(Cursor c) {

        TrackBean res = new TrackBean();
        res.id = c.getString(c.getColumnIndex("id"));
        res.image = c.getString(c.getColumnIndex("thumb_Image"));
        res.title = c.getString(c.getColumnIndex("title_Music"));
        res.audio = c.getString(c.getColumnIndex("music_URL"));
        res.singer = c.getString(c.getColumnIndex("singer_name"));
        res.lyrics = c.getString(c.getColumnIndex("lyrics_name"));
        res.label = c.getString(c.getColumnIndex("label_value"));
        res.composer = c.getString(c.getColumnIndex("composer_name"));
        res.recorded_at_location = c.getString(c.getColumnIndex("location"));
        res.record_engineer = c.getString(c.getColumnIndex("record_engineer"));
        res.masterby = c.getString(c.getColumnIndex("masterby"));
        res.trackId = c.getString(c.getColumnIndex("track_Id"));
        res.release_expiredate = c.getString(c.getColumnIndex("release_expiredate"));
        // isdownloaded is the only column read as an int; all the others are read as strings,
        // whatever type they are stored as.
        res.isDownloaded = c.getInt(c.getColumnIndex("isdownloaded"));
        res.type = c.getString(c.getColumnIndex("type"));
        res.file_size = c.getString(c.getColumnIndex("file_size"));
        res.previewURL = c.getString(c.getColumnIndex("previewURL"));
        res.lyricsURL_en = c.getString(c.getColumnIndex("lyricsURL_en"));
        res.lyricsURL_hd = c.getString(c.getColumnIndex("lyricsURL_hd"));
        res.lyricsURL_gu = c.getString(c.getColumnIndex("lyricsURL_gu"));
        res.albumId = c.getString(c.getColumnIndex("albumId"));
        return res;
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal; null stays null.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
