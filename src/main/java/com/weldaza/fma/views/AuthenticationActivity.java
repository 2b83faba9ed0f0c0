/*
 * Picks the first authentication screen on a fresh launch: when the loaded gym settings enable
 * account creation it shows AuthOptionsFragment, otherwise LoginFragment. loadStartScreen lets
 * callers jump straight to account creation with an empty Client, optionally clearing the back
 * stack first.
 */
package com.weldaza.fma.views;

import android.os.Bundle;

import com.weldaza.fma.Application;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.views.fragments.AuthOptionsFragment;
import com.weldaza.fma.views.fragments.CreateAccountFragment2;
import com.weldaza.myfirstgym.R;

public class AuthenticationActivity extends FMAActivity {

	protected static final String TAG = "AuthenticationActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_authentication, getContentContainer());

		// Only runs on a fresh start, not when the activity is recreated from saved state.
		if (savedInstanceState == null) {
            Application app = (Application) getApplication();
            GymSessionManager data = app.getDataManager();
            // Stays false when gym info or its settings are missing, which falls back to the login
            // screen.
            boolean enabled = false;
            if (data.getGymInfo() != null && data.getGymInfo().getSettings() != null) {
                enabled = data.getGymInfo().getSettings().getEnableCreateAccount();
            }

			showFragment(enabled ? AuthOptionsFragment.class.getName() : LoginFragment.class.getName());
		}
	}

	public void loadStartScreen(boolean clearStack) {
		if (clearStack) {
			clearBackStack();
		}

		showFragment(CreateAccountFragment2.newInstance(new Client()));
	}
}
