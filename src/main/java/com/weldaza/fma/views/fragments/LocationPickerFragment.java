/*
 * Lets the user pick a gym through chained country, state and studio spinners, then switches the
 * session to that gym and runs a chain of asynchronous callbacks. Choosing a gym calls selectGym,
 * which starts the gym info loader; onInfoReady starts the client login, onResult and
 * onLoadFinished lead to loadAll, and onLoaded ends either in main navigation or, in
 * find-in-account mode, in a client name search. In that mode the gym list comes from the app's
 * other gyms, and the session's gym info is snapshotted in selectGym and written back once the
 * search succeeds or fails. The progress dialog shown by selectGym is dismissed by the ending
 * callbacks or by onPause.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.booking.ClientLoginPresenter;
import com.weldaza.fma.booking.ClientSearchTask;
import com.weldaza.fma.booking.GymInfoLoader;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsMatchingNamesResponse;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.session.TokenManager;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.PushRegistration;
import com.weldaza.fma.views.FMAActivity;
import com.weldaza.fma.views.widgets.GymSelectionItems;
import com.weldaza.fma.views.widgets.SelectionItem;
import com.weldaza.fma.views.widgets.SmartSpinner;
import com.weldaza.myfirstgym.R;
import com.galrelor.domain.Token;
import com.galrelor.network.auth.AuthRequestManager;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LocationPickerFragment extends BaseFragment implements ClientLoginPresenter.LoginListener, ClientSearchTask.ClientSearchCallback, GymInfoLoader.GymInfoCallback {

    private GymSessionManager sessionManager;
    /**
     * Gym id of the current studio choice; null until a gym item is selected, and the save button
     * ignores clicks while it is null.
     */
    private String selectedGymId;
    /**
     * Session gym info captured at the start of selectGym, before the session is switched;
     * onSuccess and onSearchError write it and its gym id back into the session.
     */
    private GymInfo selectedGymInfo;

    private Button saveButton;

    /**
     * Non-null only in find-in-account mode; searchClients and the single-gym shortcut branch on
     * whether it is set.
     */
    private ClientSearchTask clientSearch;
    private ClientLoginPresenter clientLogin;
    private GymInfoLoader gymInfoLoader;

    private String firstName;
    private String lastName;
    /**
     * Gym info of the gym being searched, recorded just before the name search starts; once it is
     * set, later selectGym calls keep the session instead of clearing it.
     */
    private GymInfo searchGymInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_picker, container, false);
        sessionManager = getApp().getDataManager();

        List<Gym> gyms = sessionManager.getGyms();

        Bundle b = getArguments();
        // Find-in-account mode: the arguments carry the names to search for, and the picker lists
        // the app's other gyms instead of the session's gyms.
        if (b != null && b.getBoolean("LocationPickerFragment.ARG_FIND_IN_ACCOUNT", false)) {
            clientSearch = new ClientSearchTask(this);
            firstName = b.getString("LocationPickerFragment.ARG_FIRST_NAME");
            lastName = b.getString("LocationPickerFragment.ARG_LAST_NAME");
            gyms = getApp().getOtherGyms();
        } else {
            clientSearch = null;
        }

        saveButton = (Button) view.findViewById(R.id.save_location);
        saveButton.setEnabled(false);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedGymId != null) {
                    selectGym(selectedGymId);
                }
            }
        });

        SmartSpinner country = (SmartSpinner) view.findViewById(R.id.country);
        SmartSpinner state = (SmartSpinner) view.findViewById(R.id.state);
        SmartSpinner studio = (SmartSpinner) view.findViewById(R.id.studio);

        // Chaining lets a country choice fill the state spinner and a state choice fill the studio
        // spinner; country and state only show when they offer more than one item.
        country.setNextSmartSpinner(state);
        country.setVisibleOnlyWithMultipleItems(true);
        country.setHint(R.string.spinner_country_hint);

        state.setNextSmartSpinner(studio);
        state.setVisibleOnlyWithMultipleItems(true);
        state.setHint(R.string.spinner_state_hint);

        studio.setHint(R.string.spinner_studio_hint);
        studio.setOnItemSelectedListener(createGymSelectionListener());

        // Only the first spinner is filled here; the others are populated through the chain.
        country.setSelectionItems(GymSelectionItems.fromGyms(gyms));

        ButtonStyler.applyButtonTheme(saveButton, ContextCompat.getColor(getContext(), R.color.primaryAction));

        // Instantiate gym info loader
        gymInfoLoader = new GymInfoLoader(sessionManager, this);

        // The loader and presenter must exist before the single-gym shortcut below, because
        // selectGym uses the loader straight away.
        gymInfoLoader.onCreate(savedInstanceState);

        // Instantiate client login presenter
        clientLogin = new ClientLoginPresenter(sessionManager, this, this);
        clientLogin.onCreate(savedInstanceState);

        // With exactly one gym outside find-in-account mode, that gym is chosen without user
        // input; in find-in-account mode the user must still confirm the choice.
        if (gyms.size() == 1 && clientSearch == null) {
            selectedGymId = gyms.get(0).getId();
            selectGym(selectedGymId);
        }

        return view;

    }

    @Override
    public void onPause() {
        super.onPause();
        gymInfoLoader.cancelRequests();
        getDialogHelper().dismissProgressDialog();
    }

    protected void selectGym(String gymId) {
        // Snapshot is taken before any session change so it can be restored after a client search.
        selectedGymInfo = sessionManager.getGymInfo();

        // Only a selection made before any search resets the session and registers the device;
        // after searchGymInfo is recorded, the session is left intact.
        if (searchGymInfo == null) {
            // clear any existing session data before setting the new gym id
            sessionManager.clearSession();
            sessionManager.setGymId(gymId);

            String clientId = "";
            if (sessionManager.getClient() != null) {
                clientId = sessionManager.getClient().getId();
            }
            // The client id is the session client's id, or empty when the session has no client.
            PushRegistration.registerDevice(getActivity(), clientId, false);
        }

        // Start loading the gym info
        getDialogHelper().showProgressDialog();
        gymInfoLoader.loadInfo(gymId);
    }

    private AdapterView.OnItemSelectedListener createGymSelectionListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                saveButton.setEnabled(true);
                // Each spinner item wraps a Gym; an item without one counts as no selection and
                // disables save again.
                SelectionItem item = (SelectionItem) parent.getItemAtPosition(position);
                Gym gym = (Gym) item.getValue();
                if (gym != null) {
                    selectedGymId = gym.getId();
                } else {
                    onNothingSelected(parent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                saveButton.setEnabled(false);
            }
        };
    }

    @Override
    public void onResult(Client client, Exception e) {
        // A login failure is handled as expired credentials: a refresh token is requested, the new
        // access token is stored, the user is told, and loading resumes when that dialog is
        // dismissed.
        if (e != null) {
            AuthRequestManager.getInstance().getTokenService().requestRefreshToken(new Response.Listener<Token>() {
                @Override
                public void onResponse(Token t) {
                    TokenManager.setAccessToken(t);
                    String appName = getString(R.string.app_name);
                    getDialogHelper()
                        .showMessageDialog(getString(R.string.user_credentials_expired_title),
                            getString(R.string.user_credentials_expired_message, appName),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    gymInfoLoader.loadAll();
                                }
                            });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // If the refresh fails as well, the chain stops here with a generic error.
                    getDialogHelper().dismissProgressDialog();
                    getDialogHelper().showErrorDialog();
                }
            });
        } else {
            gymInfoLoader.loadAll();
        }
    }

    @Override
    public void onLoadStarted() {
        // do nothing
    }

    @Override
    public void onLoadFinished() {
        gymInfoLoader.loadAll();
    }

    @Override
    public void onInfoReady(GymSessionManager dataManager) {
        // Gym info is in place, so client login is the next step of the chain.
        clientLogin.startLogin();
    }

    @Override
    public void onLoaded(GymSessionManager dataManager) {
        searchClients();
    }

    @Override
    public void onError(Exception e) {
        Timber.e(e);
        getDialogHelper().dismissProgressDialog();
        // Only the positive button closes the hosting activity; any other button leaves the picker
        // open.
        getDialogHelper().showErrorDialog(e, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Outside find-in-account mode the flow ends by opening main navigation; otherwise the loaded
     * gym info is kept as the search gym and a name search starts, answered by onSuccess or
     * onSearchError.
     */
    private void searchClients() {
        if (clientSearch == null) {
            Navigator.openMainNavigation(Application.getInstance(), null);
        } else {
            searchGymInfo = sessionManager.getGymInfo();
            clientSearch.search(firstName, lastName);
        }
    }

    @Override
    public void onSuccess(GetClientsMatchingNamesResponse response) {
        // Restores the gym that was in the session before selectGym switched it, because the
        // search ran against the other gym.
        sessionManager.setGymInfo(selectedGymInfo);
        sessionManager.setGymId(selectedGymInfo.getGymId());
        getDialogHelper().dismissProgressDialog();
        ArrayList<Client> clients = response.getClients();
        // Matches go to a list with the searched names and gym; no match opens account creation
        // with the names filled in.
        if (clients.size() > 0) {
            ((FMAActivity) getActivity()).showFragment(ClientMatchesFragment.newInstance(clients, firstName, lastName, searchGymInfo));
        } else {
            Client client = new Client();
            client.setFirstName(firstName);
            client.setLastName(lastName);
            ((FMAActivity) getActivity()).showFragment(CreateAccountFragment2.newInstance(client));
        }
    }

    @Override
    public void onSearchError(Exception e) {
        // Same restore as in onSuccess, so a failed search does not leave the session on the
        // searched gym.
        sessionManager.setGymInfo(selectedGymInfo);
        sessionManager.setGymId(selectedGymInfo.getGymId());
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog();
    }

}
