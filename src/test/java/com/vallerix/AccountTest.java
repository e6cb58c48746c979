/*
 * Drives sign-in, registration, password reset and the device limit under Robolectric against the
 * server the base class runs. Each test registers an account first where it needs one, then taps
 * through the screens as a user would and waits for the alert text or the next activity started.
 * The last test changes the static device id between sign-ins, so the server sees three devices
 * for one account.
 */
package com.vallerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vallerix.bean.ProfileBean;
import com.vallerix.bll.ProfileBll;
import com.vallerix.ui.All_Devices_Deregister_Activity;
import com.vallerix.ui.Dashboard;
import com.vallerix.ui.Login;
import com.vallerix.ui.Register;
import com.vallerix.utils.Const;
import com.vallerix.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    @Test
    public void registerThenSignInReachesDashboardWithTheProfileStored() {
        register("mira@example.org", "secret1");
        waitForStarted(signIn("mira@example.org", "secret1"), Dashboard.class);
        // The profile is looked up by the user id the sign-in stored in prefs. The "0" default is
        // used only when no id was stored. The first row must be the account just registered.
        ArrayList<ProfileBean> profiles = new ProfileBll(RuntimeEnvironment.getApplication())
                .selectAllProfile(Prefs.getValue(RuntimeEnvironment.getApplication(), "Pref_UserId", "0"));
        assertEquals("mira@example.org", profiles.get(0).email);
        assertEquals("Mira", profiles.get(0).firstName);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        register("mira@example.org", "secret1");
        signIn("mira@example.org", "wrong");
        // The alert shows the server's own reply text, so this holds only while the server answers
        // a wrong password with this wording.
        assertEquals("Invalid email or password.", waitForAlert());
    }

    @Test
    public void anAddressAlreadyTakenShowsTheServersMessage() {
        register("mira@example.org", "secret1");
        // The same address is registered a second time through the screen itself, with another
        // password, and must be refused.
        registerScreen("Mira", "mira@example.org", "secret2", "secret2");
        assertEquals("This email address is already registered.", waitForAlert());
    }

    @Test
    public void forgotPasswordAnswersAKnownAndAnUnknownAddressDifferently() {
        register("mira@example.org", "secret1");
        // One Login screen serves both requests. The email field is typed over before each tap on
        // the forgot-password link.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.edt_login_email, "mira@example.org");
        login.findViewById(R.id.txt_login_forgotPassword).performClick();
        assertTrue(waitForAlert().contains("has been sent to mira@example.org"));
        type(login, R.id.edt_login_email, "nobody@example.org");
        login.findViewById(R.id.txt_login_forgotPassword).performClick();
        assertEquals("No account uses this email address.", waitForAlert());
    }

    @Test
    public void registerFieldChecksStopBeforeAnyRequest() {
        // Each form breaks exactly one rule, so each assertion reads the error set on the one
        // field at fault.
        Register register = registerScreen("", "ann@example.org", "pw", "pw");
        assertEquals("Enter First Name!", ((EditText) register.findViewById(R.id.edt_reg_firstName)).getError().toString());
        register = registerScreen("Ann", "ann@example.org", "pw", "other");
        assertEquals("Password doesn't matches!", ((EditText) register.findViewById(R.id.edt_reg_conPassword)).getError().toString());
        register = registerScreen("Ann", "not-an-address", "pw", "pw");
        assertEquals("Enter Valid Email address!", ((EditText) register.findViewById(R.id.edt_reg_email)).getError().toString());
        // no account was made: registering the address now succeeds
        register("ann@example.org", "pw");
    }

    @Test
    public void aThirdDeviceIsRefusedUntilOneIsLoggedOut() {
        register("mira@example.org", "secret1");
        waitForStarted(signIn("mira@example.org", "secret1"), Dashboard.class);
        // UNIQUE_DEVICE_ID is static, so setting it makes the next sign-in come from another
        // device. A second device is still let in.
        Const.UNIQUE_DEVICE_ID = "device-2";
        waitForStarted(signIn("mira@example.org", "secret1"), Dashboard.class);
        Const.UNIQUE_DEVICE_ID = "device-3";
        Login login = signIn("mira@example.org", "secret1");
        // The third device's sign-in starts the deregister screen instead of the dashboard. Its
        // intent is kept so that screen can be built with the same extras.
        Intent refused = waitForStarted(login, All_Devices_Deregister_Activity.class);

        All_Devices_Deregister_Activity devices = Robolectric.buildActivity(All_Devices_Deregister_Activity.class, refused).setup().get();
        LinearLayout list = devices.findViewById(R.id.ll_deregister_devices);
        // One row for each device already signed in, here the first two.
        assertEquals(2, list.getChildCount());
        // Tapping a device row deregisters it. The test waits for the screen to finish before
        // signing in again.
        list.getChildAt(0).findViewById(R.id.linearDevice).performClick();
        waitFor(devices::isFinishing);

        // The same Login screen, its fields still filled, signs in again and now reaches the
        // dashboard.
        login.findViewById(R.id.btn_login_submit).performClick();
        waitForStarted(login, Dashboard.class);
    }
}
