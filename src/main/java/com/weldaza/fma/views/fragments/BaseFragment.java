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
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * Base fragment. It reports a screen view on start, hides the keyboard on pause and creates a
 * DialogHelper lazily.
 */
@Instrumented
public abstract class BaseFragment extends Fragment implements TraceFieldInterface {

    protected Application getApp() {
        return Application.getInstance();
    }

    @Override
    public void onStart() {
        // activityStarted runs before super.onStart and activityStopped after super.onStop,
        // keeping the two calls paired.
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();

        Tracker tracker = Analytics.getInstance().getTracker();
        if (tracker != null) {
            // The screen name is the simple class name, so renaming a subclass changes its
            // analytics name.
            tracker.setScreenName(this.getClass().getSimpleName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    public void hideKeyboard() {
        // This needs an attached activity.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private DialogHelper dialogHelper;

    public DialogHelper getDialogHelper() {
        if (dialogHelper == null) {
            // One DialogHelper per fragment, bound to the activity attached at the first call.
            dialogHelper = new DialogHelper(getActivity());
        }
        return dialogHelper;
    }

    public com.newrelic.agent.android.tracing.Trace trace;

    @Override
    public void _nr_setTrace(com.newrelic.agent.android.tracing.Trace trace) {
        try {
            this.trace = trace;
        } catch (Exception e) {
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
