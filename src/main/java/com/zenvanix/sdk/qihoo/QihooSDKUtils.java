/*
 * Wraps the game-center SDK behind a lazily created singleton so the Cocos2d-x game can open its
 * screens for login, account switching, payment, quit, forum, customer service, phone binding,
 * real-name registration and anti-addiction query. Each public doSdk* method builds an Intent
 * aimed at ContainerActivity, with a Bundle whose function_code differs per feature, and hands it
 * to Matrix together with one of the callback fields. The callbacks parse the JSON string the SDK
 * returns and report results to the native game through the static native methods. Login and
 * account switch share one path: the access token is pulled out and reported as an authorization
 * code, or as error 1 when none is found.
 */
package com.zenvanix.sdk.qihoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zenvanix.god.god;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QihooSDKUtils {

    //
    // Singleton stuff
    //
    private static final String TAG = "cocos2d-x java QihooSDKUtils";
    /**
     * Holds the single instance. It is volatile so the double-checked locking in getInstance
     * cannot publish a partly built object to another thread.
     */
    private static volatile QihooSDKUtils uniqueInstance = null;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static QihooSDKUtils getInstance() {
        if (uniqueInstance == null) {
            synchronized (QihooSDKUtils.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new QihooSDKUtils();
                }
            }
        }

        return uniqueInstance;
    }


    //
    // SDK functions
    //
    public void init(Activity activity) {
        Matrix.init(activity);
    }

    /**
     * Opens the login screen and routes its result through mLoginCallback, which reports either a
     * token or error 1 to native code. isBgTransparent is passed through to getLoginIntent.
     */
    public void doSdkLogin(Activity activity, boolean isLandScape, boolean isBgTransparent) {
        Log.d(TAG, "doSdkLogin");

        Intent intent = getLoginIntent(activity, isLandScape, isBgTransparent);
        Matrix.invokeActivity(activity, intent, mLoginCallback);
    }

    /**
     * Same flow as login but with function_code 258, and results go through
     * mAccountSwitchCallback, which has the same handling as the login callback.
     */
    public void doSdkSwitchAccount(Activity activity, boolean isLandScape,
                                   boolean isBgTransparent) {
        Log.d(TAG, "doSdkSwitchAccount");

        Intent intent = getSwitchAccountIntent(activity, isLandScape, isBgTransparent);
        Matrix.invokeActivity(activity, intent, mAccountSwitchCallback);
    }

    /**
     * Builds the payment Bundle with getPayIntent, then adds the function code and transparency
     * flag here. Because getPayIntent is protected, a subclass may replace it and these two extras
     * still get added. The outcome reaches native code through mPayCallback.
     */
    public void doSdkPay(Activity activity, boolean isLandScape, boolean isFixed, boolean isBgTransparent, String accessToken, String qihooUserId, String moneyAmount, String exchangeRate, String productName, String productId, String notifyURL, String appName, String appUserName, String appUserId, String extId, String ext2Id, String orderId) {
        Intent intent = getPayIntent(activity, isLandScape, isFixed, accessToken, qihooUserId, moneyAmount, exchangeRate, productName, productId, notifyURL, appName, appUserName, appUserId, extId, ext2Id, orderId);
        // getPayIntent sets no function_code, so this line supplies it.
        intent.putExtra("function_code", 1025);
        intent.putExtra("login_bg_transparent", isBgTransparent);
        Matrix.invokeActivity(activity, intent, mPayCallback);
    }

    /**
     * Builds its quit Bundle inline instead of calling getQuitIntent. The extras match that method
     * except for the added empty ui_background_pictrue string.
     */
    public void doSdkQuit(Activity activity, boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putString("ui_background_pictrue", "");
        bundle.putInt("function_code", 2050);

        // The quit result arrives in mQuitCallback, which decides between handing quitting to
        // native code and ending the process.
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(activity, intent, mQuitCallback);
    }

    /**
     * Uses function_code 2049, the same value as getBBSIntent and getBBSPostIntent. A null
     * callback means no result is handled.
     */
    public void doSdkBBS(Activity activity, boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 2049);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(activity, intent, null);
    }

    /**
     * Passes a null callback, so nothing comes back to the game from the customer-service screen.
     */
    public void doSdkCustomerService(Activity activity, boolean isLandScape) {
        Intent intent = getCustomerServiceIntent(activity, isLandScape);
        Matrix.invokeActivity(activity, intent, null);
    }

    /**
     * mBindPhoneNumCallback has an empty body, so the bind result is received but not acted on.
     */
    public void doSdkBindPhoneNum(Activity activity, boolean isLandScape) {
        Intent intent = getBindPhoneNumIntent(activity, isLandScape);
        Matrix.invokeActivity(activity, intent, mBindPhoneNumCallback);
    }

    /**
     * The user id is placed in the Bundle by getRealNameRegisterIntent. mRealNameRegisterCallback
     * ignores the result.
     */
    public void doSdkRealNameRegister(Activity activity, boolean isLandScape,
                                      boolean isBgTransparent, String qihooUserId) {
        Intent intent = getRealNameRegisterIntent(activity, isLandScape, isBgTransparent,
                qihooUserId);
        Matrix.invokeActivity(activity, intent, mRealNameRegisterCallback);
    }

    /**
     * Unlike doSdkBBS, the Bundle from getBBSPostIntent also carries a snap_path image location.
     */
    public void doSdkBBSPost(Activity activity, boolean isLandScape) {
        Intent intent = getBBSPostIntent(activity, isLandScape);
        Matrix.invokeActivity(activity, intent, null);
    }

    //
    // SDK Inner functions
    //
    private Intent getLoginIntent(Activity activity, boolean isLandScape,
                                  boolean isBgTransparent) {
        // Puts extras straight on the Intent rather than through a Bundle, with function_code 257
        // for login. The isBgTransparent argument is not written into the extras.
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("function_code", 257);
        // These boolean extras set how the login screen behaves, for example enabling auto-login
        // with no UI and no dialog when auto-login fails.
        intent.putExtra("login_show_close_icon", false);

        intent.putExtra("support_offline", false);
        intent.putExtra("show_autologin_switch", true);
        intent.putExtra("hide_wellcom", true);

        intent.putExtra("autologin_noui", true);
        intent.putExtra("show_dlg_on_failed_autologin", false);

        return intent;
    }

    /**
     * Unlike login, this sets response_type to RESPONSE_TYPE_CODE ("code") and passes the
     * background transparency flag.
     */
    private Intent getSwitchAccountIntent(Activity activity, boolean isLandScape, boolean isBgTransparent) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putBoolean("login_bg_transparent", isBgTransparent);
        bundle.putString("response_type",
                QihooSDKUtils.RESPONSE_TYPE_CODE);
        bundle.putInt("function_code", 258);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Copies each string argument under its own Bundle key, and does no checking: null or empty
     * values are stored as given. isFixed is accepted but not written.
     */
    protected Intent getPayIntent(Activity activity, boolean isLandScape, boolean isFixed, String accessToken, String qihooUserId, String moneyAmount, String exchangeRate, String productName, String productId, String notifyURL, String appName, String appUserName, String appUserId, String extId, String ext2Id, String orderId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putString("access_token", accessToken);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putString("amount", moneyAmount);
        bundle.putString("rate", exchangeRate);
        bundle.putString("product_name", productName);
        bundle.putString("product_id", productId);
        bundle.putString("notify_uri", notifyURL);
        bundle.putString("app_name", appName);
        bundle.putString("app_user_name", appUserName);
        bundle.putString("app_user_id", appUserId);
        bundle.putString("app_ext_1", extId);
        bundle.putString("app_ext_2", ext2Id);
        bundle.putString("app_order_id", orderId);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Builds the same function_code and orientation extras that doSdkQuit builds inline.
     */
    private Intent getQuitIntent(Activity activity, boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 2050);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * function_code 260 together with the user id whose real-name registration is shown.
     */
    private Intent getRealNameRegisterIntent(Activity activity, boolean isLandScape,
                                             boolean isBgTransparent, String qihooUserId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putBoolean("login_bg_transparent", isBgTransparent);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putInt("function_code", 260);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Only orientation and function_code 2054 are sent. Phone binding needs no user id here.
     */
    private Intent getBindPhoneNumIntent(Activity activity,
                                         boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 2054);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Orientation plus function_code 2053.
     */
    private Intent getSettingIntent(Activity activity,
                                    boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 2053);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }


    /**
     * snap_path joins the external storage root with a fixed relative file path. Nothing here
     * checks whether that file exists.
     */
    private Intent getBBSPostIntent(Activity activity,
                                    boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putString("snap_path",
                Environment.getExternalStorageDirectory() + "/DCIM/screenshot/20130621152522.png");
        bundle.putInt("function_code", 2049);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Uses Matrix.execute rather than invokeActivity and handles the reply in an inline callback.
     * The result is only logged and is not forwarded to native code.
     */
    public void doSdkAntiAddictionQuery(Activity activity, String qihooUserId, String accessToken) {
        Intent intent = getAntiAddictionIntent(activity, qihooUserId, accessToken);
        Matrix.execute(activity, intent, new IDispatcherCallback() {

            @Override
            public void onFinished(String data) {
                // Empty or null data skips all parsing, so nothing is logged for such a reply.
                boolean empty = TextUtils.isEmpty(data);
                try {
                    if (!empty) {
                        JSONObject resultJson = new JSONObject(data);
                        // getInt throws JSONException when error_code is missing or not a number.
                        // The catch below logs that case.
                        int errorCode = resultJson.getInt("error_code");
                        if (errorCode == 0) {
                            JSONObject contentJsonObj = resultJson.getJSONObject("content");
                            JSONArray retData = contentJsonObj.getJSONArray("ret");
                            Log.d(TAG, "ret data = " + retData);

                            // Only the first element of content.ret is read. An empty ret array
                            // throws JSONException here and is logged by the catch.
                            int status = retData.getJSONObject(0).getInt("status");
                            Log.d(TAG, "status = " + status);
                            // Status values 0, 1 and 2 each get their own log line. Any other
                            // value is silently ignored.
                            if (status == 0) {
                                Log.d(TAG, "doSDKAntiAddictionQuery call back status=0");
                            } else if (status == 1) {
                                Log.d(TAG, "doSDKAntiAddictionQuery call back status=1");
                            } else if (status == 2) {
                                Log.d(TAG, "doSDKAntiAddictionQuery call back status=2");
                            }
                        } else {
                            Log.d(TAG, "doSDKAntiAddictionQuery call backerror_msg");
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "doSDKAntiAddictionQuery call back JSONException");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Needs the access token and user id but no orientation. Uses function_code 2052.
     */
    private Intent getAntiAddictionIntent(Activity activity, String qihooUserId, String accessToken) {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", accessToken);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putInt("function_code", 2052);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Gives the same extras as the inline Bundle in doSdkBBS.
     */
    private Intent getBBSIntent(Activity activity, boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 2049);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Orientation plus function_code 2057.
     */
    private Intent getCustomerServiceIntent(Activity activity, boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 2057);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }


    //
    // Callbacks
    //
    /**
     * 登录的回调处理，通过getLoginIntent启动登录界面，实现登录回调 Login
     * Callback
     */
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        // Login result handling, identical to mAccountSwitchCallback.
        @Override
        public void onFinished(String data) {
            Log.d(TAG, "mLoginCallback finished");

            // The QihooUserInfo returned here is not stored, so this call only parses the reply
            // and prints a stack trace on failure.
            parseUserInfoFromLoginResult(data);
            // This returns null if the data is not JSON or lacks data.access_token, and
            // onGotAuthorizationCode then reports an error.
            String authorizationCode = parseAccessTokenFromLoginResult(data);

            // Example: a reply of {"data":{"access_token":"t"}} reports "t" with error -1, and a
            // reply without data.access_token reports "" with error 1.
            QihooSDKUtils.this.onGotAuthorizationCode(authorizationCode);
        }
    };

    /**
     * 切换帐号的回调处理，通过getSwitchAccountIntent()设置切换帐号的回调
     * AccountSwitch Callback
     */
    private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {

        // Shares the login handling, so a failed switch also ends up in onGotError(1).
        @Override
        public void onFinished(String data) {
            Log.d(TAG, "mAccountSwitchCallback finished");

            parseUserInfoFromLoginResult(data);
            String authorizationCode = parseAccessTokenFromLoginResult(data);

            QihooSDKUtils.this.onGotAuthorizationCode(authorizationCode);
        }
    };

    /**
     * 支付的回调处理，通过getPayIntent()启动支付界面，实现支付回调 Payment
     * Callback
     */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            // Starts at -1 so the value has a defined default before parsing. It is only passed to
            // native code when parsing succeeds.
            int errorCode = -1;
            try {
                // Invalid JSON, or a missing or non-integer error_code, throws into the catch
                // below, and in that case nativeonGotPayCode is never called.
                JSONObject jsonRes = new JSONObject(data);
                errorCode = jsonRes.getInt("error_code");
                // For codes 0, 1, -1 and -2 the error_msg value is read but discarded. A missing
                // error_msg throws JSONException, which skips the native report. Any other code
                // goes straight through.
                switch (errorCode) {
                    case 0:
                    {
                        jsonRes.getString("error_msg");

                    }
                    break;
                    case 1:
                    {
                        jsonRes.getString("error_msg");

                    }
                    break;
                    case -1:
                    {

                        jsonRes.getString("error_msg");
                    }
                    break;
                    case -2:
                    {

                        jsonRes.getString("error_msg");
                    }
                    break;
                }

                // Forwards the raw SDK error code. For example, {"error_code":0,"error_msg":"ok"}
                // reports 0.
                nativeonGotPayCode(errorCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * 实名认证的回调处理，通过getRealNameRegisterIntent()启动实名认证界面，实现实名认证回调
     * RealName Register Callback
     */
    private IDispatcherCallback mRealNameRegisterCallback = new IDispatcherCallback() {
        // Real-name registration results are received but ignored.
        @Override
        public void onFinished(String data) {

        }
    };

    private boolean mShouldGameKillProcessExit = false;
    /**
     * 退出的回调处理，通过doSdkQuit()设置退出的回调 Quit Callback
     */
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            Log.d(TAG, "mQuitCallback, data is " + data);
            // Defaults to -1, so data that lacks "which" is treated as a non-zero choice.
            int which = -1;

            JSONObject joResult;
            try {
                joResult = new JSONObject(data);
                // optInt returns -1 instead of throwing when "which" is absent or not numeric.
                // Example: {} gives -1, and onQuitError then ends the process.
                which = joResult.optInt("which", -1);

                // Only reached when data is valid JSON. A parse failure throws before this, so
                // neither the native quit nor termination happens.
                onQuitError(which);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * 绑定手机的回调处理，通过getBindPhoneNumIntent()设置绑定手机的回调 BindPhoneNum
     * Callback
     */
    private IDispatcherCallback mBindPhoneNumCallback = new IDispatcherCallback() {
        // The phone-binding result is received but ignored.
        @Override
        public void onFinished(String data) {

        }
    };


    //
    // Handle callbacks
    //
    /**
     * 用户成功获取到授权码后的逻辑 Here you can get Authorization code
     */
    public void onGotAuthorizationCode(String code) {
        // Called by both the login and account-switch callbacks.
        Log.d(TAG, "onGotAuthorizationCode");
        // No token came back: the login was cancelled or failed.
        if (code == null) {
            onGotError(1);
            return;
        }

        // -1 is the error value passed on success, so the native side gets a real code together
        // with -1.
        nativeonGotAuthorizationCode(code, -1);
    }

    /**
     * 用户获取授权的错误逻辑 Here is Error code
     */
    public void onGotError(int errCode) {
        // Reports failure as an empty code string with the given error number, for example ("", 1)
        // when login returned no token.
        Log.d(TAG, "onGotError : " + errCode);

        nativeonGotAuthorizationCode("", errCode);
    }

    // 0 hands quitting to the native side, any other value finishes the activity and kills the process
    public void onQuitError(int errCode) {
        Log.d(TAG, "onGotError : " + errCode);

        // Example: which = 0 hands quitting to nativeonQuitGame(0). Which = 1 or -1 finishes
        // through god.getInstance() and then calls terminateProcess.
        if (errCode == 0) {
            nativeonQuitGame(errCode);
        } else {
            Log.d(TAG, "system.exit()");
            // finish is called before terminateProcess, so it runs while the process is still
            // alive.
            god.getInstance().finish();
            Cocos2dxHelper.terminateProcess();
            Log.d(TAG, "system.exit2()");
        }

    }

    //
    // Private functions
    //
    private QihooUserInfo parseUserInfoFromLoginResult(String loginRes) {
        // Stays null when any step fails. The broad catch also covers a null or non-JSON reply.
        QihooUserInfo ret = null;
        try {
            // Walks data.user_login_res.data.accessinfo.user_me. Each getJSONObject throws if its
            // key is missing, so any gap in the path yields null.
            JSONObject joRes = new JSONObject(loginRes);
            JSONObject joData = joRes.getJSONObject("data");
            JSONObject joUserLoginRes = joData.getJSONObject("user_login_res");
            JSONObject joD = joUserLoginRes.getJSONObject("data");
            JSONObject joAccessinfo = joD.getJSONObject("accessinfo");
            JSONObject joUserMe = joAccessinfo.getJSONObject("user_me");

            ret = QihooUserInfo.parseUserInfo(joUserMe);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reads only the top-level data.access_token. It does not depend on the deeper user_login_res
     * path that parseUserInfoFromLoginResult needs.
     */
    private String parseAccessTokenFromLoginResult(String loginRes) {
        String ret = null;
        try {
            JSONObject joRes = new JSONObject(loginRes);
            JSONObject joData = joRes.getJSONObject("data");
            // getString throws when access_token is absent. The catch leaves ret null, and that
            // null is what makes onGotAuthorizationCode report error 1.
            ret = joData.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Sent as response_type only by getSwitchAccountIntent.
     */
    protected static final String RESPONSE_TYPE_CODE = "code";

    /**
     * Implemented in native code and static, so no instance is needed. It gets either a code with
     * -1, or "" with an error number.
     */
    private static native void nativeonGotAuthorizationCode(String code, int nError);

    /**
     * Called only with 0, from onQuitError when the quit screen returns which = 0.
     */
    private static native void nativeonQuitGame(int nError);

    /**
     * Receives the SDK pay error_code unchanged, only after the reply has parsed.
     */
    private static native void nativeonGotPayCode(int result);

}
