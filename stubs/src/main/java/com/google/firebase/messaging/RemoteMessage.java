/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging is not served here;
 * push is a service that is not rebuilt): a message's data, as the push service hands it in.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
