/*
 * Base for the app's fragments. It reports a screen view named after the concrete subclass each
 * time the fragment starts, hides the soft keyboard whenever it pauses, and creates one dialog
 * helper per fragment the first time it is asked for.
 */
package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weldaza.fma.Application;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.DialogHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class BaseFragment extends Fragment {

    /**
     * Returns the app-wide singleton rather than reading it from the host activity, so it does not
     * need the fragment to be attached.
     */
    protected Application getApp() {
        return Application.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The tracker may be null, and then no screen view is sent; the screen name is the
        // subclass's simple name.
        Tracker tracker = Analytics.getInstance().getTracker();
        if (tracker != null) {
            tracker.setScreenName(this.getClass().getSimpleName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the keyboard on pause keeps it from staying open over whatever screen replaces
        // this one.
        hideKeyboard();
    }

    public void hideKeyboard() {
        // Only the focused view's window token can dismiss the keyboard; with nothing focused
        // there is nothing to hide.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private DialogHelper dialogHelper;

    /**
     * Built from the activity attached at the first call and then reused, so every dialog shown by
     * this fragment goes through the same helper.
     */
    public DialogHelper getDialogHelper() {
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper(getActivity());
        }
        return dialogHelper;
    }
}
