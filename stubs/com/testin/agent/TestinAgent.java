/* Stand-in for the Testin crash agent, which can't be had here: it logs what it gets. */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {
    private static final String TAG = "TestinAgent";

    public static void init(Context context, String appKey) {
        Log.d(TAG, "init " + appKey);
    }

    public static void setUserInfo(String userInfo) {
        Log.d(TAG, "setUserInfo " + userInfo);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onStop(Context context) {
        Log.d(TAG, "onStop " + context.getClass().getSimpleName());
    }
}
