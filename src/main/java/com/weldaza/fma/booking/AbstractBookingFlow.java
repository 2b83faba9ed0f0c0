/*
 * Runs the checks that come before a booking. A login presenter looks for a client while an
 * account presenter loads the fields an account needs. startLoad creates a one-shot latch, and
 * either account callback counts it down. onResult waits up to ten seconds on that latch in a
 * background thread, then posts its decision to the Handler. Depending on the session fields,
 * billing and the gym's edit-profile setting, that decision calls the subclass's onReadyToBook or
 * one of the listener's callbacks.
 */
package com.weldaza.fma.booking;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.weldaza.fma.Application;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.myfirstgym.R;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class AbstractBookingFlow<T, L extends AbstractBookingFlow.FlowListener> extends ApiRequest
        implements ClientLoginPresenter.LoginListener, CreateAccountPresenter.CreateAccountListener {

    protected CreateAccountPresenter clientFetcher;
    private ClientLoginPresenter clientCheck;
    private GymSessionManager dataManager;
    private L listener;
    /**
     * Created without a Looper, so it posts to the thread that constructs the flow, and onResult's
     * decision runs there.
     */
    private Handler handler = new Handler();
    private boolean loading;
    /**
     * Replaced by each load so that onResult waits on the latest load; one call to
     * onRequiredFieldsReady or onError releases it.
     */
    private CountDownLatch loadLatch;

    public AbstractBookingFlow(Fragment host, GymSessionManager dataManager, L listener) {
        this.listener = listener;

        clientCheck = new ClientLoginPresenter(dataManager, host, this);
        clientFetcher = new CreateAccountPresenter(dataManager, this);
        this.dataManager = dataManager;
    }

    @Override
    public void onStart() {
        super.onStart();

        // ensureSession runs before the null check below, so only the later steps benefit from the
        // fallback to the singleton manager.
        if (clientCheck != null) {
            clientCheck.ensureSession();
        }
        if (dataManager == null) {
            dataManager = GymSessionManager.getInstance(Application.getInstance());
        }
        if (clientFetcher != null) {
            clientFetcher.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // With the listener cleared, callbacks that arrive after the host stops, including
        // decisions posted from onResult, reach no one.
        setListener(null);
    }

    public L getListener() {
        return listener;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    protected void startLoad() {
        beginLoad();
    }

    private void beginLoad() {
        // The latch must exist before either presenter starts, because the account callbacks count
        // it down and onResult waits on it.
        loadLatch = new CountDownLatch(1);
        loadClient();
        fetchData();
    }

    private void loadClient() {
        clientCheck.requestClients(true);
    }

    private void fetchData() {
        clientFetcher.loadAll();
    }


    private boolean hasValidSession() {
        // Prefilling first means validation checks the stored client's data rather than empty
        // fields.
        clientFetcher.prefillFromSession();
        return clientFetcher.validateAll();
    }

    private boolean canCreateAccount() {
        // True when no billing info is missing, or when it is missing but a valid card is on file.
        return !dataManager.hasMissingBillingInfo() || dataManager.hasValidCreditCard();
    }

    private void notifyComplete() {
        setLoading(false);
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onResult(Client client, final Exception exception) {
        Application.getInstance().getDataManager().setClient(client);
        // Waiting on the latch would block the calling thread, so it happens on a new thread;
        // after 10 seconds the decision runs even if the field load never reported.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadLatch.await(10, TimeUnit.SECONDS);
                } catch (Exception inter) {
                    inter.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GymSettings gymSettings = (dataManager.getGymInfo() != null) ?
                                dataManager.getGymInfo().getSettings() : null;
                        // Editing counts as disabled when gym info or its settings are absent.
                        final boolean allowEditProfile = (gymSettings != null) ?
                                gymSettings.getAllowEditProfile() : false;

                        // Outcomes: valid fields and billing go to onReadyToBook; valid fields
                        // with billing blocked go to onProceed if editing is allowed, otherwise to
                        // an error; invalid fields go to onComplete if editing is allowed,
                        // otherwise to an error; an exception or null client goes straight to
                        // onError.
                        if ((exception == null) && (client != null)) {
                            if (hasValidSession()) {
                                if (canCreateAccount()) {
                                    onReadyToBook();
                                } else {
                                    setLoading(false);
                                    // if app doesn't allow creating/editing accounts, can't proceed
                                    if (allowEditProfile) {
                                        if  (listener != null) {
                                            listener.onProceed();
                                        }
                                    } else {
                                        String message = Application.getInstance().getString(R.string.booking_create_account_disabled);
                                        UserMessageException errorDetails = new UserMessageException(message);
                                        if (listener != null) {
                                            listener.onError(errorDetails);
                                        }
                                    }
                                }
                            } else if (!allowEditProfile) {
                                // if app doesn't allow creating/editing accounts, can't proceed
                                String message = Application.getInstance().getString(R.string.booking_create_account_disabled);
                                UserMessageException errorDetails = new UserMessageException(message);
                                setLoading(false);
                                if (listener != null) {
                                    listener.onError(errorDetails);
                                }
                            } else {
                                notifyComplete();
                            }
                        } else {
                            setLoading(false);
                            if (listener != null) {
                                listener.onError(exception);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClientSaved(AddOrUpdateClientResponse res) {
        //nothing to do here
    }

    @Override
    public void onLoadFinished() {
        // The finished load is reported as a failed result with a null client, so onResult's error
        // branch passes this exception on.
        UserMessageException exception = new UserMessageException(Application.getInstance().getString(R.string.empty_message));
        onResult(null, exception);
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onRequiredFieldsReady(List<CreateAccountPresenter.CreateAccountField> fields) {
        // Either account callback only releases onResult's wait; the fields themselves are not
        // used here.
        loadLatch.countDown();
    }

    @Override
    public void onError(Exception exception) {
        loadLatch.countDown();
    }

    @Override
    public void onSubmitError(Exception exception) {
        //nothing to do here
    }

    /**
     * Runs on the Handler's thread after all checks pass; this class leaves the loading flag
     * untouched on this path, so the subclass manages it from here.
     */
    protected abstract void onReadyToBook();

    public boolean isLoading() {
        return loading;
    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * onComplete fires when the session fields fail validation but editing is allowed, onProceed
     * when billing blocks account creation but editing is allowed, and onError for every other
     * failure.
     */
    public static interface FlowListener {
        public void onComplete();
        public void onError(Exception exception);

        void onProceed();
    }
}
