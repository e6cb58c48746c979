/*
 * Downloads one file over HTTPS into cache/akshar, naming it after the last path segment of the
 * URL. A partial wake lock is held from onPreExecute until onPostExecute or onCancelled.
 * doInBackground streams the body in 1 MB chunks. After every chunk it sends result code 3 with
 * progress, position and isGrid. It returns null on success or an error text. onPostExecute sends
 * code 2 with status 1 for success or 0 for failure, plus the position.
 */
package com.vallerix.process;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.ResultReceiver;

import com.vallerix.CallBack.TaskDownloadCompleteCallBack;
import com.vallerix.utils.Log;
import com.vallerix.utils.NoSSLv3SocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class TrackDownloadAsynTask extends AsyncTask<String, Integer, String> {
    private static final int MEGABYTE = 1024 * 1024;
    Context context;
    private PowerManager.WakeLock mWakeLock;
    TaskDownloadCompleteCallBack downloadCallBack;
    String Name;
    /**
     * Holds a placeholder until doInBackground builds the real target path.
     */
    File targetLocation = new File("");
    int position;
    ResultReceiver receiver;
    boolean isGrid;

    /**
     * position and isGrid are echoed in every bundle so the receiver can match updates to its
     * item.
     */
    public TrackDownloadAsynTask(Context context,TaskDownloadCompleteCallBack downloadCallBack,int position,ResultReceiver receiver,boolean isGrid) {
        this.context = context;
        this.downloadCallBack = downloadCallBack;
        this.position = position;
        this.receiver = receiver;
        this.isGrid = isGrid;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context
                .getSystemService(context.POWER_SERVICE);

        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());

        mWakeLock.acquire();
    }

    @Override
    protected String doInBackground(String... sUrl) {
        String path=sUrl[0];
        // For example, ".../tracks/song.mp3" gives "song.mp3".
        Name=path.substring(path.lastIndexOf('/')+1, path.length());

        InputStream input = null;
        OutputStream output = null;

        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            SSLContext sc;
            sc = SSLContext.getInstance("TLSv1");
            sc.init(null, null, null);
            // setDefaultSSLSocketFactory is process-wide, so every later HttpsURLConnection in the
            // app uses this TLSv1 factory too.
            HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3SocketFactory(sc.getSocketFactory()));
            // The cast only succeeds for https URLs; a ClassCastException is caught below and
            // returned as text.
            connection = (HttpsURLConnection) url.openConnection();
            connection.connect();

            // Non-200 replies return a description, so onPostExecute reports status 0; finally
            // still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }
            // -1 when the server sends no length; progress then stays 0.
            int fileLength = connection.getContentLength();

            input = connection.getInputStream();
            File APP_HOME = new File(context.getCacheDir().getPath() + "/akshar");
            Log.print("+_+_+_+_+_+_+_+ APP_HOME :: " + context.getCacheDir().getPath() + "/akshar");
            if (!APP_HOME.exists()){
                APP_HOME.mkdir();
            }
            targetLocation =new File(APP_HOME, "/" + Name);
            output = new FileOutputStream(targetLocation);

            byte data[] = new byte[MEGABYTE];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Cancellation is checked once per chunk; returning here routes to onCancelled
                // rather than onPostExecute.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                if (fileLength > 0){
                    // total is a long, so total * 100 cannot overflow; for example, 3 MB of 10 MB
                    // gives 30.
                    publishProgress((int) (total * 100 / fileLength));
                }
                int prog = fileLength > 0 ? (int) ((total * 100) / fileLength) : 0;
                if (receiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("progress", prog);
                    bundle.putInt("position", position);
                    bundle.putBoolean("isGrid", isGrid);
                    // Code 3 marks per-chunk progress; code 2 in onPostExecute marks completion.
                    receiver.send(3,bundle);
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            return e.toString();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }
    @Override
    protected void onCancelled(String result) {
        // onPostExecute does not run after a cancel, so the lock must be released here.
        mWakeLock.release();
    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        if (receiver != null) {
            Bundle bundle = new Bundle();
            // A non-null result is an error description, so it maps to status 0.
            if (result != null) {
                bundle.putInt("status",0);
            } else {
                bundle.putInt("status",1);
            }
            bundle.putInt("position", position);
            receiver.send(2,bundle);
        }
    }
}
