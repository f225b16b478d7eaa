package com.taldedor.player;

import android.app.Application;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part of starting an app: Android creates the app's content providers before
 * Application.onCreate, Robolectric only after it. The manifest's start-up provider (which
 * initialises WorkManager) is created here, as the first step of Application.onCreate.
 * Registered for the tests and the start in robolectric.properties.
 */
@Implements(Application.class)
public class HostApplication extends ShadowApplication {
    @Implementation
    protected void onCreate() {
        Robolectric.setupContentProvider(InitializationProvider.class, "ir.ac.samt.bookreader.androidx-startup");
    }
}
