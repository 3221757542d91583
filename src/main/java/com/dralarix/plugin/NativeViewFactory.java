/*
 * Builds an overlay entirely in code: a RelativeLayout that fills its parent, with a 32dp close
 * button pinned top right and a white "Ad" label pinned bottom left on a translucent black strip.
 * The array is returned in the order main, close, title, and callers pick the views out by that
 * position.
 */
package com.dralarix.plugin;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The plugin's own views over an ad: a full-size main layout holding a close button (top right,
 * the click view) and an "Ad" label (bottom left, the title).
 */
public class NativeViewFactory {

    public static View[] createViews(Activity activity, AdInfo adInfo) {
        RelativeLayout main = new RelativeLayout(activity);
        main.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // One margin value insets both children on all four sides.
        int margin = ErrorUtils.dpToPx(activity, 12);

        CloseButtonView close = new CloseButtonView(activity);
        int size = ErrorUtils.dpToPx(activity, 32);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(size, size);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.setMargins(margin, margin, margin, margin);
        main.addView(close, closeParams);

        TextView title = new TextView(activity);
        title.setText("Ad");
        title.setTextColor(Color.WHITE);
        // 0x99000000 is black with alpha 0x99 (153 of 255, about 60% opaque), so the ad stays
        // visible behind the label.
        title.setBackgroundColor(0x99000000);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.setMargins(margin, margin, margin, margin);
        main.addView(title, titleParams);
        return new View[]{main, close, title};
    }
}
