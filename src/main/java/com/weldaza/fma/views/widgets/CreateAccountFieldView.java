/*
 * Base class for sign-up form rows: a bold fixed-width label on the left and a subclass-built
 * input widget filling the rest, both in one RelativeLayout. Every constructor runs setup, which
 * adds the label, calls createWidget, positions the widget and then calls doSetupWidget. Both
 * subclass hooks therefore run inside the superclass constructor, before setInfo can be called.
 * setInfo later fills in the label and hint, and subclasses feed user edits back into the info
 * through onWidgetValueChanged.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.myfirstgym.R;

public abstract class CreateAccountFieldView<T extends View> extends RelativeLayout {

	private CreateAccountFieldInfo info;
	protected TextView label;
	protected T widget;

  public CreateAccountFieldView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setup();
	}

	public CreateAccountFieldView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup();
	}

	public CreateAccountFieldView(Context context) {
    super(context);
    setup();
	}

	private void setup() {
		label = new TextView(getContext());
		label.setId(R.id.label);
		Resources r = getResources();
		// 10dp is converted to pixels for the horizontal padding, and half of it is used as the
		// vertical padding. At 3x density that gives 30 px and 15 px.
		int oneDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
		int twoDp = (oneDp / 2);
		setPadding(oneDp, twoDp, oneDp, twoDp);
		
		int labelWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,r.getDisplayMetrics());
		LayoutParams params = new LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_LEFT);
		params.addRule(CENTER_VERTICAL);
		params.setMargins(0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics()), 0);
		label.setLayoutParams(params);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		label.setTypeface(label.getTypeface(), Typeface.BOLD);

		// Lets the label's colour state list follow the row's pressed and other view states.
		label.setDuplicateParentStateEnabled(true);
		ColorStateList list = ContextCompat.getColorStateList(getContext(), R.color.service_label);
		label.setTextColor(list);
		addView(label);

		widget = createWidget();
		widget.setId(R.id.widget);
		// Keeps any params the subclass already set, so its sizing survives; default params are
		// created only when none exist.
		LayoutParams widgetParams = (LayoutParams) widget.getLayoutParams();
		if (widgetParams == null) {
			widgetParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		
		// RIGHT_OF together with ALIGN_PARENT_RIGHT stretches the widget from the label to the
		// right edge.
		widgetParams.addRule(RelativeLayout.RIGHT_OF, R.id.label);
		widgetParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		widgetParams.addRule(RelativeLayout.CENTER_VERTICAL);
		widget.setLayoutParams(widgetParams);
		addView(widget);
		
		doSetupWidget();
	}
	
	public CreateAccountFieldInfo getInfo() {
		return info;
	}
	
	public T getWidget() {
		return widget;
	}
	
	public void setInfo(CreateAccountFieldInfo info) {
		this.info = info;
		if (info != null) {
			Resources r = getResources();
			if (label != null) {
				label.setText(info.getLabel());
			}
			// A hint of 0 means there is no hint resource, so the subclass's hint is left
			// untouched.
			if (info.getHint() != 0) {
				setWidgetHint(r.getString(info.getHint()));
			}
		}
	}
	
	protected void onWidgetValueChanged(String value) {
		// Values reported by the widget before setInfo runs are dropped.
		if (info != null) {
			info.setValue(value);
		}
	}
	
	public void setFieldViewAsInvalid(boolean invalid) {
		Drawable background = widget.getBackground();
		if (background != null) {

			int color = ContextCompat.getColor(getContext(), R.color.cancelAction);
			float opacity = .6f;
			color = ColorUtils.withAlpha(color, opacity);
			PorterDuffColorFilter filter = invalid ? new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP) : null;
			// mutate keeps the tint from spreading to other views that share the same drawable
			// state. A null filter removes the tint.
			background.mutate().setColorFilter(filter);
		}
	}

	protected abstract void setWidgetHint(String hint);
	
	protected abstract T createWidget();
	
	protected abstract void doSetupWidget();
	
	public abstract void setWidgetValue(String value);

}
