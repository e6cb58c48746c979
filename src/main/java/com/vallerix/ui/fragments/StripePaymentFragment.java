/*
 * Collects a payer's name, phone and amount, or takes a fixed album price when opened for a
 * subscription, and then lets the user choose between two payment methods in a dialog. Choosing
 * "stripe" only reveals the stripe frame. Choosing "razorpay" starts Payment_Activity with request
 * code 101, and its returned token is posted to a payment endpoint by RazorPayProcess. After a
 * nonzero server status in subscription mode, SubscriptionVoucherProcess is started with handler2,
 * which marks the album purchased, logs the user out on code 104, or shows a failure alert. The
 * fields name, phone, amount and strToken carry the input from the UI callbacks to the background
 * tasks.
 */
package com.vallerix.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallerix.CustomComponents.BoldTextView;
import com.vallerix.CustomComponents.RegularTextView;
import com.vallerix.R;
import com.vallerix.bll.AlbumBll;
import com.vallerix.player.services.SongService;
import com.vallerix.player.utils.UtilFunctions;
import com.vallerix.process.SubscriptionVoucherProcess;
import com.vallerix.uc.ProgressLoadingDialog;
import com.vallerix.ui.Payment_Activity;
import com.vallerix.ui.SelectLoginMethod;
import com.vallerix.utils.Const;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.Utils;
import com.vallerix.utils.WebInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fragment shared by the album-purchase flow and the support/donation flow; isFromSubscription,
 * read from the arguments, picks the mode.
 */
public class StripePaymentFragment extends Fragment implements View.OnClickListener {
    View rootView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Not read or written anywhere in this class.
     */
    private boolean isLoading = false;
    private boolean isFromSubscription;
    /**
     * strToken is filled only in onActivityResult and is read by both background tasks as the
     * "userToken" parameter.
     */
    private String strAlbumID, strAlbumPrice, strToken;
    private LinearLayout linearDonate;
    private EditText edt_name, edt_Phone, edt_Amount;
    private FrameLayout frameDoPayment;
    private TextView txtPayment;
    /**
     * Snapshot of the form taken by onClicked when the user taps pay; the background tasks send
     * these values, not the live EditText contents.
     */
    private String name, phone, amount;
    private String locale = "";
    private FrameLayout ll_stripe;
    private ImageView img_stripe_header_back;
    /**
     * Persists across dialog showings, so reopening the dialog keeps the last method chosen;
     * defaults to "stripe".
     */
    private String method_type = "stripe";

    /**
     * getArguments() must be non-null and carry "IsFromSubscription", "AlbumPrice" and "AlbumID",
     * otherwise the first line throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isFromSubscription = getArguments().getBoolean("IsFromSubscription");
        strAlbumPrice = getArguments().getString("AlbumPrice");
        strAlbumID = getArguments().getString("AlbumID");

        // A retained rootView may still be attached to a previous container; detaching it avoids
        // adding a child that already has a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // If inflation fails, the exception is dropped and rootView keeps its earlier value or
        // null, which GenerateUI then meets inside its own catch.
        try {
            rootView = inflater.inflate(R.layout.fragment_stripe, container, false);
        } catch (InflateException e) {
        }

        // Uses the device-wide system configuration rather than the app's resources, so the
        // country reflects the system locale even if the app overrides its language.
        Locale currentLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        locale = currentLocale.getCountry();
        Log.e("locale_IN", "" + currentLocale.getCountry());
        GenerateUI(rootView);
        return rootView;
    }

    /**
     * Sets the screen background from the "Pref_Main_BG_Theme" preference: an empty value falls
     * back to the bundled splash image; otherwise the URL is fetched and decoded synchronously. IO
     * failures leave the background unchanged.
     */
    private void SetTheme() {
        RelativeLayout Rl_NewsFeeds = (RelativeLayout) rootView.findViewById(R.id.Rl_NewsFeeds);
        String strImage = Prefs.getValue(getActivity(), "Pref_Main_BG_Theme", "");
        try {
            if ((strImage.toString()).equals("")) {
                Rl_NewsFeeds.setBackgroundResource(R.mipmap.splash_screen);
            } else {
                URLConnection con = new URL(strImage).openConnection();
                InputStream in = (InputStream) con.getContent();
                Bitmap b = BitmapFactory.decodeStream(in);
                BitmapDrawable bg = new BitmapDrawable(b);
                Rl_NewsFeeds.setBackgroundDrawable(bg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        getUserVisibleHint();
    }

    /**
     * Binds the form views and sets the header and pay label by mode; any exception here is logged
     * and the remaining bindings are skipped.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void GenerateUI(View view) {
        try {
            ll_stripe = view.findViewById(R.id.ll_stripe);
            txtPayment = view.findViewById(R.id.txtPayment);
            edt_name = view.findViewById(R.id.edt_name);
            edt_Phone = view.findViewById(R.id.edt_Phone);
            edt_Amount = view.findViewById(R.id.edt_Amount);
            // Mirrors the typed amount into the pay label, e.g. typing "25" shows the txt_Pay
            // string followed by " 25".
            edt_Amount.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
                    txtPayment.setText(getString(R.string.txt_Pay) + " " + arg0);
                }

                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                public void afterTextChanged(Editable arg0) {

                }
            });
            frameDoPayment = view.findViewById(R.id.frameDoPayment);
            // The pay frame routes through onClicked, which validates input before the method
            // dialog appears.
            frameDoPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClicked();
                }
            });
            linearDonate = view.findViewById(R.id.linearDonate);
            // Subscription mode hides the donation inputs and shows the fixed album price, so
            // edt_Amount is never read in that mode.
            if (isFromSubscription) {
                HomeFragment.title_home.setText(getString(R.string.purchase_album));
                linearDonate.setVisibility(View.GONE);
                txtPayment.setText(getString(R.string.txt_Pay) + " " + strAlbumPrice);
            } else {
                HomeFragment.title_home.setText(getString(R.string.txt_slidermenu_support));
            }
            // The stripe frame stays hidden until the user confirms "stripe" in PaymentDialog.
            ll_stripe.setVisibility(View.GONE);

        } catch (Exception e) {
            Log.e("Exception : ", e.toString());
        }
    }

    /**
     * Request code 101 matches the startActivityForResult call in PaymentDialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                // The token arrives as the "result" extra and must be stored before
                // RazorPayProcess runs, because the task reads strToken in the background.
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("result");
                    Log.e("result", "received");
                    strToken = result;

                    new RazorPayProcess().execute();

                }
                // A cancelled payment is only logged; the form keeps its values so the user can
                // try again.
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.e("result", "RESULT_CANCELED");
                }
                break;
        }

    }


    /**
     * Required by the View.OnClickListener interface; the pay button uses its own anonymous
     * listener instead.
     */
    @Override
    public void onClick(View v) {
        v.getId();
    }


    /**
     * Builds the method-choice dialog; the two option rows toggle method_type and swap fill/border
     * drawables and text colours so exactly one looks selected.
     */
    public void PaymentDialog() {

        LayoutInflater inflater = getLayoutInflater();
        final AlertDialog deleteDialog = new AlertDialog.Builder(getActivity()).create();
        View view = inflater.inflate(R.layout.alert_dialog_with_payment, null);
        // ll_stripe_lyt is the option row inside the dialog, distinct from the fragment field
        // ll_stripe that the continue button shows or hides.
        final LinearLayout ll_stripe_lyt = view.findViewById(R.id.ll_stripe);
        final LinearLayout ll_razorpay = view.findViewById(R.id.ll_razorpay);

        final BoldTextView txt_stipe = view.findViewById(R.id.txt_stipe);
        final BoldTextView txt_razorpay = view.findViewById(R.id.txt_razorpay);

        BoldTextView txt_payment_cancel = view.findViewById(R.id.txt_payment_cancel);
        BoldTextView txt_contiue_payment = view.findViewById(R.id.txt_contiue_payment);
        final RegularTextView txt_payment_description = view.findViewById(R.id.txt_payment_description);

        // Initial description matches the default "stripe" method; each option click replaces it.
        txt_payment_description.setText("All users outside of India, please use Stripe to subscribe.");

        ll_stripe_lyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_type = "stripe";
                ll_stripe_lyt.setBackground(getResources().getDrawable(R.drawable.payment_border_fill));
                ll_razorpay.setBackground(getResources().getDrawable(R.drawable.payment_border));

                txt_stipe.setTextColor(getResources().getColor(R.color.color_white_bg));
                txt_razorpay.setTextColor(getResources().getColor(R.color.color_black));

                txt_payment_description.setText("All users outside of India, please use Stripe to subscribe.");
            }
        });

        ll_razorpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_type = "razorpay";
                ll_stripe_lyt.setBackground(getResources().getDrawable(R.drawable.payment_border));
                ll_razorpay.setBackground(getResources().getDrawable(R.drawable.payment_border_fill));
                txt_stipe.setTextColor(getResources().getColor(R.color.color_black));
                txt_razorpay.setTextColor(getResources().getColor(R.color.color_white_bg));

                txt_payment_description.setText("All users residing in India, please use Razorpay to subscribe.");
            }
        });

        txt_contiue_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "stripe" just reveals the fragment's stripe frame; any other value launches
                // Payment_Activity and waits for the token in onActivityResult.
                if (method_type.equalsIgnoreCase("stripe")) {
                    ll_stripe.setVisibility(View.VISIBLE);
                } else {
                    ll_stripe.setVisibility(View.GONE);

                    Intent i = new Intent(getActivity(), Payment_Activity.class);
                    // Sends strAlbumPrice under "amount" regardless of mode.
                    i.putExtra("amount", strAlbumPrice);
                    startActivityForResult(i, 101);
                }
                deleteDialog.dismiss();

            }
        });

        txt_payment_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();

            }
        });

        deleteDialog.setView(view);
        deleteDialog.show();
        // Back presses and outside touches do not close the dialog, so only cancel or continue
        // dismiss it.
        deleteDialog.setCancelable(false);
        // A transparent window lets the layout's own rounded or bordered background show without
        // the default dialog frame.
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Receives results from SubscriptionVoucherProcess: arg1 1 with what 1 means success, arg1 104
     * forces a logout, and any other arg1 shows msg.obj as a failure alert.
     */
    private Handler handler2 = new Handler() {
        public void handleMessage(final Message msg) {
            try {
                if (msg.arg1 == 1) {
                    if (msg.what == 1) {
                        // Success sets a static flag for SubscriptionFragment, records the
                        // purchase locally for strAlbumID, then simulates the header back button
                        // to leave this screen.
                        SubscriptionFragment.isSubscriptionSuccess = true;
                        AlbumBll album = new AlbumBll(getActivity());
                        album.UpdateAlbumPurchase(strAlbumID);
                        Utils.showAlert(getActivity(), "", msg.obj.toString(), "Ok");
                        HomeFragment.imgBack.performClick();
                    }
                } else {
                    if (msg.arg1 == 104) {
                        try {
                            Log.e("msg.arg1", "" + msg.arg1);
                            // Playback is stopped before logout; both SDK branches make the same
                            // stopService call.
                            if (UtilFunctions.isServiceRunning(SongService.class.getName(), getActivity())) {
                                Intent intent = new Intent(getActivity(), SongService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    getActivity().stopService(intent);
                                } else {
                                    getActivity().stopService(intent);
                                }
                            }
                            UtilFunctions.doLogoutTask(getActivity());
                            // Resetting Pref_UserId to "0" matches the default used elsewhere when
                            // reading the id, so later requests go out as a signed-out user.
                            Prefs.setValue(getActivity(), "Pref_UserId", "0");

                            Intent intent = new Intent(getActivity(), SelectLoginMethod.class);
                            // NEW_TASK with CLEAR_TASK empties the back stack so the user cannot
                            // navigate back into signed-in screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);


                        } catch (Exception e) {
                            Log.e("Handler message:", e.toString());
                        }
                    } else {
                        // Failure text comes from msg.obj; a null obj throws and is swallowed by
                        // the outer catch.
                        Utils.showAlert(getActivity(), "", msg.obj.toString(), "fail");
                    }
                }
            } catch (Exception e) {
            }
        }
    };


    /**
     * Validates the form before showing the method dialog; e.g. name "A", phone "" and any amount
     * shows the toast and no dialog. In subscription mode a null AlbumPrice throws on the length
     * check and is only logged.
     */
    public void onClicked() {
        try {

            name = edt_name.getText().toString();
            phone = edt_Phone.getText().toString();
            if (isFromSubscription) {
                amount = strAlbumPrice;
            } else {
                amount = edt_Amount.getText().toString();
            }
            if (name.length() > 0 && phone.length() > 0 && amount.length() > 0) {
                Log.e("Ok", "amount");
                PaymentDialog();

            } else {
                Toast.makeText(getActivity(), "Please fill all information", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Log.e("error get Stripe info: ", e.toString());
        }

    }


    /**
     * Posts the payment to the stripe endpoint on a background thread and, on a nonzero status in
     * subscription mode, starts the voucher process; the Integer result is always 0, so outcomes
     * travel through the status and message fields.
     */
    public class StripeProcess extends AsyncTask<Void, Void, Integer> {

        ProgressLoadingDialog mProgressLoadingDialog;
        /**
         * Stays 0 and message stays empty when the request fails, the response is empty or JSON
         * parsing throws, which onPostExecute treats as no success.
         */
        int status = 0;
        String message = "";

        @Override
        protected void onPreExecute() {
            mProgressLoadingDialog = ProgressLoadingDialog.show(getActivity(), "Connecting", true, false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {

                // Recomputes the session hash from a fixed prefix plus "Pref_Session" and stores
                // it, then reads it back as the "sessionStr" parameter, so the stored value and
                // the sent value always match.
                String sessionStr = Utils.computeMD5Hash("SESSION_SALT_PLACEHOLDER" + Prefs.getValue(getActivity(), "Pref_Session", "0"));
                Prefs.setValue(getActivity(), "Pref_SessionStr", sessionStr);

                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("userId", Prefs.getValue(getActivity(), "Pref_UserId", "0")));
                param.add(new BasicNameValuePair("sessionStr", Prefs.getValue(getActivity(), "Pref_SessionStr", "0")));
                // strToken is only set by onActivityResult, so this is null unless a token was
                // returned earlier.
                param.add(new BasicNameValuePair("userToken", strToken));
                param.add(new BasicNameValuePair("amount", "" + amount));
                param.add(new BasicNameValuePair("name", "" + name));
                param.add(new BasicNameValuePair("phone", phone));
                param.add(new BasicNameValuePair("country", Const.country));
                param.add(new BasicNameValuePair("deviceType", "1"));
                param.add(new BasicNameValuePair("device_unique_id", "" + Const.UNIQUE_DEVICE_ID));

                // The replace turns spaces into %20 so the URI constructor accepts the string.
                String URLNew = "https://payments.example/ws/api3/stripe".replace(" ", "%20");
                URI url = new URI(URLNew);

                com.vallerix.utils.Log.print("** Url :: " + url);
                String response = WebInterface.doPost(url.toString(), param).response;

                // Both "status" and "message" must be present; getInt or getString throws on a
                // missing key and leaves the defaults.
                if (response != null && response.length() > 0) {
                    Log.e("APi Response String: ", "" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("message");
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer errCode) {
            try {
                // The dialog is dismissed first so a failure in the later steps cannot leave the
                // spinner showing.
                mProgressLoadingDialog.dismiss();

                Message msg = new Message();
                msg.arg1 = status;
                msg.obj = message.toString();

                // Any nonzero status counts as payment success here; the server's exact code is
                // not checked.
                if (status != 0) {
                    msg.what = 1;
                    if (isFromSubscription) {
                        // The voucher call records the purchase server-side and reports back
                        // through handler2; it runs only when subscribing and online.
                        boolean isNetworkAvailable = WebInterface.isOnline(getActivity());
                        if (isNetworkAvailable) {

                            try {
                                SubscriptionVoucherProcess mSubscriptionVoucherProcess = new SubscriptionVoucherProcess(getActivity(), handler2, "" + strAlbumID, "", "0");
                                mSubscriptionVoucherProcess.execute();
                            } catch (Exception e) {
                                Log.e("Subscription API call", e.toString());
                            }

                        } else {
                            Utils.showAlert(getActivity(), "Network", "Network not available.", "OK");
                        }
                    }
                }

            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Same flow as StripeProcess but posts to the razorpay endpoint; it is started from
     * onActivityResult after Payment_Activity returns a token.
     */
    public class RazorPayProcess extends AsyncTask<Void, Void, Integer> {

        ProgressLoadingDialog mProgressLoadingDialog;
        int status = 0;
        String message = "";

        @Override
        protected void onPreExecute() {
            mProgressLoadingDialog = ProgressLoadingDialog.show(getActivity(), "Connecting", true, false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {

                // Session hash rebuilt the same way as in StripeProcess, so both tasks send an
                // identical sessionStr for the same session.
                String sessionStr = Utils.computeMD5Hash("SESSION_SALT_PLACEHOLDER" + Prefs.getValue(getActivity(), "Pref_Session", "0"));
                Prefs.setValue(getActivity(), "Pref_SessionStr", sessionStr);

                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("userId", Prefs.getValue(getActivity(), "Pref_UserId", "0")));
                param.add(new BasicNameValuePair("sessionStr", Prefs.getValue(getActivity(), "Pref_SessionStr", "0")));
                // Here strToken is the value just returned by Payment_Activity under the "result"
                // extra.
                param.add(new BasicNameValuePair("userToken", strToken));
                param.add(new BasicNameValuePair("amount", "" + amount));
                param.add(new BasicNameValuePair("name", "" + name));
                param.add(new BasicNameValuePair("phone", phone));
                param.add(new BasicNameValuePair("country", Const.country));
                param.add(new BasicNameValuePair("deviceType", "1"));
                param.add(new BasicNameValuePair("device_unique_id", "" + Const.UNIQUE_DEVICE_ID));

                String URLNew = "https://payments.example/ws/api3/razorpay".replace(" ", "%20");
                URI url = new URI(URLNew);

                com.vallerix.utils.Log.print("** Url :: " + url);
                String response = WebInterface.doPost(url.toString(), param).response;

                // An empty or null response leaves status 0, which skips the voucher step below.
                if (response != null && response.length() > 0) {
                    Log.e("APi Response String: ", "" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("message");
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer errCode) {
            try {
                mProgressLoadingDialog.dismiss();

                Message msg = new Message();
                msg.arg1 = status;
                msg.obj = message.toString();

                // Nonzero status is treated as a confirmed payment; in donation mode nothing
                // further happens after the spinner closes.
                if (status != 0) {
                    msg.what = 1;
                    if (isFromSubscription) {
                        boolean isNetworkAvailable = WebInterface.isOnline(getActivity());
                        if (isNetworkAvailable) {

                            try {
                                // handler2 receives the voucher result, so a success message here
                                // leads to the album being marked purchased and the screen closed.
                                SubscriptionVoucherProcess mSubscriptionVoucherProcess = new SubscriptionVoucherProcess(getActivity(), handler2, "" + strAlbumID, "", "0");
                                mSubscriptionVoucherProcess.execute();
                            } catch (Exception e) {
                                Log.e("Subscription API call", e.toString());
                            }

                        } else {
                            // Offline after payment means the voucher step is skipped and only a
                            // network alert is shown.
                            Utils.showAlert(getActivity(), "Network", "Network not available.", "OK");
                        }
                    }
                }

            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }


}
