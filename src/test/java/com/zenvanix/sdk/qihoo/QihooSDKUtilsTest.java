/*
 * Tests the path between the game and the Qihoo SDK screens end to end. Each test makes the
 * game-side call through GameUtils or QihooSDKUtils and pops the started ContainerActivity with
 * opened() to check its function code and extras. It can then build that screen and feed it an
 * answer string; the calls that reach the native game are read back from the game log tag. Matrix
 * keeps only the latest callback, and a screen takes it when created, so each answered screen is
 * built before another request is made.
 */
package com.zenvanix.sdk.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.zenvanix.god.GameUtils;
import com.zenvanix.god.GodTest;
import com.zenvanix.god.god;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

/** Each SDK screen opens from the game's call; answers are given on that screen. */
@RunWith(RobolectricTestRunner.class)
public class QihooSDKUtilsTest {
    /**
     * A login answer with the access token filled in for %s; user_me carries the id and name that
     * QihooUserInfo.parseUserInfo reads.
     */
    private static final String LOGIN_ANSWER = "{\"data\":{\"access_token\":\"%s\",\"user_login_res\":"
            + "{\"data\":{\"accessinfo\":{\"user_me\":{\"id\":\"42\",\"name\":\"Ann\"}}}}}}";

    /**
     * A fresh god per test; the quit test checks this field for finishing, and launch() replaces
     * it.
     */
    private god activity;
    private QihooSDKUtils sdk;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(god.class).setup().get();
        sdk = QihooSDKUtils.getInstance();
    }

    /**
     * Pops the next started activity and requires it to be the SDK screen; with nothing started
     * the pop is null and the call throws.
     */
    private static Intent opened() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void answer(Intent screen, String data) {
        // Creating the screen hands it Matrix's kept callback; answer delivers the data, then
        // finishes, and because delivery clears the callback, a pay screen's unpaid answer on
        // finish is not also sent.
        Robolectric.buildActivity(ContainerActivity.class, screen).setup().get().answer(data);
    }

    /** What the native game received, and clears it. */
    private static List<String> game() {
        List<String> calls = GodTest.logs("game");
        ShadowLog.clear();
        return calls;
    }

    @Test
    public void loginSendsTheTokenToTheGame() throws Exception {
        GameUtils.getInstance().startSdkLoginActivity();
        Intent screen = opened();
        // The login request carries code 257 with screen_orientation set.
        assertEquals(257, screen.getIntExtra("function_code", 0));
        assertTrue(screen.getBooleanExtra("screen_orientation", false));
        answer(screen, String.format(LOGIN_ANSWER, "tok1"));
        // A token reaches the game with nError -1; an answer without a token sends an empty code
        // with nError 1.
        assertEquals(List.of("nativeonGotAuthorizationCode code=tok1 nError=-1"), game());

        GameUtils.getInstance().startSdkLoginActivity();
        answer(opened(), "{\"data\":{}}");
        assertEquals(List.of("nativeonGotAuthorizationCode code= nError=1"), game());

        // parseUserInfo accepts an object with id and name, and one missing name throws
        // JSONException.
        QihooUserInfo.parseUserInfo(new JSONObject("{\"id\":\"42\",\"name\":\"Ann\"}"));
        assertThrows(JSONException.class,
                () -> QihooUserInfo.parseUserInfo(new JSONObject("{\"id\":\"42\"}")));
    }

    @Test
    public void switchAccountAsksForACodeAndSendsTheToken() {
        GameUtils.getInstance().startSdkSwitchAccountActivity();
        Intent screen = opened();
        // Switching account uses code 258 and asks for response_type code; the token then reaches
        // the game the same way as on login.
        assertEquals(258, screen.getIntExtra("function_code", 0));
        assertEquals("code", screen.getStringExtra("response_type"));
        answer(screen, String.format(LOGIN_ANSWER, "tok2"));
        assertEquals(List.of("nativeonGotAuthorizationCode code=tok2 nError=-1"), game());
    }

    /**
     * Passes thirteen distinct values in order, so the extras check can tell which argument went
     * to which key.
     */
    private static Intent pay() {
        GameUtils.getInstance().startSdkFixedPayActivity("v0", "v1", "v2", "v3", "v4", "v5", "v6",
                "v7", "v8", "v9", "v10", "v11", "v12");
        return opened();
    }

    @Test
    public void payHandsEveryExtraAndSendsTheCode() {
        Intent screen = pay();
        Bundle extras = screen.getExtras();
        assertEquals(1025, extras.getInt("function_code"));
        assertTrue(extras.getBoolean("screen_orientation"));
        // With true as the default, an absent extra fails this check, so the extra must be present
        // and false.
        assertFalse(extras.getBoolean("login_bg_transparent", true));
        String[] keys = {"access_token", "qihoo_user_id", "amount", "rate", "product_name",
                "product_id", "notify_uri", "app_name", "app_user_name", "app_user_id",
                "app_ext_1", "app_ext_2", "app_order_id"};
        for (int i = 0; i < keys.length; i++) {
            // Argument i must land under keys[i]; for example the fifth value, v4, under
            // product_name.
            assertEquals(keys[i], "v" + i, extras.getString(keys[i]));
        }
        // An error code with a message is forwarded to the game as the result.
        answer(screen, "{\"error_code\":0,\"error_msg\":\"ok\"}");
        assertEquals(List.of("nativeonGotPayCode result=0"), game());
    }

    @Test
    public void payCodesNeedAnErrorMessageAndValidJson() {
        // For 0, 1, -1 and -2 the code is forwarded only when error_msg is present; without it the
        // game hears nothing.
        for (int code : new int[] {0, 1, -1, -2}) {
            answer(pay(), "{\"error_code\":" + code + "}");
            assertEquals("code " + code, List.of(), game());
            answer(pay(), "{\"error_code\":" + code + ",\"error_msg\":\"m\"}");
            assertEquals(List.of("nativeonGotPayCode result=" + code), game());
        }
        // Code 4 is forwarded without a message, so the message rule covers only those four codes;
        // a body that is not JSON sends nothing.
        answer(pay(), "{\"error_code\":4}");
        assertEquals(List.of("nativeonGotPayCode result=4"), game());
        answer(pay(), "not json");
        assertEquals(List.of(), game());
    }

    @Test
    public void otherScreensOpenWithTheirCodesAndExtras() {
        // Screens whose answers are not checked only need the right code, popped in the order
        // requested.
        GameUtils.getInstance().startSdkBBS();
        assertEquals(2049, opened().getIntExtra("function_code", 0));
        sdk.doSdkCustomerService(activity, true);
        assertEquals(2057, opened().getIntExtra("function_code", 0));
        sdk.doSdkBindPhoneNum(activity, true);
        assertEquals(2054, opened().getIntExtra("function_code", 0));

        // The real-name screen carries the user id passed in and the transparent-background flag
        // given as true.
        sdk.doSdkRealNameRegister(activity, true, true, "uid");
        Intent realName = opened();
        assertEquals(260, realName.getIntExtra("function_code", 0));
        assertEquals("uid", realName.getStringExtra("qihoo_user_id"));
        assertTrue(realName.getBooleanExtra("login_bg_transparent", false));

        sdk.doSdkBBSPost(activity, true);
        Intent post = opened();
        assertEquals(2049, post.getIntExtra("function_code", 0));
        // A BBS post uses the same code as BBS but adds a screenshot path ending in a fixed file
        // under DCIM/screenshot.
        assertTrue(post.getStringExtra("snap_path").endsWith("/DCIM/screenshot/20130621152522.png"));
    }

    private static Intent quit() {
        GameUtils.getInstance().sdkQuitMenu();
        return opened();
    }

    @Test
    public void quitMenuHandsZeroToTheGameAndElseEndsTheProcess() {
        Intent screen = quit();
        assertEquals(2050, screen.getIntExtra("function_code", 0));
        // The quit menu opens with code 2050 and an empty background extra.
        assertEquals("", screen.getStringExtra("ui_background_pictrue"));
        // A which of 0 goes back to the game; an answer that is not JSON neither finishes god nor
        // ends the process.
        answer(screen, "{\"which\":0}");
        assertEquals(List.of("nativeonQuitGame nError=0"), game());
        answer(quit(), "not json");
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Another which, here 2, finishes god and kills this process by its pid.
        answer(quit(), "{\"which\":2}");
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // A new god replaces the finishing one in the field, and the kill record is cleared so the
        // next check sees only a new kill.
        launch();
        ShadowProcess.clearKilledProcesses();
        // An answer with no which also ends god and the process, and nothing reaches the game.
        answer(quit(), "{}");
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(List.of(), game());
    }

    /**
     * Clears the log first so the returned list holds only this query's lines; the screen must
     * carry code 2052, the user id and the token.
     */
    private static List<String> antiAddiction(String answer) {
        ShadowLog.clear();
        QihooSDKUtils.getInstance().doSdkAntiAddictionQuery(god.getInstance(), "uid", "token");
        Intent screen = opened();
        assertEquals(2052, screen.getIntExtra("function_code", 0));
        assertEquals("uid", screen.getStringExtra("qihoo_user_id"));
        assertEquals("token", screen.getStringExtra("access_token"));
        answer(screen, answer);
        return GodTest.logs("cocos2d-x java QihooSDKUtils");
    }

    @Test
    public void antiAddictionQueryLogsTheFirstStatus() {
        // With error code 0 the status of the first ret entry is logged, here 2, not the second
        // entry's 0.
        assertTrue(antiAddiction("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":2},{\"status\":0}]}}")
                .contains("status = 2"));
        // A non-zero error code logs only the error line.
        assertEquals(List.of("doSDKAntiAddictionQuery call backerror_msg"),
                antiAddiction("{\"error_code\":5}"));
        // An empty ret array is logged, then a JSONException is logged in place of a status line.
        assertEquals(List.of("ret data = []", "doSDKAntiAddictionQuery call back JSONException"),
                antiAddiction("{\"error_code\":0,\"content\":{\"ret\":[]}}"));
    }

    @Test
    public void authErrorSendsAnEmptyCode() {
        // An auth error reaches the game as an empty code with that error number, here 7.
        sdk.onGotError(7);
        assertEquals(List.of("nativeonGotAuthorizationCode code= nError=7"), game());
    }
}
