/*
 * Robolectric tests for Google and Facebook sign-in on SelectLoginMethod, run without the
 * providers. Each test clicks a provider's button and takes the intent started for a result. It
 * then delivers a successful result built from a locally made JWT-shaped token. The tests check
 * that Dashboard is started and that the stored profile holds the email and the names from the
 * token's claims, and that a token which cannot be read gives a failure toast.
 */
package com.vallerix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.FacebookLoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.vallerix.bean.ProfileBean;
import com.vallerix.bll.ProfileBll;
import com.vallerix.ui.Dashboard;
import com.vallerix.ui.SelectLoginMethod;
import com.vallerix.utils.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest extends ServerTest {

    // a provider's token as a JSON Web Token, as Google's id tokens are
    private static String token(String id, String name, String email) throws Exception {
        // Claims: subject id, full name, email, and a picture URL built from the id.
        return token(new JSONObject().put("sub", id).put("name", name).put("email", email)
                .put("picture", "https://example.org/" + id + ".png"));
    }

    private static String token(JSONObject claims) throws Exception {
        // JWT segments are base64url with no padding and no line breaks, hence these three flags.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        // Three dot-joined parts: a header naming only the algorithm, the encoded claims, and the
        // fixed text "signature" in place of a real signature.
        return Base64.encodeToString("{\"alg\":\"RS256\"}".getBytes("UTF-8"), flags) + "."
                + Base64.encodeToString(claims.toString().getBytes("UTF-8"), flags) + ".signature";
    }

    /**
     * Reads the stored profile of the current user id and joins email, first name and last name
     * with single spaces. Missing names therefore leave two trailing spaces after the email.
     */
    private static String storedEmail() {
        ProfileBean profile = new ProfileBll(RuntimeEnvironment.getApplication())
                .selectAllProfile(Prefs.getValue(RuntimeEnvironment.getApplication(), "Pref_UserId", "0")).get(0);
        return profile.email + " " + profile.firstName + " " + profile.lastName;
    }

    // The Google account that the sign-in screen hands back, with its id token
    private static SelectLoginMethod googleSignIn(String id, String idToken) throws Exception {
        // The Google button starts the sign-in intent for a result. That intent is the one the
        // result is delivered to.
        SelectLoginMethod select = Robolectric.buildActivity(SelectLoginMethod.class).setup().get();
        select.findViewById(R.id.linear_Login_google).performClick();
        Intent signIn = shadowOf(select).getNextStartedActivityForResult().intent;

        // The account is built from JSON with the id, the id token, an expiry one hour ahead in
        // seconds, and an empty list of granted scopes.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject()
                .put("id", id).put("tokenId", idToken)
                .put("expirationTime", System.currentTimeMillis() / 1000 + 3600)
                .put("obfuscatedIdentifier", id).put("grantedScopes", new org.json.JSONArray()).toString());
        // The result intent carries the account and a success status under the keys that the
        // sign-in result is read from.
        shadowOf(select).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        return select;
    }

    @Test
    public void googleSignInReachesDashboard() throws Exception {
        waitForStarted(googleSignIn("g-1", token("g-1", "Ravi Patel", "ravi@example.org")), Dashboard.class);
        assertEquals("ravi@example.org Ravi Patel", storedEmail());
    }

    @Test
    public void aGoogleAccountWithNoNameOrPhotoSignsInAndARefusedOneIsToldSo() throws Exception {
        // "not-a-token" has no base64 parts to decode. The main looper is run so that the failure
        // toast is posted before it is read.
        googleSignIn("g-2", "not-a-token");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());

        // Claims with only a subject and an email, so no name and no picture.
        waitForStarted(googleSignIn("g-3", token(new JSONObject().put("sub", "g-3").put("email", "asha@example.org"))), Dashboard.class);
        // Both names are stored empty, so the joined text ends in two spaces.
        assertEquals("asha@example.org  ", storedEmail());
    }

    @Test
    public void facebookSignInReachesDashboard() throws Exception {
        SelectLoginMethod select = Robolectric.buildActivity(SelectLoginMethod.class).setup().get();
        // Runs the work posted during start-up before the Facebook button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        select.findViewById(R.id.linear_Login_facebook).performClick();
        Intent login = shadowOf(select).getNextStartedActivityForResult().intent;

        // The access token string is a JWT built the same way. The token expires in one hour
        // (3600000 ms) and grants email and public_profile.
        AccessToken token = new AccessToken(token("fb-7", "Sita Rao", "sita@example.org"), "000000000000000", "fb-7",
                Arrays.asList("email", "public_profile"), Collections.<String>emptyList(), Collections.<String>emptyList(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), new Date(), new Date());
        shadowOf(select).receiveResult(login, Activity.RESULT_OK, FacebookLoginResult.success(login, token));

        waitForStarted(select, Dashboard.class);
        // The stored email and names match the claims inside the token string.
        assertEquals("sita@example.org Sita Rao", storedEmail());
    }
}
