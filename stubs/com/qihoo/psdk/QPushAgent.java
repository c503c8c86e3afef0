/* Stand-in for the Qihoo push agent, which can't be had here: it logs its start. */
package com.qihoo.psdk;

import android.content.Context;
import android.util.Log;

public class QPushAgent {
    public static void init(Context context) {
        Log.d("QPushAgent", "init " + context.getPackageName());
    }
}
