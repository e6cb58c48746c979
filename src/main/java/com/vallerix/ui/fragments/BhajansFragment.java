/*
 * Shows the bhajan catalogue in two views that the user switches between: a two-column grid of one
 * album's tracks, with the album picked on a HorizontalPicker or by swiping, and a full track list
 * that can be re-sorted. Both views read local data through AlbumBll and TrackAllBll. While the
 * static TrackDataLoadFlag is true and the device is online, TracksProcess is started with the
 * fragment's handler; handleMessage then rebuilds the adapters and clears the flag. Tapping a row
 * either starts DownloadService or builds a play queue in PlayerConstants for SongService.
 * Download progress and completion come back through a DownloadResultReceiver and are copied into
 * both adapters by matching track id. Many fields are static, so adapters, layout managers and
 * flags are shared by every instance of the fragment.
 */
package com.vallerix.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallerix.CallBack.TaskDownloadCompleteCallBack;
import com.vallerix.R;
import com.vallerix.bean.AlbumBean;
import com.vallerix.bean.BroadcastBean;
import com.vallerix.bean.TrackBean;
import com.vallerix.bll.AlbumBll;
import com.vallerix.bll.TrackAllBll;
import com.vallerix.player.services.SongService;
import com.vallerix.player.utils.PlayerConstants;
import com.vallerix.player.utils.UtilFunctions;
import com.vallerix.process.TracksProcess;
import com.vallerix.services.DownloadResultReceiver;
import com.vallerix.services.DownloadService;
import com.vallerix.uc.SimpleCircularProgressbar;
import com.vallerix.uc.SwipeLayout.OnSwipeTouchListener;
import com.vallerix.ui.SelectLoginMethod;
import com.vallerix.ui.TracksPlayerInfoActivity;
import com.vallerix.utils.Const;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.SimpleDividerItemDecoration;
import com.vallerix.utils.Utils;
import com.vallerix.utils.WebInterface;
import com.squareup.picasso.Picasso;
import com.wefika.horizontalpicker.HorizontalPicker;

import java.util.ArrayList;
import java.util.List;

public class BhajansFragment extends Fragment
        implements View.OnClickListener, View.OnFocusChangeListener, HorizontalPicker.OnItemSelected, HorizontalPicker.OnItemClicked
{

    /**
     * Static so the list adapter's download receiver can reach the current list's child views to
     * update a progress bar directly.
     */
    private static RecyclerView recycler_list;
    public static InputMethodManager objInputMethodManager;
    Button btn_Close;
    Dialog dialog;
    WebView webview_desc;
    View rootView;
    /**
     * The list's layout manager; the progress code uses its first and last visible positions to
     * turn an adapter position into a child index.
     */
    static LinearLayoutManager layoutManager;
    static AlbumBll bllAlbum;
    static TrackAllBll bllTrackAll;
    /**
     * The handler checks this list each time it runs; when it is non-empty, BroadcastPopup shows
     * only the description of entry 0.
     */
    public static ArrayList<BroadcastBean> arrayBroadcast = new ArrayList();
    /**
     * Stays true until the handler first runs. Because it is static, it stays false for every
     * later instance in the same process, so GenerateUI then takes its local-only branch instead
     * of running TracksProcess again.
     */
    public static boolean TrackDataLoadFlag = true;
    private FirebaseAnalytics mFirebaseAnalytics;
    private LinearLayout linearAlbums_header;
    private ImageView imgAlbum_Track;
    private TextView txtAlbum_Track;
    private HorizontalPicker picker;
    private LinearLayout linearFilter;
    private TextView txtFilter;
    private FrameLayout frameGridAlbums;
    private RecyclerView gridAlbums;
    /**
     * Static and replaced whenever the list is reloaded or re-sorted. The download callbacks in
     * both adapters go through this field, so they reach whichever list adapter is current, not
     * the one that started the download.
     */
    static TrackAllAdapter trackAllAdapter;
    private TextView txtTrackName, txtTrackYear;
    private ImageView imgTrackUp, imgTrackPause;
    private LinearLayout linearBottomTrack;
    /**
     * Backing list for the all-tracks adapter; TrackAllAdapter binds row text from this field.
     */
    private ArrayList<TrackBean> arrayTrackAll = new ArrayList();
    /**
     * Tracks of the album currently selected in the picker; it backs the grid adapter and is
     * reloaded on every picker change or swipe.
     */
    private ArrayList<TrackBean> arrayTrackAlbums = new ArrayList();
    private ArrayList<TrackBean> arrayTrackAllSearch = new ArrayList();
    private LinearLayout Rl_TracksList;
    private final int numberOfColumns = 2;
    /**
     * Taken from the grid's GridLayoutManager, which extends LinearLayoutManager, so the grid
     * receiver can map positions to visible children.
     */
    static LinearLayoutManager layoutManagerGrid;
    private ArrayList<String> strArrayAlbums;
    private ArrayList<String> albumYears = new ArrayList();
    private CustomGridAdapter customGridAdapter;
    /**
     * Starts true, matching the grid being the first view; onClick flips it before choosing which
     * set of views to show.
     */
    private boolean isShowingAlbumView = true;
    /**
     * Kept index-aligned with the picker values: picker index i is always resolved as
     * arrayAlbums.get(i) in onItemSelected, onItemClicked and swipe_refresh_data.
     */
    public ArrayList<AlbumBean> arrayAlbums = new ArrayList();
    /**
     * False means the next filter tap loads the A-Z order; true means it loads selectAllTracks
     * order. sortAllTracksData flips it after each load.
     */
    private boolean filterRecentFlag = false;
    /**
     * Index of the tapped downloaded row; the play-queue loops use it as their split point.
     */
    private int selectedTrackPosition;
    /**
     * Set by the one-argument constructor and overwritten with getActivity() in onCreateView. The
     * adapters use it to start services and activities and to get the analytics instance.
     */
    Context context;

    public BhajansFragment(Context context) {
        super();
        this.context = context;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * exist; such instances get their context only in onCreateView.
     */
    public BhajansFragment() {
        super();
    }


    /**
     * Seeds six empty AlbumBean placeholders so arrayAlbums is non-empty before the view exists.
     * GenerateUI then replaces the list with the database result, which can be null.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrayAlbums = new ArrayList();
        arrayAlbums.add(new AlbumBean());
        arrayAlbums.add(new AlbumBean());
        arrayAlbums.add(new AlbumBean());
        arrayAlbums.add(new AlbumBean());
        arrayAlbums.add(new AlbumBean());
        arrayAlbums.add(new AlbumBean());
    }


    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // a fragment the system made again has no context from its constructor
        context = getActivity();
        // When onCreateView runs again on the same instance, the previous root view is first
        // removed from its parent before a new root is inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_bhajans, container, false);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), "Track_Screen", "BhajansFragment.java");

            // Stored in a public static field that onFocusChange uses to hide the keyboard; the
            // window is also told to keep the soft keyboard hidden.
            objInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Must run before the swipe listener is set, because gridAlbums and picker are only
            // assigned inside GenerateUI.
            GenerateUI();
            // Swiping moves the picker one album at a time. For example, with the picker on index
            // 2, a right swipe selects 1 and loads its tracks. On index 0, a right swipe computes
            // -1, which is only logged.
            gridAlbums.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {

                public void onSwipeRight() {
                    android.util.Log.e("onSwipeRight", "Right");
                    int index = picker.getSelectedItem();
                    index = index - 1;
                    if (index >= 0) {
                        picker.setSelectedItem(index);
                        android.util.Log.e("index", "" + index);
                        swipe_refresh_data(index);
                    } else {
                        android.util.Log.e("error_right", "" + index);
                    }
                }

                public void onSwipeLeft() {
                    android.util.Log.e("onSwipeLeft", "Left");
                    int index = picker.getSelectedItem();
                    index = index + 1;

                    // Upper bound check: with 5 albums and the picker on 4, a left swipe gives 5,
                    // which exceeds size - 1 = 4 and is only logged. Unlike the right swipe, this
                    // branch loads the tracks before moving the picker.
                    if ((arrayAlbums.size() - 1) >= index) {
                        swipe_refresh_data(index);
                        picker.setSelectedItem(index);
                        android.util.Log.e("index", "" + index);
                    } else {
                        android.util.Log.e("error_left", "" + index);
                    }
                }
            });
        } catch (InflateException e) {
            com.vallerix.utils.Log.error("InflateException", "" + e.toString());
        }

        return rootView;
    }

    /**
     * Loads the tracks of album index from the local store and installs a new grid adapter. A null
     * result becomes an empty list, so the grid shows nothing rather than the previous album.
     */
    private void swipe_refresh_data(int index) {
        arrayTrackAlbums = bllTrackAll.selectAlbumTracks(arrayAlbums.get(index).id);
        if (arrayTrackAlbums == null) arrayTrackAlbums = new ArrayList();
        customGridAdapter = new CustomGridAdapter(getActivity(), arrayTrackAlbums);
        gridAlbums.setAdapter(customGridAdapter);
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only logs the visibility change; the getUserVisibleHint() result is not used.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        com.vallerix.utils.Log.print(" isVisibleToUser :: " + isVisibleToUser);
        getUserVisibleHint();
    }

    /**
     * Finds and wires every view, then fills the grid and list from the local stores, then either
     * starts a network refresh or reloads locally, depending on TrackDataLoadFlag. The views must
     * be assigned before any adapter is set on them.
     */
    private void GenerateUI() {

        linearAlbums_header = rootView.findViewById(R.id.linearAlbums_header);
        linearAlbums_header.setOnClickListener(this);
        imgAlbum_Track = rootView.findViewById(R.id.imgAlbum_Track);
        txtAlbum_Track = rootView.findViewById(R.id.txtAlbum_Track);
        picker = rootView.findViewById(R.id.picker);
        picker.setOnItemClickedListener(this);
        picker.setOnItemSelectedListener(this);

        linearFilter = rootView.findViewById(R.id.linearFilter);
        txtFilter = rootView.findViewById(R.id.txtFilter);
        linearFilter.setOnClickListener(this);

        frameGridAlbums = rootView.findViewById(R.id.frameGridAlbums);

        linearBottomTrack = rootView.findViewById(R.id.linearBottomTrack);
        imgTrackUp = rootView.findViewById(R.id.imgTrackUp);
        imgTrackPause = rootView.findViewById(R.id.imgTrackPause);
        txtTrackName = rootView.findViewById(R.id.txtTrackName);
        txtTrackYear = rootView.findViewById(R.id.txtTrackYear);
        linearBottomTrack.setOnClickListener(this);
        imgTrackUp.setOnClickListener(this);
        imgTrackPause.setOnClickListener(this);

        gridAlbums = rootView.findViewById(R.id.gridAlbums);
        // GridLayoutManager extends LinearLayoutManager, which is why the cast on the next line
        // succeeds.
        gridAlbums.setLayoutManager(new GridLayoutManager(getActivity(), numberOfColumns));
        layoutManagerGrid = (LinearLayoutManager) gridAlbums.getLayoutManager();
        // With no item animator, the frequent notifyItemChanged calls made during download
        // progress redraw rows in place, without change animations.
        gridAlbums.setItemAnimator(null);

        recycler_list = rootView.findViewById(R.id.recyclerView_tracks);
        // No layout manager is set on this RecyclerView here, so the one it has after inflation
        // must already be a LinearLayoutManager, or this cast throws ClassCastException.
        layoutManager = (LinearLayoutManager) recycler_list.getLayoutManager();
        recycler_list.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recycler_list.setItemAnimator(null);

        /*
         * Albums
         * */
        bllAlbum = new AlbumBll(getActivity());
        // Replaces the placeholder list from onCreate; a null or empty result skips the picker and
        // grid setup below.
        arrayAlbums = bllAlbum.selectAllAlbums();

        bllTrackAll = new TrackAllBll(getActivity());
        // Picker values are album titles in database order, and the grid opens on album 0. For
        // example, three albums give three picker entries, and index 0's tracks fill the grid.
        if (arrayAlbums != null && arrayAlbums.size() > 0) {
            albumYears = new ArrayList();
            for (int i = 0; i < arrayAlbums.size(); i++) {
                albumYears.add(arrayAlbums.get(i).title);
            }
            String[] stockArr = new String[albumYears.size()];
            stockArr = albumYears.toArray(stockArr);
            picker.setValues(stockArr);
            arrayTrackAlbums = bllTrackAll.selectAlbumTracks(arrayAlbums.get(0).id);
            if (arrayTrackAlbums == null) arrayTrackAlbums = new ArrayList();
            customGridAdapter = new CustomGridAdapter(getActivity(), arrayTrackAlbums);
            gridAlbums.setAdapter(customGridAdapter);
        }

        // The list adapter is only installed when at least one track exists; otherwise the list
        // keeps whatever adapter it had.
        arrayTrackAll = bllTrackAll.selectAllTracks();
        if (arrayTrackAll != null && arrayTrackAll.size() > 0) {
            trackAllAdapter = new TrackAllAdapter(arrayTrackAll);
            recycler_list.setAdapter(trackAllAdapter);
        }
        // True on the first load in this process: fetch when online, otherwise alert. False:
        // rebuild both views again from local data with null guards.
        if (TrackDataLoadFlag) {
            if (WebInterface.isOnline(getActivity())) {
                try {
                    // TracksProcess gets the fragment's handler, so its outcome arrives in
                    // handleMessage, which reloads the views and clears TrackDataLoadFlag.
                    new TracksProcess(getActivity(), handler).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The local data already placed in the grid and list above stays visible; only the
                // refresh is skipped.
                Utils.showAlert(getActivity(), "Network", "Network not available.", "OK");
            }
        } else {
            bllTrackAll = new TrackAllBll(getActivity());
            arrayTrackAll = bllTrackAll.selectAllTracks();
            if (arrayTrackAll == null) arrayTrackAll = new ArrayList();
            trackAllAdapter = new TrackAllAdapter(arrayTrackAll);
            recycler_list.setAdapter(trackAllAdapter);

            bllAlbum = new AlbumBll(getActivity());
            // Unlike the first pass, null results are replaced by empty lists here, so the grid
            // always receives an adapter, even with no albums.
            arrayAlbums = bllAlbum.selectAllAlbums();
            if (arrayAlbums == null) arrayAlbums = new ArrayList();

            arrayTrackAlbums = new ArrayList();
            if (arrayAlbums.size() > 0) {
                arrayTrackAlbums = bllTrackAll.selectAlbumTracks(arrayAlbums.get(0).id);
            }
            if (arrayTrackAlbums == null) {
                arrayTrackAlbums = new ArrayList();
            }
            customGridAdapter = new CustomGridAdapter(getActivity(), arrayTrackAlbums);
            gridAlbums.setAdapter(customGridAdapter);
        }

    }

    @Override
    public void onClick(View v) {
        // Two clickable headers are handled here: the album/track toggle and the sort filter. The
        // bottom track bar views also register this listener but have no case.
        switch (v.getId()) {
            case R.id.linearAlbums_header:
                // Grid mode shows the grid and picker and hides the list and filter; list mode
                // does the reverse. The header icon and text are swapped to match.
                isShowingAlbumView = !isShowingAlbumView;
                if (isShowingAlbumView) {
                    imgAlbum_Track.setImageResource(R.mipmap.bjn_albums_grid);
                    txtAlbum_Track.setText(getString(R.string.txt_albums));
                    gridAlbums.setVisibility(View.VISIBLE);
                    picker.setVisibility(View.VISIBLE);
                    recycler_list.setVisibility(View.GONE);
                    linearFilter.setVisibility(View.GONE);
                } else {
                    imgAlbum_Track.setImageResource(R.mipmap.bjn_track_menu);
                    txtAlbum_Track.setText(getString(R.string.txt_all_tracks));
                    gridAlbums.setVisibility(View.GONE);
                    picker.setVisibility(View.GONE);
                    recycler_list.setVisibility(View.VISIBLE);
                    linearFilter.setVisibility(View.VISIBLE);
                }
                break;

            // The label is chosen from the flag before sortAllTracksData flips it. For example,
            // with the flag false the label becomes txt_filter_A_Z, the list is loaded A-Z, and
            // the flag becomes true.
            case R.id.linearFilter:
                if (filterRecentFlag) {
                    txtFilter.setText(R.string.txt_filter_latest);
                } else {
                    txtFilter.setText(R.string.txt_filter_A_Z);
                }
                sortAllTracksData();
                break;
        }
    }

    /**
     * Broadcast Ui
     */
    private void BroadcastPopup() {
        // Builds a title-less dialog with a black background that shows the first broadcast's HTML
        // description in a WebView, plus a close button that dismisses it.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_broadcast);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff000000")));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        webview_desc = dialog.findViewById(R.id.webview_popup_broadcast_desc);
        // The description is wrapped in a bare html/body document and loaded with a null base URL,
        // so only inline content renders.
        String summary = "<html><body>" + arrayBroadcast.get(0).description + "</body></html>";
        webview_desc.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
        webview_desc.getSettings();
        webview_desc.setBackgroundColor(getResources().getColor(R.color.color_webview_bg));
        btn_Close = dialog.findViewById(R.id.btn_Close);
        btn_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The full-width, wrap-height attributes are applied after show(), once the dialog window
        // exists.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Hides the soft keyboard from the view's window whenever it loses focus; gaining focus
        // does nothing.
        if (!hasFocus) {
            objInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void setTrack() {
        TrackBean beanTrack = new TrackBean();
        beanTrack.id = "1";
        beanTrack.image = "";
        beanTrack.title = "Evi Tari Bhakti Dai de";
        beanTrack.audio = "audio";
        beanTrack.singer = "2016 . Nikhil Shah";
        beanTrack.lyrics = "lyrics";
        beanTrack.label = "label";
        beanTrack.composer = "Composer";
        beanTrack.recorded_at_location = "record_location";
        beanTrack.record_engineer = "Engineer";
        beanTrack.masterby = "masterby";
        beanTrack.trackId = "trackid";
        beanTrack.release_expiredate = "expire";
        beanTrack.isDownloaded = 0;

    }

    /*
     * Tracks all listView Adapter
     * */
    public class TrackAllAdapter extends RecyclerView.Adapter<TrackAllAdapter.MyViewHolder>
            implements TaskDownloadCompleteCallBack {
        /**
         * This adapter's own list; the constructor turns null into an empty list, so getItemCount
         * and the click handlers never see null.
         */
        private List<TrackBean> arrayTackBeans;
        /**
         * Scratch reference reused by the download start and completion code; it aliases a list
         * element rather than holding a copy.
         */
        private TrackBean beanTrack = new TrackBean();
        /**
         * Replaced on each download started from this adapter; every receiver forwards to the same
         * mDownloadResultReceiver callback.
         */
        public DownloadResultReceiver mReceiver;
        public TaskDownloadCompleteCallBack downloadCallBack;

        /**
         * Handles results from DownloadService. Code 2 carries a "status" that is passed to
         * onDownloadComplete. Code 3 carries a "progress" value that is written into the matching
         * track in every adapter and pushed straight into a visible progress bar. Other codes are
         * ignored.
         */
        public DownloadResultReceiver.Receiver mDownloadResultReceiver = new DownloadResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                int position = resultData.getInt("position");
                switch (resultCode) {
                    case 2:
                        int statuscode = resultData.getInt("status");
                        downloadCallBack.onDownloadComplete(position, statuscode);

                        break;

                    case 3:
                        int progress = resultData.getInt("progress");//get the progress
                        Log.print("onReceiveResult: Progress : " + resultData.getInt("progress"));
                        Log.print("onReceiveResult: position : " + resultData.getInt("position"));
                        // Position indexes this adapter's list as it was when the download
                        // started; the bean is updated in place, so set() stores the same object
                        // back.
                        TrackBean trackData = arrayTackBeans.get(position);
                        trackData.progress = progress;
                        arrayTackBeans.set(position, trackData);

                        // The current static list adapter may be a newer instance than this one,
                        // so the track is found by id, compared case-insensitively, and only the
                        // first match is updated.
                        try {
                            if (trackAllAdapter != null) {
                                List<TrackBean> arrayNewTackBeans = trackAllAdapter.getArrayList();
                                if (arrayNewTackBeans != null) {
                                    for (int i1 = 0; i1 < arrayNewTackBeans.size(); i1++) {
                                        if (arrayNewTackBeans.get(i1).id.equalsIgnoreCase(trackData.id)) {
                                            arrayNewTackBeans.get(i1).progress = progress;
                                            trackAllAdapter.notifyItemChanged(i1);
                                            customGridAdapter.notifyItemChanged(i1);
                                            break;
                                        }
                                    }
                                }

                            }
                        } catch (Exception e) {
                            android.util.Log.e("Update Progress error: ", e.toString());
                        }

                        // The grid shows only one album, so the track may be absent there; when no
                        // id matches, nothing is notified.
                        if (customGridAdapter != null) {
                            List<TrackBean> arrayNewTackBeans = customGridAdapter.getArrayList();
                            if (arrayNewTackBeans != null) {
                                for (int i2 = 0; i2 < arrayNewTackBeans.size(); i2++) {
                                    if (arrayNewTackBeans.get(i2).id.equalsIgnoreCase(trackData.id)) {
                                        arrayNewTackBeans.get(i2).progress = progress;
                                        customGridAdapter.notifyItemChanged(i2);
                                        trackAllAdapter.notifyItemChanged(i2);
                                        break;
                                    }
                                }
                            }

                        }

                        // Updates the bar without waiting for a rebind. For example, with rows 4
                        // to 9 visible and position 6, the child at index 6 - 4 = 2 holds the bar.
                        // Positions outside that range are left to the next bind.
                        int startPosition = layoutManager.findFirstVisibleItemPosition();
                        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                        if (position >= startPosition && position <= lastVisiblePosition) {
                            View child = recycler_list.getChildAt(position - startPosition);
                            SimpleCircularProgressbar progressbar = child.findViewById(R.id.progress_track_row_downloadStart);
                            progressbar.setProgress(progress);
                            android.util.Log.e(" progress: ", "" + progress);
                        }
                        break;
                }
            }
        };

        /**
         * Registers the adapter as its own TaskDownloadCompleteCallBack, so completion results
         * from its receiver reach its onDownloadComplete.
         */
        public TrackAllAdapter(List<TrackBean> arrayTackBeans) {
            this.arrayTackBeans = arrayTackBeans;
            if (this.arrayTackBeans == null) {
                this.arrayTackBeans = new ArrayList();
            }
            downloadCallBack = TrackAllAdapter.this;
        }

        public List<TrackBean> getArrayList() {
            return arrayTackBeans;
        }

        /**
         * Each new row starts with the circular progress bar hidden at 0, with fixed ring colours
         * and horizontal padding.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txt_Title;
            public TextView txt_track_albumName;
            public TextView txt_Singer;
            public TextView txt_newRelease;
            public ImageView imgStarred;
            public ImageView img_track_download;
            private SimpleCircularProgressbar progress_DownloadStart;
            private LinearLayout rl_Download;
            private ImageView img_Download;
            private ImageView img_Download_Done;
            private LinearLayout Rl_track_row;

            public MyViewHolder(View view) {
                super(view);
                txt_Title = view.findViewById(R.id.txt_track_row_title);
                txt_track_albumName = view.findViewById(R.id.txt_track_albumName);
                txt_Singer = view.findViewById(R.id.txt_track_row_singer);
                txt_newRelease = view.findViewById(R.id.txt_track_row_newRelease);
                imgStarred = view.findViewById(R.id.imgStarred);
                img_track_download = view.findViewById(R.id.img_track_download);
                Rl_track_row = view.findViewById(R.id.Rl_track_row);
                progress_DownloadStart = view.findViewById(R.id.progress_track_row_downloadStart);
                progress_DownloadStart.setPadding(10, 0, 10, 0);
                progress_DownloadStart.setVisibility(View.GONE);
                progress_DownloadStart.setProgress(0F);
                progress_DownloadStart.setCircleColor(Color.parseColor("#333c52"), Color.parseColor("#BFC6D8"));
                rl_Download = itemView.findViewById(R.id.Rl_track_row_download);
                img_Download = itemView.findViewById(R.id.img_track_row_download);
                img_Download_Done = itemView.findViewById(R.id.img_track_row_download_done);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_fragment_tracks_all, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Row content is read from the fragment's arrayTrackAll, which is the same list every
            // construction in this class passes in as arrayTackBeans.
            final TrackBean beanTrack = arrayTrackAll.get(position);
            holder.txt_Title.setText(beanTrack.title);
            holder.txt_track_albumName.setText(beanTrack.album_title);
            holder.txt_Singer.setText(beanTrack.singer);
            // Any type other than "Free", compared case-insensitively, shows the star; INVISIBLE
            // keeps the star's space in the layout.
            if (!beanTrack.type.equalsIgnoreCase("Free")) {
                holder.imgStarred.setVisibility(View.VISIBLE);
            } else {
                holder.imgStarred.setVisibility(View.INVISIBLE);
            }
            // isDownloaded holds three states: 0 shows the cloud icon, 2 shows the progress ring
            // at the stored progress, and 1 shows the done icon. Any other value leaves the
            // recycled views as they were.
            if (beanTrack.isDownloaded == 0) {
                holder.progress_DownloadStart.setVisibility(View.GONE);
                holder.rl_Download.setVisibility(View.VISIBLE);
                holder.img_Download.setVisibility(View.VISIBLE);
                holder.img_Download_Done.setVisibility(View.GONE);
                holder.img_Download.setImageResource(R.mipmap.bjn_cloud);

            } else if (beanTrack.isDownloaded == 2) { // is Downloading
                holder.progress_DownloadStart.setVisibility(View.VISIBLE);
                holder.rl_Download.setVisibility(View.GONE);
                holder.progress_DownloadStart.setProgress(beanTrack.progress);
            } else if (beanTrack.isDownloaded == 1) { // is Downloded
                holder.progress_DownloadStart.setVisibility(View.GONE);
                holder.rl_Download.setVisibility(View.VISIBLE);
                holder.img_Download.setVisibility(View.GONE);
                holder.img_Download_Done.setVisibility(View.VISIBLE);
                holder.img_Download_Done.setImageResource(R.mipmap.bjn_group_dot);
            }
            // The done icon opens the track info screen for a downloaded track, passing the bean
            // through a static field and the position as an extra.
            holder.img_Download_Done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TracksPlayerInfoActivity.beanTracks = arrayTrackAll.get(position);
                    Intent intent = new Intent(context, TracksPlayerInfoActivity.class);
                    intent.putExtra("TRACK_INFO_POSITION", position);
                    intent.putExtra("TRACK_IS_Download", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            // A tap on a row with state 0 starts the download path, and a tap on a row with state
            // 1 starts playback. A row in state 2 ignores taps.
            holder.Rl_track_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (arrayTackBeans.get(position).isDownloaded == 0) {
                        android.util.Log.e("type", "" + arrayTackBeans.get(position).type);
                        // Downloads need the saved server version to equal the running app
                        // version, compared case-insensitively. The default "-1" means a missing
                        // preference also triggers the update alert.
                        String packageVersion = Prefs.getValue(getActivity(), "Pref_Server_AppVersion", "-1");
                        String currentAppVersion = Const.getCurrentAppVersion(getActivity());
                        if (!packageVersion.equalsIgnoreCase(currentAppVersion)) {
                            Utils.showAlert(getActivity(), "App Update Requires", "Your app needs to be updated to continue listening to new bhajans", "OK");
                        } else {
                            // Downloads are allowed for "Free" tracks and for "Paid" tracks whose
                            // isPurchase is "1"; anything else opens the info screen instead.
                            if (arrayTackBeans.get(position).type.equalsIgnoreCase("Free")
                                    || (arrayTackBeans.get(position).type.equalsIgnoreCase("Paid") && arrayTackBeans.get(position).isPurchase.equalsIgnoreCase("1"))) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(Html.fromHtml("<font color='#000000'>Confirm Download</font>"))
                                        .setMessage("Would you like to download " + arrayTackBeans.get(position).title + "? " + "\n" + arrayTackBeans.get(position).file_size)
                                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

                                                Bundle bundle = new Bundle();
                                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "track_title:" + arrayTackBeans.get(position).title);
                                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "track_id:" + arrayTackBeans.get(position).trackId);
                                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Android - Download Track Event");
                                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                                holder.progress_DownloadStart.setVisibility(View.VISIBLE);
                                                // update UI
                                                bllTrackAll = new TrackAllBll(context);
                                                // The downloading state (2) is written to the store
                                                // before the service starts, so a reload during the
                                                // download still shows the row as downloading.
                                                // trackId must parse as an int.
                                                bllTrackAll.UpdateDownloading(Integer.parseInt(arrayTackBeans.get(position).trackId), 2);
                                                TrackAllAdapter.this.beanTrack = arrayTackBeans.get(position);
                                                TrackAllAdapter.this.beanTrack.isDownloaded = 2;
                                                arrayTackBeans.set(position, TrackAllAdapter.this.beanTrack);
                                                notifyItemChanged(position);
                                                // notifyItemChanged only schedules the rebind, so
                                                // the progress reset to 0 here is what the row shows
                                                // once it redraws.
                                                TrackAllAdapter.this.beanTrack.progress = 0;
                                                // The receiver's Handler is created on the main
                                                // thread that runs this click, so progress and
                                                // completion callbacks run where views may be
                                                // changed.
                                                mReceiver = new DownloadResultReceiver(new Handler());
                                                mReceiver.setReceiver(mDownloadResultReceiver);
                                                Intent intent = new Intent(Intent.ACTION_SYNC, null, context, DownloadService.class);
                                                intent.putExtra("url", arrayTackBeans.get(position).audio);
                                                intent.putExtra("receiver", mReceiver);
                                                // The position goes to the service as a string, and
                                                // isGrid false marks the download as started from
                                                // the list.
                                                intent.putExtra("position", "" + position);
                                                intent.putExtra("isGrid", false);
                                                context.startService(intent);

                                            }

                                        })

                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });

                                // Buttons and the message view exist only after show(), so they
                                // are styled after it: black button text and a centred message.
                                AlertDialog alert2 = builder.create();
                                alert2.show();
                                Button alerNegativeButton = alert2.getButton(DialogInterface.BUTTON_NEGATIVE);
                                alerNegativeButton.setTextColor(Color.BLACK);
                                Button alerPositiveButton = alert2.getButton(DialogInterface.BUTTON_POSITIVE);
                                alerPositiveButton.setTextColor(Color.BLACK);
                                TextView alertMessage = alert2.findViewById(android.R.id.message);
                                alertMessage.setGravity(Gravity.CENTER);
                            } else {
                                // Tracks the user is not entitled to open the info screen with
                                // request code 99; onActivityResult handles the result.
                                TracksPlayerInfoActivity.beanTracks = new TrackBean();
                                TracksPlayerInfoActivity.beanTracks = arrayTackBeans.get(position);
                                Intent intent = new Intent(context, TracksPlayerInfoActivity.class);
                                intent.putExtra("TRACK_INFO_POSITION", position);
                                intent.putExtra("TRACK_IS_Download", false);
                                startActivityForResult(intent, 99);
                            }
                        }
                    } else if (arrayTackBeans.get(position).isDownloaded == 1) {
                        // Builds a wrapped queue of downloaded tracks starting at the tapped row.
                        // For example, with 5 rows where 0, 2 and 3 are downloaded, tapping 2
                        // collects [2, 3] and then [0], giving [2, 3, 0].
                        selectedTrackPosition = position;
                        // 1st = position , 2nd = position - end , 3rd = 0 - position

                        PlayerConstants.SONGS_LIST = new ArrayList();
                        for (int j = selectedTrackPosition; j < arrayTackBeans.size(); j++) {
                            if (arrayTackBeans.get(j).isDownloaded == 1) {
                                PlayerConstants.SONGS_LIST.add(arrayTackBeans.get(j));
                            }
                        }
                        for (int i = 0; i <= selectedTrackPosition - 1; i++) {
                            if (arrayTackBeans.get(i).isDownloaded == 1) {
                                PlayerConstants.SONGS_LIST.add(arrayTackBeans.get(i));
                            }
                        }
                        // The first queued track becomes currentTrackBean and is removed, so
                        // SONGS_LIST holds only the tracks after it. In the example, 2 plays and
                        // [3, 0] remain.
                        if (PlayerConstants.SONGS_LIST.size() > 0) {
                            PlayerConstants.SONG_PAUSED = false;
                            PlayerConstants.SONG_NUMBER = 0;
                            PlayerConstants.currentTrackBean = PlayerConstants.SONGS_LIST.get(0);
                            PlayerConstants.SONGS_LIST.remove(0);
                            // check if service is running
                            if (!UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {

                                Intent i = new Intent(context, SongService.class);
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context.startForegroundService(i);

                                } else {
                                    context.startService(i);
                                }
                            } else {
                                //service already running
                                try {
                                    PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                                } catch (Exception e) {
                                    Log.error("Exception", "" + e.toString());
                                }

                            }
                            try {
                                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "track_title:" + PlayerConstants.currentTrackBean.title);
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "track_id:" + PlayerConstants.currentTrackBean.trackId);
                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Android - Track Play Event");
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            } catch (Exception e) {
                                Log.error("Firebase Track play event: ", e.toString());
                            }
                            // Points the info screen's shared bean at the tapped track, then asks
                            // HomeFragment to refresh its now-playing UI and play/pause button.
                            TracksPlayerInfoActivity.beanTracks = arrayTackBeans.get(selectedTrackPosition);

                            HomeFragment.updateUI();
                            HomeFragment.changeButton();
                        }

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayTackBeans.size();
        }

        /**
         * Writes the final status to the store, updates this adapter's row, then copies the status
         * into the grid and the current list adapter by matching id. trackId must parse as an int.
         */
        @Override
        public void onDownloadComplete(int position, int statuscode) {
            bllTrackAll = new TrackAllBll(context);
            bllTrackAll.UpdateDownloading(Integer.parseInt(arrayTackBeans.get(position).trackId), statuscode);
            //updating
            beanTrack = arrayTackBeans.get(position);
            beanTrack.isDownloaded = statuscode;
            arrayTackBeans.set(position, beanTrack);
            notifyItemChanged(position);
            // update UI in Grid
            if (customGridAdapter != null) {
                List<TrackBean> arrayNewTackBeans = customGridAdapter.getArrayList();
                if (arrayNewTackBeans != null) {
                    for (int i1 = 0; i1 < arrayNewTackBeans.size(); i1++) {
                        if (arrayNewTackBeans.get(i1).id.equalsIgnoreCase(beanTrack.id)) {
                            arrayNewTackBeans.get(i1).isDownloaded = statuscode;
                            customGridAdapter.notifyItemChanged(i1);
                            trackAllAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

            }
            try {
                if (trackAllAdapter != null) {
                    List<TrackBean> arrayNewTackBeans = trackAllAdapter.getArrayList();
                    if (arrayNewTackBeans != null) {
                        for (int i1 = 0; i1 < arrayNewTackBeans.size(); i1++) {
                            if (arrayNewTackBeans.get(i1).id.equalsIgnoreCase(beanTrack.id)) {
                                arrayNewTackBeans.get(i1).isDownloaded = statuscode;
                                trackAllAdapter.notifyItemChanged(i1);
                                customGridAdapter.notifyItemChanged(i1);
                                break;
                            }
                        }
                    }

                }
            } catch (Exception e) {
                android.util.Log.e("Update Progress error: ", e.toString());
            }
        }
    }

    /**
     * Handler, Update Track ListView on DownInfo
     **/
    private Handler handler = new Handler() {


        // Runs on the main thread once TracksProcess reports. Every branch sits inside a try, so
        // any exception, such as a null list or an out-of-range get, is only logged.
        public void handleMessage(Message msg) {
            try {
                // Checked before the result codes, so the popup appears whatever the outcome.
                Log.print("--- TrackFragment arrayBroadcast.Size :: " + arrayBroadcast.size());
                if (arrayBroadcast.size() > 0)
                    BroadcastPopup();

                // Cleared on every message, including errors, so later instances in this process
                // never start TracksProcess again.
                TrackDataLoadFlag = false;
                // arg1 1 together with what 1 reloads tracks, albums, the grid and the picker;
                // arg1 1 with any other what changes nothing.
                if (msg.arg1 == 1) {
                    if (msg.what == 1) {
                        bllTrackAll = new TrackAllBll(getActivity());
                        arrayTrackAll = bllTrackAll.selectAllTracks();
                        trackAllAdapter = new TrackAllAdapter(arrayTrackAll);
                        recycler_list.setAdapter(trackAllAdapter);
                        bllAlbum = new AlbumBll(getActivity());
                        arrayAlbums = bllAlbum.selectAllAlbums();
                        // With no albums, get(0) throws. The outer catch logs it, leaving the new
                        // list adapter in place while the grid and picker keep their old content.
                        arrayTrackAlbums = bllTrackAll.selectAlbumTracks(arrayAlbums.get(0).id);
                        if (arrayTrackAlbums == null) {
                            arrayTrackAlbums = new ArrayList();
                        }
                        customGridAdapter = new CustomGridAdapter(getActivity(), arrayTrackAlbums);
                        gridAlbums.setAdapter(customGridAdapter);
                        albumYears = new ArrayList();
                        for (int i = 0; i < arrayAlbums.size(); i++) {
                            albumYears.add(arrayAlbums.get(i).title);
                        }
                        String[] stockArr = new String[albumYears.size()];
                        stockArr = albumYears.toArray(stockArr);
                        picker.setValues(stockArr);
                    }

                } else if (msg.arg1 == 0) {
                    // arg1 0 reloads only the track list; the albums, grid and picker are left
                    // unchanged.
                    bllTrackAll = new TrackAllBll(getActivity());
                    arrayTrackAll = bllTrackAll.selectAllTracks();
                    trackAllAdapter = new TrackAllAdapter(arrayTrackAll);
                    recycler_list.setAdapter(trackAllAdapter);
                } else if (msg.arg1 == 104) {
                    // arg1 104 stops a running SongService, runs the logout task, resets
                    // Pref_UserId to "0" and opens SelectLoginMethod.
                    try {
                        android.util.Log.e("msg.arg1", "" + msg.arg1);
                        if (UtilFunctions.isServiceRunning(SongService.class.getName(), getActivity())) {
                            Intent serviceIntent = new Intent(getActivity(), SongService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                getActivity().stopService(serviceIntent);
                            } else {
                                getActivity().stopService(serviceIntent);
                            }

                        }
                        UtilFunctions.doLogoutTask(getActivity());
                        Prefs.setValue(getActivity(), "Pref_UserId", "0");

                        Intent intent = new Intent(getActivity(), SelectLoginMethod.class);
                        // CLEAR_TASK with NEW_TASK empties the current task, so the login screen
                        // becomes its only activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        android.util.Log.e("Handler message:", e.toString());
                    }
                } else {
                    // Any other arg1 shows msg.obj as the alert text; a null obj throws and is
                    // logged by the outer catch.
                    Utils.showAlert(getActivity(), "", msg.obj.toString(), "Ok");
                }
            } catch (Exception e) {
                android.util.Log.e("Handler message:", e.toString());
            }

        }


    };

    /**
     * Grid counterpart of TrackAllAdapter for one album's tracks. It has the same download and
     * playback behaviour, plus album art loaded with Picasso, and it marks its downloads with
     * isGrid true.
     */
    public class CustomGridAdapter extends RecyclerView.Adapter<CustomGridAdapter.MyViewHolderGrid>
            implements TaskDownloadCompleteCallBack {
        private List<TrackBean> arrayTackBeans;
        private Context mContext;
        private TrackBean beanTrack = new TrackBean();
        public DownloadResultReceiver mReceiverGrid;
        public TaskDownloadCompleteCallBack downloadCallBack;

        /**
         * Same result codes as the list receiver: 2 finishes the download, and 3 updates progress
         * and also forces the matched entries to the downloading state.
         */
        public DownloadResultReceiver.Receiver mDownloadResultReceiverGrid = new DownloadResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                int position = resultData.getInt("position");
                switch (resultCode) {
                    case 2:
                        int statuscode = resultData.getInt("status");
                        downloadCallBack.onDownloadComplete(position, statuscode);

                        break;

                    case 3:
                        int progress = resultData.getInt("progress");//get the progress

                        Log.print("onReceiveResult: Progress : " + resultData.getInt("progress"));
                        Log.print("onReceiveResult: position : " + resultData.getInt("position"));

                        TrackBean trackData = arrayTackBeans.get(position);
                        trackData.progress = progress;
                        arrayTackBeans.set(position, trackData);

                        if (customGridAdapter != null) {
                            List<TrackBean> arrayNewTackBeans = customGridAdapter.getArrayList();
                            if (arrayNewTackBeans != null) {
                                for (int i1 = 0; i1 < arrayNewTackBeans.size(); i1++) {
                                    if (arrayNewTackBeans.get(i1).id.equalsIgnoreCase(trackData.id)) {
                                        arrayNewTackBeans.get(i1).progress = progress;
                                        // The grid's bean is stored into the matched slot with
                                        // isDownloaded 2, so the lists share that TrackBean object
                                        // from then on.
                                        trackData.isDownloaded = 2;
                                        arrayNewTackBeans.set(i1, trackData);
                                        customGridAdapter.notifyItemChanged(i1);
                                        trackAllAdapter.notifyItemChanged(i1);
                                        break;
                                    }
                                }
                            }

                        }

                        try {
                            if (trackAllAdapter != null) {
                                List<TrackBean> arrayNewTackBeans = trackAllAdapter.getArrayList();
                                if (arrayNewTackBeans != null) {
                                    for (int i1 = 0; i1 < arrayNewTackBeans.size(); i1++) {
                                        if (arrayNewTackBeans.get(i1).id.equalsIgnoreCase(trackData.id)) {
                                            arrayNewTackBeans.get(i1).progress = progress;
                                            trackData.isDownloaded = 2;
                                            // The bean is written into arrayTrackAll at the index
                                            // found in the list adapter's own list; these match
                                            // because the list adapter is always built from
                                            // arrayTrackAll.
                                            arrayTrackAll.set(i1, trackData);
                                            trackAllAdapter.notifyItemChanged(i1);
                                            customGridAdapter.notifyItemChanged(i1);
                                            break;
                                        }
                                    }
                                }

                            }
                        } catch (Exception e) {
                            android.util.Log.e("Update Progress error: ", e.toString());
                        }
                        // Same visible-range mapping as the list. For example, with grid items 2
                        // to 7 on screen and position 5, the bar is in child 3.
                        int startPosition = layoutManagerGrid.findFirstVisibleItemPosition();
                        int lastVisiblePosition = layoutManagerGrid.findLastVisibleItemPosition();
                        if (position >= startPosition && position <= lastVisiblePosition) {
                            View child = gridAlbums.getChildAt(position - startPosition);
                            SimpleCircularProgressbar progressbar = child.findViewById(R.id.progress_track_row_downloadStart);
                            progressbar.setProgress(progress);
                            android.util.Log.e(" progress: ", "" + progress);
                        }
                        break;
                }
            }
        };


        /**
         * mContext is stored, but binding and click handling use the fragment's context field.
         */
        public CustomGridAdapter(Context mContext, List<TrackBean> arrayTackBeans) {
            this.mContext = mContext;

            downloadCallBack = CustomGridAdapter.this;
            this.arrayTackBeans = arrayTackBeans;
            if (this.arrayTackBeans == null) {
                this.arrayTackBeans = new ArrayList();
            }
        }

        @Override
        public int getItemCount() {
            return arrayTackBeans.size();
        }

        public List<TrackBean> getArrayList() {
            return arrayTackBeans;
        }

        @Override
        public MyViewHolderGrid onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_grid_album, parent, false);


            return new MyViewHolderGrid(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolderGrid holder, final int position) {
            // Shows only the title and album art per cell. As in the list, a type other than
            // "Free" shows the rating icon.
            holder.textView.setText(arrayTackBeans.get(position).title);
            if (!arrayTackBeans.get(position).type.equalsIgnoreCase("Free")) {
                holder.imgRating.setVisibility(View.VISIBLE);
            } else {
                holder.imgRating.setVisibility(View.INVISIBLE);
            }
            if (arrayTackBeans.get(position).isDownloaded == 0) {
                holder.progress_DownloadStart.setVisibility(View.GONE);
                holder.rl_Download.setVisibility(View.VISIBLE);
                holder.img_Download.setVisibility(View.VISIBLE);
                holder.img_Download.setImageResource(R.mipmap.bjn_cloud_grid);

            } else if (arrayTackBeans.get(position).isDownloaded == 2) {
                holder.progress_DownloadStart.setVisibility(View.VISIBLE);
                holder.rl_Download.setVisibility(View.GONE);
                holder.progress_DownloadStart.setProgress(arrayTackBeans.get(position).progress);
            } else if (arrayTackBeans.get(position).isDownloaded == 1) {
                holder.progress_DownloadStart.setVisibility(View.GONE);
                holder.rl_Download.setVisibility(View.VISIBLE);
                holder.img_Download.setVisibility(View.GONE);
            }
            // Same rules as the list rows: a tap in state 0 goes through the version gate and
            // entitlement check, a tap in state 1 builds the wrapped play queue, and a tap in
            // state 2 does nothing.
            holder.Rl_track_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (arrayTackBeans.get(position).isDownloaded == 0) {
                        android.util.Log.e("type", "" + arrayTackBeans.get(position).type);
                        String packageVersion = Prefs.getValue(getActivity(), "Pref_Server_AppVersion", "-1");
                        String currentAppVersion = Const.getCurrentAppVersion(getActivity());
                        if (!packageVersion.equalsIgnoreCase(currentAppVersion)) {
                            Utils.showAlert(getActivity(), "App Update Requires", "Your app needs to be updated to continue listening to new bhajans", "OK");
                        } else {
                            if (arrayTackBeans.get(position).type.equalsIgnoreCase("Free")
                                    || (arrayTackBeans.get(position).type.equalsIgnoreCase("Paid") && arrayTackBeans.get(position).isPurchase.equalsIgnoreCase("1"))) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(Html.fromHtml("<font color='#000000'>Confirm Download</font>"))
                                        .setMessage("Would you like to download " + arrayTackBeans.get(position).title + "? " + "\n" + arrayTackBeans.get(position).file_size)
                                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

                                                Bundle bundle = new Bundle();
                                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "track_title:" + arrayTackBeans.get(position).title);
                                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "track_id:" + arrayTackBeans.get(position).trackId);
                                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Android - Download Track Event");
                                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


                                                holder.progress_DownloadStart.setVisibility(View.VISIBLE);
                                                // update UI
                                                bllTrackAll = new TrackAllBll(context);
                                                bllTrackAll.UpdateDownloading(Integer.parseInt(arrayTackBeans.get(position).trackId), 2);
                                                // Unlike the list, the whole grid is redrawn after
                                                // the state is set to 2; progress is reset
                                                // afterwards, before that redraw runs.
                                                arrayTackBeans.get(position).isDownloaded = 2;
                                                notifyDataSetChanged();

                                                arrayTackBeans.get(position).progress = 0;

                                                mReceiverGrid = new DownloadResultReceiver(new Handler());
                                                mReceiverGrid.setReceiver(mDownloadResultReceiverGrid);
                                                Intent intent = new Intent(Intent.ACTION_SYNC, null, context, DownloadService.class);
                                                intent.putExtra("url", arrayTackBeans.get(position).audio);
                                                intent.putExtra("receiver", mReceiverGrid);
                                                intent.putExtra("position", "" + position);
                                                intent.putExtra("isGrid", true);
                                                context.startService(intent);
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });
                                AlertDialog alert2 = builder.create();
                                alert2.show();
                                Button alerNegativeButton = alert2.getButton(DialogInterface.BUTTON_NEGATIVE);
                                alerNegativeButton.setTextColor(Color.BLACK);
                                Button alerPositiveButton = alert2.getButton(DialogInterface.BUTTON_POSITIVE);
                                alerPositiveButton.setTextColor(Color.BLACK);
                                TextView alertMessage = alert2.findViewById(android.R.id.message);
                                alertMessage.setGravity(Gravity.CENTER);

                            } else {
                                TracksPlayerInfoActivity.beanTracks = new TrackBean();
                                TracksPlayerInfoActivity.beanTracks = arrayTackBeans.get(position);
                                Intent intent = new Intent(context, TracksPlayerInfoActivity.class);
                                intent.putExtra("TRACK_INFO_POSITION", position);
                                intent.putExtra("TRACK_IS_Download", false);
                                startActivityForResult(intent, 99);
                            }
                        }
                    } else if (arrayTackBeans.get(position).isDownloaded == 1) {
                        selectedTrackPosition = position;
                        // 1st = position , 2nd = position - end , 3rd = 0 - position

                        PlayerConstants.SONGS_LIST = new ArrayList();
                        // Builds the same wrapped queue as the list, but only from this album's
                        // downloaded tracks, starting at the tapped cell.
                        for (int j = selectedTrackPosition; j < arrayTackBeans.size(); j++) {
                            if (arrayTackBeans.get(j).isDownloaded == 1) {
                                PlayerConstants.SONGS_LIST.add(arrayTackBeans.get(j));
                            }
                        }
                        for (int i = 0; i <= selectedTrackPosition - 1; i++) {
                            if (arrayTackBeans.get(i).isDownloaded == 1) {
                                PlayerConstants.SONGS_LIST.add(arrayTackBeans.get(i));
                            }
                        }
                        if (PlayerConstants.SONGS_LIST.size() > 0) {
                            PlayerConstants.SONG_PAUSED = false;
                            PlayerConstants.SONG_NUMBER = 0;
                            PlayerConstants.currentTrackBean = PlayerConstants.SONGS_LIST.get(0);
                            PlayerConstants.SONGS_LIST.remove(0);
                            // check if service is running
                            if (!UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {

                                // Without a running service one is started, as a foreground
                                // service on O and later. With one running, the change message is
                                // sent only when the handler is non-null.
                                Intent i = new Intent(context, SongService.class);
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context.startForegroundService(i);

                                } else {
                                    context.startService(i);
                                }
                            } else {
                                //service already running
                                if (PlayerConstants.SONG_CHANGE_HANDLER != null)
                                    PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                            }
                            try {
                                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "track_title:" + PlayerConstants.currentTrackBean.title);
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "track_id:" + PlayerConstants.currentTrackBean.trackId);
                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Android - Track Play Event");
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            } catch (Exception e) {
                                Log.error("Firebase Track play event: ", e.toString());
                            }
                            TracksPlayerInfoActivity.beanTracks = arrayTackBeans.get(selectedTrackPosition);

                            HomeFragment.updateUI();
                            HomeFragment.changeButton();
                        }

                    }
                }
            });
            // Picasso shows the mask_album placeholder until the image at the bean's image URL
            // loads into the cell.
            Picasso.with(context)
                    .load(arrayTackBeans.get(position).image)
                    .placeholder(R.mipmap.mask_album)
                    .into(holder.imgAlbum);
        }

        @Override
        public void onDownloadComplete(int position, int statuscode) {
            // Stores the final status, updates this cell, and then the list and grid copies by
            // matching id. In the list copy, the grid's bean object replaces the list entry.
            bllTrackAll = new TrackAllBll(context);
            bllTrackAll.UpdateDownloading(Integer.parseInt(arrayTackBeans.get(position).trackId), statuscode);
            //updating
            beanTrack = arrayTackBeans.get(position);
            beanTrack.isDownloaded = statuscode;
            arrayTackBeans.set(position, beanTrack);
            notifyItemChanged(position);
            // update UI in track list
            try {
                if (trackAllAdapter != null) {
                    List<TrackBean> arrayNewTackBeans = trackAllAdapter.getArrayList();
                    if (arrayNewTackBeans != null) {
                        for (int i1 = 0; i1 < arrayNewTackBeans.size(); i1++) {
                            if (arrayNewTackBeans.get(i1).id.equalsIgnoreCase(beanTrack.id)) {
                                arrayNewTackBeans.get(i1).isDownloaded = statuscode;
                                beanTrack.isDownloaded = statuscode;
                                arrayTrackAll.set(i1, beanTrack);
                                trackAllAdapter.notifyItemChanged(i1);
                                customGridAdapter.notifyItemChanged(i1);
                                break;
                            }
                        }
                    }

                }
            } catch (Exception e) {
                android.util.Log.e("Update Progress error: ", e.toString());
            }
            if (customGridAdapter != null) {
                List<TrackBean> arrayNewTackBeans = customGridAdapter.getArrayList();
                if (arrayNewTackBeans != null) {
                    for (int i1 = 0; i1 < arrayNewTackBeans.size(); i1++) {
                        if (arrayNewTackBeans.get(i1).id.equalsIgnoreCase(beanTrack.id)) {
                            arrayNewTackBeans.get(i1).isDownloaded = statuscode;
                            beanTrack.isDownloaded = statuscode;
                            arrayNewTackBeans.set(i1, beanTrack);
                            customGridAdapter.notifyItemChanged(i1);
                            trackAllAdapter.notifyItemChanged(i1);
                            break;
                        }
                    }
                }

            }

        }

        /**
         * Each cell starts with a hidden progress ring at 0, using the same colours and padding as
         * the list rows.
         */
        public class MyViewHolderGrid extends RecyclerView.ViewHolder {
            public TextView textView;
            public ImageView imgRating;
            public SimpleCircularProgressbar progress_DownloadStart;
            LinearLayout rl_Download;
            ImageView img_Download;
            ImageView imgAlbum;
            public FrameLayout Rl_track_row;

            public MyViewHolderGrid(View view) {
                super(view);
                textView = view.findViewById(R.id.txtAlbum_title);
                imgRating = view.findViewById(R.id.imgRating);
                Rl_track_row = view.findViewById(R.id.Rl_track_row);
                progress_DownloadStart = view.findViewById(R.id.progress_track_row_downloadStart);
                progress_DownloadStart.setPadding(10, 0, 10, 0);
                progress_DownloadStart.setVisibility(View.GONE);
                progress_DownloadStart.setProgress(0F);
                progress_DownloadStart.setCircleColor(Color.parseColor("#333c52"), Color.parseColor("#BFC6D8"));
                rl_Download = view.findViewById(R.id.Rl_track_row_download);
                img_Download = view.findViewById(R.id.img_track_row_download);
                imgAlbum = view.findViewById(R.id.imgAlbum);
            }
        }


    }


    /**
     * Loads the selected album's tracks into a new grid adapter; a null result gives an empty
     * grid. index must be within arrayAlbums.
     */
    @Override
    public void onItemSelected(int index) {
        arrayTrackAlbums = bllTrackAll.selectAlbumTracks(arrayAlbums.get(index).id);
        if (arrayTrackAlbums == null) arrayTrackAlbums = new ArrayList();
        customGridAdapter = new CustomGridAdapter(getActivity(), arrayTrackAlbums);
        gridAlbums.setAdapter(customGridAdapter);
    }

    /**
     * Same as onItemSelected: a click on a picker entry reloads the grid for that album.
     */
    @Override
    public void onItemClicked(int index) {
        arrayTrackAlbums = bllTrackAll.selectAlbumTracks(arrayAlbums.get(index).id);
        if (arrayTrackAlbums == null) arrayTrackAlbums = new ArrayList();
        customGridAdapter = new CustomGridAdapter(getActivity(), arrayTrackAlbums);
        gridAlbums.setAdapter(customGridAdapter);
    }

    /**
     * Alternates between two orders: selectAllTracks when the flag is true and selectAllTracksAtoZ
     * when it is false, flipping the flag after each. Each call installs a new static list
     * adapter.
     */
    private void sortAllTracksData() {
        if (filterRecentFlag) {
            bllTrackAll = new TrackAllBll(getActivity());
            arrayTrackAll = bllTrackAll.selectAllTracks();
            trackAllAdapter = new TrackAllAdapter(arrayTrackAll);
            recycler_list.setAdapter(trackAllAdapter);
            trackAllAdapter.notifyDataSetChanged();
            filterRecentFlag = false;
        } else {
            bllTrackAll = new TrackAllBll(getActivity());
            arrayTrackAll = bllTrackAll.selectAllTracksAtoZ();
            trackAllAdapter = new TrackAllAdapter(arrayTrackAll);
            recycler_list.setAdapter(trackAllAdapter);
            trackAllAdapter.notifyDataSetChanged();
            filterRecentFlag = true;
        }
    }

    /**
     * Only request code 99 from the info screen is handled; RESULT_OK makes HomeFragment act as if
     * rl_subscription were clicked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99) {
            if (resultCode == getActivity().RESULT_OK) {
                HomeFragment.rl_subscription.performClick();
            }
        }
    }

}
