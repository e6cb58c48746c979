/*
 * Stores notification records in notification_table, one set per user. sync checks whether a
 * notification id is already present and calls Insert only when it is not, so the same
 * notification delivered twice is saved once. Insert writes the row with bound arguments and takes
 * the user id from Prefs. selectAllNotification lists a user's rows with the highest id first.
 * DeleteNotifications removes one row by notification id and user id.
 */
package com.vallerix.bll;

import android.content.Context;
import android.database.Cursor;

import com.vallerix.bean.NotificationBean;
import com.vallerix.utils.DBHelper;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;

import java.util.ArrayList;

public class NotificationBll 
{
	public Context context;

	public NotificationBll(Context ctx) 
	{
		context = ctx;
	}
	
	/**
	 * Returns null rather than an empty list when nothing matches or the query fails.
	 */
	public ArrayList<NotificationBean> selectAllNotification(String userId){
		
		ArrayList<NotificationBean> alData = null;
		Cursor cursor = null;

		try {
			// ORDER BY id DESC returns the rows with the highest id first.
			String sql = "SELECT * from notification_table" 
					+" where userId='"+ userId+"'"
					+" ORDER BY id DESC";
			Log.print(" notification Sql : " + sql.toString());
			DBHelper db = new DBHelper(context);
			cursor = db.query(sql.toString());
			Log.print(" notification cursor.getCount() : " + cursor.getCount());
			if (cursor != null && cursor.getCount() > 0) {

				alData = new ArrayList<NotificationBean>();
				while (cursor.moveToNext()) {
					NotificationBean objBean = new NotificationBean();
					
					// Columns are read by position, so this mapping depends on the table's column
					// order: id, userId, message text, notification id, title, isDeleted.
					objBean.id 				= cursor.getString(0);
					objBean.userId = cursor.getString(1);
					objBean.message 	= cursor.getString(2);
					objBean.notificationId = cursor.getString(3);
					objBean.title 	= cursor.getString(4);
					objBean.isDeleted 	= cursor.getString(5);
				
					alData.add(objBean);
				}
				Log.print("arrayNotification :: "+alData.size());
			}

		}catch (Exception e){
			e.printStackTrace();

		}
		finally{
			if(cursor != null && !cursor.isClosed()) 
			{
				cursor.close();
			}
			
		}
		return alData;
	}
	
	/**
	 * Inserts curData only if its notificationId is not stored yet. The count is not filtered by
	 * user, so an id already saved for any user is not inserted again. When the query throws,
	 * nothing is inserted.
	 */
	public void sync(NotificationBean curData)
	{
		int cnt = 0;
		Cursor cursor = null;
		try 
		{
			String str = "SELECT COUNT(notification_Id)"
			         + " FROM notification_table WHERE notification_Id = ?";

			try 
			{
				cursor = new DBHelper(context).query(str, curData.notificationId);

				if (cursor != null) 
				{
		            // COUNT returns a single row, so position 0 holds the count.
		            cursor.moveToPosition(0);
		            cnt = cursor.getInt(0);
		            // Only store notifications that are not saved yet
		            if (cnt == 0) 
		            {
		            	Insert(curData);
		            }
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
		finally 
		{

		    if(cursor != null && !cursor.isClosed()) 
		    {
		        cursor.close();
		    }
		}
	}
	
	public void Insert(NotificationBean bean) 
	{
		DBHelper objDB = new DBHelper(context);
		StringBuilder strSQL = new StringBuilder();
		try {
			strSQL.append("INSERT INTO ");
			strSQL.append("notification_table ( " + 
					"userId, " +
					"notification_text, " +
					"notification_Id, " +
					"notification_title)");
					
			strSQL.append("Values ( ?, ?, ?, ?)");
			Log.print(getClass() + " :: Query() :: ", strSQL.toString());
			// Arguments bind in the order of the column list: user id, text, notification id,
			// title. The user id comes from Prefs, not from bean.userId.
			objDB.execute(strSQL.toString(), Prefs.getValue(context, "Pref_UserId", "0"), bean.message, bean.notificationId, bean.title);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void DeleteNotifications(String notificationId, String userId) 
	{
		DBHelper objDB = new DBHelper(context);
		StringBuilder strSQL = null; 
		Cursor cursor = null;
		try {

			strSQL = new StringBuilder();
			strSQL.append("DELETE ");
			strSQL.append(" FROM notification_table"
					+ " where notification_Id = '" + notificationId + "'" + " and userId = '" + userId + "'");
			cursor = objDB.query(strSQL.toString());
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(-1);
			}
		}catch (Exception e){
			android.util.Log.d(getClass() + " :: select() ", e + "");
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed()) 
			{
				cursor.close();
			}
		}
	}
	
}
