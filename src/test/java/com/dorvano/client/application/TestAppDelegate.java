package com.dorvano.client.application;

import com.google.firebase.FirebaseApp;

/**
 * The application Robolectric creates in tests and in the start command. On a device, Firebase's own
 * content provider initialises Firebase before Application.onCreate; Robolectric starts no provider
 * first, so this does the same step, then runs the app's own start.
 */
public class TestAppDelegate extends AppDelegate {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
