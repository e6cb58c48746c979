/*
 * Hosts a four-tab header (bhajans, playlists, subscription, settings) above the container
 * fl_home_container, and a mini player bar at the bottom that mirrors the current track. A tab
 * click goes through onClick, which tints the tab icons, sets the title, resets the settings Edit
 * toggle and calls changeFragment to replace the container content. addInnerFragment stacks a
 * detail screen on top of the tab, saving the header title and showing the back icon, and
 * popInnerFragment undoes that. Views, the fragment manager and the header state sit in static
 * fields so the static methods can run without an instance, but only after onCreateView has bound
 * the views and selected the first tab.
 */
package com.vallerix.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vallerix.R;
import com.vallerix.bean.TrackBean;
import com.vallerix.player.Controls;
import com.vallerix.player.services.SongService;
import com.vallerix.player.utils.PlayerConstants;
import com.vallerix.player.utils.UtilFunctions;
import com.vallerix.ui.TracksPlayerActivity;

@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
public class HomeFragment extends Fragment implements View.OnClickListener {

    private LinearLayout rl_bhajans, rl_Playlist, rl_settings;
    public static LinearLayout rl_subscription;
    private ImageView imgMenu_Bhajan, imgMenu_Playlist, imgMenu_Subscription, imgMenu_Settings;
    public static ImageView imgBack, imgSupport;
    public static TextView title_home;
    private TextView txt_bhajans, txt_playlist, txt_subscription, txt_settings;
    // Edit/Done toggle in the header, visible on the settings tab; its label always names the
    // action the next tap performs.
    private static TextView txtEdit;
    // True while settings is in edit mode; changeSettingEdit and leaving the registered devices
    // screen both force it back to false.
    private static boolean isSettingsEditFlag = false;
    // Assigned on the first changeFragment call, which the initial bhajans click makes, so
    // addInnerFragment and popInnerFragment depend on a tab having been selected first.
    public static FragmentManager myFragmentManager;
    public static FragmentTransaction myFragmentTransaction;
    View rootview;


    public static ProgressBar progress;
    // Shared by onClick for colour lookups and by the static addInnerFragment for string lookups;
    // onCreateView resets it to the current activity.
    static Context context;
    static ImageView img_Home_photo;
    static TextView txt_Home_title, txt_Home_artist;
    static LinearLayout ll_Home_pause, ll_Home_play;
    private static LinearLayout LL_Home_title;
    private static RelativeLayout RL_home_playScrOpen, Rl_home_playstopView;
    private static RelativeLayout layout_music_bottom_view;

    // Header text saved when a recognised detail screen is pushed; popInnerFragment compares it
    // against literal titles and writes it back.
    private static String previousTitle;
    // Tag of the detail screen pushed by addInnerFragment, or "" when none is recorded;
    // popInnerFragment clears it after use.
    private static String strChildFragment = "";

    public HomeFragment() {

    }

    // Stores the context in the static field; onCreateView overwrites it with the activity in
    // either case.
    public HomeFragment(Context context) {
        this.context = context;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers a listener that re-runs onResume on the fragment tagged "SubscriptionFragment"
        // on every back stack change, for example when a screen above it is popped.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(getListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_home, container, false);
        // the tabs' colours need it before the mini player sets it
        context = getActivity();

        // Needs rootview inflated first; it ends by clicking the bhajans tab, which loads the
        // first content fragment.
        HeaderGenerateUI();
        // Binds the mini player views that onActivityCreated then shows or hides.
        BottomPlayerView();
        return rootview;
    }

    private void HeaderGenerateUI() {
        title_home = rootview.findViewById(R.id.title_home);

        // Tags Component Initialization
        rl_bhajans = rootview.findViewById(R.id.RL_Home_header_bhajan);
        txt_bhajans = rootview.findViewById(R.id.txt_Home_header_bhajan);
        imgMenu_Bhajan = rootview.findViewById(R.id.imgMenu_Bhajan);

        txtEdit = rootview.findViewById(R.id.txtEdit);
        imgBack = rootview.findViewById(R.id.imgBack);
        imgSupport = rootview.findViewById(R.id.imgSupport);

        rl_Playlist = rootview.findViewById(R.id.RL_Home_header_playlist);
        txt_playlist = rootview.findViewById(R.id.txt_Home_header_playlist);
        imgMenu_Playlist = rootview.findViewById(R.id.imgMenu_Playlist);

        rl_subscription = rootview.findViewById(R.id.RL_Home_header_subscription);
        txt_subscription = rootview.findViewById(R.id.txt_Home_header_subscription);
        imgMenu_Subscription = rootview.findViewById(R.id.imgMenu_Subscription);
        rl_settings = rootview.findViewById(R.id.RL_Home_header_settings);
        txt_settings = rootview.findViewById(R.id.txt_Home_header_settings);
        imgMenu_Settings = rootview.findViewById(R.id.imgMenu_Settings);


        // Tags Listeners Initialization

        rl_bhajans.setOnClickListener(this);
        rl_Playlist.setOnClickListener(this);
        rl_subscription.setOnClickListener(this);
        rl_settings.setOnClickListener(this);

        txtEdit.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgSupport.setOnClickListener(this);

        // Routes through the bhajans case of onClick, so each view creation starts on that tab and
        // sets myFragmentManager via changeFragment.
        rl_bhajans.performClick();
    }

    @Override
    public void onClick(View view) {
        // Each tab case tints its own icon color_background and the other three color_stripe_text
        // with MULTIPLY, sets the title, resets the Edit toggle, hides the back icon and swaps the
        // content.
        switch (view.getId()) {
            case R.id.RL_Home_header_bhajan:
                imgMenu_Bhajan.setColorFilter(ContextCompat.getColor(context, R.color.color_background), PorterDuff.Mode.MULTIPLY);
                imgMenu_Playlist.setColorFilter(ContextCompat.getColor(context, R.color.color_stripe_text), PorterDuff.Mode.MULTIPLY);
                imgMenu_Subscription.setColorFilter(ContextCompat.getColor(context, R.color.color_stripe_text), PorterDuff.Mode.MULTIPLY);
                imgMenu_Settings.setColorFilter(ContextCompat.getColor(context, R.color.color_stripe_text), PorterDuff.Mode.MULTIPLY);
                title_home.setText(getString(R.string.txt_menu_bhajan));
                changeSettingEdit(false);
                imgBack.setVisibility(View.INVISIBLE);
                changeFragment(new BhajansFragment(getActivity()), "");
                break;

            case R.id.RL_Home_header_playlist:
                imgMenu_Bhajan.setColorFilter(ContextCompat.getColor(context, R.color.color_stripe_text), PorterDuff.Mode.MULTIPLY);
                imgMenu_Playlist.setColorFilter(ContextCompat.getColor(context, R.color.color_background), PorterDuff.Mode.MULTIPLY);
                imgMenu_Subscription.setColorFilter(ContextCompat.getColor(context, R.color.color_stripe_text), PorterDuff.Mode.MULTIPLY);
                imgMenu_Settings.setColorFilter(ContextCompat.getColor(context, R.color.color_stripe_text), PorterDuff.Mode.MULTIPLY);
                title_home.setText(getString(R.string.txt_menu_playlist));
                changeSettingEdit(false);
                imgBack.setVisibility(View.INVISIBLE);
                changeFragment(new PlaylistsFragment(), "");
                break;

            case R.id.RL_Home_header_subscription:
                imgMenu_Bhajan.setColorFilter(ContextCompat.getColor(context, R.color.color_stripe_text), PorterDuff.Mode.MULTIPLY);
                imgMenu_Playlist.setColorFilter(ContextCompat.getColor(context, R.color.color_stripe_text), PorterDuff.Mode.MULTIPLY);
                imgMenu_Subscription.setColorFilter(ContextCompat.getColor(context, R.color.color_background), PorterDuff.Mode.MULTIPLY);
                imgMenu_Settings.setColorFilter(ContextCompat.getColor(context, R.color.color_stripe_text), PorterDuff.Mode.MULTIPLY);
                title_home.setText(getString(R.string.txt_menu_subscription));
                changeSettingEdit(false);
                imgBack.setVisibility(View.INVISIBLE);
                // This tag is the one the back stack listener looks up, so changing it here stops
                // the onResume call there.
                changeFragment(new SubscriptionFragment(), "SubscriptionFragment");
                break;

            case R.id.RL_Home_header_settings:
                txtEdit.setVisibility(View.VISIBLE);
                title_home.setText(getString(R.string.txt_menu_setting));

                imgMenu_Bhajan.clearColorFilter();
                imgMenu_Playlist.clearColorFilter();
                imgMenu_Subscription.clearColorFilter();
                imgMenu_Settings.clearColorFilter();

                imgMenu_Bhajan.setColorFilter(ContextCompat.getColor(context, R.color.color_stripe_text), PorterDuff.Mode.MULTIPLY);
                imgMenu_Playlist.setColorFilter(ContextCompat.getColor(context, R.color.color_stripe_text), PorterDuff.Mode.MULTIPLY);
                imgMenu_Subscription.setColorFilter(ContextCompat.getColor(context, R.color.color_stripe_text), PorterDuff.Mode.MULTIPLY);
                imgMenu_Settings.setColorFilter(ContextCompat.getColor(context, R.color.color_background), PorterDuff.Mode.MULTIPLY);

                // Passing true shows the toggle but still resets it to non-edit, so returning to
                // settings never resumes in edit mode.
                changeSettingEdit(true);
                imgBack.setVisibility(View.INVISIBLE);
                changeFragment(new SettingsFragment(), "");
                break;

            case R.id.txtEdit:
                // Flips the mode and broadcasts the matching SettingsFragment action: first tap
                // sends ACTION_EDIT and shows Done, second sends ACTION_DONE and shows Edit.
                isSettingsEditFlag = !isSettingsEditFlag;
                if (isSettingsEditFlag) {
                    getActivity().sendBroadcast(new Intent(SettingsFragment.ACTION_EDIT));
                    txtEdit.setText(getString(R.string.title_done));
                } else {
                    getActivity().sendBroadcast(new Intent(SettingsFragment.ACTION_DONE));
                    txtEdit.setText(getString(R.string.txt_setting_edit));
                }
                break;

            case R.id.imgBack:
                popInnerFragment();
                break;

            case R.id.imgSupport:
                // Opens the payment screen as an inner screen with IsFromSubscription false; the
                // tag makes addInnerFragment hide the support icon and save the title.
                StripePaymentFragment stripeFragment = new StripePaymentFragment();
                Bundle args = new Bundle();
                args.putBoolean("IsFromSubscription", false);
                stripeFragment.setArguments(args);
                addInnerFragment(stripeFragment, "StripePaymentFragment");
                // The payment screen covers whichever tab is showing, so the settings toggle is
                // hidden while it is up.
                txtEdit.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    // Replaces the container content and records the transaction on the back stack under the tag.
    // The identity check skips only when this exact instance is already shown; the calls in
    // onClick pass new instances, so they always replace.
    public void changeFragment(Fragment targetFragment, String tag) {
        // Every tab switch resets the header icons: back hidden, support shown.
        imgBack.setVisibility(View.INVISIBLE);
        imgSupport.setVisibility(View.VISIBLE);
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_home_container) != targetFragment) {
            myFragmentManager = getActivity().getSupportFragmentManager();
            myFragmentTransaction = myFragmentManager.beginTransaction();
            myFragmentTransaction
                    .replace(R.id.fl_home_container, targetFragment, tag)
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(tag)
                    .commit();
        }
    }

    // Only the three listed tags, compared ignoring case, change the header: each records the tag
    // and current title and shows back; registered devices also retitles, hides Edit and leaves
    // edit mode; payment hides support. Any other tag is added without header changes, leaving
    // previousTitle and strChildFragment from an earlier push.
    public static void addInnerFragment(Fragment targetFragment, String childFragTag) {
        if (childFragTag.equalsIgnoreCase("PlaylistDetailFragment") || childFragTag.equalsIgnoreCase("RegisteredDevicesFragment") ||
                childFragTag.equalsIgnoreCase("StripePaymentFragment")) {
            strChildFragment = childFragTag;
            imgBack.setVisibility(View.VISIBLE);
            previousTitle = title_home.getText().toString();
            if (childFragTag.equalsIgnoreCase("RegisteredDevicesFragment")) {
                title_home.setText(context.getString(R.string.title_registered_devices));
                txtEdit.setVisibility(View.GONE);
                isSettingsEditFlag = false;
            } else if (childFragTag.equalsIgnoreCase("StripePaymentFragment")) {
                imgSupport.setVisibility(View.INVISIBLE);
            }
        }
        // add keeps the tab fragment underneath, so the single popBackStack in popInnerFragment
        // removes just this screen.
        myFragmentManager.beginTransaction()
                .add(R.id.fl_home_container, targetFragment, childFragTag)
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(childFragTag)
                .commit();
    }

    // Resets the header icons, then adjusts them by the saved title: a bhajans title hides Edit, a
    // settings title shows it, and a registered devices title keeps back visible because that
    // screen is itself an inner screen. One back stack entry is then popped and the title
    // restored.
    public static void popInnerFragment() {
        imgBack.setVisibility(View.INVISIBLE);
        imgSupport.setVisibility(View.VISIBLE);

        if (previousTitle != null) {
            if (previousTitle.equalsIgnoreCase("BHAJANS")) {
                txtEdit.setVisibility(View.GONE);
            } else if (previousTitle.equalsIgnoreCase("SETTINGS")) {
                txtEdit.setVisibility(View.VISIBLE);
            } else if (previousTitle.equalsIgnoreCase("REGISTERED DEVICES")) {
                imgBack.setVisibility(View.VISIBLE);
            }
        }

        myFragmentManager.popBackStack();
        title_home.setText(previousTitle);

        // Example: on settings, pushing RegisteredDevicesFragment hides Edit and saves the
        // settings title; popping it restores that title and, here, shows Edit again reset to
        // non-edit. Clearing the tag afterwards keeps a later pop from repeating this.
        if (strChildFragment.equalsIgnoreCase("RegisteredDevicesFragment")) {
            txtEdit.setVisibility(View.VISIBLE);
            txtEdit.setText("Edit");
            isSettingsEditFlag = false;
        }
        strChildFragment = "";
    }

    // Shows the mini player with the current track when SongService is running, otherwise hides
    // it, then sets play/pause from the paused state; any exception is swallowed, leaving the bar
    // as it was.
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (UtilFunctions.isServiceRunning(SongService.class.getName(), getActivity())) {
                updateUI();
            } else {
                layout_music_bottom_view.setVisibility(View.GONE);
            }
            changeButton();
        } catch (Exception ignored) {
        }
    }

    private void BottomPlayerView() {
        context = getActivity();
        getViews();
        setListeners();
        // Selected state lets the title scroll if the layout gives it marquee ellipsizing.
        txt_Home_title.setSelected(true);
    }

    private void getViews() {
        txt_Home_title = rootview.findViewById(R.id.txt_Home_title);
        txt_Home_artist = rootview.findViewById(R.id.txt_Home_artist);

        ll_Home_play = rootview.findViewById(R.id.ll_Home_play_music);
        ll_Home_pause = rootview.findViewById(R.id.ll_Home_pause_music);
        LL_Home_title = rootview.findViewById(R.id.LL_Home_title);
        progress = rootview.findViewById(R.id.progress);

        layout_music_bottom_view = rootview.findViewById(R.id.layout_music_bottom_view);

        RL_home_playScrOpen = rootview.findViewById(R.id.RL_home_playScrOpen);
        Rl_home_playstopView = rootview.findViewById(R.id.RL_Home_playStop_music);

    }

    private void setListeners() {

        // The artwork area and the title block both open TracksPlayerActivity; the play and pause
        // buttons hand the activity to Controls.
        RL_home_playScrOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TracksPlayerActivity.class);
                startActivity(intent);
            }
        });

        LL_Home_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TracksPlayerActivity.class);
                startActivity(intent);
            }
        });

        ll_Home_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controls.playControl(getActivity());
            }
        });

        ll_Home_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Controls.pauseControl(getActivity());
            }
        });

    }

    // Fills title and artist from PlayerConstants.currentTrackBean when it is set and shows the
    // bar even when it is null, keeping the earlier text. Being static, it relies on views bound
    // by onCreateView; failures are only logged.
    public static void updateUI() {
        try {
            TrackBean trackBean = PlayerConstants.currentTrackBean;
            if (trackBean != null) {
                txt_Home_title.setText(trackBean.title);
                txt_Home_artist.setText(trackBean.singer);
            }
            layout_music_bottom_view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e("updateUi(): ", e.toString());
        }
    }

    // Keeps exactly one button visible: paused shows play, playing shows pause. Unlike updateUI it
    // has no try, so it throws if the views are unbound.
    public static void changeButton() {
        if (PlayerConstants.SONG_PAUSED) {
            ll_Home_pause.setVisibility(View.GONE);
            ll_Home_play.setVisibility(View.VISIBLE);
        } else {
            ll_Home_pause.setVisibility(View.VISIBLE);
            ll_Home_play.setVisibility(View.GONE);
        }
    }

    // The flag only decides visibility; both paths set edit mode off and the label to Edit,
    // without sending ACTION_DONE.
    public void changeSettingEdit(boolean flag) {
        if (flag) {
            txtEdit.setVisibility(View.VISIBLE);
        } else {
            txtEdit.setVisibility(View.GONE);
        }
        isSettingsEditFlag = false;
        txtEdit.setText(getString(R.string.txt_setting_edit));
    }

    // Refreshes the track text and the play/pause button together.
    public static void changeUI() {
        updateUI();
        changeButton();
    }

    private FragmentManager.OnBackStackChangedListener getListener() {

        FragmentManager.OnBackStackChangedListener result;
        try {
            result = new FragmentManager.OnBackStackChangedListener() {
                public void onBackStackChanged() {
                    if (getActivity() != null) {
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        if (manager != null) {
                            // The cast assumes any fragment tagged "SubscriptionFragment" is a
                            // SubscriptionFragment, which holds for the tag changeFragment is
                            // given in onClick.
                            SubscriptionFragment currentFragment = (SubscriptionFragment) manager.findFragmentByTag("SubscriptionFragment");
                            if (currentFragment != null)
                                currentFragment.onResume();
                        }
                    }
                }
            };
        } catch (Exception e) {
            result = null;
        }

        return result;

    }
}
