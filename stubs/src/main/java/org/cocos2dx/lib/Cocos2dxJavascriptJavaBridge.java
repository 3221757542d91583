/*
 * evalString here runs no JavaScript and returns nothing, unlike Cocos, where it is a native call
 * that evaluates the script in the engine.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Cocos JavaScript engine's bridge (the engine is not rebuilt): evalString logs
 * each script and keeps it, so a run can read what the game received.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new ArrayList<>();

    public static void evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", script);
        scripts.add(script);
    }
}
