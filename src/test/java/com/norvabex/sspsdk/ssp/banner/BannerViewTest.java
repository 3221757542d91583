/*
 * Checks BannerView's children for each QyBannerStyle, its text sizes, the ClickEvents it sends to
 * a BannerListener, and the close and report flow. item() builds an AdItem through AdGroup from a
 * one-ad banner response with the given template and click-through type, always pointing at APK
 * and the package com.example.app. bind() attaches the shared listener, whose events and reported
 * values pile up in heard in arrival order. ids() joins the children's identifiers and marks gone
 * views, so one string captures both order and visibility.
 */
package com.norvabex.sspsdk.ssp.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvabex.sspsdk.QyBannerStyle;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.constant.AdFormat;
import com.norvabex.sspsdk.constant.ClickArea;
import com.norvabex.sspsdk.ssp.creative.AdGroup;
import com.norvabex.sspsdk.ssp.creative.AdItem;
import com.norvabex.sspsdk.ssp.creative.AdRequestContext;
import com.norvabex.sspsdk.util.CommonUtils;
import com.norvabex.sspsdk.util.ContextProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {
    private static final String APK = "http://127.0.0.1/app.apk";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit 4 creates a new instance for each test, so heard always starts empty and indexes such
     * as heard.get(0) count from that test's first event.
     */
    private final List<Object> heard = new ArrayList<>();
    private final BannerListener listener = new BannerListener() {
        @Override
        public void onEvent(ClickEvent event) {
            heard.add(event);
        }

        @Override
        public void onValueReported(int value) {
            heard.add(value);
        }
    };

    @Before
    public void setUp() {
        ContextProvider.setContext(context);
    }

    /** The first item of a banner response, as AdProvider hands it on. */
    private static AdItem item(String template, String clickType) throws Exception {
        AdRequestContext requestContext = new AdRequestContext("ve", "tc", 0L);
        // The banner format makes AdGroup parse the response with the banner rules.
        requestContext.setAdType(AdFormat.BANNER);
        return new AdGroup(requestContext, new JSONObject("{\"adSlot\":{\"ads\":[{\"templateType\":\""
                + template + "\",\"clickThroughType\":\"" + clickType + "\",\"clickThroughUrl\":\"" + APK
                + "\",\"creativeObject\":{\"url\":\"http://127.0.0.1/a.png\",\"title\":\"T\","
                + "\"appIcon\":\"http://127.0.0.1/i.png\",\"apkName\":\"com.example.app\"}}]}}"))
                .itemList.get(0);
    }

    private BannerView bind(String template, String clickType, QyBannerStyle style) throws Exception {
        BannerView banner = new BannerView(context);
        banner.setListener(listener);
        banner.bind(item(template, clickType), style);
        return banner;
    }

    private static String ids(ViewGroup group) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            sb.append(CommonUtils.getViewIdentifier(child))
                    .append(child.getVisibility() == View.GONE ? "(gone) " : " ");
        }
        // trim removes the trailing space; a group with no children gives an empty string.
        return sb.toString().trim();
    }

    @Test
    public void laysOutEachStyle() throws Exception {
        // banner_pic with click type 9 gets only the image, the badge and the close icon.
        // mobile_flow_new in STRIP adds a download button and a title. In TITLEIN with type 1 the
        // button is still created but is gone. TITLEABOVE uses an icon, a text badge and a name
        // view, the name view being gone.
        assertEquals("qy_banner_core qy_ad_badge qy_banner_close_icon",
                ids(bind("banner_pic", "9", QyBannerStyle.QYBANNER_STRIP)));
        assertEquals("qy_banner_core qy_banner_download_btn qy_banner_title qy_ad_badge qy_banner_close_icon",
                ids(bind("mobile_flow_new", "0", QyBannerStyle.QYBANNER_STRIP)));
        assertEquals("qy_banner_core qy_ad_badge qy_banner_title qy_banner_close_icon qy_banner_download_btn(gone)",
                ids(bind("mobile_flow_new", "1", QyBannerStyle.QYBANNER_TITLEIN)));
        assertEquals("qy_banner_icon qy_banner_title qy_banner_core qy_ad_badge_text qy_banner_name(gone) "
                + "qy_banner_close_icon qy_banner_download_btn",
                ids(bind("mobile_flow_new", "1", QyBannerStyle.QYBANNER_TITLEABOVE)));

        BannerView below = bind("mobile_flow_new", "0", QyBannerStyle.QYBANNER_TITLEBELOW);
        below.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        below.layout(0, 0, 400, below.getMeasuredHeight());
        View image = below.findViewById(R.id.qy_banner_core);
        // With an exact width of 400, the image is 376 px wide. Its height is 376 * 9 / 16 =
        // 211.5, so the tolerance of 1 accepts 211 or 212.
        assertEquals(400 - 24, image.getWidth());
        assertEquals(image.getWidth() * 9 / 16, image.getHeight(), 1);
        // In TITLEBELOW the title starts at or below the image's bottom edge.
        assertTrue(below.findViewById(R.id.qy_banner_title).getTop() >= image.getBottom());
        assertEquals("了解详情", ((TextView) below.findViewById(R.id.qy_banner_download_btn)).getText().toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textIsSizedInSpOnADenseScreen() throws Exception {
        BannerView banner = bind("mobile_flow_new", "0", QyBannerStyle.QYBANNER_STRIP);
        // At xhdpi the density is 2, so 24 px and 28 px mean 12 sp and 14 sp at a font scale of 1.
        assertEquals(24f, ((TextView) banner.findViewById(R.id.qy_banner_download_btn)).getTextSize(), 0.5f);
        assertEquals(28f, ((TextView) banner.findViewById(R.id.qy_banner_title)).getTextSize(), 0.5f);
    }

    @Test
    public void clicksCarryAreaViewAndDownloadMode() throws Exception {
        BannerView banner = bind("mobile_flow_new", "1", QyBannerStyle.QYBANNER_STRIP);
        View button = banner.findViewById(R.id.qy_banner_download_btn);
        long now = SystemClock.uptimeMillis();
        // onTouch records the down at (30, 40) on the button before the click. Those coordinates
        // are what the button's ClickEvent then carries.
        banner.onTouch(button, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 40, 0));
        button.performClick();
        // Attaching the banner to an activity gives the image a screen position. The touches below
        // use view-local coordinates (5, 6), and the event reports them moved by that position.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(banner);
        shadowOf(Looper.getMainLooper()).idle();
        View image = banner.findViewById(R.id.qy_banner_core);
        int[] at = new int[2];
        image.getLocationOnScreen(at);
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 6, 0));
        // A down followed by an up 50 ms later makes a tap on the image, which produces the second
        // event.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 6, 0));
        shadowOf(Looper.getMainLooper()).idle();

        ClickEvent onButton = (ClickEvent) heard.get(0);
        assertEquals(ClickArea.BUTTON, onButton.getClickArea());
        assertEquals("qy_banner_download_btn", onButton.getViewIdentifier());
        assertEquals("30,40", onButton.getX() + "," + onButton.getY());
        assertEquals(0, onButton.getMode());
        ClickEvent onImage = (ClickEvent) heard.get(1);
        assertEquals(ClickArea.GRAPHIC, onImage.getClickArea());
        assertEquals("qy_banner_core", onImage.getViewIdentifier());
        assertEquals((at[0] + 5) + "," + (at[1] + 6), onImage.getX() + "," + onImage.getY());

        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
                .enqueue(new DownloadManager.Request(Uri.parse(APK)));
        bind("mobile_flow_new", "1", QyBannerStyle.QYBANNER_STRIP).performClick();
        assertEquals(2, ((ClickEvent) heard.get(2)).getMode());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.app";
        // Once com.example.app is installed, a freshly bound banner changes its button text, and a
        // click reports mode 1 with the package name as payload.
        shadowOf(context.getPackageManager()).installPackage(installed);
        banner = bind("mobile_flow_new", "1", QyBannerStyle.QYBANNER_STRIP);
        assertEquals("立即打开", ((TextView) banner.findViewById(R.id.qy_banner_download_btn)).getText().toString());
        banner.performClick();
        assertEquals(1, ((ClickEvent) heard.get(3)).getMode());
        assertEquals("com.example.app", ((ClickEvent) heard.get(3)).getPayload());
    }

    @Test
    public void closeOpensTheReportWhoseFailureIsANegativeClick() throws Exception {
        BannerView detached = bind("banner_pic", "0", QyBannerStyle.QYBANNER_TITLEIN);
        // A banner that is not attached to a window sends a NEGATIVE click with no view identifier
        // straight away, without showing a popup.
        detached.findViewById(R.id.qy_banner_close_icon).performClick();
        ClickEvent negative = (ClickEvent) heard.get(0);
        assertEquals(ClickArea.NEGATIVE, negative.getClickArea());
        assertNull(negative.getViewIdentifier());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView shown = bind("banner_pic", "0", QyBannerStyle.QYBANNER_TITLEIN);
        activity.setContentView(shown);
        shown.findViewById(R.id.qy_banner_close_icon).performClick();
        // An attached banner shows a report popup instead. Clicking the second child of the
        // popup's content reports the value 1 through onValueReported, and no further ClickEvent
        // arrives, so heard holds exactly two entries.
        PopupWindow report = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(report.isShowing());
        ((ViewGroup) report.getContentView()).getChildAt(1).performClick();
        assertEquals(1, heard.get(1));
        assertEquals(2, heard.size());
    }
}
