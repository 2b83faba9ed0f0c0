/*
 * Lets the user request a new password by email. The next button checks that the field is not
 * blank, then sends a SendUserNewPasswordRequest while a progress dialog is shown. The pending
 * request is kept in forgotRequest so onPause can cancel it, and both callbacks clear it again. A
 * successful response shows a message whose button closes the host screen, while a failed response
 * or a network error shows an error dialog and leaves the user on the form.
 */
package com.weldaza.fma.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.api.request.SendUserNewPasswordRequest;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.BaseFragment;
import com.weldaza.myfirstgym.R;

public class ForgotPasswordFragment extends BaseFragment {

	private EditText emailInput;
	private Button nextButton;
	/**
	 * Created in onCreate, before onCreateView and onPause use it.
	 */
	private DialogHelper dialogHelper;
	/**
	 * Non-null only while a request is in flight; the error callback and handleResetResponse set
	 * it back to null.
	 */
	private SendUserNewPasswordRequest forgotRequest;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogHelper = new DialogHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_forgot_password,container, false);
		nextButton = (Button) layout.findViewById(R.id.next);
		emailInput = (EditText) layout.findViewById(R.id.user_email);
		ButtonStyler.applyButtonTheme(nextButton, ContextCompat.getColor(getContext(), R.color.successAction));
		// The hint uses the field's default text colour at 70% alpha.
		emailInput.setHintTextColor(ColorUtils.withAlpha(emailInput.getTextColors().getDefaultColor(), 0.7f));
		setupNextButton();
		return layout;
	}

	@Override
	public void onPause() {
		// Leaving the screen cancels any in-flight request and removes the progress dialog.
		super.onPause();
		if (forgotRequest != null) {
			forgotRequest.cancel();
		}
		dialogHelper.dismissProgressDialog();
	}

	private void setupNextButton() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == nextButton) {
					submitEmail();
				}
			}
		};
		
		nextButton.setOnClickListener(listener);
		
	}

	/**
	 * Only blank input is rejected: "   " fails because isBlank trims it, while any non-empty
	 * text, well-formed address or not, is sent.
	 */
	protected void submitEmail() {
		String email = emailInput.getText().toString();
		if (isNotBlank(email)) {
			requestPasswordReset(email);
		} else {
			UserMessageException e = new UserMessageException(getString(R.string.forgot_password_invalid_email));
			dialogHelper.showErrorDialog(e);
		}
	}

	protected void requestPasswordReset(String email) {
		forgotRequest = new SendUserNewPasswordRequest(email, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				forgotRequest = null;
				dialogHelper.dismissProgressDialog();
				dialogHelper.showNetworkErrorDialog();
			}
		},new Response.Listener<BaseMindBodyResponse>() {

			@Override
			public void onResponse(BaseMindBodyResponse response) {
				handleResetResponse(response);
			}
		});
		// The progress dialog is shown after sending; both the error callback and
		// handleResetResponse dismiss it.
		forgotRequest.send();
		dialogHelper.showProgressDialog();
	}

	protected void handleResetResponse(BaseMindBodyResponse response) {
		forgotRequest = null;
		dialogHelper.dismissProgressDialog();
		if (response.isSuccess()) {
			String message = getString(R.string.forgot_password_success);
			// The button calls closeScreen on the host activity, which must be an FMAActivity for
			// the cast to succeed.
			dialogHelper.showMessageDialog(message,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((FMAActivity)getActivity()).closeScreen();
				}
			});
		} else {
			UserMessageException e = new UserMessageException(getString(R.string.forgot_password_failed));
			dialogHelper.showErrorDialog(e);
		}
	}
	
    /**
     * Null, empty and whitespace-only strings all count as blank.
     */
    private static boolean isBlank(String value) {
        return value == null || "".equals(value.trim());
    }

    private static boolean isNotBlank(String value) {
        return !isBlank(value);
    }	
}
