/*
 * Checks GameUtils, the game's shared helper, against Robolectric's shadows of the Android
 * services it touches. Each test launches the god activity, makes one helper call and inspects
 * what it produced. That can be activities queued on the shadow application, values read from
 * shadowed Wi‑Fi, build and connectivity data, Testin log lines, or the int returned by the
 * private installApk. The shadow state a call should see is set up before that call is made.
 */
package com.zenvanix.god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameUtilsTest {
    /**
     * Gives installApk real files in a fresh directory that JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so a test can walk the launched activity through pause and stop after the helper call.
     */
    private ActivityController<god> activity;
    private GameUtils utils;
    private ShadowApplication app;

    @Before
    public void launch() {
        activity = GodTest.launch();
        utils = GameUtils.getInstance();
        // The application's shadow records each startActivity call; getNextStartedActivity pops
        // the oldest one and returns null once none are left.
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void openWebViewStartsTheUrlOnTheUiThread() throws Exception {
        // Calling from a plain background thread and joining it means openWebView has returned
        // before anything is checked.
        Thread caller = new Thread(() -> utils.openWebView("https://example.com/news"));
        caller.start();
        caller.join();
        // Nothing is started yet, so the start must have been posted to the main looper rather
        // than made on the caller's thread.
        assertNull(app.getNextStartedActivity());

        // Running the main looper's pending tasks delivers the posted start, which must view the
        // exact URL.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/news"), started.getData());
    }

    @Test
    public void deviceFactsComeFromWifiBuildAndResources() {
        // The MAC is read from the Wi‑Fi manager's connection info, and the model joins brand and
        // model with no separator, so Acme and X1 give AcmeX1.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        WifiManager wifiManager = (WifiManager) god.getInstance().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("X1");

        assertEquals("0a:1b:2c:3d:4e:5f", utils.getPhoneMac());
        assertEquals("AcmeX1", utils.getPhoneModel());
        // Env and channel get no shadow set up here and are expected as fixed values.
        assertEquals("release", utils.getEnv());
        assertEquals("qihoo", utils.getChannel());
    }

    /**
     * Builds a NetworkInfo whose detailed state follows the coarse one: CONNECTED maps to
     * CONNECTED, and every other state, CONNECTING included, maps to DISCONNECTED.
     */
    private static NetworkInfo network(int type, NetworkInfo.State state) {
        DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? DetailedState.CONNECTED : DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }

    /**
     * Installs the active, mobile and Wi‑Fi entries on the connectivity shadow, any of which may
     * be null, then returns the helper's string result.
     */
    private static String stateWith(NetworkInfo active, NetworkInfo mobile, NetworkInfo wifi) {
        ShadowConnectivityManager shadow = shadowOf((ConnectivityManager) god.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        shadow.setActiveNetworkInfo(active);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        return GameUtils.getInstance().getNetworkState();
    }

    @Test
    public void networkStateSumsTheFlags() {
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        NetworkInfo wifiOff = network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING);
        NetworkInfo mobileOff = network(ConnectivityManager.TYPE_MOBILE,
                NetworkInfo.State.DISCONNECTED);

        // An active connected Wi‑Fi gives 5; an active connecting mobile gives 3 whether Wi‑Fi is
        // disconnected or missing; no active network gives 0 even with a Wi‑Fi entry present.
        assertEquals("5", stateWith(wifi, mobileOff, wifi));
        assertEquals("3", stateWith(mobile, mobile, wifiOff));
        assertEquals("3", stateWith(mobile, mobile, null));
        assertEquals("0", stateWith(null, null, wifiOff));
    }

    @Test
    public void testinGetsTheUserAndGodsLifecycle() {
        // Launch already logged init and onResume, and stop logs onStop, so setUserInfo must land
        // between them; pause adds no line.
        utils.updateTestinUserInfo("player1");
        activity.pause().stop();

        List<String> logs = GodTest.logs("TestinAgent");
        assertEquals(List.of("init YOUR_TESTIN_APP_KEY", "onResume god", "setUserInfo player1",
                "onStop god"), logs);
    }

    @Test
    public void installApkAnswersZeroOneOrThree() throws Exception {
        // installApk is private, so it is reached by reflection; invoke boxes its int result,
        // which assertEquals compares as an Integer.
        Method installApk = GameUtils.class.getDeclaredMethod("installApk", String.class);
        installApk.setAccessible(true);

        File apk = folder.newFile("update.apk");
        // An existing file gives 0 and starts a view of its file URI typed as an Android package
        // archive.
        assertEquals(0, installApk.invoke(utils, apk.getPath()));
        Intent started = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(apk), started.getData());
        assertEquals("application/vnd.android.package-archive", started.getType());

        // A path with no file gives 1; had it started anything, the pop after the next call would
        // return that intent instead of the spaced file's.
        assertEquals(1, installApk.invoke(utils, new File(folder.getRoot(), "gone.apk").getPath()));
        File spaced = folder.newFile("new update.apk");
        // A space in the name still gives 0, and the data must equal Uri.fromFile of that same
        // file.
        assertEquals(0, installApk.invoke(utils, spaced.getPath()));
        assertEquals(Uri.fromFile(spaced), app.getNextStartedActivity().getData());
        // Not even root may change the mode of a file under /proc/self.
        assertEquals(3, installApk.invoke(utils, "/proc/self/status"));
        // A result of 3 must leave nothing started.
        assertNull(app.getNextStartedActivity());
    }
}
