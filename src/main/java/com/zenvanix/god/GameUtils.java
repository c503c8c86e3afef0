/*
 * Gives the game layer device queries, links, video playback and Qihoo SDK calls, almost all
 * through the static god instance, so god.onCreate must have run first. A single shared object is
 * created lazily under a lock on the class, with a volatile field so other threads see it fully
 * built. Network state is packed into one digit string, and the SDK methods forward to
 * QihooSDKUtils with fixed flag arguments.
 */
package com.zenvanix.god;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.zenvanix.sdk.qihoo.QihooSDKUtils;
import com.testin.agent.TestinAgent;

import java.io.File;

public class GameUtils {

	private static final String TAG = "cocos2dx java GameUtils";
	private volatile static GameUtils uniqueInstance = null;

	public static GameUtils getInstance() {
		if (uniqueInstance == null) {
			// 由于只在此处加锁，只有第一次启动的时候可能是乱的
			synchronized (GameUtils.class) {
				// 首先看下有没有重复对象的问题
				if (uniqueInstance == null) {
					uniqueInstance = new GameUtils();
				}
			}
		}

		return uniqueInstance;
	}

	public void openWebView(final String url) {
		// Posted to the UI thread, so callers on the game thread may call it. The URL is parsed
		// unchanged and handed to whatever handles ACTION_VIEW.
		god.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				god.getInstance().startActivity(it);
			}
		});
	}

	public void playVideo() {
		// Only sets the flag; GameThread starts VideoViewActivity on its next cycle.
		GameThread.videoActivation = true;
	}

	public String getPhoneMac() {
		// The MAC is read twice from the same WifiInfo, once to log it and once to return it.
		WifiManager wm = (WifiManager) god.getInstance().getSystemService(
				Context.WIFI_SERVICE);

		WifiInfo info = wm.getConnectionInfo();
		System.out.println("mac = " + info.getMacAddress());

		return info.getMacAddress();
	}

	public String getEnv() {
		// Both env and channel come from string resources, so they vary by build rather than by
		// device.
		return god.getInstance().getResources().getString(R.string.app_env);
	}

	public String getPhoneModel() {
		// No separator is added: brand "Acme" and model "X1" give "AcmeX1".
		return Build.BRAND + Build.MODEL;
	}

	public String getChannel() {
		return god.getInstance().getResources().getString(R.string.app_channel);
	}

	public String getNetworkState() {
		boolean isNetWorkReady = false;
		boolean isGPRSReady = false;
		boolean isWIFIReady = false;

		// Stays "0" when the lookup throws, which matches the result for no network at all.
		String state = "0";

		try {
			ConnectivityManager cm = (ConnectivityManager) god.getInstance()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm.getActiveNetworkInfo() != null) {
				isNetWorkReady = cm.getActiveNetworkInfo().isAvailable();
			}

			// --------------------------------------
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
				State gprs = cm.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();
				// A connecting link counts as ready as well as a connected one.
				if (gprs == State.CONNECTED || gprs == State.CONNECTING) {
					isGPRSReady = true;
				}
			}
			// -------------------------------------
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
				State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.getState();
				if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
					isWIFIReady = true;
				}
			}

			// bit flags: 1 = network available, 2 = mobile, 4 = wifi
			int info = 0;
			// Example: network available and wifi connected but mobile down gives 1 + 4 = 5,
			// returned as "5".
			info += isNetWorkReady ? 1 : 0;
			info += isGPRSReady ? 2 : 0;
			info += isWIFIReady ? 4 : 0;

			state = String.valueOf(info);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	public void updateTestinUserInfo(String userName) {
		Log.d(TAG, "updateTestinUserInfo : " + userName);

		TestinAgent.setUserInfo(userName);
	}

	public void startSdkLoginActivity() {
		QihooSDKUtils.getInstance().doSdkLogin(god.getInstance(), true, false);
	}

	public void startSdkSwitchAccountActivity() {
		QihooSDKUtils.getInstance().doSdkSwitchAccount(god.getInstance(), true,
				false);
	}

	public void startSdkFixedPayActivity(final String accessToken,
			final String qihooUserId, final String moneyAmount,
			final String exchangeRate, final String productName,
			final String productId, final String notifyURL,
			final String appName, final String appUserName,
			final String appUserId, final String extId,
			final String ext2Id, final String orderId) {

		// The three leading booleans are fixed here; every caller string passes through unchanged,
		// in order.
		QihooSDKUtils.getInstance().doSdkPay(god.getInstance(), true, true,
				false, accessToken, qihooUserId, moneyAmount, exchangeRate,
				productName, productId, notifyURL, appName, appUserName,
				appUserId, extId, ext2Id, orderId);
	}

	public void startSdkBBS() {
		QihooSDKUtils.getInstance().doSdkBBS(god.getInstance(), true);
	}

	public void sdkQuitMenu() {
		QihooSDKUtils.getInstance().doSdkQuit(god.getInstance(), true);
	}

	// returns 0 on success, 1 if the file is missing, 3 on any other failure
	private int installApk(String file_path) {

		int errCode = 0;
		File file = new File(file_path);
		if (!file.exists()) {
			errCode = 1;
		} else {
			try {
				String[] command = {"chmod", "777", file_path};
				Runtime runtime = Runtime.getRuntime();
				Process proc = runtime.exec(command);
				int status = proc.waitFor();
				if (status != 0) {
					errCode = 3;
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					god.getInstance().startActivity(intent);
				}
			} catch (Exception e) {
				errCode = 3;
			}
		}

		return errCode;
	}
}
