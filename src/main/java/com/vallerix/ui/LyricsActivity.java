/*
 * Shows the lyrics of one track in a WebView, in the language saved in preferences, and lets the
 * user switch that language from a dialog. The track is taken from
 * TracksPlayerInfoActivity.beanTracks when the launching intent carried TRACK_INFO_POSITION,
 * otherwise from PlayerConstants.currentTrackBean. loadCurrentLyrics picks the URL for the chosen
 * language and looks for a file of the same name in a cache subfolder. If the file is there it is
 * loaded at once; if not, DownloadService is started with a result receiver. When the receiver
 * reports completion, onDownloadComplete repeats the file-name lookup against strLyricsURL and
 * loads the file if it now exists.
 */
package com.vallerix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallerix.CallBack.TaskDownloadCompleteCallBack;
import com.vallerix.R;
import com.vallerix.bean.CreatePlayListBean;
import com.vallerix.bean.TrackBean;
import com.vallerix.bll.CreatePlayListBll;
import com.vallerix.bll.PlaylistTracksBll;
import com.vallerix.player.utils.PlayerConstants;
import com.vallerix.services.DownloadResultReceiver;
import com.vallerix.services.DownloadService;
import com.vallerix.ui.fragments.SettingsFragment;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class LyricsActivity extends Activity implements View.OnClickListener, TaskDownloadCompleteCallBack {

    static TextView txt_player_Title;
    public static TrackBean beanTracks;
    private CreatePlayListBean beanPlayList;
    private CreatePlayListBll bllPlayList;
    TrackBean beanPlaylistTrack;
    PlaylistTracksBll bllPlaylistTrack;

    /**
     * Only compared with -1. The value -1, which is the default when the extra is absent, means
     * show the playing track; any other value means show TracksPlayerInfoActivity.beanTracks.
     */
    private int track_Position;
    public ArrayList<CreatePlayListBean> arrayPlaylist = new ArrayList<CreatePlayListBean>();

    private LinearLayout linearChangeLanguage;
    private TextView languageText;
    private WebView webView;
    private int selectedLyricsLang = 0; // 0 = 'Gujarati'  ;  1 = 'English' ;   2 = 'Hindi';
    /**
     * Lyrics URL for the selected language, written by loadCurrentLyrics and read back by
     * onDownloadComplete. A finished download is therefore matched against the language current
     * when it finishes, not when it started.
     */
    String strLyricsURL = "";
    private String strDownloadLyricsPath = "";
    /**
     * Replaced by a new receiver each time loadCurrentLyrics finds no cached file.
     */
    private DownloadResultReceiver mReceiver;
    /**
     * Points at this activity; the anonymous receiver below reports finished downloads through it.
     */
    private TaskDownloadCompleteCallBack downloadCallBack ;

    /**
     * Holds the application context, not the activity. It is used for the cache folder and to
     * start the download service.
     */
    static Context context;
    private LinearLayout ll_back ;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyrics);

        context = getApplicationContext();
        track_Position = getIntent().getIntExtra("TRACK_INFO_POSITION", -1);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "TrackDetails_Screen" , "TracksPlayerInfoActivity.java");

        // Must be set before init(), because init may start a download whose completion is routed
        // through this field.
        downloadCallBack = this ;
        // Read before init() because GenerateUI labels the language from it and loadCurrentLyrics
        // picks the URL from it. The preference is stored as a decimal string such as "2" and
        // defaults to "0".
        selectedLyricsLang = Integer.parseInt(Prefs.getValue(LyricsActivity.this, "Pref_Lyrics_Language", "0"));
        init();
    }


    private void SetTheme() {
        RelativeLayout rl_main = findViewById(R.id.Rl_TrackInfo);
        try {
            if (Prefs.getValue(LyricsActivity.this, "Pref_Main_BG_Theme", "").toString().equals("")) {
                rl_main.setBackgroundResource(R.mipmap.splash_screen);
            } else {

                // Initialize the object
                URL url = new URL(Prefs.getValue(LyricsActivity.this, "Pref_Main_BG_Theme", "").toString());

                // Open the stream
                InputStream stream = (InputStream) url.getContent();

                // Create the Drawable object
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                Drawable drawable = new BitmapDrawable(bitmap);
                rl_main.setBackgroundDrawable(drawable);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        GenerateUI();
        setListeners();
    }

    private void GenerateUI() {
        txt_player_Title = findViewById(R.id.txt_player_Title);
        languageText = findViewById(R.id.languageText);

        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        linearChangeLanguage = findViewById(R.id.linearChangeLanguage);
        linearChangeLanguage.setOnClickListener(this);
        // The saved index goes straight into SettingsFragment.ITEMS, so the stored value must be a
        // valid index of that array.
        languageText.setText(SettingsFragment.ITEMS[selectedLyricsLang]);


        txt_player_Title.setSelected(true);
        // The title comes from the same source that loadCurrentLyrics will use, so the heading and
        // the lyrics describe one track.
        if (track_Position != -1) {

            if (!TextUtils.isEmpty(TracksPlayerInfoActivity.beanTracks.title))
                txt_player_Title.setText(TracksPlayerInfoActivity.beanTracks.title);
        } else {

            if (!TextUtils.isEmpty(PlayerConstants.currentTrackBean.title))
                txt_player_Title.setText(PlayerConstants.currentTrackBean.title);
        }

        // The WebView must be bound before loadCurrentLyrics, which may load a cached file into it
        // straight away.
        webView = findViewById(R.id.webView);
        loadCurrentLyrics();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.linearChangeLanguage) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LyricsActivity.this);
            builder.setTitle(Html.fromHtml("<font color='#000000'>Lyrics Language</font>"))
                    .setItems(SettingsFragment.ITEMS, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row of SettingsFragment.ITEMS, so it follows the
                            // same index scheme as the saved preference.
                            selectedLyricsLang =  which ;
                            android.util.Log.e("selectedLyricsLang", selectedLyricsLang + "");

                            languageText.setText(SettingsFragment.ITEMS[selectedLyricsLang]);
                            // Tapping a row saves the choice and reloads at once. The Done button
                            // below only re-saves the current index and does not reload.
                            Prefs.setValue(LyricsActivity.this, "Pref_Lyrics_Language", selectedLyricsLang + "");
                            dialog.dismiss();
                            loadCurrentLyrics() ;
                        }
                    })
                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            languageText.setText(SettingsFragment.ITEMS[selectedLyricsLang]);
                            Prefs.setValue(LyricsActivity.this, "Pref_Lyrics_Language", selectedLyricsLang+"");
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();

            //To change color of Button text in AlertDialog
            Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // getButton returns the buttons only once the dialog has been shown, which is why the
            // colours are set after show().
            nbutton.setTextColor(Color.BLACK);

            Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            pbutton.setTextColor(Color.BLACK);


        } else if (v.getId() == R.id.ll_back) {
            finish();

        }
    }

    /**
     * Handles DownloadService results. Code 3 carries progress and is only logged; code 2 means
     * finished and forwards the status to downloadCallBack. Any other code is ignored.
     */
    public DownloadResultReceiver.Receiver mDownloadResultReceiver = new DownloadResultReceiver.Receiver() {
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {

            int status = 0;
            final int position = resultData.getInt("position");
            switch (resultCode) {
                case 3: // download in progress
                    int progress = resultData.getInt("progress");
                    Log.print("onReceiveResult: Progress : " + resultData.getInt("progress"));
                    Log.print("onReceiveResult: position : " + resultData.getInt("position"));
                    break;

                case 2: // download finished
                    status = resultData.getInt("status");

                    // Position and status are passed on, but onDownloadComplete decides only by
                    // whether the expected file now exists.
                    downloadCallBack.onDownloadComplete(position, status);
                    break;
            }
        }
    };

    /**
     * Rebuilds the cached file path from the current strLyricsURL and loads the file if it is
     * present. If the file is absent, nothing is shown and no retry is made.
     */
    @Override
    public void onDownloadComplete(int position, int status) {

        // Lyrics Code
        android.util.Log.e("+_+_+_+_+_+_+_+ APP_HOME ++++ diractoryPath :: ", context.getCacheDir().getPath() + "/akshar");
        File APP_HOME = new File(context.getCacheDir().getPath() + "/akshar");
        String file_name = "";
        Log.print("+_+_+_+_+_+_+_+ APP_HOME ++++ diractoryPath :: " + context.getCacheDir().getPath() + "/akshar");
        if (!APP_HOME.exists()) {
            // mkdir creates just this one folder level inside the app cache directory.
            APP_HOME.mkdir();
        }
        // Takes the text after the last '/'. For .../lyrics/song12.html the name is song12.html; a
        // URL with no '/' gives lastIndexOf -1, so the whole string is used.
        file_name = strLyricsURL.substring(strLyricsURL.lastIndexOf('/') + 1, strLyricsURL.length());
        // The leading slash in the child name still resolves to a file inside APP_HOME.
        File checkLyricsFIle = new File(APP_HOME, "/" + file_name);

        if (checkLyricsFIle.exists()) {
            webView.loadUrl("file:///" + checkLyricsFIle.toString());
        }
    }

    private void loadCurrentLyrics() {
        try {
            // Only the Gujarati and Hindi constants are tested, so every other index, including
            // one outside the list, falls to the English URL.
            if (selectedLyricsLang == SettingsFragment.LANG_GUJARATI) {
                if (track_Position != -1) {
                    strLyricsURL = TracksPlayerInfoActivity.beanTracks.lyricsURL_gu;
                } else
                    strLyricsURL = PlayerConstants.currentTrackBean.lyricsURL_gu;
            } else if (selectedLyricsLang == SettingsFragment.LANG_HINDI) {
                if (track_Position != -1) {
                    strLyricsURL = TracksPlayerInfoActivity.beanTracks.lyricsURL_hd;
                } else
                    strLyricsURL = PlayerConstants.currentTrackBean.lyricsURL_hd;
            } else {  //1 = 'English' ;
                if (track_Position != -1) {
                    strLyricsURL = TracksPlayerInfoActivity.beanTracks.lyricsURL_en;
                } else
                    strLyricsURL = PlayerConstants.currentTrackBean.lyricsURL_en;
            }

            android.util.Log.e("strLyricsURL:", strLyricsURL + "");

            File APP_HOME = new File(context.getCacheDir().getPath() + "/akshar");
            String file_name = "";
            Log.print("+_+_+_+_+_+_+_+ APP_HOME ++++ diractoryPath :: " + context.getCacheDir().getPath() + "/akshar");
            if (!APP_HOME.exists()) {
                APP_HOME.mkdir();
            }

            // A null or empty URL for the chosen language leaves the WebView as it is and starts
            // no download.
            if (!TextUtils.isEmpty(strLyricsURL)) {
                if (!strLyricsURL.equalsIgnoreCase("")) {
                    file_name = strLyricsURL.substring(strLyricsURL.lastIndexOf('/') + 1, strLyricsURL.length());
                    File checkLyricsFIle = new File(APP_HOME, "/" + file_name);

                    // A cached copy is reused as is, with no network request.
                    if (checkLyricsFIle.exists()) {
                        webView.loadUrl("file:///" + checkLyricsFIle.toString());
                    } else {
                        // With no cached copy, a new receiver is wired to mDownloadResultReceiver
                        // and DownloadService is asked for the URL. Each call that reaches here
                        // starts another request, for example when the user switches languages
                        // quickly.
                        mReceiver = new DownloadResultReceiver(new Handler());
                        mReceiver.setReceiver(mDownloadResultReceiver);
                        Intent intent = new Intent(Intent.ACTION_SYNC, null, context, DownloadService.class);
                        intent.putExtra("url", strLyricsURL);
                        intent.putExtra("receiver", mReceiver);
                        // The position extra is sent as a String built from
                        // PlayerConstants.SONG_NUMBER.
                        intent.putExtra("position", "" + PlayerConstants.SONG_NUMBER);
                        context.startService(intent);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure here, such as a missing track bean, is only logged and leaves the screen
            // without lyrics.
            e.printStackTrace();
            android.util.Log.e("Exception", "=" + e.toString());
        }
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    private void setListeners() {

    }

}
