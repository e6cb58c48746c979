/*
 * Moves the contents of the app home folder into an "akshar" folder under the app cache directory,
 * on a background thread. onPreExecute shows a loading dialog and takes a partial wake lock.
 * doInBackground copies the whole tree recursively and returns null on success or the exception
 * text on failure. onPostExecute releases the lock, deletes the source's entries only when the
 * copy returned null, then dismisses the dialog. The lock taken in onPreExecute is released only
 * in onPostExecute.
 */
package com.vallerix.process;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.vallerix.uc.ProgressLoadingDialog;
import com.vallerix.utils.Const;
import com.vallerix.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TEMPTrackMoveAsynTask extends AsyncTask<String, Integer, String> {
    /**
     * Created in onPreExecute and dismissed at the end of onPostExecute.
     */
    ProgressLoadingDialog mProgressLoadingDialog;
    private PowerManager.WakeLock mWakeLock;
    private static final int MEGABYTE = 1024 * 1024;
    File SourceLocation;
    File TargetLocation;
    Context context;

    public TEMPTrackMoveAsynTask(Context context) {
        this.context = context;
        Log.print("** TEMPTrackMoveAsynTask");
        SourceLocation =new File(Const.APP_HOME);
        // This is the same cache folder that TrackDownloadAsynTask writes downloads into.
        TargetLocation = new File(context.getCacheDir().getPath() + "/akshar");
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressLoadingDialog = ProgressLoadingDialog.show(context, "Connecting", true,false);

        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during the copy
        PowerManager pm = (PowerManager) context
                .getSystemService(context.POWER_SERVICE);

        // A partial wake lock keeps the CPU running while the screen may turn off; its tag is the
        // class name.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());

        mWakeLock.acquire();
    }

    @Override
    protected String doInBackground(String... arg0) {
        try {
            copyDirectoryOneLocationToAnotherLocation(SourceLocation,TargetLocation);
        } catch (Exception e) {
            e.printStackTrace();
            // The result doubles as a success flag: null means everything was copied, and any text
            // stops the delete step in onPostExecute.
            return e.toString();
        }
        return null;
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }
    @Override
    protected void onPostExecute(String result) {
        // The lock is released before the delete step, so an exception while deleting cannot leave
        // it held.
        mWakeLock.release();
        try {
            Log.print("onPostExecute");
            // the old files go only once all of them are copied
            if (result == null && SourceLocation.isDirectory())
            {
                String[] children = SourceLocation.list();
                for (int i = 0; i < children.length; i++)
                {
                    // Only the direct entries of the source folder are deleted; the folder itself
                    // is kept.
                    new File(SourceLocation, children[i]).delete();
                }
            }
        } catch (Exception e) {
            android.util.Log.e("TEMPTrackMoveAsynTask:", e.toString());
        }
        try {
            // A failing dismiss is only logged, so the callback always finishes.
            mProgressLoadingDialog.dismiss();
        } catch (Exception e) {
            android.util.Log.e("mProgressLoadingDialog.dismiss() eror:", e.toString());
        }
    }

    /**
     * Mirrors a tree: directories are recreated with mkdir and their children recursed into, files
     * are streamed in 1 KB chunks, and existing target files are overwritten. For example,
     * APP_HOME/a/b.mp3 becomes cache/akshar/a/b.mp3.
     */
    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)
            throws IOException {
        Log.print("** sourceLocation :: " + sourceLocation.getPath());

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                // mkdir creates one level only; the parent already exists because the caller's
                // recursion made it first.
                targetLocation.mkdir();
            }
            String[] children = sourceLocation.list();
            if (sourceLocation.listFiles() != null) {
                for (int i = 0; i < sourceLocation.listFiles().length; i++) {
                    // Each child name from list() is resolved under both the source and the
                    // target, which keeps the relative paths the same.
                    copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
                }
            }
        } else {
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }
}
