package com.vallerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.vallerix.ui.Dashboard;
import com.vallerix.ui.SelectLoginMethod;
import com.vallerix.ui.SplashScreen;
import com.vallerix.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void startFirebase() {
        // the host's part: a device starts the manifest's content providers
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.vallerix.firebaseinitprovider");
    }

    private Intent startedBySplash() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashSendsANewUserToSignIn() {
        assertEquals(SelectLoginMethod.class.getName(), startedBySplash().getComponent().getClassName());
    }

    @Test
    public void splashSendsASignedInUserToDashboard() {
        Prefs.setValue(RuntimeEnvironment.getApplication(), "Pref_UserId", "7");
        Intent next = startedBySplash();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(Dashboard.class, next).setup().get());
    }
}
