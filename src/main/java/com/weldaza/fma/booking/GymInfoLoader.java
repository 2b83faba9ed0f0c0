/*
 * Fills a GymSessionManager with a gym's configuration in two phases. loadInfo clears the session,
 * sets the gym id and fetches basic info: valid info goes straight to onInfoReady, while invalid
 * info or a failure is routed through awaitAndNotify with a zero-count latch so that onError
 * fires. loadAll sends four requests at once, and each one counts the shared latch down once, on
 * success or on error. awaitAndNotify waits for the latch on a background thread for up to 10
 * seconds, then posts onError or onLoaded to the handler's thread. Failures from the four requests
 * are chained through exception causes, so every failure is kept.
 */
package com.weldaza.fma.booking;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.api.request.GetClientModeTabRequest;
import com.weldaza.fma.api.request.GetLocationMBOSettingsRequest;
import com.weldaza.fma.api.request.GetLocationsRequest;
import com.weldaza.fma.api.request.GetStudioBillingInfoRequiredRequest;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.session.rest.GymInfoRequest;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GymInfoLoader extends ApiRequest {

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the loader, so every
     * callback from awaitAndNotify runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Failure to report: awaitAndNotify calls onError when this is non-null and onLoaded when it
     * is null.
     */
    private Exception error;

    private GymInfoCallback callback;

    private GymSessionManager gymData;

    private GymInfoRequest gymInfoRequest;
    private GetLocationMBOSettingsRequest settingsRequest;
    private GetClientModeTabRequest tabsRequest;
    private GetStudioBillingInfoRequiredRequest billingAlertsRequest;
    private GetLocationsRequest locationsRequest;

    /**
     * Counts the loadAll requests still outstanding; a failed loadInfo replaces it with a
     * zero-count latch.
     */
    private CountDownLatch latch;

    public GymInfoLoader(GymSessionManager gymData, GymInfoCallback callback) {
        this.gymData = gymData;
        this.callback = callback;
    }

    @Override
    public void cancelRequests() {
        if (gymInfoRequest != null) {
            gymInfoRequest.cancel();
        }
        if (settingsRequest != null) {
            settingsRequest.cancel();
        }
        if (tabsRequest != null) {
            tabsRequest.cancel();
        }
        if (tabsRequest != null) {
            tabsRequest.cancel();
        }
        if (billingAlertsRequest != null) {
            billingAlertsRequest.cancel();
        }
        if (locationsRequest != null) {
            locationsRequest.cancel();
        }
    }

    public void loadInfo(String gymId) {
        Timber.d("Requesting Info for: %s", gymId);

        // Reset here so a failure from an earlier gym is not reported for this one; loadAll does
        // not reset it.
        error = null;

        if (gymInfoRequest != null) {
            gymInfoRequest.cancel();
        }

        // The session is cleared before the new id is set, so data from the previously loaded gym
        // does not carry over.
        gymData.clearSession();
        gymData.setGymId(gymId);

        gymInfoRequest = new GymInfoRequest(gymId, gymData,
                new Response.Listener<GymInfo>() {
                    @Override
                    public void onResponse(GymInfo gymInfo) {
                        handleInfo(gymInfo);
                    }

                    public void handleInfo(GymInfo gymInfo) {
                        // Info counts as valid only when both the contact and its site id are
                        // present. For example, a contact with a null site id leads to a
                        // UserMessageException with no message or details.
                        boolean validInfo = gymInfo.getContact() != null
                                && gymInfo.getContact().getSiteid() != null;

                        if (validInfo) {
                            // This success path bypasses the latch; the remaining data arrives
                            // only after a separate call to loadAll.
                            if (callback != null) {
                                callback.onInfoReady(gymData);
                            }
                        } else {
                            error = new UserMessageException();
                            latch = new CountDownLatch(0); // dummy latch so we can get to the callback in awaitAndNotify()
                            awaitAndNotify();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The VolleyError is stored as is, unlike the four loadAll requests, which
                        // wrap their errors.
                        GymInfoLoader.this.error = error;
                        latch = new CountDownLatch(0);  // dummy latch so we can get to the callback in awaitAndNotify()
                        awaitAndNotify();
                    }
                });
        gymInfoRequest.send();
    }

    public void loadAll() {
        // The count of 4 matches the four request methods called below, each of which counts down
        // exactly once per reply; adding a request requires raising this number.
        latch = new CountDownLatch(4);

        requestSettings();
        requestTabs();
        requestBillingAlerts();
        requestLocations();
        // Responses that arrive before the wait starts have already counted down, so none of them
        // is missed.
        awaitAndNotify();
    }

    private void requestLocations() {
        if (locationsRequest != null) {
            locationsRequest.cancel();
        }

        locationsRequest = new GetLocationsRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The previous error becomes the cause of the new one. For example, if settings
                // fail and then locations fail, error becomes the locations exception with the
                // settings exception as its cause.
                GymInfoLoader.this.error = new UserMessageException(error.getMessage(), GymInfoLoader.this.error);
                latch.countDown();
            }
        }, new Response.Listener<GetLocationsResponse>() {
            @Override
            public void onResponse(GetLocationsResponse response) {
                handleLocations(response);
            }

            public void handleLocations(GetLocationsResponse response) {
                // A null list from the response becomes an empty list, so the session always
                // receives a list.
                ArrayList<Location> locations = new ArrayList<>();
                if (response.getLocations() != null) {
                    locations.addAll(response.getLocations());
                }
                gymData.setLocations(locations);
                latch.countDown();
            }
        });
        locationsRequest.send();
    }

    private void requestSettings() {
        if (settingsRequest != null) {
            settingsRequest.cancel();
        }

        settingsRequest = new GetLocationMBOSettingsRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GymInfoLoader.this.error = new UserMessageException(error.getMessage(), GymInfoLoader.this.error);
                latch.countDown();
            }
        }, new Response.Listener<GetLocationMBOSettingsResponse>() {
            @Override
            public void onResponse(GetLocationMBOSettingsResponse response) {
                handleSettings(response);
            }

            public void handleSettings(GetLocationMBOSettingsResponse response) {
                // Unlike locations and alerts, the settings are stored exactly as returned, null
                // included.
                gymData.setMboSettings(response.getLocationSettings());
                latch.countDown();
            }
        });
        settingsRequest.send();
    }

    private void requestTabs() {
        if (tabsRequest != null) {
            tabsRequest.cancel();
        }

        tabsRequest = new GetClientModeTabRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GymInfoLoader.this.error = new UserMessageException(error.getMessage(), GymInfoLoader.this.error);
                latch.countDown();
            }
        }, new Response.Listener<GetClientModeTabResponse>() {
            @Override
            public void onResponse(GetClientModeTabResponse response) {
                handleTabs(response);
            }

            public void handleTabs(GetClientModeTabResponse response) {
                // The tabs are stored exactly as returned, null included.
                gymData.setMboTabs(response.getMboTabs());
                latch.countDown();
            }
        });
        tabsRequest.send();
    }

    private void requestBillingAlerts() {
        if (billingAlertsRequest != null) {
            billingAlertsRequest.cancel();
        }

        billingAlertsRequest = new GetStudioBillingInfoRequiredRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GymInfoLoader.this.error = new UserMessageException(error.getMessage(), GymInfoLoader.this.error);
                latch.countDown();
            }
        }, new Response.Listener<GetStudioBillingInfoRequiredResponse>() {
            @Override
            public void onResponse(GetStudioBillingInfoRequiredResponse response) {
                handleBillingAlerts(response);
            }

            public void handleBillingAlerts(GetStudioBillingInfoRequiredResponse response) {
                // As with locations, a null alert list is stored as an empty list.
                ArrayList<ClientAlert> alerts = new ArrayList<>();
                if (response.getClientAlerts() != null) {
                    alerts.addAll(response.getClientAlerts());
                }
                gymData.setClientAlerts(alerts);
                latch.countDown();
            }
        });
        billingAlertsRequest.send();
    }

    /**
     * Blocks a fresh thread, not the caller's, on the latch. The boolean returned by await is not
     * checked, so when 10 seconds pass with requests still open the callback runs anyway: onError
     * if a failure was recorded, otherwise onLoaded with whatever the session holds by then.
     */
    private void awaitAndNotify() {

        // waiting on another thread to avoid blocking the current thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ex) {
                    // An interrupt is chained onto any earlier error, so the callback reports it
                    // through onError.
                    error = new UserMessageException(ex.getMessage(), error);
                }

                // Posting moves delivery onto the handler's thread; the callback is checked there,
                // so a null callback silently drops the outcome.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (error != null) {
                                callback.onError(error);
                            } else {
                                callback.onLoaded(gymData);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * onInfoReady follows valid basic info from loadInfo, onLoaded follows a loadAll with no
     * recorded error, and onError can follow either phase.
     */
    public interface GymInfoCallback {

        void onInfoReady(GymSessionManager loader);

        void onLoaded(GymSessionManager loader);

        void onError(Exception ex);
    }

}
