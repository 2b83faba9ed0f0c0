/*
 * Shows the promos of the group passed in its arguments. loadPromos fetches the gym's promos on
 * each resume and pull-to-refresh, keeps those whose group id matches, and sets them on a
 * PromoAdapter that reports taps back to this fragment. A new load cancels the old request and
 * onPause cancels the pending one. Tapping a promo with a non-empty link replaces the content with
 * a browser screen for that link.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.session.rest.PromosRequest;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.PromoAdapter;
import com.weldaza.fma.views.adapters.SectionedRecyclerAdapter;
import com.weldaza.myfirstgym.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The promos of one group ("PromosFragment.ARG_PROMOS_GROUP"), loaded on each resume and on
 * pull-to-refresh. A promo with a link opens it in the browser screen.
 */
public class PromosFragment extends RefreshableListFragment implements SectionedRecyclerAdapter.SectionClickListener<Promo> {

    /**
     * The request in flight, or null.
     */
    private PromosRequest promosRequest;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promos, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPromos();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops the callback from updating a screen that is no longer shown.
        if (promosRequest != null) {
            promosRequest.cancel();
            promosRequest = null;
        }
    }

    @Override
    public void onRefresh() {
        loadPromos();
    }

    private void loadPromos() {
        // The group is read on every load and must be present in the arguments, since its id is
        // used in the filter below.
        final PromosGroup group = (PromosGroup) getArguments().getSerializable("PromosFragment.ARG_PROMOS_GROUP");
        if (promosRequest != null) {
            promosRequest.cancel();
        }
        // When refreshing, the pull-to-refresh indicator already shows progress, so no dialog is
        // shown.
        if (!isRefreshing()) {
            getDialogHelper().showProgressDialog();
        }
        promosRequest = new PromosRequest(GymSessionManager.getInstance().getGymId(), 0, promos -> {
            promosRequest = null;
            getDialogHelper().dismissProgressDialog();
            setRefreshing(false);
            // Filtering happens here on the client. An empty result still replaces the adapter, so
            // promos from an earlier load disappear.
            List<Promo> groupPromos = new ArrayList<>();
            for (Promo promo : promos) {
                if (promo.getGroupId() == group.getId()) {
                    groupPromos.add(promo);
                }
            }
            PromoAdapter adapter = new PromoAdapter(getActivity(), groupPromos);
            adapter.setSectionClickListener(this);
            setAdapter(adapter);
        }, error -> {
            promosRequest = null;
            getDialogHelper().dismissProgressDialog();
            setRefreshing(false);
            getDialogHelper().showErrorDialog(error);
        });
        promosRequest.send();
    }

    @Override
    public void onItemClick(Promo item) {
        // Promos with a null or empty link do nothing when tapped.
        if (item.getUrl() != null && !item.getUrl().isEmpty()) {
            ((MainNavigationActivity) getActivity()).replaceContentFragment(BrowserFragment.newInstance(item.getUrl()));
        }
    }

    @Override
    public boolean isSectionLocked(String section) {
        // No section is ever reported as locked on this screen.
        return false;
    }
}
