/*
 * Manages playList_track_table, the rows linking tracks to playlists, each carrying a copy of the
 * track's display fields and the owning user id. sync tells a caller whether a track is already in
 * a playlist so it can choose between Insert and Update, which both bind the same fourteen columns
 * in the same order. selectPlaylistTracksSongs returns the stored copies by column position.
 * selectPlaylistTracks joins tracks_table and album_Table to return the full track data plus the
 * album title. DeletePlaylistTracks removes one track from one playlist for one user.
 */
package com.vallerix.bll;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.vallerix.bean.TrackBean;
import com.vallerix.utils.DBHelper;
import com.vallerix.utils.Prefs;

import java.util.ArrayList;

public class PlaylistTracksBll 
{
	public Context context;

	public PlaylistTracksBll(Context ctx) 
	{
		context = ctx;
	}
	
	/**
	 * Reads only the copy saved in playList_track_table, so fields kept only in tracks_table, such
	 * as expiry date, file size, lyric URLs and album, stay unset. Returns null when there are no
	 * rows or the query fails.
	 */
	public ArrayList<TrackBean> selectPlaylistTracksSongs(String playlistId) 
	{
		ArrayList<TrackBean> alData = null;
		Cursor cursor = null;
		try {
			String sql = "SELECT * from playList_track_table" 
					+ " where userId = '" + Prefs.getValue(context, "Pref_UserId", "0") + "'" + " and playList_Id = '" + playlistId + "'" ;
			DBHelper db = new DBHelper(context);
			Log.e(getClass() + " :: Query() :: ", sql.toString());
			cursor = db.query(sql.toString());
			if (cursor != null && cursor.getCount() > 0) {

				alData = new ArrayList<TrackBean>();
				while (cursor.moveToNext()) {
					TrackBean objBean = new TrackBean();
					
					// Indices 0 to 14 follow the Insert column list with id ahead of it. Any
					// change to the table's column order shifts every field read here.
					objBean.id 				= cursor.getString(0);
					objBean.playlistId 			= cursor.getString(1);
					objBean.trackId 			= cursor.getString(2);
					objBean.image 			= cursor.getString(3);
					objBean.title 			= cursor.getString(4);
					objBean.audio 			= cursor.getString(5);
					objBean.singer 			= cursor.getString(6);
					objBean.lyrics 			= cursor.getString(7);
					objBean.label 			= cursor.getString(8);
					objBean.composer 			= cursor.getString(9);
					objBean.recorded_at_location 			= cursor.getString(10);
					objBean.record_engineer 			= cursor.getString(11);
					objBean.masterby 		= cursor.getString(12);
					objBean.isDownloaded 			= cursor.getInt(13);
					objBean.userId 			= cursor.getString(14);
					alData.add(objBean);
				}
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
	 * Returns null when the playlist has no matching tracks or the query fails.
	 */
	public ArrayList<TrackBean> selectPlaylistTracks(String playlistId) 
	{
		ArrayList<TrackBean> alData = null;
		Cursor cursor = null;
		try 
		{
			// Full track rows (with album title) for every track in the playlist
			String sql = "select album_Table.album_title,tracks_table.*," + 
					"playList_track_table.playList_Id" +
					" from tracks_table" + 
					" left join playList_track_table" + 
					" on tracks_table.track_Id = " + 
					"playList_track_table.track_Id" + 
					" and playList_track_table.playList_Id = '" + playlistId + "'" +
					" left join album_Table" + 
					" on album_Table.album_Id = " + 
					"tracks_table.albumId" +
					" where tracks_table.track_Id IN " + "(select track_Id from " + 
					"playList_track_table where playList_Id = '" + playlistId + "') " +
					"AND userId = '" + Prefs.getValue(context, "Pref_UserId", "0") + 
					"' GROUP BY tracks_table.track_Id";
			
			
			// The IN subquery decides which tracks appear. The join to playList_track_table,
			// restricted to the same playlist, only supplies the playList_Id column. GROUP BY
			// track_Id keeps one row per track even when a track is linked more than once.
			DBHelper db = new DBHelper(context);
			Log.e(getClass() + " :: Query() :: ", sql.toString());
			cursor = db.query(sql.toString());
			if (cursor != null && cursor.getCount() > 0) 
			{
				alData = new ArrayList<TrackBean>();
				while (cursor.moveToNext()) 
				{
					TrackBean objBean = new TrackBean();
					
					// Fields are read by name because the joined result's column order differs
					// from playList_track_table.
					objBean.id 				= cursor.getString(cursor.getColumnIndex("id"));
					objBean.playlistId 			= cursor.getString(cursor.getColumnIndex("playList_Id"));
					objBean.trackId 			= cursor.getString(cursor.getColumnIndex("track_Id"));
					objBean.image 			= cursor.getString(cursor.getColumnIndex("thumb_Image"));
					objBean.title 			= cursor.getString(cursor.getColumnIndex("title_Music"));
					objBean.audio 			= cursor.getString(cursor.getColumnIndex("music_URL"));
					objBean.singer 			= cursor.getString(cursor.getColumnIndex("singer_name"));
					objBean.lyrics 			= cursor.getString(cursor.getColumnIndex("lyrics_name"));
					objBean.label 			= cursor.getString(cursor.getColumnIndex("label_value"));
					objBean.composer 			= cursor.getString(cursor.getColumnIndex("composer_name"));
					objBean.recorded_at_location 			= cursor.getString(cursor.getColumnIndex("location"));
					objBean.record_engineer 			= cursor.getString(cursor.getColumnIndex("record_engineer"));
					objBean.masterby 		= cursor.getString(cursor.getColumnIndex("masterby"));
					// isdownloaded, like every field here except playList_Id and album_title,
					// comes from tracks_table rather than from the playlist copy.
					objBean.isDownloaded 			= cursor.getInt(cursor.getColumnIndex("isdownloaded"));
					objBean.release_expiredate 			= cursor.getString(cursor.getColumnIndex("release_expiredate"));
					objBean.type 			= cursor.getString(cursor.getColumnIndex("type"));
					objBean.file_size 			= cursor.getString(cursor.getColumnIndex("file_size"));
					objBean.previewURL 			= cursor.getString(cursor.getColumnIndex("previewURL"));
					objBean.lyricsURL_en 			= cursor.getString(cursor.getColumnIndex("lyricsURL_en"));
					objBean.lyricsURL_hd 			= cursor.getString(cursor.getColumnIndex("lyricsURL_hd"));
					objBean.lyricsURL_gu 			= cursor.getString(cursor.getColumnIndex("lyricsURL_gu"));
					objBean.albumId 			= cursor.getString(cursor.getColumnIndex("albumId"));
					objBean.type 			= cursor.getString(cursor.getColumnIndex("type"));
					// album_title is null when the track's albumId has no matching album row,
					// because of the left join.
					objBean.album_title 			= cursor.getString(cursor.getColumnIndex("album_title"));
					alData.add(objBean);
				}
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
	 * Returns 1 when the track and playlist pair already exists, otherwise 0. It matches on both
	 * ids but not on user, so a track that sits only in another playlist gives 0. If the query
	 * throws, cnt stays 0 and the method returns 0.
	 */
	public int sync(TrackBean curData)
	{
		int cnt = 0;
		Cursor cursor = null;
		try 
		{
			String str = "SELECT COUNT(track_Id)"
			         + " FROM playList_track_table WHERE track_Id = '" + curData.trackId + "' and playList_Id = '" + curData.playlistId + "'";

			try 
			{
				cursor = new DBHelper(context).query(str);

				if (cursor != null) 
				{
		            // COUNT returns one row, so position 0 holds the count.
		            cursor.moveToPosition(0);
		            cnt = cursor.getInt(0);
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
		// Any count above zero is reduced to 1.
		if (cnt != 0) 
		{
			return 1;
		} else 
		{
			return 0;
		}
	}
	
	/**
	 * Nothing here checks for an existing pair; sync gives that answer before this is called.
	 */
	public void Insert(TrackBean bean) 
	{
		DBHelper objDB = new DBHelper(context);
		StringBuilder strSQL = new StringBuilder();
		try {
			strSQL.append("INSERT INTO ");
			strSQL.append("playList_track_table ( " + 
					"playList_Id, " + 
					"track_Id, " +
					"thumb_Image, " +
					"title_Music, " +
					"music_URL, " +
					"singer_name, " +
					"lyrics_name, " +
					"label_value, " +
					"composer_name, " +
					"location, " +
					"record_engineer, " +
					"masterby, " +
					"isdownloaded, " +
					"userId )");
					
			strSQL.append("Values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			Log.e(getClass() + " :: Query() :: ", strSQL.toString());
			// Arguments bind in column-list order. userId is taken from bean, while the select
			// methods filter by the Prefs user id.
			objDB.execute(strSQL.toString(), bean.playlistId, bean.trackId, bean.image, bean.title, bean.audio,
					bean.singer, bean.lyrics, bean.label, bean.composer, bean.recorded_at_location,
					bean.record_engineer, bean.masterby, bean.isDownloaded, bean.userId);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rewrites all fourteen columns of the rows matching bean.trackId and bean.playlistId. Because
	 * those key values are written back unchanged, the pair itself stays the same.
	 */
	public void Update(TrackBean bean) 
	{
		DBHelper objDB = new DBHelper(context);
		StringBuilder strSQL = new StringBuilder();
		try {
			
			strSQL.append("UPDATE playList_track_table ");
			strSQL.append("SET ");
			strSQL.append( "playList_Id = ?, " +
					"track_Id = ?, " +
					"thumb_Image = ?, " +
					"title_Music = ?, " +
					"music_URL = ?, " +
					"singer_name = ?, " +
					"lyrics_name = ?, " +
					"label_value = ?, " +
					"composer_name = ?, " +
					"location = ?, " +
					"record_engineer = ?, " +
					"masterby = ?, " +
					"isdownloaded = ?, " +
					"userId = ?");
			strSQL.append(" where track_Id = ? and playList_Id = ?");
			// The last two arguments fill the WHERE placeholders, after the fourteen SET values.
			objDB.execute(strSQL.toString(), bean.playlistId, bean.trackId, bean.image, bean.title, bean.audio,
					bean.singer, bean.lyrics, bean.label, bean.composer, bean.recorded_at_location,
					bean.record_engineer, bean.masterby, bean.isDownloaded, bean.userId, bean.trackId, bean.playlistId);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes only the link that matches all three values; the track's row in tracks_table is not
	 * touched.
	 */
	public void DeletePlaylistTracks(String trackId, String playlistId, String userId) 
	{
		DBHelper objDB = new DBHelper(context);
		StringBuilder strSQL = null; 
		Cursor cursor = null;
		try {

			strSQL = new StringBuilder();
			strSQL.append("DELETE ");
			strSQL.append(" FROM playList_track_table"
					+ " where track_Id = '" + trackId + "'" + " and playList_Id = '" + playlistId + "'" + " and userId = '" + userId + "'");
			// The DELETE text goes through DBHelper.query, and the cursor is closed in finally.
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
