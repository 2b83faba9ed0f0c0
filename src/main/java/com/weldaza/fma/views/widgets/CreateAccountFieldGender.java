/*
 * Gender field backed by a RadioGroup whose buttons carry their value in the view tag. When a
 * button is checked, its tag string is reported to the field info.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.weldaza.myfirstgym.R;

public class CreateAccountFieldGender extends CreateAccountFieldView<RadioGroup> {

	public CreateAccountFieldGender(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CreateAccountFieldGender(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CreateAccountFieldGender(Context context) {
		super(context);
	}

	@Override
	protected void setWidgetHint(String hint) {
	}

	@Override
	protected void doSetupWidget() {
		widget.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View selectedButton = group.findViewById(checkedId);
				// The value stored comes from each radio button's tag in the layout, not from its
				// label.
				String gender = (String) selectedButton.getTag();
				onWidgetValueChanged(gender);
			}
		});
	}

	@Override
	protected RadioGroup createWidget() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		RadioGroup view = (RadioGroup) inflater.inflate(R.layout.create_account_gender_row, null);
		return view;
	}

	@Override
	public void setWidgetValue(String value) {
		if (value != null) {
			// Only "male", in any case, selects the male button. Every other non-null value, such
			// as "other", selects female, and null leaves the selection unchanged.
			int id = R.id.female;
			if ("male".equals(value.toLowerCase())) {
				id = R.id.male;
			}
			widget.check(id);
		}
	}

}
