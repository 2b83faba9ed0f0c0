/*
 * Checkbox field where the inflated AppCompatCheckBox is itself the widget. It is tinted at
 * creation and reports its state as "true" or "false" to the field info on each toggle, through
 * the base class's onWidgetValueChanged.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.weldaza.myfirstgym.R;

public class CreateAccountFieldCheckbox extends CreateAccountFieldView<CheckBox> {

	public CreateAccountFieldCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CreateAccountFieldCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CreateAccountFieldCheckbox(Context context) {
		super(context);
	}

	@Override
	protected void setWidgetHint(String hint) {
	}

	@Override
	protected void doSetupWidget() {
		widget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onWidgetValueChanged(String.valueOf(isChecked));
			}
		});
		// Reports the starting unchecked state before any user toggle.
		onWidgetValueChanged("false");
	}

	@Override
	protected CheckBox createWidget() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		AppCompatCheckBox view = (AppCompatCheckBox) inflater.inflate(R.layout.create_account_checkbox, this, false);

		// The tint is applied inside createWidget, before the base class sets layout rules and
		// adds the view.
		setAppCompatCheckBoxColors(view);

		return view;
	}

	@Override
	public void setWidgetValue(String value) {
		if (value != null) {
			// This is a case-insensitive match on "true", so any other string, such as "1", clears
			// the box. Lowercasing uses the default locale.
			boolean checked = "true".equals(value.toLowerCase());
			widget.setChecked(checked);
		} else {
			widget.setChecked(false);
		}
	}

	private ColorStateList getCheckboxColors () {
		// Both states use the same colour, so the box keeps one tint whether it is checked or not.
		int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
		int[] colors = new int[]{
				ContextCompat.getColor(getContext(), R.color.menuPrimaryText),
				ContextCompat.getColor(getContext(), R.color.menuPrimaryText)};
		return new ColorStateList(states, colors);
	}

	public  void setAppCompatCheckBoxColors(AppCompatCheckBox tv) {
		tv.setSupportButtonTintList(getCheckboxColors ());
	}
}
