/*
 * Drives the launch on Robolectric's paused main looper and prints what each screen holds, without
 * asserting anything. Nothing posted runs until idle advances simulated time. The splash's next
 * started activity is polled for, and that intent builds the game activity. The game's requests
 * then go in through SDKBridge.sendToSdk, and the scripts the bridge sent back are printed.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the program as a user would, under Robolectric (its host): the launcher shows the splash
 * until it closes, then the game screen opens and the game asks for a banner and a reward video.
 * Run: mvn -B -ntp test -Dtest=AppLaunch
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void launch() {
        Activity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        idle(100);
        show("splash screen, ad loaded", splash);
        Intent next = null;
        // Polls for at most ten simulated seconds. If the splash never starts an activity, next
        // stays null and the println below throws NullPointerException, which fails the run.
        for (int second = 1; next == null && second <= 10; second++) {
            idle(1000);
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("next screen: " + next.getComponent().getClassName());

        // Building with the splash's own intent gives the game screen whatever extras the splash
        // put in it.
        Activity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        SDKBridge.sendToSdk("{\"type\":\"showBanner\"}");
        SDKBridge.sendToSdk("{\"type\":\"video\",\"data\":{\"adUnitId\":\"YOUR_REWARD_VIDEO_CODE_ID\"}}");
        // The ad answers are posted to the main looper, so both requests take effect only when
        // this idle runs them.
        idle(100);
        show("game screen, banner shown", game);
        System.out.println("the game received: " + Cocos2dxJavascriptJavaBridge.scripts);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void show(String title, Activity activity) {
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ", title \""
                + activity.getTitle() + "\")");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    /**
     * Walks the tree depth-first, indenting each level two more spaces. A TextView also prints its
     * text.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
