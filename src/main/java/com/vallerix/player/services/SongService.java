/*
 * Plays one track at a time through a single static MediaPlayer that lives from onCreate to
 * onDestroy, and reports on it to the screens. Other code picks the track by setting
 * PlayerConstants.currentTrackBean and then either starts the service or sends any message to
 * PlayerConstants.SONG_CHANGE_HANDLER. Both paths end in playSong, which loads the track's file,
 * starts it unless SONG_PAUSED is set, and refreshes the UI. A one-second loop pushes the position
 * to PROGRESSBAR_HANDLER, seekbar_handler turns a percent into a seek, and onCompletion chooses
 * replay, next or stop from the repeat preference. The static pause and resume reach the player
 * only while the service exists.
 */
package com.vallerix.player.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.vallerix.R;
import com.vallerix.bean.TrackBean;
import com.vallerix.player.Controls;
import com.vallerix.player.utils.PlayerConstants;
import com.vallerix.ui.TracksPlayerActivity;
import com.vallerix.ui.fragments.HomeFragment;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;

import java.io.File;

// Plays PlayerConstants.currentTrackBean from its downloaded file, in the background
public class SongService extends Service implements MediaPlayer.OnCompletionListener {

    // the player screen's seek bar: msg.arg1 is the position in percent
    public static Handler seekbar_handler;
    /**
     * Fixed id, so each track's startForeground replaces the same notification rather than adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Static so pause and resume can reach it without a service instance; it is null before
     * onCreate and after onDestroy, which the static methods check.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Runs the progress loop on the main thread.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so a bind gets no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        // Built on the thread that runs onCreate, the main thread, so playSong runs there too. The
        // message's content is ignored.
        PlayerConstants.SONG_CHANGE_HANDLER = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                playSong(PlayerConstants.currentTrackBean);
                return true;
            }
        });
        seekbar_handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Turns a percent into milliseconds: for a 200000 ms track, arg1 25 seeks to
                // 200000 * 25 / 100 = 50000.
                if (mediaPlayer != null) mediaPlayer.seekTo(mediaPlayer.getDuration() * msg.arg1 / 100);
                return true;
            }
        });
        // Starts the loop at once; it posts itself again every second until onDestroy removes it.
        progressHandler.post(progress);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        playSong(PlayerConstants.currentTrackBean);
        // If the system kills the service, it is not started again.
        return START_NOT_STICKY;
    }

    // The player's notification: the track playing; it keeps the service in the foreground
    private void showNotification(TrackBean track) {
        PendingIntent player = PendingIntent.getActivity(this, 0, new Intent(this, TracksPlayerActivity.class), 0);
        // Called before the track loads, so the service is in the foreground even when loading
        // fails.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(track.title)
                .setContentText(track.singer)
                .setContentIntent(player)
                .build());
    }

    // the downloaded file of a track: its audio field is a local path or the URL it came from
    private static File trackFile(Context context, TrackBean track) {
        if (new File(track.audio).isFile()) return new File(track.audio);
        // For a URL, takes the name after the last slash inside the cache's akshar folder, so
        // ".../album/song.mp3" gives <cache>/akshar/song.mp3. A value with no slash is used whole.
        return new File(context.getCacheDir().getPath() + "/akshar", track.audio.substring(track.audio.lastIndexOf('/') + 1));
    }

    private void playSong(TrackBean track) {
        if (track == null) return;
        showNotification(track);
        try {
            // reset returns a used player to idle, which setDataSource needs before it takes a new
            // source.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(trackFile(this, track).getPath());
            // prepare blocks the calling thread until the file is ready.
            mediaPlayer.prepare();
            // With SONG_PAUSED set, the track loads and waits at its start until resume.
            if (!PlayerConstants.SONG_PAUSED) mediaPlayer.start();
        } catch (Exception e) {
            // nothing plays: the controls show it paused
            PlayerConstants.SONG_PAUSED = true;
            Log.error("SongService", "playSong: " + e);
        }
        // Runs after success and failure alike, so the controls always match the player.
        updateUI(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Repeat mode "2" plays the same track again; the preference defaults to "0".
        if ("2".equals(Prefs.getValue(this, "Pref_Repeat_mode", "0"))) {
            playSong(PlayerConstants.currentTrackBean);
        } else if (PlayerConstants.SONGS_LIST.size() > 0 || "1".equals(Prefs.getValue(this, "Pref_Repeat_mode", "0"))) {
            // Reached when the queue holds tracks or repeat mode is "1". An empty queue with mode
            // "0" falls through to the stop branch.
            Controls.nextControl(this);
        } else {
            // Playback ends here, and the controls show it paused.
            PlayerConstants.SONG_PAUSED = true;
            updateUI(this);
        }
    }

    public static void pause() {
        // Both methods check isPlaying, so a call in the wrong state changes nothing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public static void resume() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) mediaPlayer.start();
    }

    // Brings the mini player, the player screen and its queue up to date
    public static void updateUI(Context context) {
        // Each screen's refresh is tried on its own, so one that throws does not stop the others
        // or the broadcast.
        try {
            HomeFragment.changeUI();
        } catch (Exception ignored) {
        }
        try {
            TracksPlayerActivity.changeUI();
        } catch (Exception ignored) {
        }
        // Receivers registered for the "Update_UI" action refresh as well.
        context.sendBroadcast(new Intent("Update_UI"));
    }

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Nothing is sent while no progress handler is set, but the loop keeps going.
            if (mediaPlayer != null && PlayerConstants.PROGRESSBAR_HANDLER != null) {
                // Errors from a player that has no position yet are swallowed; the next tick tries
                // again.
                try {
                    int position = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();
                    Message msg = PlayerConstants.PROGRESSBAR_HANDLER.obtainMessage();
                    // For the percent, 30000 of 120000 ms gives 25. A duration of 0 gives 0 and
                    // avoids a division by zero.
                    msg.obj = new Integer[]{position, duration, duration > 0 ? position * 100 / duration : 0};
                    PlayerConstants.PROGRESSBAR_HANDLER.sendMessage(msg);
                } catch (Exception ignored) {
                }
            }
            progressHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onDestroy() {
        // Stopped first, so the loop cannot touch the player after it is released.
        progressHandler.removeCallbacks(progress);
        stopForeground(true);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled so that pause, resume and the seek handler's check all skip a released
            // player.
            mediaPlayer = null;
        }
        // Cleared so that messages no longer reach a destroyed service.
        PlayerConstants.SONG_CHANGE_HANDLER = null;
        seekbar_handler = null;
        super.onDestroy();
    }
}
