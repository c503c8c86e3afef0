package com.zenvanix.god;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric, this app's Android host, creates GodApp and the manifest's launcher
 * activity, the game loop runs for a moment, then the activity is paused and destroyed. The log
 * goes to the console. Run by `mvn -q test -Dtest=Launch`; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<god> activity = GodTest.launch();
        System.out.println(GodTest.framesIn(2000) + " frames rendered in the last 2 s");
        activity.pause().stop().destroy();
    }
}
