package com.vallerix.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.vallerix.process.TrackDownloadAsynTask;

// Downloads the file at the intent's url into the cache folder (TrackDownloadAsynTask), reporting to its receiver
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            ResultReceiver receiver = intent.getParcelableExtra("receiver");
            int position = Integer.parseInt(intent.getStringExtra("position"));
            boolean isGrid = intent.getBooleanExtra("isGrid", false);
            new TrackDownloadAsynTask(this, null, position, receiver, isGrid).execute(intent.getStringExtra("url"));
        }
        return START_NOT_STICKY;
    }
}
