/*
 * Runnables given to runOnGLThread run on the Android main thread in this stub, unlike Cocos,
 * which queues them to its GL render thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for the Cocos engine's activity (the engine is a host program, not rebuilt). It is a
 * plain Activity with no renderer; its "GL thread" is a queue on the main looper.
 */
public class Cocos2dxActivity extends Activity {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
