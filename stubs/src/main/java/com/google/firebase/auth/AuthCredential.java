/*
 * Stand-in for Firebase Auth (firebase-auth is not served here; sign-in is a service that is not
 * rebuilt). Only the members that the app calls.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
