/*
 * Shows a splash ad, then starts AppActivity and finishes itself. canJump is a two-step latch
 * shared by lifecycle and ad callbacks. next() launches the main screen only if canJump is already
 * true, and otherwise sets it. onPause clears canJump, while onResume either calls next or sets
 * it. So a close while in the foreground leaves at once, a close while paused waits for the
 * return, and a load error leaves after 2.5 s.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.dywgame.wztf.R;
import com.dralarix.fusionsdk.FusionAdSDK;
import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAdListener;
import com.dralarix.fusionsdk.model.AdCode;

public class SplashAdActivity extends AppCompatActivity implements SplashAdListener {
    private SplashAd mSplashAd;
    public boolean canJump = false;

    private ViewGroup mContainer;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    //跳转到主页面
    private void loadMainActivity() {
        Intent intent = new Intent(this, AppActivity.class);
        startActivity(intent);
        finish();
    }

    private void next() {
        if (canJump) {
            loadMainActivity();
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setTitle(R.string.splash);

        mContainer = findViewById(R.id.container);
        AdCode adCode = new AdCode.Builder()
                //广告位id
                .setCodeId(Configs.CODE_ID_SPLASH)
                .build();
        FusionAdSDK.loadSplashAd(this, adCode, mContainer, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed jump from onError so it cannot start AppActivity after this
        // screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mSplashAd != null) {
            mSplashAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canJump) {
            next();
        }
        canJump = true;
    }

    @Override
    public void onSplashAdLoad(SplashAd splashAd) {
        mSplashAd = splashAd;
    }

    @Override
    public void onAdShow() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdClosed() {
        next();
    }

    @Override
    public void onError(int code, int sdkCode, String message) {
        // Waits 2500 ms and then starts the main screen without consulting canJump.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMainActivity();
            }
        }, 2500);
    }
}
