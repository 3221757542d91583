/*
 * Runs the banner path end to end. An SspServer answers every request with RESPONSE, and the
 * library's static setup is pointed at that server. The test requests a banner through AdProvider
 * and receives the AdGroup from the callback through a queue. It then binds the first item into a
 * BannerView, measures and lays it out at 720 px wide, and prints each child's identifier, class
 * and bounds. It prints results instead of asserting them.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.view.View;

import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.QyBannerStyle;
import com.norvabex.sspsdk.constant.AdFormat;
import com.norvabex.sspsdk.ssp.AdUrls;
import com.norvabex.sspsdk.ssp.creative.AdGroup;
import com.norvabex.sspsdk.ssp.provider.AdProvider;
import com.norvabex.sspsdk.ssp.provider.ProviderCallback;
import com.norvabex.sspsdk.stub.SspServer;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.ContextProvider;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: request a banner from the stand-in SSP server and lay out the first ad.
 * Run: mvn -B -ntp test -Dtest=BannerExample
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {
    /**
     * Holds two ads: a mobile_flow_new ad with a title, an app name and a landing click-through,
     * and a banner_pic ad with only an image url. Only the first ad is laid out.
     */
    private static final String RESPONSE = "{\"requestId\":\"r-1\",\"adSlot\":{\"slotId\":\"banner-1\",\"ads\":["
            + "{\"templateType\":\"mobile_flow_new\",\"clickThroughType\":\"0\","
            + "\"clickThroughUrl\":\"http://127.0.0.1/landing\",\"creativeObject\":{"
            + "\"url\":\"http://127.0.0.1/ad-1.png\",\"title\":\"Try it\",\"appName\":\"Demo\"}},"
            + "{\"templateType\":\"banner_pic\",\"creativeObject\":{\"url\":\"http://127.0.0.1/ad-2.jpg\"}}]}}";

    @Test
    public void run() throws Exception {
        SspServer server = new SspServer(RESPONSE);
        // start returns the server's base url, which is then used as the prefix of the mixer url.
        String base = server.start();

        // The library's setup: the app context, the app id and the request url.
        Context context = RuntimeEnvironment.getApplication();
        // The context, app id and mixer url are all set before the provider is built and requestAd
        // is called.
        ContextProvider.setContext(context);
        AdUrls.setAppId("demo-app");
        AdUrls.setMixerUrl(base + "/mixer");

        // A one-slot queue hands the AdGroup from the callback's thread to the test thread.
        // onError adds nothing to it, so on an error poll waits the full 10 s and returns null,
        // and the bind line below then throws NullPointerException.
        final BlockingQueue<AdGroup> groups = new ArrayBlockingQueue<>(1);
        AdProvider.newBuilder()
                .setSlot(new QyAdSlot.Builder().setCodeId("banner-1").build())
                .setAdType(AdFormat.BANNER)
                .setCallback(new ProviderCallback() {
                    @Override
                    public void onError(int code, String errorInfo) {
                        System.out.println("onError(" + code + ", " + errorInfo + ")");
                    }

                    @Override
                    public void onSuccess(AdGroup adGroup) {
                        System.out.println("onSuccess: " + adGroup.getAdCount() + " ads");
                        groups.add(adGroup);
                    }
                })
                .build()
                .requestAd();
        AdGroup group = groups.poll(10, TimeUnit.SECONDS);

        BannerView banner = new BannerView(context);
        banner.bind(group.itemList.get(0), QyBannerStyle.QYBANNER_TITLEBELOW);
        // The width is fixed at exactly 720, while the unspecified height lets the banner choose
        // its own height, which is then read back through getMeasuredHeight.
        banner.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        banner.layout(0, 0, 720, banner.getMeasuredHeight());
        System.out.println("banner 720x" + banner.getHeight() + ":");
        for (int i = 0; i < banner.getChildCount(); i++) {
            View child = banner.getChildAt(i);
            // getViewIdentifier yields resource names such as qy_banner_core, the same names
            // BannerViewTest asserts on.
            System.out.println("  " + CommonUtils.getViewIdentifier(child) + " "
                    + child.getClass().getSimpleName() + " [" + child.getLeft() + "," + child.getTop()
                    + " - " + child.getRight() + "," + child.getBottom() + "]");
        }
        // The server is stopped only if every step above succeeded.
        server.stop();
    }
}
