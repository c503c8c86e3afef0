/*
 * Main Cocos2d-x activity: it loads the native "game" library when the class loads, publishes
 * itself through a static instance read by GameUtils and GameThread, keeps the screen on, overlays
 * a full-size FrameLayout, initialises the Testin and Qihoo SDKs and starts the game loop. onExit
 * and onDestroy stop the loop; onDestroy also clears the static thread so a later onCreate starts
 * a fresh one.
 */
package com.zenvanix.god;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zenvanix.sdk.qihoo.QihooSDKUtils;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.psdk.QPushAgent;
import com.qihoo.stat.QHStatDo;
import com.testin.agent.TestinAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class god extends Cocos2dxActivity {
	private static god instance = null;
    private FrameLayout m_webLayout;
    private static GameThread thread;

	private static final String TAG = "cocos2d-x java god";

	static {
		// A static block runs before any instance exists, so native code is loaded before
		// onCreate.
		System.loadLibrary("game");
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInstance returns null until this line runs, and the field is not cleared on destroy.
		instance = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        m_webLayout = new FrameLayout(this);
        addContentView(m_webLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		TestinAgent.init(this, "YOUR_TESTIN_APP_KEY");

		// QIHOO
		if (null == savedInstanceState) {
			// Skipped when the activity is recreated from saved state, so the SDK is set up only
			// on a fresh start.
			QihooSDKUtils.getInstance().init(this);
		}
		QHStatDo.init(this);
		QPushAgent.init(this);
		// The field is static and cleared at onDestroy, so one loop runs at a time, for the live god.
		if (null == thread) {
	        thread= new GameThread(this);
	        thread.threadStart();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		TestinAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		TestinAgent.onStop(this);
	}

	@Override
	public void onExit() {
		// Stops the loop without clearing the field; onDestroy stops it again and clears it.
		thread.stop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		thread.stop();
		thread = null;
		Matrix.destroy(this);
	}

	public static god getInstance() {
		return instance;
	}
}
