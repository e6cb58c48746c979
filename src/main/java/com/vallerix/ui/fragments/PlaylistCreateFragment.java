/*
 * Shows a form that either creates a new playlist or renames an existing one, depending on
 * isCreateFlag. The four-value constructor also writes its values into the arguments Bundle, and
 * onCreateView reads them back before building the view, so a re-created fragment keeps its mode,
 * id and name. GenerateUI sets the hint, button label and starting text for the current mode. When
 * the confirm button is pressed, onClick builds a CreatePlayListBean and asks
 * CreatePlayListBll.sync whether the name can be used. A result of 0 inserts or updates the
 * playlist, refreshes the playlist screens and pops the back stack, while 1 shows an alert.
 */
package com.vallerix.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallerix.R;
import com.vallerix.bean.CreatePlayListBean;
import com.vallerix.bll.CreatePlayListBll;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PlaylistCreateFragment extends Fragment implements View.OnClickListener {

    View rootView;
    /**
     * Static, so it holds the manager from the latest onCreateView of any instance; onClick uses
     * it to hide the keyboard.
     */
    public static InputMethodManager objInputMethodManager;
    private EditText edt_createPlaylistName;
    private TextView txt_playlist_row_hint;
    private TextView btn_createPlaylist;
    private TextView btn_cancel;

    //For AnalyticsScreen
    private FirebaseAnalytics mFirebaseAnalytics;

    //bll bean
    private CreatePlayListBean beanPlayList;
    private CreatePlayListBll bllPlayList;
    /**
     * Defaults to create mode; only the four-value constructor stores the flag in the arguments,
     * so only that path restores it from the Bundle.
     */
    boolean isCreateFlag = true;
    int position;
    /**
     * Row id of the playlist being renamed; in rename mode it is matched against
     * CreatePlayListBean.id to find the playlist's playList_Id.
     */
    int id;
    String playlistName;

    public PlaylistCreateFragment() {
    }

    public PlaylistCreateFragment(boolean isCreateFlag, int position, int id, String playlistName) {
        this.isCreateFlag = isCreateFlag;
        this.position = position;
        this.id = id;
        this.playlistName = playlistName;
        // kept for the fragment that the system makes again with no arguments
        Bundle arguments = new Bundle();
        arguments.putBoolean("isCreateFlag", isCreateFlag);
        arguments.putInt("position", position);
        arguments.putInt("id", id);
        arguments.putString("playlistName", playlistName);
        setArguments(arguments);
    }

    /**
     * Sets only the mode and stores no arguments, so id and playlistName stay 0 and null.
     */
    public PlaylistCreateFragment(boolean isCreate) {
        this.isCreateFlag = isCreate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // When arguments are present, they replace whatever the constructor set, so a fragment
        // re-created with the no-argument constructor gets back the four values saved above.
        if (getArguments() != null) {
            isCreateFlag = getArguments().getBoolean("isCreateFlag");
            position = getArguments().getInt("position");
            id = getArguments().getInt("id");
            playlistName = getArguments().getString("playlistName");
        }
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_playlists_create, container, false);
        } catch (InflateException e) {
        }

        //---------------------------------------------------
        //Keep the keyboard hidden when the screen opens
        //---------------------------------------------------
        objInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN is set on the activity's window, so it applies to the
        // whole screen, not only this form.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //---------------------------------------------------
        //For AnalyticsScreen
        //---------------------------------------------------
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "PlaylistCreate_Screen", "PlaylistCreateFragment.java");

        // The views are bound on every onCreateView; setUserVisibleHint can call GenerateUI again
        // later.
        GenerateUI(rootView);

        return rootView;
    }

    private void SetTheme() {

        RelativeLayout Rl_PlaylistCreate = rootView.findViewById(R.id.Rl_PlaylistCreate);
        try {
            if (Prefs.getValue(getActivity(), "Pref_Main_BG_Theme", "").toString().equals("")) {
                Rl_PlaylistCreate.setBackgroundResource(R.mipmap.splash_screen);

            } else {
                URL url = new URL(Prefs.getValue(getActivity(), "Pref_Main_BG_Theme", "").toString());
                Bitmap bitmap = BitmapFactory.decodeStream((InputStream) url.getContent());
                Rl_PlaylistCreate.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void GenerateUI(View view) {
        edt_createPlaylistName = view.findViewById(R.id.edt_createPlaylistName);
        txt_playlist_row_hint = view.findViewById(R.id.txt_playlist_row_hint);
        btn_createPlaylist = view.findViewById(R.id.txtBtn_createPlaylist);
        btn_createPlaylist.setOnClickListener(this);
        btn_cancel = view.findViewById(R.id.txtBtn_cancel);
        btn_cancel.setOnClickListener(this);

        // Rename mode fills the field with the current name. Create mode clears it, so a repeated
        // GenerateUI call wipes any text typed in create mode.
        if (!isCreateFlag) {
            txt_playlist_row_hint.setText(getActivity().getResources().getString(R.string.txt_rename_playlist_name));
            btn_createPlaylist.setText(getActivity().getResources().getString(R.string.txt_btn_playlist_rename));
            edt_createPlaylistName.setText(playlistName);

        } else {
            txt_playlist_row_hint.setText(getActivity().getResources().getString(R.string.txt_create_playlist_name));
            btn_createPlaylist.setText(getActivity().getResources().getString(R.string.txt_btn_playlist_create));
            edt_createPlaylistName.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtBtn_cancel:
                // The keyboard is hidden through the button's window token, and popBackStack runs
                // only when there is an entry to pop, so with an empty back stack the form stays
                // open.
                objInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                }
                break;
            case R.id.txtBtn_createPlaylist:
                objInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Log.print("PlaylistCreate", "txtBtn_createPlaylist :: Click");

                // The text is trimmed, so a name made only of spaces counts as blank and shows the
                // blank-name alert.
                if (!edt_createPlaylistName.getText().toString().trim().equals("")) {
                    Log.print("PlaylistCreate", "isCreateFlag :: " + isCreateFlag);
                    if (isCreateFlag) {

                        beanPlayList = new CreatePlayListBean();
                        beanPlayList.playlistName = edt_createPlaylistName.getText().toString().trim();
                        // A new playlist's playList_Id is the current time in milliseconds as a
                        // decimal string.
                        beanPlayList.playList_Id = String.valueOf(System.currentTimeMillis());
                        beanPlayList.userId = Prefs.getValue(getActivity(), "Pref_UserId", "0");

                        bllPlayList = new CreatePlayListBll(getActivity());
                        // sync's result decides the branch: 0 inserts and closes the form, 1 shows
                        // the name-taken alert, and any other value does nothing.
                        int isAlreadyName = bllPlayList.sync(beanPlayList);

                        Log.print("PlaylistCreate", "isAlreadyName :true: " + isAlreadyName);
                        if (isAlreadyName == 0) {
                            bllPlayList = new CreatePlayListBll(getActivity());
                            bllPlayList.Insert(beanPlayList);

                            Log.print("PlaylistCreate", "** Insert** :true: ");

                            // The playlist list screen is refreshed before this fragment is popped
                            // off the back stack.
                            PlaylistsFragment.RefreshScreen(getActivity());

                            FragmentManager fragmentManager1 = getFragmentManager();
                            if (fragmentManager1.getBackStackEntryCount() > 0) {
                                fragmentManager1.popBackStack();
                            }
                        } else if (isAlreadyName == 1) {
                            Utils.showAlert(getActivity(), "Oops!", getActivity().getResources().getString(R.string.txt_alert_playlist_already_name), "OK");
                        }

                    } else if (!isCreateFlag) {
                        beanPlayList = new CreatePlayListBean();
                        // The row id stays the same on rename, so Update targets the existing row.
                        beanPlayList.id = id;
                        beanPlayList.playlistName = edt_createPlaylistName.getText().toString().trim();
                        // a renamed playlist keeps its id, and with it its tracks
                        for (CreatePlayListBean playlist : new CreatePlayListBll(getActivity()).selectCreatePlayListAll()) {
                            // If no row matches id, playList_Id is left unset on the bean; if
                            // several match, the last one wins.
                            if (playlist.id == id) beanPlayList.playList_Id = playlist.playList_Id;
                        }
                        beanPlayList.userId = Prefs.getValue(getActivity(), "Pref_UserId", "0");

                        bllPlayList = new CreatePlayListBll(getActivity());
                        // The rename goes through the same sync name check as a new playlist
                        // before Update runs.
                        int isAlreadyName = bllPlayList.sync(beanPlayList);

                        Log.print("PlaylistCreate", "** isAlreadyName** :false: " + isAlreadyName);
                        if (isAlreadyName == 0) {
                            bllPlayList = new CreatePlayListBll(getActivity());
                            bllPlayList.Update(beanPlayList);

                            Log.print("PlaylistCreate", "** Update** :false: " + isAlreadyName);
                            PlaylistsFragment.RefreshScreen(getActivity());
                            // The detail screen is given the new trimmed name, so its title
                            // follows the rename.
                            PlaylistDetailFragment.RefreshScreen(getActivity(), beanPlayList.playlistName);

                            FragmentManager fragmentManager2 = getFragmentManager();
                            if (fragmentManager2.getBackStackEntryCount() > 0) {
                                fragmentManager2.popBackStack();
                            }
                        } else if (isAlreadyName == 1) {
                            Utils.showAlert(getActivity(), "Oops!", getActivity().getResources().getString(R.string.txt_alert_playlist_already_name), "OK");
                        }
                    }

                } else {
                    // Shown both for an empty field and for one holding only whitespace; nothing
                    // is saved and the form stays open.
                    Utils.showAlert(getActivity(), "Oops!", getActivity().getResources().getString(R.string.txt_alert_playlist_blank_name), "OK");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each time the fragment becomes visible, the views are looked up again on rootView and the
     * form is reset for the current mode.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            GenerateUI(rootView);
        }
    }
}
