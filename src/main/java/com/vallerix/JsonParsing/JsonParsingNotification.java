/*
 * Reads the notification-sync JSON response that Prefs returns for "Pref_NOTIFICATION_json" and
 * feeds each notification in it to NotificationBll.sync. ParsingNotification first saves the
 * response's "NewSyncDate" under "Pref_NotificationSyncDate". On status 1 it walks
 * "notificationData", mapping each entry's six string fields onto a NotificationBean.
 * GetImagesFromServer downloads an image URL, re-encodes it as PNG and Base64-encodes the bytes.
 */
package com.vallerix.JsonParsing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.vallerix.bean.NotificationBean;
import com.vallerix.bll.NotificationBll;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParsingNotification
{
    /**
     * status and message keep the values from the most recent parse; they stay 0 and "" if parsing
     * fails before reaching them.
     */
    int status =0;
    String message ="";
    private NotificationBll bllNotification;

    public void ParsingNotification(final Context mContext) {
        try {
            // An absent or empty stored string skips everything, leaving the sync date and the
            // records untouched.
            if(Prefs.getValue(mContext,"Pref_NOTIFICATION_json","") != null && !Prefs.getValue(mContext,"Pref_NOTIFICATION_json","").toString().equals("")) {
                Log.print("apiResponse.response.toString() :: " + Prefs.getValue(mContext,"Pref_NOTIFICATION_json","").toString());
                JSONObject jsonObject_notification = new JSONObject(Prefs.getValue(mContext,"Pref_NOTIFICATION_json","").toString());

                // The date is saved before status is checked, so it advances even when status
                // isn't 1. A missing "NewSyncDate" throws, and nothing after it runs.
                Prefs.setValue(mContext,"Pref_NotificationSyncDate",jsonObject_notification.getString("NewSyncDate"));

                status = jsonObject_notification.getInt("status");
                message = jsonObject_notification.getString("message");
                if(status == 1) {
                    if(jsonObject_notification.has("notificationData")) {
                        JSONArray jsonArrayNotification = jsonObject_notification.getJSONArray("notificationData");
                        // Entries are synced one at a time, so a bad entry at index 2 leaves
                        // entries 0 and 1 synced and skips the rest.
                        for (int j = 0; j < jsonArrayNotification.length(); j++) {
                            JSONObject objNotification = (JSONObject) jsonArrayNotification.get(j);
                            NotificationBean beanNotification = new NotificationBean();
                            beanNotification.id = objNotification.getString("id");
                            beanNotification.createdAt = objNotification.getString("created_at");
                            beanNotification.title = objNotification.getString("title");
                            beanNotification.message = objNotification.getString("message");
                            beanNotification.notificationId = objNotification.getString("notificationId");
                            beanNotification.updatedAt = objNotification.getString("updated_at");

                            // A new NotificationBll is built for each entry; the field only keeps
                            // the last one.
                            bllNotification = new NotificationBll(mContext);
                            bllNotification.sync(beanNotification);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void GetImagesFromServer(Context mContext, String str_PicurePath)
    {
        try {
            // Convert the URL to bitmap
            Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(str_PicurePath).getContent());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the bytes produced.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // Base64.DEFAULT inserts line breaks into the output every 76 characters.
            String b64_current_image_str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT); // encode byte[] into Base64
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
