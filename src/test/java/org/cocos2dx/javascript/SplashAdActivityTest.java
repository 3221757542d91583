/*
 * Tests the splash screen's timing on Robolectric's paused main looper. After setup, 100 ms of
 * idle lets the posted ad load answer and the ad view attach, and that attach starts NetSplashAd's
 * countdown. Each test then advances simulated time and checks the started-activity queue. The
 * game must open only when the ad closes, on resume when the close came while paused, or 2500 ms
 * after every slot fails.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.adnet.stub.AdNetwork;
import com.dywgame.wztf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {

    @Before
    public void resetNetwork() {
        AdNetwork.reset();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void assertOpensGame(SplashAdActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each test can check for the
        // game's start only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchShowsTheSplashAndOpensTheGameWhenItCloses() {
        SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        idleFor(100);
        ViewGroup container = activity.findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        assertEquals(activity.getString(R.string.splash), activity.getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The show runs the first tick at once. Ticks then follow each second (remaining 5000,
        // 4000, 3000, 2000, 1000), and the run at 5000 ms finds 0 and closes. 6000 ms is enough
        // for that.
        idleFor(6000); // the countdown ends and closes the ad
        assertOpensGame(activity);
    }

    @Test
    public void anAdClosedWhilePausedOpensTheGameOnResume() {
        ActivityController<SplashAdActivity> controller = Robolectric.buildActivity(SplashAdActivity.class).setup();
        idleFor(100);
        controller.pause();
        idleFor(6000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.resume();
        assertOpensGame(controller.get());
    }

    @Test
    public void aLoadErrorOpensTheGame2500msLater() {
        // All three slots the activity loads fail, so it receives only errors and falls back to
        // its delayed open.
        AdNetwork.failSlot("splash-1", 1);
        AdNetwork.failSlot("splash-2", 1);
        AdNetwork.failSlot("splash-express-1", 1);
        SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        // 2400 ms and then 200 ms more bracket the 2500 ms delay: no activity at 2400, the game by
        // 2600.
        idleFor(2400);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleFor(200);
        assertOpensGame(activity);
    }
}
