/*
 * Re-applies or clears a tint whenever the drawable state changes, choosing by whether the button
 * is pressed.
 */
package com.briviria.apcp.misc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton that darkens its image while it is pressed.
 */
public class TintableButton extends ImageButton {
    /**
     * An alpha of 110 out of 255 lays about 43% black over the image; SRC_ATOP leaves transparent
     * areas untouched.
     */
    private static final int PRESSED_TINT = Color.argb(110, 0, 0, 0);

    public TintableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
        } else {
            // This clears any color filter on the button, not just the pressed tint.
            clearColorFilter();
        }
    }
}
