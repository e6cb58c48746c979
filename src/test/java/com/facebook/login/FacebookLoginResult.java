package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;

// What Facebook's login screen hands back to the app for the request it was started with
public class FacebookLoginResult {

    public static Intent success(Intent loginScreen, AccessToken token) {
        // The request is read from the intent that started the login screen, so the result matches
        // that request.
        LoginClient.Request request = loginScreen.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        Bundle bundle = new Bundle();
        bundle.putParcelable(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        // The result sits under RESULT_KEY, where the login screen's caller reads it.
        return new Intent().putExtras(bundle);
    }
}
