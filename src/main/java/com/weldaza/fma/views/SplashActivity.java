/*
 * Runs the app's start-up chain behind a splash screen, restarting it on every onResume. The chain
 * checks Play services and asks once about push notifications, then a CheckUserRequest may stop
 * the app or offer or force an update, and an InitRequest status decides whether the app continues
 * and which gym id is kept. With a gym id, registrationHelper.loadInfo starts loading whose
 * callbacks lead through geofenceHelper.startLogin and registrationHelper.loadAll to proceedToApp.
 * Each failure ends in a dialog, most of them finishing the activity, and proceedToApp slides the
 * watermark out before opening the screen chosen by the launch extras and the session.
 */
package com.weldaza.fma.views;

import timber.log.Timber;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.booking.ClientLoginPresenter;
import com.weldaza.fma.booking.GymInfoLoader;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.CheckUser;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.InitResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.session.TokenManager;
import com.weldaza.fma.session.rest.CheckUserRequest;
import com.weldaza.fma.session.rest.InitRequest;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.PushRegistration;
import com.weldaza.fma.util.VersionControlHelper;
import com.weldaza.fma.views.fragments.MyClassesFragment2;
import com.weldaza.fma.views.fragments.NotificationsFragment;
import com.weldaza.myfirstgym.R;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galrelor.network.auth.AuthRequestManager;
import com.galrelor.domain.Token;
import com.galrelor.callback.ResultCallback;

public class SplashActivity extends FMAActivity implements
        ClientLoginPresenter.LoginListener, GymInfoLoader.GymInfoCallback {

    private CheckUserRequest checkUserRequest;
    private InitRequest initRequest;
    /**
     * Set when the launch intent carries a push message; it sends the user to the notifications
     * screen and is logged in onResume.
     */
    private String notificationMessage;
    /**
     * Visit from a geofence check-in extra; it opens the classes tab with this visit when no
     * notification message is present.
     */
    private Visit checkInVisit;
    private ClientLoginPresenter geofenceHelper;
    private GymInfoLoader registrationHelper;
    private ImageView watermark;

    private GymSessionManager session;
    private DialogHelper dialogHelper;
    private View splashScreen;
    /**
     * Flipped on each animation start and read at its end to hide or show the watermark.
     */
    private boolean animating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_splash_page, getContentContainer());

        splashScreen = findViewById(R.id.splash_screen);
        watermark = (ImageView) findViewById(R.id.watermark);
        session = getApp().getDataManager();

        watermark.setColorFilter(ContextCompat.getColor(this, R.color.watermarkColor), PorterDuff.Mode.MULTIPLY);

        dialogHelper = new DialogHelper(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            notificationMessage = extras.getString("com.weldaza.fma.GCM.EXTRA_MESSAGE");
            checkInVisit = (Visit) extras.getSerializable("GeofenceAlarmReceiver.EXTRA_VISIT_CHECK_IN");
        }

        // Both helpers get the saved state here and are torn down in onPause, while the start
        // chain itself is started in onResume.
        geofenceHelper = new ClientLoginPresenter(session, this, this);
        geofenceHelper.onCreate(savedInstanceState);
        registrationHelper = new GymInfoLoader(session, this);
        registrationHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Each resume restarts the whole chain, since onPause cancels the requests and helpers of
        // the previous run.
        super.onResume();
        if (notificationMessage != null) {
            Analytics.getInstance().logEvent("LaunchedFromNotification");

        }
        // While this screen is in front, a logout reported by TokenManager clears the stored
        // tokens and the session client; onPause removes this listener.
        TokenManager.setLogoutListener(new ResultCallback<String>() {

            @Override
            public void deliver(String items) {
                session.clearTokens();
                session.setClient(null);
            }
        });

        checkNotificationPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 6293107:
                // Only a cancelled result for this request code shows a message; other results of
                // this request code do nothing.
                if (resultCode == RESULT_CANCELED) {
                    showPermissionMessage(R.string.gcm_disabled_notifications);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Whatever the message, dismissing it continues with checkAppVersion, so start-up goes on even
     * when push notifications are unavailable.
     */
    private void showPermissionMessage(int message_resId) {
        dialogHelper.showDismissableDialog(R.string.sorry, message_resId,
                "SplashActivity.DONT_SHOW_AGAIN_PREF", new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(android.content.DialogInterface dialog) {
                        checkAppVersion();
                    }
                });

    }

    private void checkNotificationPermission() {
        // When Play services are missing, checkPlayServices has already shown a message whose
        // dismissal continues the chain.
        if (checkPlayServices()) {
            // The device is registered with the client id, or with an empty string when no client
            // is stored.
            String client = "";
            if (session != null && session.getClient() != null) {
                client = session.getClient().getId();
            }

            final String deviceId = client;

            final SharedPreferences prefs = getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
            // Defaults to false, so the prompt appears on the first run and after this preference
            // is cleared.
            boolean firstTimeNotification = prefs.getBoolean("SplashActivity.FIRST_TIME_NOTIFICATION_PERMISSION", false);
            if (!firstTimeNotification) { //dialog not shown, display notification permission dialog
                dialogHelper.showNotificationPrompt(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The flag is stored before acting on the choice, so either button answers
                        // the prompt for good.
                        prefs.edit().putBoolean("SplashActivity.FIRST_TIME_NOTIFICATION_PERMISSION", true).apply();

                        boolean notifications = true;
                        if (which == DialogInterface.BUTTON_POSITIVE) {//Positive Pressed
                            Analytics.getInstance().logEvent("PushNotificationAccepted");
                            PushRegistration.registerDevice(SplashActivity.this, deviceId, true);
                        } else {
                            Analytics.getInstance().logEvent("PushNotificationDenied");
                            notifications = false;
                            PushRegistration.unregisterDevice(SplashActivity.this);
                        }
                        // The notification preference mirrors the choice: true for the positive
                        // button, false for any other.
                        SharedPreferences.Editor edits = PreferenceManager.getDefaultSharedPreferences(
                                SplashActivity.this).edit();
                        edits.putBoolean(getString(R.string.preference_key_notification), notifications).apply();
                        checkAppVersion();
                    }
                });
            } else {
                PushRegistration.registerDevice(this, deviceId, false);
                checkAppVersion();
            }
        }
    }

    private void checkAppVersion() {
        checkUserRequest = new CheckUserRequest(AppSettings.ownerId, "v3.1.4",
                Application.versionCode,
                new Response.Listener<CheckUser>() {
                    @Override
                    public void onResponse(CheckUser response) {
                        // Checks run in this order: a disabled user wins over a deprecated
                        // version, and a deprecated version over an obsolete one; only when none
                        // applies does init data load.
                        if (!response.isEnabled()) {
                            // Builds a local InitResponse so the disabled case reuses
                            // handleInitResponse and its finish dialog.
                            InitResponse init = new InitResponse();
                            init.setStatus(InitResponse.Status.API_USER_DISABLED);
                            session.setGymInfo(null);
                            handleInitResponse(init);
                        } else if (response.isVersionDeprecated()) {
                            showDeprecatedDialog();
                        } else if (response.isVersionObsolete()) {
                            showUpdateRequired();
                        } else {
                            loadInitData();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                session.setGymInfo(null);
                handleConnectionError(error);
            }
        });
        checkUserRequest.send();

    }

    private void showUpdateRequired() {
        dialogHelper.showUpdateRequired(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only -1, the value of DialogInterface.BUTTON_POSITIVE, opens the store; any
                // other button is ignored here and the chain does not continue.
                switch (which) {
                    case -1:
                        dialog.dismiss();
                        openMarket();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showDeprecatedDialog() {
        // When VersionControlHelper says not to prompt, start-up continues straight to
        // loadInitData.
        if (VersionControlHelper.shouldShowUpdatePrompt(this)) {
            dialogHelper.showOptionalUpdate(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case -1:
                            dialog.dismiss();
                            openMarket();
                            break;
                        // -2 matches DialogInterface.BUTTON_NEGATIVE and skips the update,
                        // continuing start-up.
                        case -2:
                            dialog.dismiss();
                            loadInitData();
                            break;
                    }
                }
            });
        } else {
            loadInitData();
        }
    }

    private void openMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens this app's store page through the market scheme; when no activity can handle it,
        // the splash screen finishes instead.
        intent.setData(Uri.parse("market://details?id=" + Application.packageName));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Timber.d("No Intent available to handle action", new Object[0]);
            finish();
        }
    }

    private void loadInitData() {
        initRequest = new InitRequest(AppSettings.ownerId,
                new Response.Listener<InitResponse>() {

                    @Override
                    public void onResponse(InitResponse response) {
                        // Gym info is cleared on both outcomes, so later steps never see info from
                        // an earlier run.
                        session.setGymInfo(null);
                        handleInitResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                session.setGymInfo(null);
                handleConnectionError(error);
            }
        });
        initRequest.send();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels whichever requests exist and tears down both helpers, so no callback from this
        // run continues after the screen leaves the foreground.
        if (checkUserRequest != null) {
            checkUserRequest.cancel();
        }
        if (initRequest != null) {
            initRequest.cancel();
        }

        geofenceHelper.onDestroy();
        registrationHelper.cancelRequests();

        TokenManager.setLogoutListener(null);
    }

    protected void handleInitResponse(InitResponse init) {
        // The gym list is stored before branching, so every status, including the failing ones,
        // updates the session's list.
        GymSessionManager.getInstance().setGyms(init.getGyms());

        switch (init.getStatus()) {
            case API_USER_DISABLED:
                dialogHelper.showFinishDialog(createFinishListener());
                break;
            case NO_GYMS_AVAILABLE:
                dialogHelper.showFinishDialog(createFinishListener());
                break;
            case HAS_EXACTLY_A_GYM:
                // Takes the single gym's id; with "a" stored and "b" received, newGym is true and
                // the device is registered again.
                String gymId = init.getGyms().get(0).getId();
                // A newly chosen gym gets the push registration again, as a gym picked by hand does.
                boolean newGym = !gymId.equals(session.getGymId());
                session.setGymId(gymId);
                if (newGym) {
                    PushRegistration.registerDevice(this, session.getClient() != null ? session.getClient().getId() : "", false);
                }
                proceedWithGym();
                break;
            case HAS_MANY_GYMS:
                // Keeps whatever gym id the session already holds; with none, proceedWithGym goes
                // straight to proceedToApp, which opens the location picker.
                proceedWithGym();
                break;
        }
    }

    private void proceedWithGym() {
        // A stored gym id leads to loading its info; without one the app is entered directly.
        String gymId = session.getGymId();
        if (gymId != null) {
            registrationHelper.loadInfo(gymId);
        } else {
            proceedToApp();
        }
    }

    private void proceedToApp() {
        // register geofences
        boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Geofences are only registered when fine location permission is already granted; no
        // permission is requested here.
        if (hasPermission) {
            sendBroadcast(new Intent(GeofenceRegistrationReceiver.REGISTER_ACTION));
        }

        // Navigation waits until the watermark has slid out, as the runnable runs from
        // onAnimationEnd.
        animateOut(false, new Runnable() {

            @Override
            public void run() {
                // Precedence: no gym opens the location picker, then a notification message, then
                // a check-in visit, otherwise the main screen.
                if (session.getGymId() == null) {
                    Navigator.openInitLocation(SplashActivity.this);
                } else if (notificationMessage != null) {
                    Navigator.openMainNavigation(SplashActivity.this,
                            NotificationsFragment.class.getName());
                } else if (checkInVisit != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("GeofenceAlarmReceiver.EXTRA_VISIT_CHECK_IN",
                            checkInVisit);
                    Navigator.openMainNavigationTab(SplashActivity.this,
                            MyClassesFragment2.class.getName(), bundle);
                } else {
                    Navigator.openMainNavigation(getApplication(), null);
                }
            }
        });
    }

    protected void handleConnectionError(Exception ex) {
        // Logs the error and shows a network dialog whose button finishes the activity.
        Timber.e(ex, "ConnectionError", new Object[0]);
        dialogHelper.showNetworkErrorDialog(createFinishListener());
    }

    private android.content.DialogInterface.OnClickListener createFinishListener() {
        return new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };
    }

    private boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // 0 is ConnectionResult.SUCCESS; any other code shows one of two messages, depending on
        // whether the user can resolve it, and returns false.
        if (resultCode != 0) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                showPermissionMessage(R.string.gcm_disabled_notifications);
            } else {
                showPermissionMessage(R.string.gcm_unsupported_notifications);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onResult(Client client, Exception error) {
        // A login error leads to one token refresh and then loadAll; if the refresh fails, the
        // network dialog has no finish listener, so the splash screen stays open.
        if (error != null) {
            AuthRequestManager.getInstance().getTokenService().requestRefreshToken(new Response.Listener<Token>() {
                @Override
                public void onResponse(Token response) {
                    TokenManager.setAccessToken(response);
                    registrationHelper.loadAll();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialogHelper.showNetworkErrorDialog();
                }
            });
        } else {
            registrationHelper.loadAll();
        }
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadFinished() {
        // Clears the session client before refreshing the token, then loads everything again; a
        // failed refresh ends in the finishing connection error dialog.
        session.setClient(null);
        AuthRequestManager.getInstance().getTokenService().requestRefreshToken(new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {
                TokenManager.setAccessToken(response);
                registrationHelper.loadAll();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleConnectionError(error);
            }
        });
    }

    @Override
    public void onInfoReady(GymSessionManager data) {
        GymInfo info = data.getGymInfo();
        // Missing info, missing settings or Android disabled clears the gym id, so proceedToApp
        // opens the location picker instead of logging in.
        if (info == null || info.getSettings() == null || !info.getSettings().isAndroidEnabled()) {
            data.setGymId((String) null);
            proceedToApp();
        } else {
            geofenceHelper.startLogin();
        }
    }

    @Override
    public void onLoaded(GymSessionManager data) {
        proceedToApp();
    }

    @Override
    public void onError(Exception ex) {
        handleConnectionError(ex);
    }

    /**
     * isReturning picks the direction: true slides the watermark in, false slides it out.
     */
    private void animateOut(boolean isReturning, final Runnable runnable) {
        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Starting from false, the first slide-out sets this to true, and onAnimationEnd
                // then hides the watermark.
                animating = !animating;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                watermark.setVisibility(animating ? View.GONE : View.VISIBLE);
                if (runnable != null) {
                    runnable.run();
                }
            }
        };

        if (isReturning) {
            slideIn(watermark, false, listener);
        } else {
            slideOut(watermark, false, listener);
        }
    }

    private void slideIn(View view, boolean immediate, Animation.AnimationListener listener) {
        Resources res = getResources();
        int duration = res.getInteger(android.R.integer.config_mediumAnimTime);

        // Starts 2 view heights below its place and decelerates up to it; immediate shortens the
        // duration to 1 ms.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 2 * view.getHeight(), 0.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(immediate ? 1 : duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    private void slideOut(View view, boolean immediate, Animation.AnimationListener listener) {
        Resources res = getResources();
        int duration = res.getInteger(android.R.integer.config_mediumAnimTime);

        // Moves down by 2 view heights, e.g. 240 px for a 120 px watermark, over the platform's
        // medium animation time.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 2 * view.getHeight());
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(immediate ? 1 : duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
