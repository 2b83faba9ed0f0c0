/*
 * Agreement field whose inflated layout pairs a WebView showing HTML terms with a checkbox. The
 * base class builds the layout through createWidget, then doSetupWidget finds both children and
 * wires the checkbox. Each check change is pushed to the field info as the string "true" or
 * "false". Invalid state is shown as an error on the checkbox, not as a tinted background.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.weldaza.myfirstgym.R;

import java.util.Locale;

public class CreateAccountFieldAgreeText extends CreateAccountFieldView<LinearLayout> {

	private WebView webView;
	private AppCompatCheckBox checkBox;

	public CreateAccountFieldAgreeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CreateAccountFieldAgreeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CreateAccountFieldAgreeText(Context context) {
		super(context);
	}

	@Override
	protected void setWidgetHint(String hint) {
	}

	@Override
	protected void doSetupWidget() {
		webView = (WebView) findViewById(R.id.webView);
		checkBox = (AppCompatCheckBox) findViewById(R.id.checkBox);

		checkBox.setOnCheckedChangeListener(new AppCompatCheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking the box clears any invalid marker set by setFieldViewAsInvalid, while
				// unticking leaves it in place.
				if (isChecked) {
	        checkBox.setError(null);
				}
				onWidgetValueChanged(String.valueOf(isChecked));
			}
		});
		// Reports the initial unchecked state as "false".
		onWidgetValueChanged("false");
		setAppCompatCheckBoxColors(checkBox);
	}

	@Override
	protected LinearLayout createWidget() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.create_account_agree_text, this, false);
		return (LinearLayout) view;
	}

	@Override
	public void setWidgetValue(String value) {
		if (value != null) {
			// Only a case-insensitive "true" checks the box, so "TRUE" checks it and "yes"
			// unchecks it. Locale.US keeps the lowercasing the same on every device locale.
			boolean agree = "true".equals(value.toLowerCase(Locale.US));
			checkBox.setChecked(agree);
		} else {
			checkBox.setChecked(false);
		}
	}

	public void setAgreementText(String term) {
		webView.loadDataWithBaseURL(null, term, "text/html", "UTF-8", null);
	}

	@Override
	public void setFieldViewAsInvalid(boolean invalid) {
		// An empty error string shows the error icon without message text, and null removes it.
		checkBox.setError(invalid ? "" : null);
	}

	private ColorStateList getCheckboxColors () {
		// The unchecked and checked states map to the same colour, so the tint does not change
		// when the box is toggled.
		int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
		int[] colors = new int[]{
				ContextCompat.getColor(getContext(), R.color.menuPrimaryText),
				ContextCompat.getColor(getContext(), R.color.menuPrimaryText)};
		return new ColorStateList(states, colors);
	}

	public  void setAppCompatCheckBoxColors(AppCompatCheckBox tv) {
		tv.setSupportButtonTintList(getCheckboxColors ());
	}

	public WebView getWebView() {
		return webView;
	}
}
