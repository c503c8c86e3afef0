/*
 * Stand-in for the Qihoo game SDK's Matrix (sign-in and billing), which can't be had here. Each
 * request starts the intent's ContainerActivity and keeps its callback for that screen's answer.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
    private static final String TAG = "Matrix";
    private static IDispatcherCallback sCallback;

    public static void init(Activity activity) {
        Log.d(TAG, "init " + activity.getPackageName());
    }

    public static void destroy(Context context) {
        Log.d(TAG, "destroy");
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        sCallback = callback;
        context.startActivity(intent);
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        invokeActivity(context, intent, callback);
    }

    /** Hands the kept callback to the screen that opens, once. */
    public static IDispatcherCallback takeCallback() {
        IDispatcherCallback callback = sCallback;
        sCallback = null;
        return callback;
    }
}
