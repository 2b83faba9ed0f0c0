/*
 * Lets the user pick one redeemable perk and spend points on it through Perkville. Perks and a
 * PKVEntity arrive as arguments. The list shows only redeemable perks in ascending point order,
 * and selecting an item enables the redeem button. The button opens a confirmation dialog, and
 * only its positive button sends a RedeemRequest. Success returns the main navigation to its root
 * with the home screen, and failure shows the first server error.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.enums.PerkSortOrder;
import com.weldaza.fma.session.rest.api.perkville.RedeemRequest;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.dialogs.RedeemConfirmDialog;
import com.weldaza.fma.views.adapters.PerkAdapter;
import com.weldaza.fma.views.adapters.SectionedRecyclerAdapter;
import com.weldaza.myfirstgym.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PerkvilleRedeemFragment extends RefreshableListFragment implements SectionedRecyclerAdapter.SectionClickListener<Perk> {
    /**
     * Keys read back in onCreateView, where both must be present.
     */
    public static final String ARGS_PKV_ENTITY = "PerkvillePerksFragment.ARGS_PKV_ENTITY";
    public static final String ARGS_PERKS = "PerkvillePerksFragment.ARGS_PERKS";
    private ArrayList<Perk> perks;
    private PKVEntity pkvEntity;
    /**
     * The latest redeem request. It is cancelled on pause and whenever a new one starts.
     */
    private RedeemRequest redeemRequest;
    private Button redeemButton;

    public static PerkvilleRedeemFragment newInstance(final ArrayList<Perk> perks, final PKVEntity entity) {
        PerkvilleRedeemFragment fragment = new PerkvilleRedeemFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARGS_PERKS, perks);
        bundle.putSerializable(ARGS_PKV_ENTITY, entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_perkville_redeem, container, false);

        redeemButton = (Button)view.findViewById(R.id.pkv_redeem_points);
        final Bundle args = getArguments();
        // Both keys are required. If either is missing, neither field is set.
        if (args != null && (args.containsKey(ARGS_PERKS) && args.containsKey(ARGS_PKV_ENTITY))) {
            perks = args.getParcelableArrayList(ARGS_PERKS);
            pkvEntity = (PKVEntity) args.getSerializable(ARGS_PKV_ENTITY);
        }
        // Style redeem button
        final int style = ContextCompat.getColor(view.getContext(), R.color.successAction);
        ButtonStyler.applyButtonTheme(redeemButton, style);
        // Reads the selection from the adapter at click time. With nothing selected, the click
        // does nothing.
        redeemButton.setOnClickListener(v -> {
            final Perk selectedPerk = ((PerkAdapter)getAdapter()).getSelectedPerk();
            if (selectedPerk != null) {
                confirmRedeem(selectedPerk);
            }
        });
        // The button stays disabled until onItemClick reports a selection.
        redeemButton.setEnabled(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt from the argument list on every resume. A click with no selection
        // in the new adapter does nothing.
        displayRedeemablePerks(perks);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (redeemRequest != null) {
            redeemRequest.cancel();
            redeemRequest = null;
        }
    }

    @Override
    public boolean isSectionLocked(String section) {
        // No section is locked here
        return false;
    }

    /**
     * Keeps only redeemable perks, sorted by ascending points; for example, perks costing 300, 100
     * and 200 are listed 100, 200, 300. This fragment is registered as the section click listener
     * so that item clicks reach onItemClick.
     */
    private void displayRedeemablePerks(List<Perk> perks) {
        final List<Perk> redeemPerks = new ArrayList<>();
        for (final Perk p : perks) {
            if (p.isRedeem()) {
                redeemPerks.add(p);
            }
        }
        Collections.sort(redeemPerks, PerkSortOrder.POINT_ASC.getComparator());

        final PerkAdapter adapter = new PerkAdapter(getActivity(), redeemPerks);
        adapter.setSectionClickListener(this);
        setAdapter(adapter);
    }

    /**
     * Cancels any earlier redeem request, then sends the perk id as a string together with the gym
     * id and the current access token, or "" when there is no token.
     */
    private void redeemPerk(Perk perk) {
        if (redeemRequest != null) {
            redeemRequest.cancel();
        }
        getDialogHelper().showProgressDialog();
        GymSessionManager sessionManager = GymSessionManager.getInstance();
        String gymId = sessionManager.getGymId();
        String token = sessionManager.getCurrentToken() != null ?
                sessionManager.getCurrentToken().getAccessToken() : "";
        String perkId = String.valueOf(perk.getId());
        redeemRequest = new RedeemRequest(gymId, token, perkId, response -> {
            getDialogHelper().dismissProgressDialog();
            // There are three outcomes: success shows the voucher message, a failed response shows
            // its first error, and a null response shows the generic server data error.
            if (response != null) {
                    if (response.isSuccess()) {
                        String message = getString(R.string.pkv_voucher_created);
                        // The dialog's button unwinds to the root and replaces the content with
                        // the home screen. The null check covers a fragment that is no longer
                        // attached to an activity.
                        getDialogHelper().showMessageDialog(message, (dialog, which) -> {
                            final MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                            if (activity != null) {
                                activity.popToRoot();
                                activity.replaceContentFragment(Navigator.newHomeFragment());
                            }
                        });
                    } else {
                        // Only the first error is used. With no errors, the generic server data
                        // message is shown. A not-enough-points error gets a dedicated message
                        // instead of the server's text.
                        final PKVErrorCode error = response.getErrors() != null && !response.getErrors().isEmpty() ?
                                response.getErrors().get(0) : null;
                        String message = error != null ? error.getMessage() : getString(R.string.server_data_error);
                        if (error != null && error.getCodeType() == PKVErrorCode.PKVErrorCodes.PKVNotEnoughPointsError) {
                            message = getString(R.string.pkv_voucher_message_not_enough);
                        }
                        getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(message));
                    }
            } else {
                getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(getString(R.string.server_data_error)));
            }
        }, error -> {
            // Network failures go to the generic error dialog.
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showErrorDialog(error);
        });
        redeemRequest.send();
    }

    @Override
    public void onItemClick(Perk item) {
        // Any item click enables the button. The selected perk itself is read from the adapter
        // when the button is clicked.
        redeemButton.setEnabled(true);
    }

    private void confirmRedeem(final Perk selectedPerk) {
        final RedeemConfirmDialog dialog = RedeemConfirmDialog.newInstance(
                R.string.pkv_redeem_points, pkvEntity,
                selectedPerk, (dialog1, which) -> {
                    // Any other button just closes the dialog without redeeming.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        redeemPerk(selectedPerk);
                    }
                });

        DialogHelper.showDialog(getActivity(), dialog);
    }
}
