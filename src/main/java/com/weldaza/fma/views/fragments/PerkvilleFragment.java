/*
 * Logs the member into the studio's rewards service and shows the result. loadAccount sends a
 * LoginRequest with the gym id and the session's access token on every resume and pull-to-refresh.
 * On success, showAccount fills the points text, the voucher list and the perks and entity fields.
 * The three buttons read those fields, so they are enabled only once a login has succeeded. Each
 * new load cancels the previous request and onPause cancels the pending one, so at most one
 * request is in flight, and both callbacks clear the field again.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.PKVResponse;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.session.rest.api.perkville.LoginRequest;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.VoucherListAdapter;
import com.weldaza.myfirstgym.R;

import java.util.ArrayList;

/**
 * The rewards home: logs the member into the studio's rewards on each resume and shows their points
 * and vouchers, with the ways to the perks, redeem and invite screens.
 */
public class PerkvilleFragment extends RefreshableListFragment {

    /**
     * The request in flight, or null; it is kept so that a newer load or onPause can cancel it.
     */
    private LoginRequest loginRequest;
    private TextView pointsView;
    private Button perksButton;
    private Button redeemButton;
    private Button inviteButton;
    /**
     * Null until the first successful login. The click handlers copy it, so it must not be read
     * while the buttons are disabled.
     */
    private ArrayList<Perk> perks;
    private PKVEntity entity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_perkville, container, false);
        pointsView = (TextView) view.findViewById(R.id.pkv_points);
        perksButton = (Button) view.findViewById(R.id.pkv_perks);
        redeemButton = (Button) view.findViewById(R.id.pkv_redeem);
        inviteButton = (Button) view.findViewById(R.id.pkv_invite);
        ButtonStyler.applyButtonTheme(perksButton, ContextCompat.getColor(view.getContext(), R.color.primaryAction));
        ButtonStyler.applyButtonTheme(redeemButton, ContextCompat.getColor(view.getContext(), R.color.successAction));
        ButtonStyler.applyButtonTheme(inviteButton, ContextCompat.getColor(view.getContext(), R.color.primaryAction));
        // The perk screens get copies, because the perks screen removes from the list it is given.
        perksButton.setOnClickListener(v -> open(Navigator.newPerkGridFragment(new ArrayList<>(perks))));
        redeemButton.setOnClickListener(v -> open(Navigator.newPerkEntityFragment(new ArrayList<>(perks), entity)));
        inviteButton.setOnClickListener(v -> open(Navigator.newPerkListFragment(new ArrayList<>(perks))));
        // If an earlier login on this instance already filled perks, the rebuilt buttons start
        // enabled; otherwise they wait for showAccount to enable them.
        setButtonsEnabled(perks != null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAccount();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling keeps the callback from touching the dialogs and views of a paused screen.
        // Nulling the field tells loadAccount there is nothing left to cancel.
        if (loginRequest != null) {
            loginRequest.cancel();
            loginRequest = null;
        }
    }

    @Override
    public void onRefresh() {
        loadAccount();
    }

    private void open(Fragment fragment) {
        ((MainNavigationActivity) getActivity()).replaceContentFragment(fragment);
    }

    private void setButtonsEnabled(boolean enabled) {
        perksButton.setEnabled(enabled);
        redeemButton.setEnabled(enabled);
        inviteButton.setEnabled(enabled);
    }

    private void loadAccount() {
        GymSessionManager sessionManager = GymSessionManager.getInstance();
        // Without a current session token, an empty string is sent as the token.
        String token = sessionManager.getCurrentToken() != null
                ? sessionManager.getCurrentToken().getAccessToken() : "";
        // Any earlier login is cancelled so that only the newest response updates the screen.
        if (loginRequest != null) {
            loginRequest.cancel();
        }
        // During pull-to-refresh the refresh indicator already shows progress, so the dialog is
        // used only for loads started by resume.
        if (!isRefreshing()) {
            getDialogHelper().showProgressDialog();
        }
        loginRequest = new LoginRequest(sessionManager.getGymId(), token, response -> {
            // Both callbacks first clear the request and end either kind of progress indicator,
            // whatever the outcome.
            loginRequest = null;
            getDialogHelper().dismissProgressDialog();
            setRefreshing(false);
            if (response.isSuccess()) {
                showAccount(response);
            } else {
                // The first server error's message is shown, or the generic server-data text when
                // the error list is null or empty.
                String message = response.getErrors() != null && !response.getErrors().isEmpty()
                        ? response.getErrors().get(0).getMessage() : getString(R.string.server_data_error);
                getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(message));
            }
        }, error -> {
            loginRequest = null;
            getDialogHelper().dismissProgressDialog();
            setRefreshing(false);
            getDialogHelper().showErrorDialog(error);
        });
        loginRequest.send();
    }

    private void showAccount(PKVResponse response) {
        entity = response.getEntity();
        // The perks are copied into the fragment's own list, apart from the response object.
        perks = new ArrayList<>(response.getPerks());
        pointsView.setText(getString(R.string.pkv_points, String.valueOf(entity.getPoints())));
        setButtonsEnabled(true);
        setAdapter(new VoucherListAdapter(getActivity(), response.getVouchers()));
    }
}
