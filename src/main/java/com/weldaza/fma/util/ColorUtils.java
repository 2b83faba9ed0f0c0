package com.weldaza.fma.util;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * Colour arithmetic for the themed views: alpha, darkening, state variants and theme lookups.
 */
public class ColorUtils {

    /**
     * Multiplies the colour's alpha by factor: an opaque colour with 0.8 becomes 80% opaque.
     */
    @ColorInt
    public static int withAlpha(@ColorInt int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Multiplies each of red, green and blue by factor, keeping alpha: 0.9 is slightly darker.
     */
    @ColorInt
    public static int darken(@ColorInt int color, float factor) {
        return Color.argb(Color.alpha(color),
                scale(Color.red(color), factor),
                scale(Color.green(color), factor),
                scale(Color.blue(color), factor));
    }

    @ColorInt
    public static int toSolidColor(@ColorInt int color) {
        return color | 0xFF000000;
    }

    /**
     * Black on light colours, white on dark ones.
     */
    @ColorInt
    public static int getContrastColor(@ColorInt int color) {
        return luminance(color) > 0.5f ? Color.BLACK : Color.WHITE;
    }

    /**
     * The colour moved towards its contrast colour; factor is the share of the colour kept.
     */
    @ColorInt
    public static int toPressedColor(@ColorInt int color, float factor) {
        return blend(color, getContrastColor(color), 1f - factor);
    }

    /**
     * The colour greyed out; factor is the share of the grey of the same lightness.
     */
    @ColorInt
    public static int toDisabledColor(@ColorInt int color, float factor) {
        int grey = Math.round(luminance(color) * 255);
        return blend(color, Color.argb(Color.alpha(color), grey, grey, grey), factor);
    }

    /**
     * Resolves a colour attribute of the context's theme, whether it holds a colour or refers
     * to a colour resource. An attribute the theme lacks gives transparent.
     */
    @ColorInt
    public static int getThemeColor(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return Color.TRANSPARENT;
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    private static float luminance(@ColorInt int color) {
        return (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255f;
    }

    private static int blend(@ColorInt int from, @ColorInt int to, float amount) {
        float keep = 1f - amount;
        return Color.argb(Math.round(Color.alpha(from) * keep + Color.alpha(to) * amount),
                Math.round(Color.red(from) * keep + Color.red(to) * amount),
                Math.round(Color.green(from) * keep + Color.green(to) * amount),
                Math.round(Color.blue(from) * keep + Color.blue(to) * amount));
    }

    private static int scale(int component, float factor) {
        return Math.max(0, Math.min(255, Math.round(component * factor)));
    }
}
