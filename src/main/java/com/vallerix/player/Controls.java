/*
 * Static play, pause, next and stop commands for the music player, all working on the shared state
 * in PlayerConstants and on SongService. Play starts the service when it is not running and
 * resumes it otherwise. Next moves the queue's head into currentTrackBean and signals the service
 * through SONG_CHANGE_HANDLER, or starts the service when no handler is registered. Play, pause
 * and next end by asking SongService to refresh the UI.
 */
package com.vallerix.player;

import android.content.Context;
import android.content.Intent;

import com.vallerix.player.services.SongService;
import com.vallerix.player.utils.PlayerConstants;
import com.vallerix.player.utils.UtilFunctions;
import com.vallerix.utils.Prefs;

public class Controls {

    public static void playControl(Context context) {
        // With no current track, play does nothing at all, and the paused flag keeps its value.
        if (PlayerConstants.currentTrackBean == null) return;
        PlayerConstants.SONG_PAUSED = false;
        // A service that is not running is started rather than resumed.
        if (!UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {
            context.startService(new Intent(context, SongService.class));
        } else {
            SongService.resume();
        }
        SongService.updateUI(context);
    }

    public static void pauseControl(Context context) {
        PlayerConstants.SONG_PAUSED = true;
        SongService.pause();
        SongService.updateUI(context);
    }

    // Plays the next queued track; with repeat all (Pref_Repeat_mode 1) the one playing goes to the queue's end
    public static void nextControl(Context context) {
        if ("1".equals(Prefs.getValue(context, "Pref_Repeat_mode", "0"))
                && PlayerConstants.currentTrackBean != null) {
            PlayerConstants.SONGS_LIST.add(PlayerConstants.currentTrackBean);
        }
        // On an empty queue the current track and paused flag stay as they were; under repeat all
        // with a current track, the queue cannot be empty here.
        if (PlayerConstants.SONGS_LIST.size() == 0) return;
        // Example: A playing, queue [B, C], repeat all: the queue becomes [B, C, A], then B is
        // removed and made current, leaving [C, A].
        PlayerConstants.currentTrackBean = PlayerConstants.SONGS_LIST.remove(0);
        PlayerConstants.SONG_PAUSED = false;
        if (PlayerConstants.SONG_CHANGE_HANDLER != null) {
            PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
        } else {
            context.startService(new Intent(context, SongService.class));
        }
        SongService.updateUI(context);
    }

    public static void stopControl(Context context) {
        PlayerConstants.SONG_PAUSED = true;
        // The flag is set before the service stops, so the shared state reads paused afterwards.
        context.stopService(new Intent(context, SongService.class));
    }
}
