/*
 * Rewrites request addresses to point at the server named by the khedmat.server JVM property, and
 * fetches them with blocking GETs. request() always passes its address through url() first.
 */
package com.example.user.test;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The server address setting and a plain GET. With the JVM system property khedmat.server set
 * (e.g. http://127.0.0.1:8088), every address the app calls keeps its path but takes the scheme,
 * host and port of that setting; unset, the code's own addresses stand.
 */
public class ApiHelper {

    /**
     * Returns the address unchanged when the property is unset or empty, or when the address has
     * no "://". Otherwise it keeps everything from the first '/' after the host. An address with
     * no such slash therefore maps to the setting alone, and anything written directly after the
     * host, such as a query, is dropped.
     */
    public static String url(String address) {
        String server = System.getProperty("khedmat.server");
        int start = address.indexOf("://");
        if (server == null || server.isEmpty() || start < 0) {
            return address;
        }
        int path = address.indexOf('/', start + 3);
        return server + (path < 0 ? "" : address.substring(path));
    }

    /** GETs the address and returns the body, or null when the request fails. */
    public static String request(String address) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // The status code is never checked, so an error page is returned as a body just like a
            // success. Only an exception yields null.
            HttpResponse response = httpclient.execute(new HttpGet(url(address)));
            InputStream inputStream = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            // readLine strips line terminators, so the returned body has its line breaks removed.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            inputStream.close();
            return result.toString();
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null".
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            return null;
        }
    }
}
