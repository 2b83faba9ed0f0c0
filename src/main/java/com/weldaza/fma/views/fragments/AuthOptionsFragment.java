/*
 * Offers three choices on the authentication screen. Cancel finishes the host activity, create
 * account asks AuthenticationActivity to load its start screen with false, and log in shows the
 * fragment from Navigator.newSecondaryFragment(). The fragment is its own click listener and tells
 * the buttons apart by comparing the clicked view with its fields.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.AuthenticationActivity;
import com.weldaza.myfirstgym.R;

public class AuthOptionsFragment extends BaseFragment implements View.OnClickListener {
    private Button loginButton;
    private Button createAccountButton;
    private Button cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authentication_options, container, false);

        loginButton = (Button)view.findViewById(R.id.login);
        createAccountButton = (Button)view.findViewById(R.id.create_account);
        cancelButton = (Button)view.findViewById(R.id.cancel);

        loginButton.setOnClickListener(this);
        createAccountButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        ButtonStyler.applyButtonTheme(loginButton, getResources().getColor(R.color.successAction));
        ButtonStyler.applyButtonTheme(createAccountButton, getResources().getColor(R.color.neutralAction));
        ButtonStyler.applyButtonTheme(cancelButton, getResources().getColor(R.color.neutralAction));

        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the cancel branch works with any host activity. The other two cast the host to
        // AuthenticationActivity.
        if (view == cancelButton) {
            getActivity().finish();
        } else if (view == createAccountButton) {
            ((AuthenticationActivity) getActivity()).loadStartScreen(false);
        } else if (view == loginButton) {
            ((AuthenticationActivity) getActivity()).showFragment(Navigator.newSecondaryFragment());
        }
    }
}
