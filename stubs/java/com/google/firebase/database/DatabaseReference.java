/*
 * Stand-in for the Firebase Realtime Database client (not served here): one node, read once over
 * HTTP on a background thread; the listener is called on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DatabaseReference {

    private final String url;

    DatabaseReference(String url) {
        this.url = url;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // In this stub each call makes one plain HTTP GET, with no local cache or live
                // connection such as the real client keeps.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream()) {
                    DataSnapshot snapshot = new DataSnapshot(
                            new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonElement.class));
                    main.post(() -> listener.onDataChange(snapshot));
                }
            } catch (Exception e) {
                main.post(() -> listener.onCancelled(new DatabaseError()));
            }
        }).start();
    }
}
