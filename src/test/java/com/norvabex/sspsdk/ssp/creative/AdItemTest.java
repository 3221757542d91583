/*
 * Parses creatives through AdGroup, as AdProvider does, and checks what AdItem returns. group()
 * wraps the creatives in an adSlot with slotId "s" under a request context set to the given
 * format. item() takes the first item that survives parsing, so it throws
 * IndexOutOfBoundsException when the creative is rejected. The tests cover field mapping and
 * tracking lists, which url each format and template accepts, and how impression times are
 * derived.
 */
package com.norvabex.sspsdk.ssp.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvabex.sspsdk.constant.AdFormat;
import com.norvabex.sspsdk.constant.ClickThrough;
import com.norvabex.sspsdk.ssp.AdUrls;
import com.norvabex.sspsdk.ssp.tracking.TrackingType;
import com.norvabex.sspsdk.util.ContextProvider;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdItemTest {

    /** The group AdProvider builds from a response holding these creatives. */
    private static AdGroup group(AdFormat format, String... creatives) throws Exception {
        AdRequestContext context = new AdRequestContext("ve", "tc", 0L);
        context.setAdType(format);
        return new AdGroup(context, new JSONObject("{\"adSlot\":{\"slotId\":\"s\",\"ads\":["
                + String.join(",", creatives) + "]}}"));
    }

    private static AdItem item(AdFormat format, String creative) throws Exception {
        return group(format, creative).itemList.get(0);
    }

    @Test
    public void parsesABannerCreative() throws Exception {
        ContextProvider.setContext(RuntimeEnvironment.getApplication());
        AdUrls.setCupidTrackingUrl("http://127.0.0.1:9/c");
        AdItem item = item(AdFormat.BANNER, "{\"templateType\":\"mobile_flow_new\",\"clickThroughType\":\"1\","
                + "\"clickThroughUrl\":\"http://127.0.0.1/app.apk\",\"duration\":15,\"impressionTime\":\"50%\","
                + "\"downloadPackageName\":\"com.example.app\","
                + "\"impressionTracking\":{\"thirdPartyTracking\":[\"http://127.0.0.1/i1\"]},"
                + "\"eventTracking\":[{\"event\":\"impression\",\"tracking\":[\"http://127.0.0.1/i2\"]},"
                + "{\"event\":\"download\",\"tracking\":[\"http://127.0.0.1:9/d\"]}],"
                + "\"creativeObject\":{\"url\":\"http://127.0.0.1/b.JPG?v=1\",\"duration\":30,"
                + "\"portrait\":\"http://127.0.0.1/icon.png\"}}");

        assertEquals("http://127.0.0.1/b.JPG?v=1", item.getUrl());
        // clickThroughType "1" maps to DIRECT_DOWNLOAD.
        assertEquals(ClickThrough.DIRECT_DOWNLOAD, item.getClickType());
        // The creativeObject's portrait field becomes the app icon.
        assertEquals("http://127.0.0.1/icon.png", item.getAppIcon());
        // The creativeObject's duration of 30 gives 30000 ms, not the top-level value of 15. An
        // impressionTime of "50%" then gives 15000 ms, half of that duration.
        assertEquals(30000, item.getDurationMs());
        assertEquals(15000, item.getImpressionTimeMs());
        // The impression list holds the impressionTracking thirdPartyTracking urls first, then the
        // eventTracking urls marked "impression".
        assertEquals(Arrays.asList("http://127.0.0.1/i1", "http://127.0.0.1/i2"),
                item.getTrackingList(TrackingType.TRACKING_IMPRESSION));
        JSONObject tunnel = new JSONObject(item.getAdTunnelData());
        assertEquals("com.example.app", tunnel.getString("downloadPackageName"));
        // The SSP's own tracking host gets the eti parameter.
        assertEquals("http://127.0.0.1:9/d?eti=__CUPID_ETI__",
                tunnel.getJSONObject("download").getJSONArray("thirdParty").getString(0));
    }

    @Test
    public void urlFollowsFormatAndTemplate() throws Exception {
        // All three creatives are dropped: a gif url, an unknown template, and a missing
        // creativeObject url. The empty group reports "no_url".
        AdGroup rejected = group(AdFormat.BANNER,
                "{\"templateType\":\"banner_pic\",\"creativeObject\":{\"url\":\"http://127.0.0.1/a.gif\"}}",
                "{\"templateType\":\"other\",\"creativeObject\":{\"url\":\"http://127.0.0.1/a.png\"}}",
                "{\"templateType\":\"banner_pic\"}");
        assertEquals(0, rejected.getAdCount());
        assertEquals("no_url", rejected.getErrorMessage());

        AdItem pause = item(AdFormat.BANNER, "{\"templateType\":\"common_pause\",\"creativeObject\":"
                + "{\"renderType\":\"video\",\"url\":\" //127.0.0.1/v.mp4 \",\"background\":\"bg.png\"}}");
        // The url is trimmed, and its scheme-relative "//" prefix becomes https.
        assertEquals("https://127.0.0.1/v.mp4", pause.getUrl());
        assertTrue(pause.hasResolvedUrl());
        assertEquals("bg.png", pause.getBackground());

        AdItem roll = item(AdFormat.REWARD, "{\"templateType\":\"roll\",\"creativeObject\":{\"m400Url\":\"//h/r.mp4\"}}");
        assertEquals("https://h/r.mp4", roll.getUrl());
        // With no skip field in the creative, the skip time is -1000.
        assertEquals(-1000, roll.getSkipTimeMs());
        // m400Url is taken for the roll template; in ROLL format a banner_pic creative with only
        // m400Url gives no items.
        assertEquals(0, group(AdFormat.ROLL, "{\"templateType\":\"banner_pic\",\"creativeObject\":"
                + "{\"m400Url\":\"//h/r.mp4\"}}").getAdCount());

        // A SPLASH video takes its url from dynamicUrl. The image splash below, with a .webp
        // portraitUrl, is rejected, while AdProviderTest accepts a .jpg one.
        assertEquals("https://h/s.mp4", item(AdFormat.SPLASH, "{\"creativeObject\":"
                + "{\"renderType\":\"video\",\"dynamicUrl\":\"//h/s.mp4\"}}").getUrl());
        assertEquals(0, group(AdFormat.SPLASH, "{\"creativeObject\":"
                + "{\"renderType\":\"image\",\"portraitUrl\":\"http://h/s.webp\"}}").getAdCount());
    }

    @Test
    public void billingTimeRules() throws Exception {
        String image = "\"templateType\":\"banner_pic\",\"creativeObject\":{\"url\":\"http://h/a.png\"}";
        // A plain "3" is read as 3 seconds, giving 3000 ms. "-1" falls back to 5000 ms.
        assertEquals(3000, item(AdFormat.BANNER, "{" + image + ",\"impressionTime\":\"3\"}").getImpressionTimeMs());
        assertEquals(5000, item(AdFormat.BANNER, "{" + image + ",\"impressionTime\":\"-1\"}").getImpressionTimeMs());

        // A billingPoint of ap 2 and cp 1 gives 2000 ms for the first impression, and 1000 ms
        // after one impression is counted.
        AdItem point = item(AdFormat.BANNER, "{" + image + ",\"billingPoint\":{\"ap\":2,\"cp\":1}}");
        assertEquals(2000, point.getImpressionTimeMs());
        point.incrementImpressionCount();
        assertEquals(1000, point.getImpressionTimeMs());

        // A roll item in ROLL format reports -1.
        assertEquals(-1, item(AdFormat.ROLL, "{\"templateType\":\"roll\",\"creativeObject\":"
                + "{\"m400Url\":\"http://h/r.mp4\"}}").getImpressionTimeMs());
    }
}
