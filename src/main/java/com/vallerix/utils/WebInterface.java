/*
 * Sends the app's HTTP requests and checks for a network connection. doPost form-encodes its pairs
 * and doGet sends a plain request; both first pass the URL through serverUrl, then read the whole
 * body into an ApiResponse together with the status code. serverUrl replaces a known host prefix
 * with the server named by the vallerix.server property or the VALLERIX_SERVER variable, and
 * returns other URLs unchanged.
 */
package com.vallerix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vallerix.bean.ApiResponse;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class WebInterface {

    /*
     * The one setting that points the app's hosts at another server: the system property
     * vallerix.server (or the environment variable VALLERIX_SERVER), such as https://localhost:8443.
     * Unset, the app uses the URLs in its code.
     */
    private static final String[] HOSTS = {"https://api.example", "https://music-app.example",
            "https://payments.example", "https://api.instagram.com"};

    public static String serverUrl(String url) {
        // The system property takes precedence; the environment variable is used only as its
        // default, when the property is unset.
        String server = System.getProperty("vallerix.server", System.getenv("VALLERIX_SERVER"));
        if (server == null || server.isEmpty()) return url;
        for (String host : HOSTS) {
            if (url.startsWith(host)) return server + url.substring(host.length());
        }
        return url;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both give false.
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static ApiResponse doPost(String url, List<NameValuePair> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : params) {
            // Pairs are joined with an ampersand, and each name and value is URL-encoded as UTF-8.
            if (body.length() > 0) body.append('&');
            // A null value is sent as empty, so a pair (name, null) becomes name=.
            String value = pair.getValue() == null ? "" : pair.getValue();
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The connection may take up to 30 seconds and each read up to 60 seconds; a timeout
            // throws out of doPost.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            ApiResponse apiResponse = new ApiResponse();
            // getResponseCode completes the request and reads the status line.
            apiResponse.status_code = connection.getResponseCode();
            // For codes of 400 and above the body comes from the error stream, because
            // getInputStream throws for those codes; the caller therefore gets the server's error
            // body and code instead of an exception.
            InputStream in = apiResponse.status_code < 400 ? connection.getInputStream() : connection.getErrorStream();
            apiResponse.response = readAll(in);
            return apiResponse;
        } finally {
            // disconnect runs in finally, so the connection is released whether reading succeeds
            // or throws.
            connection.disconnect();
        }
    }

    public static ApiResponse doGet(String url) throws Exception {
        // No method or timeouts are set here, so this request uses HttpURLConnection's default GET
        // and its default timeouts.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.status_code = connection.getResponseCode();
            apiResponse.response = readAll(apiResponse.status_code < 400 ? connection.getInputStream() : connection.getErrorStream());
            return apiResponse;
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // getErrorStream can return null when there is no body, and that case yields an empty
        // string.
        if (in != null) {
            byte[] data = new byte[8192];
            int count;
            while ((count = in.read(data)) != -1) buffer.write(data, 0, count);
            in.close();
        }
        // The bytes are decoded as UTF-8, whatever charset the response declares.
        return buffer.toString("UTF-8");
    }
}
