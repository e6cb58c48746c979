package com.vallerix.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

// Hands a download's progress (code 3) and end (code 2) from DownloadService to the screen that started it
public class DownloadResultReceiver extends ResultReceiver {

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Receiver receiver;

    public DownloadResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) receiver.onReceiveResult(resultCode, resultData);
    }
}
