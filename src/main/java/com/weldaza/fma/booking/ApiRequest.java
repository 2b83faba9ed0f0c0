package com.weldaza.fma.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weldaza.fma.session.TokenManager;

/**
 * Base of the presenters and booking flows that send API requests for a screen. The screen hands
 * on its lifecycle: between onStart and onStop the flow's screen takes its callbacks; the session
 * is ensured whenever the flow is created or started and after a screen opened for a result (such
 * as the login) succeeded; destroying the flow cancels its requests.
 */
public abstract class ApiRequest {

    public void onCreate(Bundle savedInstanceState) {
        ensureSession();
    }

    /**
     * The base keeps nothing across a re-creation; flows that hold state save it here.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
        ensureSession();
    }

    /**
     * Flows that hand results to their screen detach it here.
     */
    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            ensureSession();
        }
    }

    public void onDestroy() {
        cancelRequests();
    }

    /**
     * Loads the current studio's stored token, if any, so the requests that follow are sent for
     * the signed-in client.
     */
    public void ensureSession() {
        TokenManager.getToken();
    }

    /**
     * Keeps the requests in flight from reaching the screen (the flow is stopped); flows that hold
     * their requests cancel them as well.
     */
    public void cancelRequests() {
        onStop();
    }
}
