/*
 * An ImageView that downloads a bitmap from a url on a shared background pool, posts it back to
 * the main thread, and can clip itself to rounded corners. Loads are fire-and-forget: nothing
 * cancels an earlier load, so after two calls in a row the view shows whichever image finishes
 * last. A failed load only writes a log entry.
 */
package com.norvabex.sspsdk.component.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.norvabex.sspsdk.util.DisplayUtils;
import com.norvabex.sspsdk.util.Logger;
import com.norvabex.sspsdk.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** An image view that loads its image from a url and can round its corners. */
public class QYNiceImageView extends ImageView {
    private static final String TAG = "ssp_ImageView";
    /**
     * One cached thread pool is shared by all instances. Its daemon threads never keep the JVM
     * from exiting while downloads are pending.
     */
    private static final ExecutorService LOADER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ssp-image");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Bitmaps must be set on the UI thread, so decoded images are posted through this main-looper
     * handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public QYNiceImageView(Context context) {
        super(context);
    }

    /** Clicks on the image go to the delegate, and its touches too when it listens for them. */
    public void setClickDelegate(View.OnClickListener delegate) {
        setOnClickListener(delegate);
        if (delegate instanceof View.OnTouchListener) {
            setOnTouchListener((View.OnTouchListener) delegate);
        }
    }

    /** Fetches and decodes the image off the main thread, then shows it; "" shows nothing. */
    public void setImageUrl(final String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        LOADER.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                // decodeStream returns null for data it cannot decode, and such a result is
                // skipped rather than posted.
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    MAIN.post(() -> setImageBitmap(bitmap));
                }
            } catch (IOException e) {
                // Open and read failures are logged together with the url, and the view keeps
                // whatever image it had before.
                Logger.w(TAG, "image not loaded: " + url, e);
            }
        });
    }

    /** Rounds the corners, as for an app icon. */
    public void applyIconStyle() {
        final float radius = DisplayUtils.dpToPx(getContext(), 8.0f);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is computed from the view's current size, so the rounding follows
                // any resize.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping, the outline only shapes the shadow; with it, the drawn image follows
        // the rounded rectangle too.
        setClipToOutline(true);
    }
}
