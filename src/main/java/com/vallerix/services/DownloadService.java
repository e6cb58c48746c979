/*
 * A started, unbound service that runs one TrackDownloadAsynTask for each start intent and stays
 * in the foreground while downloads are under way. Each task's results are passed on to the
 * receiver carried in the intent. running counts downloads begun and not yet ended, and the
 * service stops itself when that count returns to zero.
 */
package com.vallerix.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import androidx.core.app.NotificationCompat;

import com.vallerix.R;
import com.vallerix.process.TrackDownloadAsynTask;

/*
 * Downloads the file at the intent's url into the cache folder (TrackDownloadAsynTask), reporting to
 * the intent's receiver; in the foreground, with a notification, while downloads run.
 */
public class DownloadService extends Service {

    /**
     * The same id on every start, so repeated startForeground calls reuse one notification.
     */
    private static final int NOTIFICATION_ID = 2;
    /**
     * Raised for each started download and lowered on each code 2 result.
     */
    private int running = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no download and does not call startForeground.
        if (intent != null) {
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Downloading")
                    .build());
            running++;
            final ResultReceiver receiver = intent.getParcelableExtra("receiver");
            // position must be a numeric string; a missing or non-numeric value throws
            // NumberFormatException.
            int position = Integer.parseInt(intent.getStringExtra("position"));
            boolean isGrid = intent.getBooleanExtra("isGrid", false);
            // The wrapping receiver has a null Handler, so its onReceiveResult runs on whatever
            // thread sends the result.
            new TrackDownloadAsynTask(this, null, position, new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (receiver != null) receiver.send(resultCode, resultData);
                    // code 2: a download ended
                    if (resultCode == 2 && --running == 0) {
                        // Only the last download to end takes the service out of the foreground:
                        // two starts raise running to 2, and only the second code 2 brings it to
                        // 0.
                        stopForeground(true);
                        stopSelf();
                    }
                }
            }, isGrid).execute(intent.getStringExtra("url"));
        }
        // If the system kills the service, it is not restarted, and unfinished downloads are not
        // resumed.
        return START_NOT_STICKY;
    }
}
