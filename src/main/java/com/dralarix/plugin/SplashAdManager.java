/*
 * Runs a waterfall of splash ad requests. Ad groups arrive through onAdGroupsLoaded, every ad in
 * the current group is requested at once, and each request reports back through its own
 * SlotListener. Slots are ranked by request order: the slot at adIndex is shown once it loads,
 * adIndex moves past slots that fail or time out, and the next group is loaded when every request
 * in the group has failed. Callers get proxyAd, whose fetchAd or fetchAndShowAd start a round and
 * whose delegate becomes the chosen ad. groupIndex, adIndex, requestCount, loadedAds and
 * failedAdIndexes are shared by all slots and reset for each round and group.
 */
package com.dralarix.plugin;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dralarix.fusionsdk.ads.download.DownloadAdConfirmListener;
import com.dralarix.fusionsdk.ads.splash.SplashAd;
import com.dralarix.fusionsdk.ads.splash.SplashAd2;
import com.dralarix.fusionsdk.ads.splash.SplashAd2Listener;

import java.util.ArrayList;
import java.util.List;

public class SplashAdManager implements SplashAdGroupListener {
    /**
     * Loaded ads of the current group, keyed by slot index, which is the request order within the
     * group.
     */
    public SparseArray<SplashAd2> loadedAds = new SparseArray<>();
    public int groupIndex;
    public Activity activity;
    public SplashAd2Listener listener;
    /**
     * Set when an ad is chosen; while it holds, every later load is destroyed and errors are
     * ignored.
     */
    public boolean adSelected;
    /**
     * Slot indexes of the current group that errored or timed out.
     */
    public List<Integer> failedAdIndexes;
    /**
     * The only slot allowed to be shown. It starts at 0 and moves forward only past failed slots,
     * so a later slot wins only when every earlier one has failed.
     */
    public int adIndex;
    /**
     * Number of requests issued for the current group; the group is given up when failedAdIndexes
     * reaches this count.
     */
    public int requestCount;
    public List<List<AdInfo>> adGroups;
    public AdClickSource adCreator;
    public SplashAd2 proxyAd;
    public AdMatcher adMatcher = new AdMatcher();
    /**
     * Guards fetchAd and fetchAndShowAd against overlapping rounds. Only the branch where all
     * groups have failed sets it back to false.
     */
    public volatile boolean loading  = false;

    public SplashAdManager(Activity activity, SplashAd2Listener listener) {
        this.adCreator = new DefaultAdCreator();
        this.failedAdIndexes = new ArrayList<>();
        this.proxyAd = new ProxySplashAd();
        this.activity = activity;
        this.listener = listener;
        this.adSelected = false;
    }

    /**
     * Handle given to the caller before any ad has loaded; calls reach delegate once showLoadedAd
     * sets it and are ignored until then.
     */
    public class ProxySplashAd implements SplashAd2 {
        public SplashAd2 delegate;

        @Override
        public void showAd(ViewGroup container) {
            if (delegate != null) {
                ((DefaultAdCreator)adCreator).attachContainer(container, null);
                ((DefaultAdCreator)adCreator).attachActivity(activity);
                delegate.showAd(container);
                afterShow(delegate);
            }
        }

        @Override
        public void setDownloadConfirmListener(DownloadAdConfirmListener l) {
            if (delegate != null) {
                delegate.setDownloadConfirmListener(l);
            }
        }

        /**
         * Starts a round that passes false to loadAdGroup. On that path requests use loadAndShow,
         * and showLoadedAd shows the chosen ad at once.
         */
        public void fetchAndShowAd(ViewGroup container) {
            if (loading) return;
            loading = true;
            ((DefaultAdCreator)adCreator).attachContainer(container, null);
            ((DefaultAdCreator)adCreator).attachActivity(activity);
            resetState();
            delegate = null;
            loadAdGroup(false);
        }

        /**
         * Starts a round that only fetches: with true, splash requests call fetchAdOnly, and the
         * caller shows the ad later through showAd.
         */
        public void fetchAd() {
            if (loading) return;
            loading = true;
            delegate = null;
            resetState();
            loadAdGroup(true);
        }

        @Override
        public void destroy() {
            if (delegate != null) delegate.destroy();
        }
    }

    /**
     * Calls AdViewBase's afterShow only for SplashAdContainer instances, which the cast expects to
     * be AdViewBase too; any failure is swallowed.
     */
    public final void afterShow(final SplashAd2 ad) {
        try {
            if (ad == null) {
                return;
            }

            if (!(ad instanceof SplashAdContainer)) {
                return;
            }
            ((AdViewBase) ad).afterShow();
        } catch (Throwable e) {
        }
    }

    private void resetState() {
        groupIndex = 0;
        adIndex = 0;
        requestCount = 0;
        loadedAds.clear();
        failedAdIndexes.clear();
    }

    public final void loadAdGroup(boolean autoShow) {
        try {
            // Each group starts with fresh counters, so slot indexes restart at 0 in every group.
            if (groupIndex < adGroups.size()) {
                List<AdInfo> adInfos = adGroups.get(groupIndex);
                requestCount = 0;
                adIndex = 0;
                loadedAds.clear();
                failedAdIndexes.clear();
                loadAds(adInfos, autoShow);
            } else {
                // all group failed
                if (listener != null) {
                    loading = false;
                    // When every group has failed, the matcher may still supply a fallback; the
                    // error code reaches the listener only if it cannot.
                    if (adMatcher == null || !adMatcher.matchFallback(activity, listener, adGroups)){
                        listener.onError(0, -2006001, "no ad match");
                    }
                }

            }
        } catch (Throwable e){
        }
    }

    /**
     * One per request. It remembers its group and slot so that callbacks from a group already
     * abandoned are ignored, and handled lets only the first of load, error or timeout count.
     */
    public class SlotListener implements AdEventListener, DownloadEventListener, Runnable {
        public int adIndex;
        public AdInfo adInfo;
        public int groupIndex;
        public Handler handler;
        public boolean handled;
        public boolean autoShow;
        public boolean closed = false;

        public SlotListener(int groupIndex, int adIndex, AdInfo adInfo, boolean autoShow) {
            this.groupIndex = groupIndex;
            this.adIndex = adIndex;
            this.adInfo = adInfo;
            // Main-looper handler that runs this object as the timeout, which reports a timeout
            // error through onError.
            this.handler = new Handler(Looper.getMainLooper());
            this.handled = false;
            this.autoShow = autoShow;
        }

        public void startTimeout() {
            // adInfo.timeout is a delay in milliseconds.
            handler.postDelayed(this, adInfo.timeout);
        }

        @Override
        public void onAdLoaded(SplashAd ad) {
            // Cancels this slot's pending timeout.
            handler.removeCallbacksAndMessages(null);
            if (groupIndex != SplashAdManager.this.groupIndex) {
                ad.destroy();
                return;
            }

            if (handled) {
                ad.destroy();
                return;
            }
            handled = true;
            if (adSelected) {
                // already selected one ad
                ad.destroy();
                return;
            }

            SplashAdManager.this.loadedAds.put(adIndex, (SplashAd2) ad);
            // A slot is shown only if it is the current one. If slot 1 loads while slot 0 is still
            // pending, slot 1 waits in loadedAds until slot 0 fails and advanceToNext reaches it.
            if (adIndex == SplashAdManager.this.adIndex) {
                showLoadedAd();
            }

            AdTracker.report(activity, 1, adInfo);
        }

        /**
         * Moves adIndex forward. A slot that has already loaded is shown, a slot that has already
         * failed causes another step, and a pending slot stays current. With slot 1 failed and
         * slot 2 loaded, starting from 0, adIndex goes to 1, then 2, and slot 2 is shown.
         */
        public final void advanceToNext() {
            SplashAdManager.this.adIndex++;
            if (loadedAds.get(SplashAdManager.this.adIndex)!=null) {
                showLoadedAd();
            } else if (failedAdIndexes.contains(SplashAdManager.this.adIndex)) {
                advanceToNext();
            }
        }

        public final void showLoadedAd() {
            try {
                // adSelected is checked again under a class-wide lock, so only one slot wins even
                // if callbacks race.
                if (adSelected) return;
                synchronized (SplashAdManager.class) {
                    if (adSelected) return;
                    adSelected = true;
                    SplashAd2 loadedAd = null;
                    try {
                        loadedAd = loadedAds.get(SplashAdManager.this.adIndex);
                        ((ProxySplashAd) proxyAd).delegate = loadedAd;
                    } catch (Exception ignore) {
                    }

                    if (listener != null) {
                        listener.onAdReceive();
                    }

                    try {
                        // With autoShow false the ad is shown at once; with true the caller shows
                        // it through proxyAd.
                        if (!autoShow && loadedAd!=null) {
                            ((SplashAdContainer)loadedAd).show();
                            afterShow(loadedAd);
                        }
                    } catch (Exception ignore) {
                    }

                    // Every other loaded ad in the group is destroyed, though its entry stays in
                    // loadedAds.
                    int i, size = loadedAds.size();
                    for (i=0; i<size; i++) {
                        if(loadedAds.keyAt(i) != SplashAdManager.this.adIndex) {
                            SplashAd splashAd = loadedAds.valueAt(i);
                            if (splashAd != null) {
                                splashAd.destroy();
                            }
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onError(int sdkType, int errorCode, String message) {
            handler.removeCallbacksAndMessages(null);
            if (adMatcher != null) {
                adMatcher.recordError(sdkType, errorCode, message);
            }
            // The error is recorded above even for a stale group, but only the current group's
            // slot state changes.
            if (groupIndex != SplashAdManager.this.groupIndex) {
                return;
            }

            if (handled) {
                return;
            }

            handled = true;

            if (adSelected) {
                return;
            }
            // Example with three requests: slot 0 fails, so adIndex moves to 1 and waits; slot 2
            // fails; then slot 1 fails, adIndex passes 2, and the failed count of 3 equals
            // requestCount, so the next group loads.
            failedAdIndexes.add(adIndex);
            if (SplashAdManager.this.adIndex == adIndex) {
                advanceToNext();
            }
            if (failedAdIndexes.size() == requestCount) {
                SplashAdManager.this.groupIndex++;
                loadAdGroup(autoShow);
            }
            AdTracker.report(activity, 7, adInfo, ErrorUtils.formatCode(errorCode),
                    ErrorUtils.formatMessage(sdkType, errorCode, message));
        }

        @Override
        public void onAdClicked() {
            if (groupIndex != SplashAdManager.this.groupIndex) {
                return;
            }
            try {
                if (adInfo!=null && adCreator!=null) {
                    if (adCreator instanceof ClickPointsProvider) {
                        // Click coordinates come from the creator when it provides them; index 0
                        // is read as the press and index 1 as the release.
                        PointF[] points = ((ClickPointsProvider)adCreator).getClickPoints();
                        if (points != null && points.length > 0) {
                            adInfo.putTrackParam(3, Constants.CLICK_DOWN_X, points[0].x);
                            adInfo.putTrackParam(3, Constants.CLICK_DOWN_Y, points[0].y);
                            adInfo.putTrackParam(3, Constants.CLICK_UP_X, points[1].x);
                            adInfo.putTrackParam(3, Constants.CLICK_UP_Y, points[1].y);
                        }
                    }

                }
            } catch (Exception ignore) {
            }

            // Only the current slot's click reaches the caller, and AdClickChecker can hold it
            // back; the click is reported to AdTracker either way.
            if (listener != null && adIndex == SplashAdManager.this.adIndex) {
                if (!AdClickChecker.isIntercepted(adInfo)) {
                    listener.onAdClicked();
                }
            }

            AdTracker.report(activity, 3, adInfo);
        }

        @Override
        public void onAdClosed() {
            if (groupIndex != SplashAdManager.this.groupIndex) {
                return;
            }

            if (listener != null && adIndex == SplashAdManager.this.adIndex) {
                // closed limits the close notice to once per slot.
                if (!closed) {
                    closed = true;
                    listener.onAdClosed();
                }
            }
        }

        @Override
        public void onAdShow() {
            if (groupIndex != SplashAdManager.this.groupIndex) {
                return;
            }

            if (listener != null && adIndex == SplashAdManager.this.adIndex) {
                listener.onAdShow();
            }
            AdTracker.report(activity, 2, adInfo);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            // Download events are reported only for the current slot of the current group.
            if (groupIndex == SplashAdManager.this.groupIndex &&
                    adIndex == SplashAdManager.this.adIndex) {
                AdTracker.report(activity, 4, adInfo);
            }
        }

        @Override
        public void onADTick(long millisUntilFinished) {

        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (groupIndex == SplashAdManager.this.groupIndex &&
                    adIndex == SplashAdManager.this.adIndex) {
                AdTracker.report(activity, 5, adInfo);
            }
        }

        @Override
        public void run() {
            // A timeout takes the normal error path, so a load that arrives later finds handled
            // set and is destroyed.
            onError(adInfo.sdkType, -2006002, "time out");
        }
    }

    public final void loadAds(List<AdInfo> adInfos, boolean autoShow) {
        int i, size = adInfos.size();
        for (i=0; i<size; i++) {
            AdInfo ai = adInfos.get(i);
            // Ad type 5 loads only from SDK type 2, as a splash request. Other ad types load as
            // express requests when the SDK type is 3. Anything else is skipped without a slot.
            if (ai.adType == 5) {
                if (ai.sdkType == 2) {
                    // The slot index is requestCount before the increment, so slots are numbered
                    // 0, 1, 2 in request order.
                    SlotListener listener = new SlotListener(groupIndex, requestCount, ai, autoShow);
                    AdRequest request = new SplashAdRequest(activity, ai, autoShow, adCreator,
                            listener);
                    // The timeout starts and requestCount grows before loading, so a request that
                    // fails straight away already counts toward its group.
                    listener.startTimeout();
                    requestCount ++;
                    try {
                        request.autoShow = autoShow;
                        if (!autoShow) {
                            request.loadAndShow();
                        } else {
                            request.splashAd.fetchAdOnly();
                        }
                    } catch (Exception ignore) {
                    }
                }
            } else if (ai.sdkType == 3) {
                SlotListener listener = new SlotListener(groupIndex, requestCount, ai, autoShow);
                ExpressAdRequest request = new ExpressAdRequest(activity, ai, autoShow, adCreator,
                        listener);
                listener.startTimeout();
                requestCount ++;
                try {
                    request.autoShow = autoShow;
                    request.load();
                } catch (Exception ignore) {
                }
            }
        }

        // A group with no supported entry is skipped, and the next group is loaded at once.
        if (requestCount <= 0) {
            groupIndex++;
            loadAdGroup(autoShow);
        }
    }

    @Override
    public void onAdGroupsLoaded(final List<List<AdInfo>> adGroups) {
        // Only stores the groups and hands out proxyAd; requests begin when the caller calls
        // fetchAd or fetchAndShowAd.
        groupIndex = 0;
        this.adGroups = adGroups;
        if (listener!=null) {
            listener.onSplashAdLoad(proxyAd);
        }
    }

    @Override
    public void onLoadError(int sdkCode, String error) {
        if (listener != null) {
            // Errors while loading the group list go straight to the caller with SDK type 0.
            listener.onError(0, sdkCode, error);
        }
    }
}
