/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, which can't be had here. It keeps the
 * context that getContext() returns and shows a Cocos2dxGLSurfaceView as content; onExit() is the
 * engine's exit hook.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(new Cocos2dxGLSurfaceView(this));
    }

    public void onExit() {
    }
}
