/*
 * Fetches one page of a feed in the background, appends its posts to
 * NewsFeedFragment.arrayNewsFeed, then tells the caller's handler how it went. The URL comes from
 * the preference NEWS_FEED_URL_NEW. After a page with status 200 it is replaced by that page's
 * next_url, so each run moves one page further. The server's meta code and error message travel
 * from doInBackground to onPostExecute through the status and message fields.
 */
package com.vallerix.process;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.vallerix.bean.ApiResponse;
import com.vallerix.bean.NewsFeedBean;
import com.vallerix.ui.fragments.NewsFeedFragment;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.WebInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Reads a page of the feed at NEWS_FEED_URL_NEW into NewsFeedFragment.arrayNewsFeed; the next page's URL, or none after the last, takes its place
public class NewsFeedProcess extends AsyncTask<Void, Void, Integer> {

    private Activity caller;

    private Handler handler;

    /**
     * The server's error_message; empty when the answer has none.
     */
    String message = "";

    /**
     * The server's meta code; stays 0 when the request or the parse fails before the code is read.
     */
    int status = 0;

    public NewsFeedProcess(Activity caller, Handler handler) {
        this.caller = caller;
        this.handler = handler;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            String url = Prefs.getValue(caller, "NEWS_FEED_URL_NEW", "");
            // past the last page: no page is asked for
            if (url.isEmpty()) {
                // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the handler
                // gets no message in this case.
                cancel(false);
                return 0;
            }

            Log.print("** Url :: " + url);

            ApiResponse apiResponse = WebInterface.doGet(url);

            JSONObject jsonObject = new JSONObject(apiResponse.response);
            JSONObject meta = jsonObject.getJSONObject("meta");
            status = meta.getInt("code");
            message = meta.optString("error_message", "");

            // On any other code the stored URL stays as it is, so the next run asks for the same
            // page again.
            if (status == 200) {
                JSONArray data = jsonObject.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    try {
                        JSONObject post = data.getJSONObject(i);
                        JSONObject user = post.getJSONObject("user");
                        JSONObject images = post.getJSONObject("images");
                        NewsFeedBean bean = new NewsFeedBean();
                        bean.id = post.getString("id");
                        bean.userId = user.getString("id");
                        bean.username = user.getString("username");
                        bean.fullName = user.optString("full_name");
                        bean.profilePicture = user.optString("profile_picture");
                        bean.standardResolutionURL = images.getJSONObject("standard_resolution").getString("url");
                        bean.lowResolutionURL = images.getJSONObject("low_resolution").getString("url");
                        bean.thumbnailURL = images.getJSONObject("thumbnail").getString("url");
                        bean.createdTime = post.getString("created_time");
                        // A missing or JSON-null caption gives empty text. A missing field in any
                        // of the other reads above throws and skips the post.
                        bean.comments = post.isNull("caption") ? "" : post.getJSONObject("caption").getString("text");
                        bean.likesCount = post.getJSONObject("likes").getString("count");
                        bean.commentsCount = post.getJSONObject("comments").getString("count");
                        NewsFeedFragment.arrayNewsFeed.add(bean);
                    } catch (JSONException e) {
                        // a post that lacks a field is passed over; the rest of the page and the next page's URL stand
                        e.printStackTrace();
                    }
                }
                JSONObject pagination = jsonObject.optJSONObject("pagination");
                // With no pagination block an empty string is stored, and optString also gives an
                // empty string when next_url is absent. Either way, the next run stops at the
                // empty-URL check.
                Prefs.setValue(caller, "NEWS_FEED_URL_NEW", pagination == null ? "" : pagination.optString("next_url"));
            }
        } catch (Exception e) {
            // Failures end here, and status and message keep whatever was read before the failure.
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer out) {
        // arg1 carries the code itself and obj the error message; what is 1 only for status 200
        // and stays 0 otherwise.
        Message msg = new Message();
        msg.arg1 = status;
        msg.obj = message;
        if (status == 200) {
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }
}
