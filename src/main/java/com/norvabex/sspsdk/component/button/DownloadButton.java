/*
 * A TextView styled as a download button that reports its state through an optional
 * DownloadBinder. Callers set the corner radius first, then call init to build the background.
 * Status and extra info are read from the binder on every call, falling back to idle and an empty
 * string while no binder is set.
 */
package com.norvabex.sspsdk.component.button;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.ssp.download.DownloadBinder;
import com.norvabex.sspsdk.util.DisplayUtils;

/** A rounded button that shows its {@link DownloadBinder}'s state. */
public class DownloadButton extends TextView {
    private float cornerRadius;
    private DownloadBinder binder;

    public DownloadButton(Context context) {
        super(context);
    }

    /** In dp; read by {@link #init()}. */
    public void setCornerRadius(float cornerRadius) {
        // Changing the radius after init has no visible effect until init runs again, because the
        // background is only built there.
        this.cornerRadius = cornerRadius;
    }

    /** Styles the button: rounded background, centred text. */
    public void init() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(getContext(), R.color.qy_button_bg));
        // The radius is converted from dp, so the rounding scales with screen density.
        background.setCornerRadius(DisplayUtils.dpToPx(getContext(), cornerRadius));
        setBackground(background);
        setTextColor(ContextCompat.getColor(getContext(), R.color.qy_player_btn_text_color));
        setGravity(Gravity.CENTER);
    }

    public void setBinder(DownloadBinder binder) {
        // Null unbinds, and the getters then return their fallbacks.
        this.binder = binder;
    }

    /** The binder's status ({@link DownloadBinder#STATUS_IDLE} without one). */
    public int getStatus() {
        return binder == null ? DownloadBinder.STATUS_IDLE : binder.getStatus();
    }

    /** The installed app's package when the status is installed, else "". */
    public String getExtraInfo() {
        return binder == null ? "" : binder.getExtraInfo();
    }
}
