/*
 * Shows LocationPickerFragment so the user can choose a gym, reusing the authentication layout as
 * its frame. When the session holds no gyms, either a null or an empty list, it sends the user
 * back to the splash screen and finishes without showing the picker.
 */
package com.weldaza.fma.views;

import android.os.Bundle;

import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.fragments.LocationPickerFragment;
import com.weldaza.myfirstgym.R;

import java.util.List;

public class InitLocationActivity extends FMAActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_authentication, getContentContainer());
        List<Gym> gyms = GymSessionManager.getInstance(this).getGyms();
        if (gyms == null || gyms.size() == 0) {
            Navigator.openSplash(this);
            finish();
            return;
        }
        showFragment(LocationPickerFragment.class.getName());
    }
}
