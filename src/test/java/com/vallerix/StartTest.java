/*
 * Robolectric tests of the splash screen's routing. startedBySplash creates the splash, advances
 * the main looper by three seconds so its delayed start runs, and returns the intent it started. A
 * new user is sent to SelectLoginMethod, and a splash destroyed before the delay starts nothing. A
 * signed-in user is sent to Dashboard, which shows BhajansFragment in its home container.
 */
package com.vallerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.vallerix.ui.Dashboard;
import com.vallerix.ui.SelectLoginMethod;
import com.vallerix.ui.SplashScreen;
import com.vallerix.ui.fragments.BhajansFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

    private Intent startedBySplash() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Only tasks due within three seconds run, so the splash's delay must be no longer than
        // that for an intent to be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashSendsANewUserToSignInUnlessLeftBeforeItsTime() {
        assertEquals(SelectLoginMethod.class.getName(), startedBySplash().getComponent().getClassName());

        ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
        // The splash is paused, stopped and destroyed before its delay ends. Advancing the clock
        // afterwards must not start anything.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void splashSendsASignedInUserToDashboard() {
        register("mira@example.org", "secret1");
        // Signing in first stores the user, which is what sends the splash to Dashboard.
        waitForStarted(signIn("mira@example.org", "secret1"), Dashboard.class);
        Intent next = startedBySplash();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        // Built with the splash's own intent, so the dashboard sees what the splash passed on.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, next).setup().get();
        waitFor(() -> !BhajansFragment.TrackDataLoadFlag);
        assertEquals(BhajansFragment.class, dashboard.getSupportFragmentManager().findFragmentById(R.id.fl_home_container).getClass());
    }
}
