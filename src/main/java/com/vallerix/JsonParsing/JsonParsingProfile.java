/*
 * Parses the login response that Prefs returns for "Pref_Login_Profile_json" into a ProfileBean,
 * saves the user id and session through Prefs, and hands the bean to ProfileBll.sync. An empty
 * stored string does nothing. A status other than 1 records only the status and message fields.
 */
package com.vallerix.JsonParsing;

import android.content.Context;

import com.vallerix.bean.ProfileBean;
import com.vallerix.bll.ProfileBll;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParsingProfile
{
    int status =0;
    String message ="";

    public void ParsingProfile(final Context mContext) {
        try {
            if(Prefs.getValue(mContext,"Pref_Login_Profile_json","") != null && !Prefs.getValue(mContext,"Pref_Login_Profile_json","").toString().equals("")) {
                Log.print("apiResponse.response.toString() :: " + Prefs.getValue(mContext,"Pref_Login_Profile_json","").toString());
                JSONObject jsonObject = new JSONObject(Prefs.getValue(mContext,"Pref_Login_Profile_json","").toString());
                // status and message are read before any write, so a response missing either key
                // changes nothing.
                status = jsonObject.getInt("status");
                message = jsonObject.getString("message");
                if (status == 1) {
                    ProfileBean beanProfile = new ProfileBean();
                    // All eight "userData" fields are read before the first Prefs write. One
                    // missing key therefore throws here and leaves "Pref_UserId" and
                    // "Pref_Session" as they were.
                    JSONObject jsonObjectProfile = jsonObject.getJSONObject("userData");
                    beanProfile.userId = jsonObjectProfile.getString("userId");
                    beanProfile.session = jsonObjectProfile.getString("session");
                    beanProfile.firstName = jsonObjectProfile.getString("firstName");
                    beanProfile.lastName = jsonObjectProfile.getString("lastName");
                    beanProfile.email = jsonObjectProfile.getString("email");
                    beanProfile.profileImage = jsonObjectProfile.getString("profileImage");
                    beanProfile.emailNotification = jsonObjectProfile.getString("emailNotification");
                    beanProfile.pushNotification = jsonObjectProfile.getString("pushNotification");

                    // MyFirebaseMessagingService reads "Pref_UserId" to tag incoming notifications
                    // with the user.
                    Prefs.setValue(mContext,"Pref_UserId",beanProfile.userId);
                    Prefs.setValue(mContext,"Pref_Session",beanProfile.session);

                    ProfileBll bllProfile = new ProfileBll(mContext);
                    bllProfile.sync(beanProfile);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
