/*
 * Restyles a button from one tint color. It loads the fma_button background and makes three
 * separate copies of it. It recolors each copy's background layer for the enabled, pressed and
 * disabled looks, then installs them as one state list, with a text color from
 * ColorUtils.getContrastColor.
 */
package com.weldaza.fma.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.widget.Button;

import com.weldaza.myfirstgym.R;

public class ButtonStyler {
	public static void applyButtonTheme(Button button, @ColorInt int tintColor) {
		@ColorInt
        int onTintColor = ColorUtils.getContrastColor(tintColor);
		@ColorInt int disabledTintColor = ColorUtils.toPressedColor(tintColor, 0.70f);
		@ColorInt int darkerTint = ColorUtils.toDisabledColor(tintColor, 0.70f);

		button.setBackgroundResource(R.drawable.fma_button);
		// mutate() detaches this instance from the shared resource state, so the setColor calls
		// below change only this button.
		Drawable drawable = button.getBackground().mutate().getCurrent();

		// Clone the button state drawable for all the states
		Drawable pressedDrawable = drawable.getConstantState().newDrawable().getCurrent().mutate();
		Drawable disabledDrawable = drawable.getConstantState().newDrawable().getCurrent().mutate();
		StateListDrawable drawables = new StateListDrawable();

		// Tint the three state items with the theme colors
		GradientDrawable pressedGradDrawable = (GradientDrawable) ((LayerDrawable) pressedDrawable).findDrawableByLayerId(R.id.background);
		// The casts need fma_button to be a LayerDrawable whose background layer is a
		// GradientDrawable; any other shape throws ClassCastException.
		GradientDrawable defaultGradDrawable = (GradientDrawable) ((LayerDrawable) drawable).findDrawableByLayerId(R.id.background);
		GradientDrawable disabledGradDrawable = (GradientDrawable) ((LayerDrawable) disabledDrawable).findDrawableByLayerId(R.id.background);
		defaultGradDrawable.setColor(tintColor);
		pressedGradDrawable.setColor(disabledTintColor);
		disabledGradDrawable.setColor(darkerTint);

		// Apply the drawables to the view and set the theme text colors
		drawables.addState(new int[] { -android.R.attr.state_enabled }, disabledDrawable);
		// A StateListDrawable shows the first entry that matches, so the not-enabled entry must
		// stay first; otherwise a pressed but disabled button would get the pressed look.
		drawables.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		drawables.addState(new int[] { android.R.attr.state_enabled }, drawable);
		button.setTextColor(onTintColor);
		button.setBackgroundDrawable(drawables);
	}
}
