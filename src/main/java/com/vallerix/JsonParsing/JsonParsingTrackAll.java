/*
 * Parses the full catalogue response that Prefs returns for "Pref_TRACK_ALL_json". It saves the
 * new track and broadcast sync dates and the server app version. On status 1 it syncs each album
 * through AlbumBll and each track through TrackAllBll. Broadcasts are handled whatever the status:
 * the static BhajansFragment.arrayBroadcast list is replaced by a new one and filled from
 * "broadcastData". A JSON error stops the method where it occurs, and steps already done stay
 * done.
 */
package com.vallerix.JsonParsing;

import android.content.Context;

import com.vallerix.bean.AlbumBean;
import com.vallerix.bean.BroadcastBean;
import com.vallerix.bean.TrackBean;
import com.vallerix.bll.AlbumBll;
import com.vallerix.bll.TrackAllBll;
import com.vallerix.ui.fragments.BhajansFragment;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParsingTrackAll
{
    int status =0;
    String message ="";
    private AlbumBll bllAlbum;
    private TrackAllBll bllTrackAll;

    public void ParsingTracks(final Context mContext) {
        try {
            if(Prefs.getValue(mContext,"Pref_TRACK_ALL_json","") != null && !Prefs.getValue(mContext,"Pref_TRACK_ALL_json","").toString().equals("")) {
                JSONObject jsonObject_trackAll = new JSONObject(Prefs.getValue(mContext,"Pref_TRACK_ALL_json","").toString());
                // status, message and the three saved keys must all be present. A missing
                // "AppVersion" stops before any album, track or broadcast work, but the two sync
                // dates are already saved by then.
                status = jsonObject_trackAll.getInt("status");
                message = jsonObject_trackAll.getString("message");

                Prefs.setValue(mContext,"Pref_New_TrackSyncDate", jsonObject_trackAll.getString("NewTrackSyncDate"));
                Prefs.setValue(mContext,"Pref_New_BroadcastSyncDate", jsonObject_trackAll.getString("NewBroadcastSyncDate"));

                Prefs.setValue(mContext,"Pref_Server_AppVersion", jsonObject_trackAll.getString("AppVersion"));

                if(status == 1) {
                    if(jsonObject_trackAll.has("albumData")) {
                        JSONArray jsonArrayAlbum = jsonObject_trackAll.getJSONArray("albumData");
                        // Each album is synced as soon as it is parsed. A failure at index i
                        // leaves albums 0..i-1 synced and skips the remaining albums, all tracks
                        // and the broadcast reset, so the earlier broadcast list stays in place.
                        for (int i = 0; i < jsonArrayAlbum.length(); i++) {
                            JSONObject objAlbum = (JSONObject) jsonArrayAlbum.get(i);
                            AlbumBean beanAlbum = new AlbumBean();
                            beanAlbum.id = objAlbum.getString("id");
                            beanAlbum.title = objAlbum.getString("title");
                            beanAlbum.createdDate = objAlbum.getString("createdDate");
                            beanAlbum.isPurchase = objAlbum.getString("isPurchase");
                            beanAlbum.image = objAlbum.getString("image");
                            // Albums without "price" get "0"; for example, {"id":"7",...} with no
                            // price is synced with album_price "0".
                            if(objAlbum.has("price")) {
                                beanAlbum.album_price = objAlbum.getString("price");
                            }else{
                                beanAlbum.album_price = "0";
                            }
                            bllAlbum = new AlbumBll(mContext);
                            bllAlbum.sync(beanAlbum);
                        }
                    }

                    if (jsonObject_trackAll.has("trackData")) {
                        JSONArray jsonArrayTrack = jsonObject_trackAll.getJSONArray("trackData");

                        for (int i = 0; i < jsonArrayTrack.length(); i++) {
                            JSONObject objTrack = (JSONObject) jsonArrayTrack.get(i);
                            TrackBean beanTr = new TrackBean();
                            beanTr.id = objTrack.getString("id");
                            beanTr.trackId = objTrack.getString("trackId");
                            beanTr.title = objTrack.getString("title");
                            beanTr.singer = objTrack.getString("singer");

                            beanTr.composer = objTrack.getString("composer");
                            beanTr.recorded_at_location = objTrack.getString("recorded_at");
                            beanTr.label = objTrack.getString("label");
                            beanTr.lyrics = objTrack.getString("lyrics");

                            beanTr.record_engineer = objTrack.getString("record_engineer");
                            beanTr.masterby = objTrack.getString("masterby");
                            beanTr.image = objTrack.getString("image");
                            beanTr.audio = objTrack.getString("audio");

                            beanTr.created_at = objTrack.getString("created_at");

                            // release_expiredate is optional and, when absent, stays at the bean's
                            // initial value; every other track key is required.
                            if (objTrack.has("release_expiredate")) {
                                beanTr.release_expiredate = objTrack.getString("release_expiredate");
                            }

                            beanTr.albumId = objTrack.getString("albumId");

                            beanTr.file_size = objTrack.getString("file_size");

                            beanTr.lyricsURL_en = objTrack.getString("lyricsURL_en");
                            beanTr.lyricsURL_hd = objTrack.getString("lyricsURL_hd");
                            beanTr.lyricsURL_gu = objTrack.getString("lyricsURL_gu");
                            beanTr.previewURL = objTrack.getString("previewURL");

                            beanTr.type = objTrack.getString("type");
                            // A new TrackAllBll is built for each track; the field only keeps the
                            // last one.
                            bllTrackAll = new TrackAllBll(mContext);
                            bllTrackAll.sync(beanTr);
                        }
                    }
                }

                // Clear Broadcast List if needed
                if(BhajansFragment.arrayBroadcast != null) {
                    // clear() empties the old list object itself, so any other holder of that
                    // reference also sees it empty. An already empty list is simply dropped.
                    if (!BhajansFragment.arrayBroadcast.isEmpty()) {
                        BhajansFragment.arrayBroadcast.clear();
                        BhajansFragment.arrayBroadcast = null;
                    }
                    else{
                        BhajansFragment.arrayBroadcast = null;
                    }
                }
                // Whichever branch ran above, the field ends up as a fresh empty list, so
                // broadcasts from an earlier parse never mix with new ones. This runs even when
                // status isn't 1.
                BhajansFragment.arrayBroadcast = new ArrayList<BroadcastBean>();

                if (jsonObject_trackAll.has("broadcastData")) {
                    JSONArray jsonArrayBroadcast = jsonObject_trackAll.getJSONArray("broadcastData");
                    Log.print("jsonArrayBroadcast.length() :: "+jsonArrayBroadcast.length());
                    // Broadcasts are added in response order, and the list stays empty when
                    // "broadcastData" is absent. A failing entry leaves the list holding only the
                    // entries before it.
                    for (int i = 0; i < jsonArrayBroadcast.length(); i++) {
                        // A non-object element raises ClassCastException, which the JSONException
                        // catch below does not handle.
                        JSONObject objBroadcast = (JSONObject) jsonArrayBroadcast.get(i);
                        BroadcastBean beanBroadcast = new BroadcastBean();
                        beanBroadcast.id = objBroadcast.getString("id");
                        beanBroadcast.title = objBroadcast.getString("title");
                        beanBroadcast.description = objBroadcast.getString("description");

                        beanBroadcast.createdAt = objBroadcast.getString("created_at");
                        beanBroadcast.updatedAt = objBroadcast.getString("updated_at");

                        BhajansFragment.arrayBroadcast.add(beanBroadcast);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
