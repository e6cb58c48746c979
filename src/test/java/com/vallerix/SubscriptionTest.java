/*
 * Robolectric tests of buying albums and donating from the dashboard. Before each test a user is
 * signed in and the track load has finished. checkout opens the first album to buy, fills the
 * form, picks the payment option and returns the intent for Payment_Activity. The test then feeds
 * back a cancelled, unpaid or paid result. server.setPaymentsPaid decides whether the server takes
 * the payment, and isPurchase reads the app's local album table to see what the app recorded.
 */
package com.vallerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.bean.AlbumBean;
import com.vallerix.bll.AlbumBll;
import com.vallerix.uc.ProgressLoadingDialog;
import com.vallerix.ui.Dashboard;
import com.vallerix.ui.Payment_Activity;
import com.vallerix.ui.fragments.BhajansFragment;
import com.vallerix.ui.fragments.StripePaymentFragment;
import com.vallerix.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Dashboard dashboard;

    @Before
    public void signIn() {
        // Each test starts from a signed-in dashboard whose track load is done, so later tab
        // clicks do not race that load.
        dashboard = signedInDashboard();
        waitFor(() -> !BhajansFragment.TrackDataLoadFlag);
    }

    private Fragment shown() {
        // Runs pending work first, so fragment transactions from a click have been committed
        // before the container is looked up.
        idle();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.fl_home_container);
    }

    private RecyclerView albumsToBuy() {
        dashboard.findViewById(R.id.RL_Home_header_subscription).performClick();
        // laidOut is applied so that the list has child rows that getChildAt can return.
        return laidOut(shown().getView().findViewById(R.id.recyclerView_subscription));
    }

    private String isPurchase(String albumId) {
        // Returns the stored purchase flag, "0" or "1", or null when the album is not in the local
        // table.
        for (AlbumBean album : new AlbumBll(app).selectAllAlbums()) if (album.id.equals(albumId)) return album.isPurchase;
        return null;
    }

    // Opens the form for the album to buy, fills it and goes through Razorpay's checkout
    private Intent checkout() {
        albumsToBuy().getChildAt(0).performClick();
        View form = shown().getView();
        ((EditText) form.findViewById(R.id.edt_name)).setText("Mira Shah");
        ((EditText) form.findViewById(R.id.edt_Phone)).setText("9800000000");
        // With name and phone filled, Pay opens the payment choice dialog. The option and Continue
        // are clicked inside that dialog.
        form.findViewById(R.id.frameDoPayment).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.ll_razorpay).performClick();
        choice.findViewById(R.id.txt_contiue_payment).performClick();
        Intent payment = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Payment_Activity.class.getName(), payment.getComponent().getClassName());
        // The amount is the album's price as text.
        assertEquals("4.99", payment.getStringExtra("amount"));
        return payment;
    }

    @Test
    public void theAlbumsToBuyOpenThePurchaseFormForTheirAlbum() {
        View row = albumsToBuy().getChildAt(0);
        assertEquals("Kirtan Mala", ((TextView) row.findViewById(R.id.txtAlbumName)).getText().toString());
        assertEquals("4.99", ((TextView) row.findViewById(R.id.txtAlbumPrice)).getText().toString());
        row.performClick();
        Fragment form = shown();
        assertEquals(StripePaymentFragment.class, form.getClass());
        // The row opens the form for album id "2", the album whose purchase flag the other tests
        // check.
        assertEquals("2", form.getArguments().getString("AlbumID"));
        assertEquals("Pay 4.99", ((TextView) form.getView().findViewById(R.id.txtPayment)).getText().toString());
        // The donation section is hidden when the form is for a purchase.
        assertEquals(View.GONE, form.getView().findViewById(R.id.linearDonate).getVisibility());

        form.getView().findViewById(R.id.frameDoPayment).performClick();
        // Pay with an empty form only shows a toast.
        assertEquals("Please fill all information", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedCheckoutOrAnUnpaidTokenBuysNothing() {
        // payments answer paid: it is the app that buys nothing when the checkout is closed
        server.setPaymentsPaid(true);
        Intent payment = checkout();
        shadowOf(dashboard).receiveResult(payment, Activity.RESULT_CANCELED, null);
        // long enough for a purchase, had the app started one, to be recorded
        long settled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals("0", isPurchase("2"));

        // Now the server refuses the payment, so a completed checkout must still leave the album
        // unbought.
        server.setPaymentsPaid(false);
        payment = checkout();
        shadowOf(dashboard).receiveResult(payment, Activity.RESULT_OK, new Intent().putExtra("result", "pay_token_1"));
        // RazorPayProcess's progress dialog closes when the server has answered
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressLoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", isPurchase("2"));
    }

    @Test
    public void aPaidCheckoutBuysTheAlbumAndItsTracksBecomeDownloadable() {
        server.setPaymentsPaid(true);
        Intent payment = checkout();
        // Clears the earlier alerts, so waitForAlert returns the purchase message.
        ShadowAlertDialog.reset();
        shadowOf(dashboard).receiveResult(payment, Activity.RESULT_OK, new Intent().putExtra("result", "pay_token_2"));
        // The success alert names the album bought.
        assertTrue(waitForAlert().contains("Kirtan Mala"));
        assertEquals("1", isPurchase("2"));
        // the session after the payment: the registered devices come back and the user stays signed in
        dashboard.findViewById(R.id.RL_Home_header_settings).performClick();
        idle();
        // The devices list only loads with a valid session, so the user is still signed in after
        // the payment.
        dashboard.findViewById(R.id.linearRegisteredDevices).performClick();
        waitFor(() -> dashboard.findViewById(R.id.ll_deregister_devices) != null);
        assertEquals("1", Prefs.getValue(app, "Pref_UserId", "0"));

        // Set to true so that the wait below covers the fresh track load started by the tab click,
        // not the one that ended earlier.
        BhajansFragment.TrackDataLoadFlag = true;
        dashboard.findViewById(R.id.RL_Home_header_bhajan).performClick();
        waitFor(() -> !BhajansFragment.TrackDataLoadFlag);
        // Cleared again, so the alert read below is the one the track row opens.
        ShadowAlertDialog.reset();
        RecyclerView list = dashboard.findViewById(R.id.recyclerView_tracks);
        dashboard.findViewById(R.id.linearAlbums_header).performClick();
        row(list, "Jay Jagdish Hare").performClick();
        // A track of the bought album offers a download.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Would you like to download Jay Jagdish Hare"));
        // bought: the album is no longer to buy
        assertEquals(0, albumsToBuy().getAdapter().getItemCount());
    }

    @Test
    public void supportOpensTheFormAsADonationWithTheAmountOnThePayButtonAndBackReturns() {
        dashboard.findViewById(R.id.imgSupport).performClick();
        View form = shown().getView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.linearDonate).getVisibility());
        ((EditText) form.findViewById(R.id.edt_Amount)).setText("11");
        assertEquals("Pay 11", ((TextView) form.findViewById(R.id.txtPayment)).getText().toString());

        // back returns to the Bhajans tab
        dashboard.findViewById(R.id.imgBack).performClick();
        assertEquals(BhajansFragment.class, shown().getClass());
    }
}
