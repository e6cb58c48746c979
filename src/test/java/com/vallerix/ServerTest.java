package com.vallerix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.vallerix.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.ApiServer;

// Runs the app against the server stand-in in stubs/server, started for each test
public abstract class ServerTest {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0, new File("target/stub-server/keystore.jks"), "changeit");
        System.setProperty("vallerix.server", server.url());
        // the host's part: a device starts the manifest's content providers
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.vallerix.firebaseinitprovider");
        Const.UNIQUE_DEVICE_ID = "device-1";
        Const.DEVICE_NAME = "Phone 1";
    }

    @After
    public void stopServer() {
        System.clearProperty("vallerix.server");
        server.stop();
    }

    // Runs the main looper until the app's requests have come back and the condition holds
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static String waitForAlert() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    protected static Intent waitForStarted(Activity activity, Class<? extends Activity> screen) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            while (next != null && !next.getComponent().getClassName().equals(screen.getName())) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        return started[0];
    }
}
