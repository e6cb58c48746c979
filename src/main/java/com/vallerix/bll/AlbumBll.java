/*
 * Reads and writes album rows in album_Table through DBHelper, building each SQL statement as a
 * string whose values pass through escape. sync checks whether an album id is already stored and
 * then calls Insert or Update, so it adds a row only for an id not yet present. Every method
 * creates its own DBHelper and catches exceptions, printing them instead of throwing. Insert and
 * Update therefore give callers no sign of failure, and selectAllAlbums returns null.
 */
package com.vallerix.bll;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.vallerix.bean.AlbumBean;
import com.vallerix.utils.DBHelper;

import java.util.ArrayList;

public class AlbumBll {

    public Context context;

    public AlbumBll(Context mContext) {
        context = mContext;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escape(String value) {
        // String.valueOf turns a null into the text "null", so a null field is stored as that
        // string and not as SQL NULL. Example: O'Neil becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    public ArrayList<AlbumBean> selectAllAlbums() {

        // Stays null unless the query returns at least one row, so an empty table and a failed
        // query both give null, not an empty list.
        ArrayList<AlbumBean> listAlbum = null;
        Cursor c = null;
        try {
            // The column order here fixes the indexes 0 to 5 read below; rows come back newest
            // createdDate first.
            String getQuery = "SELECT album_Id, album_title, createdDate, isPurchase, album_image, album_price from album_Table ORDER BY createdDate DESC";
            Log.e("Queary", "---- sql :: " + getQuery);
            DBHelper dbHelper = new DBHelper(context);
            c = dbHelper.query(getQuery);
            if (c != null && c.getCount() > 0) {
                listAlbum = new ArrayList<>();
                while (c.moveToNext()) {
                    AlbumBean albumBean = new AlbumBean();
                    albumBean.id = c.getString(0);
                    albumBean.title = c.getString(1);
                    albumBean.createdDate = c.getString(2);
                    albumBean.isPurchase = c.getString(3);
                    albumBean.image = c.getString(4);
                    albumBean.album_price = c.getString(5);
                    listAlbum.add(albumBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even after an exception.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return listAlbum;
    }

    public void sync(AlbumBean bean) {
        Cursor cursor = null;
        try {
            DBHelper db = new DBHelper(context);

            // COUNT returns exactly one row even when nothing matches, which is why row 0 is read
            // below without checking the row count.
            String queryprofile = "SELECT COUNT(album_Id) FROM album_Table WHERE album_Id = '" + escape(bean.id) + "'";
            cursor = db.query(queryprofile);
            if (cursor != null) {
                cursor.moveToPosition(0);
                int count = cursor.getInt(0);
                // Zero means the id is new; any other count sends the bean to Update, which
                // rewrites every row with that id.
                if (count == 0) {
                    Insert(bean);
                } else {
                    Update(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Stores all values as quoted text; the column list and the value order must stay paired, with
     * price before image here, unlike the SELECT in selectAllAlbums.
     */
    public void Insert(AlbumBean bean) {

        DBHelper helper = new DBHelper(context);
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("INSERT INTO ");
            sb.append("album_Table ( album_Id, album_title, createdDate, isPurchase, album_price, album_image)");
            sb.append("Values ( '");
            sb.append(escape(bean.id));
            sb.append("', '");
            sb.append(escape(bean.title));
            sb.append("', '");
            sb.append(escape(bean.createdDate));
            sb.append("', '");
            sb.append(escape(bean.isPurchase));
            sb.append("', '");
            sb.append(escape(bean.album_price));
            sb.append("', '");
            sb.append(escape(bean.image));
            sb.append("')");
            Log.e("" + getClass() + " :: Query() :: ", sb.toString());
            helper.execute(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Update(AlbumBean bean) {

        DBHelper helper = new DBHelper(context);
        StringBuilder sb = new StringBuilder();
        try {
            // Rewrites all six fields of every row whose id matches, setting the id to the same
            // value it already has.
            String updateQueary = "UPDATE album_Table"
                    + " SET "
                    + "album_id = '"
                    + escape(bean.id) + "', "
                    + "album_title = '"
                    + escape(bean.title) + "', "
                    + "createdDate = '"
                    + escape(bean.createdDate) + "', "
                    + "isPurchase = '"
                    + escape(bean.isPurchase) + "', "
                    + "album_image = '"
                    + escape(bean.image) + "', "
                    + "album_price = '"
                    + escape(bean.album_price) + "'"
                    + " where album_id = '" + escape(bean.id) + "'";
            helper.execute(sb.append(updateQueary).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isPurchase to the text '1' for rows with this album id and leaves every other column as
     * it is.
     */
    public void UpdateAlbumPurchase(String albumId) {
        DBHelper helper = new DBHelper(context);
        StringBuilder sb = new StringBuilder();
        try {
            String updateQueary = "UPDATE album_Table"
                    + " SET "
                    + "isPurchase = '"
                    + "1" + "'"
                    + " where album_id = '" + escape(albumId) + "'";
            helper.execute(sb.append(updateQueary).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties album_Table by sending the delete through the helper's query call; errors are only
     * logged.
     */
    public void DeleteAlbums() {
        DBHelper helper = new DBHelper(context);
        Cursor cursor = null;
        StringBuilder sb = new StringBuilder();
        try {
            cursor = helper.query(sb.append("delete from album_Table").toString());
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
            }
        } catch (Exception e) {
            Log.d("" + getClass() + " :: select() ", "" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
