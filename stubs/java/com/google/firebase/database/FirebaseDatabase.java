/*
 * Stand-in for the Firebase Realtime Database client (not served here): reads a node over the
 * database's REST form, <database URL>/<path>.json, with the URL from FirebaseApp's options.
 */
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

public class FirebaseDatabase {

    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase(FirebaseApp.getInstance().getOptions().getDatabaseUrl());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(url + "/" + path + ".json");
    }
}
