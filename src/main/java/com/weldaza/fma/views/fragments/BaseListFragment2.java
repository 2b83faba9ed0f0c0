/*
 * List-based counterpart of the shared fragment base. It adds the same screen-view tracking on
 * start, keyboard hiding on pause and lazily built dialog helper to a list fragment. Once the view
 * exists, it also turns on nested scrolling for the built-in list, so the list can scroll together
 * with a parent that supports nested scrolling.
 */
package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weldaza.fma.Application;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.DialogHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class BaseListFragment2 extends ListFragment {

    protected Application getApp() {
        // Unlike the plain fragment base, this reads the application through the host activity, so
        // it needs the fragment to be attached.
        return (Application) getActivity().getApplication();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Screen views are reported under the subclass's simple name, and only when a tracker is
        // available.
        Tracker tracker = Analytics.getInstance().getTracker();
        if (tracker != null) {
            tracker.setScreenName(this.getClass().getSimpleName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after the superclass pause so the keyboard is closed before another screen takes
        // focus.
        hideKeyboard();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // let the list take part in nested scrolling
        ViewCompat.setNestedScrollingEnabled(getListView(), true);
    }

    public void hideKeyboard() {
        // The keyboard is hidden through the focused view's window token; with no focused view
        // this does nothing.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private DialogHelper dialogHelper;

    public DialogHelper getDialogHelper() {
        // One helper per fragment, created on first use from the activity attached at that moment.
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper(getActivity());
        }
        return dialogHelper;
    }
}
