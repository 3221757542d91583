/*
 * A text view styled as a close button; its size and click handling are left to whoever adds it.
 */
package com.dralarix.plugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A round dark close button with a white "X".
 */
public class CloseButtonView extends TextView {

    public CloseButtonView(Context context) {
        super(context);
        setText("X");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        // Alpha 0x99 makes the black oval about 60% opaque, so the ad behind shows through.
        background.setColor(0x99000000);
        setBackground(background);
    }
}
