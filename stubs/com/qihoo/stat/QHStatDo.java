/* Stand-in for the Qihoo statistics agent, which can't be had here: it logs its start. */
package com.qihoo.stat;

import android.content.Context;
import android.util.Log;

public class QHStatDo {
    public static void init(Context context) {
        Log.d("QHStatDo", "init " + context.getPackageName());
    }
}
