package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.Map;

/**
 * Headless fragment kept across activity re-creation. It holds the state a booking screen hands
 * over (its presenters, with their requests in flight) together with the class name of the screen
 * it belongs to.
 */
public class AppointmentBookingContract extends Fragment {

    /**
     * A screen whose state is kept across re-creation: saveState is taken when the activity goes
     * away, and restoreState gets it back on the new screen of the same class.
     */
    public interface BookingStateListener {
        Map<String, Object> saveState();

        void restoreState(@NonNull Map<String, Object> state);
    }

    private String fragmentTag;
    private Map<String, Object> fragmentState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    public Map<String, Object> getFragmentState() {
        return fragmentState;
    }

    public void setFragmentState(Map<String, Object> fragmentState) {
        this.fragmentState = fragmentState;
    }
}
