/*
 * Copies three background values from the theme response that Prefs returns for "Pref_Theme_json"
 * into their own Prefs keys. It first saves the response's "themeSyncDate", and copies the
 * backgrounds only on status 1.
 */
package com.vallerix.JsonParsing;

import android.content.Context;

import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParsingTheme
{
    int status =0;
    String message ="";

    public void ParsingTheme(final Context mContext) {
        try {
            if(Prefs.getValue(mContext,"Pref_Theme_json","") != null && !Prefs.getValue(mContext,"Pref_Theme_json","").toString().equals("")) {
                Log.print("apiResponse.response.toString() :: " + Prefs.getValue(mContext,"Pref_Theme_json","").toString());
                JSONObject jsonObject_Theme = new JSONObject(Prefs.getValue(mContext,"Pref_Theme_json","").toString());

                // The date is saved before status is checked, so it advances even when status is
                // 0.
                Prefs.setValue(mContext,"Pref_ThemeSyncDate", jsonObject_Theme.getString("themeSyncDate"));

                status = jsonObject_Theme.getInt("status");
                message = jsonObject_Theme.getString("message");

                if(status == 1) {
                    JSONObject jsonObjectTheme = jsonObject_Theme.getJSONObject("theme");

                    // The three writes happen in order, so a missing "registerBackground" leaves
                    // the new login value saved but the register and main values unchanged.
                    Prefs.setValue(mContext,"Pref_Login_BG_Theme",jsonObjectTheme.getString("loginBackground"));
                    Prefs.setValue(mContext,"Pref_Register_BG_Theme",jsonObjectTheme.getString("registerBackground"));
                    Prefs.setValue(mContext,"Pref_Main_BG_Theme",jsonObjectTheme.getString("mainBackground"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
