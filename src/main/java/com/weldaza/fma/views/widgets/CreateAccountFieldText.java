/*
 * Free-text field backed by an EditText. The hint goes to the EditText hint, and every edit pushes
 * the full current text to the field info.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.weldaza.myfirstgym.R;

public class CreateAccountFieldText extends CreateAccountFieldView<EditText> {


  public CreateAccountFieldText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
	}

	public CreateAccountFieldText(Context context, AttributeSet attrs) {
    super(context, attrs);
	}

	public CreateAccountFieldText(Context context) {
    super(context);
	}

	@Override
	protected void setWidgetHint(String hint) {
		widget.setHint(hint);
	}

	@Override
	protected void doSetupWidget() {
		widget.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged also fires on programmatic changes, so setWidgetValue updates
				// the stored value as well.
				onWidgetValueChanged(s.toString());
			}
		});
	}

	@Override
	protected EditText createWidget() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating with a null root drops the XML root's layout params, so the base class
		// supplies MATCH_PARENT by WRAP_CONTENT.
		EditText view = (EditText) inflater.inflate(R.layout.create_account_text_row, null);
		return view;
	}

	public void setInputType(int type) {
		// Takes an InputType flag combination, for example for email or password entry.
		widget.setInputType(type);
	}

	@Override
	public void setWidgetValue(String value) {
		widget.setText(value);
	}

	
}
