package com.weldaza.fma.views.widgets;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layers tinted with one colour per state of the view holding them: unavailable (disabled),
 * pressed, selected (selected, activated or checked, and pressed when no pressed colour is set)
 * and normal. A state without a colour of its own falls back to the normal colour.
 */
public class LabelStateDrawable extends LayerDrawable {

    private Integer normalColor;
    private Integer selectedColor;
    private Integer pressedColor;
    private Integer unavailableColor;
    private Integer appliedColor;

    public LabelStateDrawable(Drawable[] layers) {
        super(layers);
    }

    public void setNormalColor(int color) {
        normalColor = color;
        applyColor(getState());
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        applyColor(getState());
    }

    public void setPressedColor(int color) {
        pressedColor = color;
        applyColor(getState());
    }

    public void setUnavailableColor(int color) {
        unavailableColor = color;
        applyColor(getState());
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = super.onStateChange(state);
        return applyColor(state) || changed;
    }

    private boolean applyColor(int[] state) {
        boolean enabled = false;
        boolean pressed = false;
        boolean selected = false;
        for (int s : state) {
            if (s == android.R.attr.state_enabled) {
                enabled = true;
            } else if (s == android.R.attr.state_pressed) {
                pressed = true;
            } else if (s == android.R.attr.state_selected || s == android.R.attr.state_activated
                    || s == android.R.attr.state_checked) {
                selected = true;
            }
        }
        // A drawable never given a state yet (an empty set) is drawn as normal.
        if (state.length == 0) {
            enabled = true;
        }

        Integer color = normalColor;
        if (!enabled && unavailableColor != null) {
            color = unavailableColor;
        } else if (pressed && pressedColor != null) {
            color = pressedColor;
        } else if ((selected || pressed) && selectedColor != null) {
            color = selectedColor;
        }
        if (color == null || color.equals(appliedColor)) {
            return false;
        }
        appliedColor = color;
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return true;
    }
}
