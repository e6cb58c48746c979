package com.vallerix.process;

import android.app.Activity;
import android.os.Handler;

import com.vallerix.JsonParsing.JsonParsingProfile;
import com.vallerix.bean.ApiResponse;
import com.vallerix.utils.Prefs;

// Registers a Facebook or Google user with the server, or signs them in: as RegisterProcess, then the profile
public class RegisterSocialProcess extends RegisterProcess {

    public RegisterSocialProcess(Activity caller, String firstName, String lastName, String email, String password,
                                 String registerType, String deviceToken, String socialId, String profileImage, Handler handler) {
        super(caller, firstName, lastName, email, password, registerType, deviceToken, socialId, profileImage, handler);
    }

    @Override
    protected String url() {
        return "https://api.example/ws/api3/registerSocial";
    }

    @Override
    protected void onAnswer(ApiResponse apiResponse) {
        if (status == 1) {
            Prefs.setValue(caller, "Pref_Login_Profile_json", apiResponse.response.toString());
            // parsing  profile
            JsonParsingProfile jsonParsingProfile = new JsonParsingProfile();
            jsonParsingProfile.ParsingProfile(caller);
        } else if (status == 105) {
            // the device list goes on to All_Devices_Deregister_Activity
            message = apiResponse.response.toString();
        }
    }
}
