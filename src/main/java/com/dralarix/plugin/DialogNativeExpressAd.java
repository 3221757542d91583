/*
 * Loads a native express ad through one of three loaders chosen from the ad's render type and SDK
 * type, renders the first ad returned and shows it in a non-cancelable dialog with a close button.
 * Load and render errors are forwarded to the error listener. Ready, shown, clicked and closed
 * notices go to the same listener cast to AdDispatcher.Callback, so that listener must implement
 * both interfaces. The expected order is loadAd, then onNativeExpressAdLoad and onRenderSuccess,
 * then show; destroy dismisses the dialog and releases the ad.
 */
package com.dralarix.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.dralarix.fusionsdk.ads.nativ.NativeExpressAd;
import com.dralarix.fusionsdk.ads.nativ.NativeExpressAdListener;

import java.util.List;

public class DialogNativeExpressAd extends NativeAdBase implements NativeExpressAdListener,
        DownloadEventListener, View.OnClickListener, NativeAdDismissListener {
    /**
     * Set only by onNativeExpressAdLoad. show reads it without a null check, so show must follow a
     * successful load.
     */
    public NativeExpressAd nativeAd;
    /**
     * Created by show. onClick reads it, so the close button works only after show.
     */
    public Dialog dialog;

    public DialogNativeExpressAd(Activity activity, AdInfo adInfo, AdErrorListener l) {
        super(activity, adInfo, l);
    }

    public void loadAd() {

        // Render type 2 uses the generic loader, and render type 1 picks a loader for SDK type 3
        // or 2. Any other combination reports a fixed error code instead of loading. Only the
        // render type 2 loader and the SDK type 3 loader get this object as their download
        // listener.
        if (adInfo.renderType == 2) {
            NativeAdLoader adLoader = new NativeAdLoader(activity, adInfo, this);
            adLoader.downloadListener = this;
            adLoader.loadAd();
        } else if (adInfo.renderType == 1) {
            if (adInfo.sdkType == 3) {
                NativeAdLoaderType3 nativeAdLoaderType3 = new NativeAdLoaderType3(
                        activity, adInfo, this);
                nativeAdLoaderType3.downloadListener = this;
                nativeAdLoaderType3.loadAd();
            } else if (adInfo.sdkType == 2) {
                NativeAdLoaderType2 nativeAdLoaderType2 = new NativeAdLoaderType2(
                        activity, adInfo, this);
                nativeAdLoaderType2.loadAd();
            } else {
                if (listener != null) {
                    listener.onError(adInfo.sdkType, -1002004001, "not support sdk type");
                }
            }
        } else {
            if (listener != null) {
                listener.onError(adInfo.sdkType, -1002004002, "not support render type");
            }
        }

    }

    /**
     * Nothing is relayed here; the close notice is sent from onClick when the dialog's own close
     * button is tapped.
     */
    @Override
    public void onAdClosed(NativeExpressAd ad) {

    }

    @Override
    public void onAdClicked(NativeExpressAd ad, View v) {
        if (listener != null) {
            ((AdDispatcher.Callback) listener).notifyClicked();
        }
    }

    @Override
    public void onAdShow(NativeExpressAd ad) {
        if (listener != null) {
            ((AdDispatcher.Callback) listener).notifyShown();
        }
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        // Download progress is passed to the base class's downloadListener only when one is set.
        if (downloadListener!=null) {
            downloadListener.onDownloadFinished(totalBytes, fileName, appName);
        }
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        if (downloadListener != null) {
            downloadListener.onInstalled(fileName, appName);
        }
    }

    @Override
    public void onError(int sdkCode, int errorCode, String message) {
        if (listener!=null) {
            listener.onError(sdkCode, errorCode, message);
        }
    }

    @Override
    public void destroy() {
        // The dialog is dismissed before the ad is destroyed, so the express view is no longer on
        // screen when it is released.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<NativeExpressAd> ads) {
        // Only the first ad is used. Rendering starts here, and its outcome arrives in
        // onRenderSuccess or onRenderFail.
        if (ads!=null && !ads.isEmpty()) {
            nativeAd = ads.get(0);
            nativeAd.render();
        } else {
            if (listener!=null) {
                listener.onError(adInfo.sdkType, -1002004003, "ads is empty");
            }
        }
    }

    @Override
    public void onRenderFail(NativeExpressAd ad) {
        if (listener!=null) {
            listener.onError(adInfo.sdkType, -1002004004, "render fail");
        }
    }

    @Override
    public void onRenderSuccess(NativeExpressAd ad) {
        // Passing this object lets the dispatcher call show later.
        if (listener!=null) {
            ((AdDispatcher.Callback) listener).notifyReady(this);
        }
    }

    public void show(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View adView = nativeAd.getNativeExpressView();
        CloseButtonView closeView = new CloseButtonView(activity);
        FrameLayout containerView = new FrameLayout(activity);
        containerView.addView(adView);
        // The close button is a 25 dp square pinned to the top end corner, on top of the ad view.
        int size = ErrorUtils.dpToPx(activity, 25);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.END|Gravity.TOP;
        containerView.addView(closeView, lp);
        closeView.setOnClickListener(this);
        dialog.setContentView(containerView);
        if (dialog.getWindow() != null) {
            // A transparent background and a full-width, content-height window leave only the ad
            // and the close button visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The back key and outside touches cannot close the dialog, so the close button is the
        // only way to dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dismisses only if the dialog is still showing, then reports the close to the dispatcher.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener!=null) {
            ((AdDispatcher.Callback) listener).notifyClosed();
        }
    }
}
