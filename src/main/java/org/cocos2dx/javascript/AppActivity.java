/*
 * Game activity that runs its parent's setup, then records itself in the static app field, then
 * initializes SDKBridge with itself.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game screen: the Cocos engine's activity, with SDKBridge set up for the game's commands.
 */
public class AppActivity extends Cocos2dxActivity {
    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before SDKBridge.init, so app already refers to this activity while init
        // runs; each new instance overwrites it.
        app = this;
        SDKBridge.init(this);
    }
}
