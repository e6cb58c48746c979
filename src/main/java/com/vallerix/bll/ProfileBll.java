/*
 * Reads, inserts or updates, and clears rows of profile_table through DBHelper, building each SQL
 * statement as a string. sync counts the rows carrying the bean's id and hands the bean to Insert
 * when there are none, otherwise to Update. Each method makes its own DBHelper from the stored
 * context. Exceptions are caught and printed rather than thrown to the caller. Text values pass
 * through escape before being placed inside quoted literals.
 */
package com.vallerix.bll;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.vallerix.bean.ProfileBean;
import com.vallerix.utils.DBHelper;

import java.util.ArrayList;

public class ProfileBll {

    /**
     * Kept only so that each method can construct a fresh DBHelper.
     */
    public Context context;

    public ProfileBll(Context context) {
        this.context = context;
    }


    /**
     * Returns null, not an empty list, when no row matches or an exception is caught. Because of
     * limit 1 the list never holds more than one bean.
     */
    public ArrayList<ProfileBean> selectAllProfile(String userId) {
        ArrayList<ProfileBean> result = null;

        Cursor cursor = null;
        DBHelper databaseHelper;

        try {
            String sql = "SELECT id, firstName, lastName, email_address, mobile_pn, email_pn, imageURL, userId from profile_table";

            sql += " where userId ='"+escape(userId)+"'";

            sql += " limit 1";

            Log.e("Queary", "---- sql :: "+sql.toString());

            databaseHelper = new DBHelper(context);
            cursor = databaseHelper.query(sql);
            // With the getCount guard, an empty result leaves result as null.
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<ProfileBean>();

                // The cursor starts before the first row, so the first moveToNext lands on row 0.
                // The getInt and getString indices 0 to 7 follow the column order of the SELECT,
                // so the two must change together.
                while (cursor.moveToNext()) {
                    ProfileBean bean = new ProfileBean();
                    bean.id = cursor.getInt(0);

                    bean.firstName = cursor.getString(1);
                    bean.lastName = cursor.getString(2);

                    bean.email = cursor.getString(3);
                    // The mobile_pn column fills pushNotification and the email_pn column fills
                    // emailNotification.
                    bean.pushNotification = cursor.getString(4);
                    bean.emailNotification = cursor.getString(5);
                    bean.profileImage = cursor.getString(6);
                    bean.userId = cursor.getString(7);

                    result.add(bean);
                }

            }

        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            // Runs on both the normal and the exception path, so the cursor is closed either way.
            if ( cursor != null && !cursor.isClosed() ) cursor.close();
        }

        return result;
    }

    /**
     * Upsert keyed on bean.id. For example, if no row has id 5, the count is 0 and the bean is
     * inserted; if one row has it, that row is updated.
     */
    public void sync(ProfileBean bean) {
        DBHelper databaseHelper;
        Cursor cur = null;

        try {
            StringBuilder buff = new StringBuilder();

            databaseHelper = new DBHelper(context);

            buff.append("SELECT COUNT(id) FROM profile_table");
            buff.append(" WHERE id = '").append(bean.id).append("'");

            cur = databaseHelper.query(buff.toString());

            if (cur != null) {
                // COUNT returns exactly one row, but the cursor begins before it, so it must be
                // moved to position 0 before getInt can read it.
                cur.moveToPosition(0);
                if (cur.getInt(0) == 0) {
                    Insert(bean);
                } else {
                    Update(bean);
                }
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }  finally {
            if ( cur != null && !cur.isClosed() ) cur.close();
        }
    }


    /**
     * Each value is appended in the same order as the column list; the id is written as a quoted
     * literal like the text fields.
     */
    public void Insert(ProfileBean bean) {
        DBHelper myDatabaseHelper;
        myDatabaseHelper = new DBHelper(context);
        StringBuilder sql = new StringBuilder();
        try {
            sql.append("INSERT INTO ");
            sql.append("profile_table ( id, firstName, lastName, email_address, mobile_pn, email_pn, imageURL, userId)");

            sql.append("Values ( ").append("'").append(bean.id).append("', ");


            sql.append("'").append(escape(bean.firstName)).append("', ");
            sql.append("'").append(escape(bean.lastName)).append("', ");
            sql.append("'").append(escape(bean.email)).append("', ");
            sql.append("'").append(escape(bean.pushNotification)).append("', ");
            sql.append("'").append(escape(bean.emailNotification)).append("', ");
            sql.append("'").append(escape(bean.profileImage)).append("', ");
            sql.append("'").append(escape(bean.userId)).append("')");

            // Logs the complete statement, including every field value, at error level.
            Log.e(getClass() + " :: Query() :: ", sql.toString());
            myDatabaseHelper.execute(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rewrites every column of the rows whose id equals bean.id, including setting id to its
     * existing value.
     */
    public void Update(ProfileBean bean) {
        DBHelper myDatabaseHelper;

        myDatabaseHelper = new DBHelper(context);

        StringBuilder sb = new StringBuilder();

        try {
            sb.append("UPDATE profile_table ");
            sb.append("SET ");
            sb.append("id = '").append(bean.id).append("', ");



            sb.append("firstName = '").append(escape(bean.firstName)).append("', ");
            sb.append("lastName = '").append(escape(bean.lastName)).append("', ");

            sb.append("email_address = '").append(escape(bean.email)).append("', ");
            sb.append("mobile_pn = '").append(escape(bean.pushNotification)).append("', ");
            sb.append("email_pn = '").append(escape(bean.emailNotification)).append("', ");
            sb.append("imageURL = '").append(escape(bean.profileImage)).append("', ");
            sb.append("userId = '").append(escape(bean.userId)).append("'");

            sb.append("where id = '"+bean.id+"'");

            myDatabaseHelper.execute(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row of profile_table with no condition. The statement is run through query
     * rather than execute, and the returned cursor is only positioned and then closed.
     */
    public void DeleteProfile() {
        DBHelper myDatabaseHelper;
        myDatabaseHelper = new DBHelper(context);

        StringBuilder sql = new StringBuilder();
        Cursor cursor = null;
        try {

            sql.append("delete from profile_table");
            cursor = myDatabaseHelper.query(sql.toString());
            if (cursor != null && cursor.getCount() > 0)
                cursor.moveToPosition(-1);
        } catch (Exception e) {
            // The exception is logged at debug level and also printed.
            Log.d(getClass() + " :: select() ", "" + e);
            e.printStackTrace();
        }finally {
            if ( cursor != null && !cursor.isClosed() ) cursor.close();
        }
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal; null stays null.
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
