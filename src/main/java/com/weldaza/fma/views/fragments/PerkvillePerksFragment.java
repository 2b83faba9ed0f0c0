/*
 * Lists Perkville perks, with redeemable perks first in ascending point order and earnable perks
 * after them in descending order. The list starts from the fragment arguments and is redrawn on
 * every resume. Pull-to-refresh replaces it with a fresh server response. At most one request is
 * in flight, because a new load or a pause cancels the current one.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.enums.PerkSortOrder;
import com.weldaza.fma.model.filters.PerkFilters;
import com.weldaza.fma.session.rest.api.perkville.LoginRequest;
import com.weldaza.fma.views.adapters.PerkAdapter;
import com.weldaza.myfirstgym.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PerkvillePerksFragment extends RefreshableListFragment {
    public static final String ARGS_PERKS = "PerkvillePerksFragment.ARGS_PERKS";
    /**
     * Holds the argument list at first, then the latest successful response. displayPerks removes
     * filtered perks from it in place.
     */
    private ArrayList<Perk> perks;
    /**
     * The request in flight, or null. Both callbacks reset it to null.
     */
    private LoginRequest perksRequest;

    public static PerkvillePerksFragment newInstance(final ArrayList<Perk> perks) {
        PerkvillePerksFragment fragment = new PerkvillePerksFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARGS_PERKS, perks);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_perkville_perks, container, false);

        final Bundle args = getArguments();
        // Without the key, perks keeps its previous value.
        if (args != null && (args.containsKey(ARGS_PERKS))) {
            perks = args.getParcelableArrayList(ARGS_PERKS);
        }
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        displayPerks(perks);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (perksRequest != null) {
            perksRequest.cancel();
            perksRequest = null;
        }
    }

    @Override
    public void onRefresh() {
        loadPerks();
    }

    /**
     * Sorts the list by descending points, then walks it. Perks matched by
     * PerkFilters.filterValues are removed from the list itself, the rest go to the earn or redeem
     * group, and any that are neither are skipped. Only the redeem group is re-sorted ascending,
     * so earn perks keep the descending order. Example: earn 50, redeem 30, redeem 10 and earn 20
     * are shown as redeem 10, redeem 30, earn 50, earn 20.
     */
    private void displayPerks(List<Perk> perks) {
        final List<Perk> earnPerks = new ArrayList<>();
        final List<Perk> redeemPerks = new ArrayList<>();

        Collections.sort(perks, PerkSortOrder.POINT_DESC.getComparator());

        // An explicit iterator lets filtered perks be removed during the walk without a
        // ConcurrentModificationException.
        for (final Iterator<Perk> iterator = perks.iterator() ; iterator.hasNext() ; ) {
            final Perk perk = iterator.next();
            if (PerkFilters.filterValues(perk)) {
                iterator.remove();
            } else if (perk.isEarn()) {
                earnPerks.add(perk);
            } else if (perk.isRedeem()) {
                redeemPerks.add(perk);
            }
        }

        Collections.sort(redeemPerks, PerkSortOrder.POINT_ASC.getComparator());

        // The adapter starts without items. The order of the two addAll calls puts redeem perks
        // above earn perks.
        final PerkAdapter adapter = new PerkAdapter(getActivity(), null);
        adapter.addAll(redeemPerks);
        adapter.addAll(earnPerks);
        setAdapter(adapter);
    }

    private void loadPerks() {
        final GymSessionManager sessionManager = GymSessionManager.getInstance();
        final String gymId = sessionManager.getGymId();
        // With no current token, an empty string is sent.
        final String token = sessionManager.getCurrentToken() != null
                ? sessionManager.getCurrentToken().getAccessToken()
                : "";
        // Cancels the previous request so only the newest response updates the list.
        if (perksRequest != null) {
            perksRequest.cancel();
        }
        // When a refresh is already in progress, no progress dialog is added on top of it.
        if (!isRefreshing()) {
            getDialogHelper().showProgressDialog();
        }
        perksRequest = new LoginRequest(gymId, token, response -> {
            perksRequest = null;
            // A null or unsuccessful response leaves the current list as it is but still ends the
            // loading state.
            if (response != null && response.isSuccess()) {
                perks = new ArrayList<>(response.getPerks());
                displayPerks(perks);
            }
            getDialogHelper().dismissProgressDialog();
            setRefreshing(false);
        }, error -> {
            perksRequest = null;
            getDialogHelper().dismissProgressDialog();
            setRefreshing(false);
            getDialogHelper().showErrorDialog(error);
        });
        perksRequest.send();
    }
}
