/*
 * Stand-in for the cocos2d-x engine's GL view, which can't be had here: a plain view whose
 * requestRender() draws one frame through the renderer on the calling thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView sInstance;
    private final Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(30, 58, 138));
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void requestRender() {
        mRenderer.onDrawFrame();
    }

    /** Frames drawn so far, so that a run can see the loop's pacing. */
    public int getFrameCount() {
        return mRenderer.getFrameCount();
    }
}
