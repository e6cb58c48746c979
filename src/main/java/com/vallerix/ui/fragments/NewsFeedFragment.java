/*
 * Shows a paged news feed in a RecyclerView over the static list arrayNewsFeed. Fetches run
 * through NewsFeedProcess, which reports back through handler. On the first load
 * (NewsFeedDataLoadFlag true) the list is reset and the adapter is built when a success message
 * arrives; after that, new views build the adapter at once from the kept list, and each later
 * success only notifies it. isLoading stays true from the start of a scroll-triggered fetch until
 * the handler replies, so onLoadMore starts no overlapping fetch.
 */
package com.vallerix.ui.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallerix.R;
import com.vallerix.adapter.NewsFeedAdapter;
import com.vallerix.bean.NewsFeedBean;
import com.vallerix.process.NewsFeedProcess;
import com.vallerix.uc.EndlessRecyclerViewScrollListener;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.Utils;
import com.vallerix.utils.WebInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class NewsFeedFragment extends Fragment implements View.OnClickListener{

    View rootView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recycler_list;
    NewsFeedAdapter adapter;
    /**
     * Static, so the items outlive the fragment instance; only the first-load path replaces it.
     */
    public static ArrayList<NewsFeedBean> arrayNewsFeed = new ArrayList<>();
    private boolean isLoading = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Starts true and is cleared on the first successful reply, after which new views reuse the
     * list instead of fetching.
     */
    static boolean NewsFeedDataLoadFlag = true;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Detaches the previous view from its parent; if inflation then throws InflateException,
        // that detached view is returned.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        try{
            rootView = inflater.inflate(R.layout.fragment_newsfeed, container, false);
        }catch (InflateException e){}

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            // Logs the screen name to Firebase Analytics on each view creation.
            mFirebaseAnalytics.setCurrentScreen(getActivity(), "Newsfeed_Screen", "NewsFeedFragment.java");
            GenerateUI(rootView);

        return rootView;
    }

    /**
     * An empty Pref_Main_BG_Theme value gives the splash image; otherwise the value is opened as a
     * URL and decoded to a bitmap. An IOException leaves the background unchanged.
     */
    private void SetTheme() {
        RelativeLayout Rl_NewsFeeds = rootView.findViewById(R.id.Rl_NewsFeeds);
        try {
            if (Prefs.getValue(getActivity(), "Pref_Main_BG_Theme", "").toString().equals("")) {
                Rl_NewsFeeds.setBackgroundResource(R.mipmap.splash_screen);
            } else {
                URL url = new URL(Prefs.getValue(getActivity(), "Pref_Main_BG_Theme", "").toString());
                Bitmap bmp = BitmapFactory.decodeStream((InputStream) url.getContent());
                Rl_NewsFeeds.setBackgroundDrawable(new BitmapDrawable(bmp));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    if (getUserVisibleHint()) {

        }
    }

    private void GenerateUI(View rootView) {
        recycler_list = rootView.findViewById(R.id.recyclerView_newsFeed);
        // First-load path: whatever list existed is dropped for a new empty one before the fetch
        // starts.
        if (NewsFeedDataLoadFlag) {
            if (WebInterface.isOnline(getActivity())) {
                try {
                    if (arrayNewsFeed != null) {
                        if (!arrayNewsFeed.isEmpty()) {
                            arrayNewsFeed.clear();
                            arrayNewsFeed = null;
                        } else {
                            arrayNewsFeed = null;
                        }
                    }
                    arrayNewsFeed = new ArrayList<>();
                    new NewsFeedProcess(getActivity(), handler).execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Offline on first load only alerts; the flag stays true, so the next view
                // creation tries again.
                Utils.showAlert(getActivity(), "Network", "Network not available.", "OK");
            }

        } else {
            adapter = new NewsFeedAdapter(getActivity(), arrayNewsFeed);
            recycler_list.setAdapter(adapter);
        }

        layoutManager = new LinearLayoutManager(getActivity());
        recycler_list.setLayoutManager(layoutManager);
        // Attached on both paths; onLoadMore is ignored while isLoading is set.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!isLoading) {
                    Log.print("*** LAST POSITION **** LODE MORE DATA");
                    loadMoreItems();
                }
            }
        };
        recycler_list.addOnScrollListener(scrollListener);
    }

    private void loadMoreItems() {
        // Set before the fetch starts; the handler clears it on reply, and the offline branch
        // clears it at once.
        isLoading = true;
        if (WebInterface.isOnline(getActivity())) {
            try {
                new NewsFeedProcess(getActivity(), handler).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isLoading = false;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            try {
                if (msg.arg1 == 200) {
                    if (msg.what == 1) {
                        Log.print("*&*&*& NewsFeedDataLoadFlag *&*&*&* " + NewsFeedDataLoadFlag);
                        if (NewsFeedDataLoadFlag) {
                            adapter = new NewsFeedAdapter(getActivity(), arrayNewsFeed);
                            recycler_list.setAdapter(adapter);
                        }else{
                            recycler_list.post(new Runnable(){
                                    public void run(){
                                        adapter.notifyDataSetChanged();
                                    };
                            });

                        }
                        isLoading = false;
                        NewsFeedDataLoadFlag = false;
                    }
                } else {
                    isLoading = false;
                    Utils.showAlert(getActivity(), "", msg.obj.toString(), "Ok");
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

}
