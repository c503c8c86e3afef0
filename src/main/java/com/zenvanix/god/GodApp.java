/*
 * Application subclass whose onCreate only runs the framework default.
 */
package com.zenvanix.god;

import android.app.Application;

public class GodApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
