package com.vallerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.vallerix.bean.TrackBean;
import com.vallerix.player.utils.PlayerConstants;
import com.vallerix.ui.All_Devices_Deregister_Activity;
import com.vallerix.ui.Dashboard;
import com.vallerix.ui.LyricsActivity;
import com.vallerix.ui.Login;
import com.vallerix.ui.MoreInfoActivity;
import com.vallerix.ui.Payment_Activity;
import com.vallerix.ui.Register;
import com.vallerix.ui.SelectLoginMethod;
import com.vallerix.ui.TracksPlayerActivity;
import com.vallerix.ui.TracksPlayerInfoActivity;
import com.vallerix.ui.fragments.BhajansFragment;
import com.vallerix.ui.fragments.PlaylistsFragment;
import com.vallerix.ui.fragments.SettingsFragment;
import com.vallerix.ui.fragments.StripePaymentFragment;
import com.vallerix.ui.fragments.SubscriptionFragment;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.vallerix.firebaseinitprovider");
        TrackBean track = new TrackBean();
        track.trackId = "1";
        track.title = "Track";
        track.album_title = "Album";
        track.singer = "Singer";
        track.image = "";
        track.audio = "https://music-app.example/audio/1.mp3";
        track.lyricsURL_en = track.lyricsURL_gu = track.lyricsURL_hd = "https://music-app.example/lyrics/1.html";
        track.type = "Free";
        PlayerConstants.currentTrackBean = track;
        TracksPlayerInfoActivity.beanTracks = track;
    }

    private void open(Class<? extends Activity> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getWindow().getDecorView());
    }

    @Test
    public void everyScreenInflatesItsLayout() {
        Intent intent = new Intent();
        open(SelectLoginMethod.class, intent);
        open(Login.class, intent);
        open(Register.class, intent);
        open(All_Devices_Deregister_Activity.class, new Intent().putExtra("responce",
                "{\"status\":105,\"message\":\"m\",\"userData\":{\"userId\":\"1\",\"session\":\"s\"},\"deviceList\":[]}"));
        open(TracksPlayerActivity.class, intent);
        open(TracksPlayerInfoActivity.class, intent);
        open(LyricsActivity.class, intent);
        open(MoreInfoActivity.class, intent);
        open(com.vallerix.ui.SettingsActivity.class, intent);
        open(com.vallerix.ui.fragments.SettingsActivity.class, intent);
        open(Payment_Activity.class, intent);
    }

    @Test
    public void everyDashboardTabShowsItsFragmentAndBackReturns() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        int[] tabs = {R.id.RL_Home_header_playlist, R.id.RL_Home_header_subscription, R.id.RL_Home_header_settings,
                R.id.RL_Home_header_bhajan, R.id.imgSupport};
        Class<?>[] fragments = {PlaylistsFragment.class, SubscriptionFragment.class, SettingsFragment.class,
                BhajansFragment.class, StripePaymentFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            dashboard.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = dashboard.getSupportFragmentManager().findFragmentById(R.id.fl_home_container);
            assertEquals(fragments[i], shown.getClass());
            assertNotNull(shown.getView());
        }
        dashboard.findViewById(R.id.imgBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BhajansFragment.class, dashboard.getSupportFragmentManager().findFragmentById(R.id.fl_home_container).getClass());
    }
}
