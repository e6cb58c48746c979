package com.vallerix.player.utils;

import android.os.Handler;

import com.vallerix.bean.TrackBean;

import java.util.ArrayList;

public class PlayerConstants {

    // the tracks queued after the one playing
    public static ArrayList<TrackBean> SONGS_LIST = new ArrayList<TrackBean>();
    public static TrackBean currentTrackBean;
    public static int SONG_NUMBER = 0;
    public static boolean SONG_PAUSED = true;
    // SongService plays currentTrackBean anew on a message here
    public static Handler SONG_CHANGE_HANDLER;
    // the player screen's progress: msg.obj is {position, duration, percent}
    public static Handler PROGRESSBAR_HANDLER;
}
