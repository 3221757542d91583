/*
 * Builds a popup with one tappable TextView row per entry of REASONS and drops it below an anchor
 * view. A tap dismisses the popup first and then passes the row's index to the ReportListener, if
 * one is set. Showing on a detached anchor reports a failure instead. Dismissing by a touch
 * outside calls nothing on the listener.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvabex.sspsdk.util.DisplayUtils;

/**
 * The list of reasons a user reports an ad with, dropped down from the close icon. The picked
 * reason's index reaches the listener's {@code onValueChanged}.
 */
public class ReportDialog extends PopupWindow {
    /**
     * The order matters to listeners: a tap on the first row reports 0 and on the third reports 2,
     * so reordering changes what they receive.
     */
    private static final String[] REASONS = {"不感兴趣", "内容质量差", "重复出现"};

    private ReportListener listener;

    public ReportDialog(Context context) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtils.dpToPx(context, 10.0f);
        for (int i = 0; i < REASONS.length; i++) {
            // The loop index is copied into a final local so that each row's click handler reports
            // its own row.
            final int reason = i;
            TextView item = new TextView(context);
            item.setText(REASONS[i]);
            item.setTextColor(Color.BLACK);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The listener is read at tap time, so a listener set after show still hears
                    // the pick.
                    if (listener != null) {
                        listener.onValueChanged(reason);
                    }
                }
            });
            list.addView(item);
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set and outside touches allowed, a touch outside the popup dismisses
        // it. Being focusable lets the popup take key events such as back.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public ReportDialog setReportListener(ReportListener listener) {
        this.listener = listener;
        return this;
    }

    /** Drops the list down from the anchor; an anchor in no window fails the report (code 1). */
    public void show(View anchor) {
        // A view with no window token is not attached to a window, and a popup cannot be shown
        // there. The listener gets code 1 and nothing is shown.
        if (anchor.getWindowToken() == null) {
            if (listener != null) {
                listener.onReportFailed(1, "the anchor is in no window");
            }
            return;
        }
        showAsDropDown(anchor);
    }

    /** Hears the picked reason ({@code onValueChanged}) or why the report failed. */
    public interface ReportListener extends ValueCallback<Integer> {
        void onReportFailed(int errorCode, String errorReason);
    }
}
