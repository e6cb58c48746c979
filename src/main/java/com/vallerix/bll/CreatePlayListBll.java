/*
 * Keeps a user's playlists in playList_table of the local database through DBHelper. sync counts
 * rows with a given name, so a caller can tell whether that name is taken before calling Insert.
 * Insert and Update build their SQL by concatenating bean fields and stamp each row with the user
 * id read from Prefs under "Pref_UserId". selectCreatePlayListAll joins the track table to report
 * each playlist's track count. DeletePlaylist removes a playlist row by playlist id and user id.
 * Every method catches its own exceptions, so failures show only in the log.
 */
package com.vallerix.bll;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.vallerix.bean.CreatePlayListBean;
import com.vallerix.utils.DBHelper;
import com.vallerix.utils.Prefs;

import java.util.ArrayList;

public class CreatePlayListBll 
{
	/**
	 * Context used to open each DBHelper and to read the current user id from Prefs.
	 */
	public Context context;

	public CreatePlayListBll(Context ctx) 
	{
		context = ctx;
	}
	
	/**
	 * Returns 1 when at least one playlist row already has curData.playlistName, otherwise 0; the
	 * lookup is by name only, not by user. For example, a count of 3 still returns 1, and if the
	 * query throws, cnt stays 0 and the method reports 0.
	 */
	public int sync(CreatePlayListBean curData)
	{
		int cnt = 0;
		DBHelper db = new DBHelper(context);
		Cursor cursor = null;
		try 
		{
			String str = "SELECT COUNT(playList_name)"
			         + " FROM playList_table WHERE playList_name = ?";

			try 
			{
				// The name is bound as a query argument instead of being pasted into the SQL text.
				cursor = new DBHelper(context).query(str, curData.playlistName);

				if (cursor != null) 
				{
		            // COUNT without GROUP BY yields exactly one row, so position 0 holds the
		            // count.
		            cursor.moveToPosition(0);
		            cnt = cursor.getInt(0);
					Log.i("sync", "cnt : " + cnt);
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
		if (cnt == 0) 
		{
			return 0;
		} else 
		{
			return 1;
		}
	}
	
	public void Insert(CreatePlayListBean bean) 
	{
		DBHelper objDB = new DBHelper(context);
		StringBuilder strSQL = new StringBuilder();
		try {
			strSQL.append("INSERT INTO ");
			strSQL.append("playList_table (" + 
					"playList_name, " +
					"playList_Id, " +
					"userId)");
			// Each value is wrapped in single quotes, so playList_Id and userId are written as
			// text.
			strSQL.append("Values ( '");	
			strSQL.append(DBHelper.getDBStr(bean.playlistName));
			strSQL.append("', '");
			strSQL.append(bean.playList_Id);
			strSQL.append("', '");
			// The owner is the user id stored in Prefs, with "0" passed as the default, not
			// bean.userId.
			strSQL.append(Prefs.getValue(context, "Pref_UserId", "0"));
			strSQL.append("')");
			Log.e(getClass() + " :: Query() :: ", strSQL.toString());
			objDB.execute(strSQL.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void Update(CreatePlayListBean bean) 
	{
		DBHelper objDB = new DBHelper(context);
		StringBuilder strSQL = new StringBuilder();
		try {
			
			strSQL.append("UPDATE playList_table ");
			strSQL.append("SET ");
			strSQL.append( " playList_name = '"
					+ DBHelper.getDBStr(bean.playlistName) + "'" + ", " + 
					"playList_Id = '" + bean.playList_Id  + "'" + ", " + 
					"userId = '" + Prefs.getValue(context, "Pref_UserId", "0") + "'");
			// bean.id is an int, so it is appended unquoted and only the row with that id is
			// changed.
			strSQL.append(" WHERE id"
					+ " = "
					+ bean.id);
			
			
			Log.i("" + getClass(), " :: update() :: SQL :: " + strSQL.toString());
			objDB.execute(strSQL.toString());
			
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null rather than an empty list when the user has no playlists or the query fails, so
	 * callers need a null check.
	 */
	public ArrayList<CreatePlayListBean> selectCreatePlayListAll() 
	{
		ArrayList<CreatePlayListBean> alData = null;
		Cursor cursor = null;
		try {
			// Playlists of the current user, each with the number of tracks it holds
			String sql = "select playList_table.*, count(playList_track_table.id) as trackCount"
					+ " from playList_table"  
					+ " LEFT JOIN " 
					+ "playList_track_table"	
					+ " on playList_table.playList_Id = playList_track_table.playList_Id" + 
					" where playList_table.userId = '" + Prefs.getValue(context, "Pref_UserId", "0") + "'" + 
					" GROUP BY playList_table.playList_Id" 
					+ " ORDER BY playList_table.playList_Id DESC";
			
			DBHelper db = new DBHelper(context);
			
			cursor = db.query(sql.toString());
			
			
			if (cursor != null && cursor.getCount() > 0) {

				alData = new ArrayList<CreatePlayListBean>();
				// A fresh cursor sits before the first row, so moveToNext visits each row starting
				// with the first.
				while (cursor.moveToNext()) {

					CreatePlayListBean objBean = new CreatePlayListBean();

					objBean.id = cursor.getInt(cursor.getColumnIndex("id"));
					objBean.playlistName = cursor.getString(cursor.getColumnIndex("playList_name"));
					objBean.playList_Id = cursor.getString(cursor.getColumnIndex("playList_Id"));
					objBean.userId = cursor.getString(cursor.getColumnIndex("userId"));
					// The LEFT JOIN keeps playlists with no tracks, and their trackCount reads "0"
					// instead of the playlist being left out.
					objBean.trackCount = cursor.getString(cursor.getColumnIndex("trackCount"));
					alData.add(objBean);
				}
			}

		}catch (Exception e){
			Log.d(getClass() + " :: select() ", e + "");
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
	 * Deletes only the playlist row; rows in playList_track_table for that playlist are not
	 * touched here.
	 */
	public void DeletePlaylist(String playlistId, String userId) 
	{
		DBHelper objDB = new DBHelper(context);
		StringBuilder strSQL = null; 
		Cursor cursor = null;
		try {

			strSQL = new StringBuilder();
			strSQL.append("DELETE ");
			strSQL.append(" FROM playList_table"
					+ " where playList_Id = '" + playlistId + "'" + " and userId = '" + userId + "'");
			Log.e(getClass() + " :: Query() Delete :: ", strSQL.toString());
			// The DELETE text is passed to DBHelper.query, and the returned cursor is closed in
			// finally.
			cursor = objDB.query(strSQL.toString());
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(-1);
			}
		}catch (Exception e){
			Log.d(getClass() + " :: select() ", e + "");
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed()) 
			{
				cursor.close();
			}
		}
	}
}
