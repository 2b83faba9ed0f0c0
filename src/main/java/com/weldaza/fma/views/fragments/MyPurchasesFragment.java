/*
 * Lists the client's purchases from the past year, with pull-to-refresh. loadContent and the
 * refresh listener both call fetchPurchases with the session's client id. Each new fetch cancels
 * and replaces the single request held in purchasesRequest, which is also cancelled in onPause. A
 * successful response refills the purchases list in place, sorts and reverses it, and shows it
 * through a new PurchaseListAdapter.
 */
package com.weldaza.fma.views.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.api.request.PurchasesRequest;
import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.model.SaleItem;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.adapters.PurchaseListAdapter;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MyPurchasesFragment extends BaseListFragment {
    /**
     * Non-null only while a request is in flight.
     */
    private PurchasesRequest purchasesRequest;
    private GymSessionManager session;
    private List<SaleItem> purchases = new ArrayList<>();
    protected DialogHelper dialogHelper;
    protected SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = getApp().getDataManager();
        dialogHelper = new DialogHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     /* inflate the layout */
        View view = inflater.inflate(R.layout.fragment_profile_mypurchases, container, false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.primaryAction, R.color.navigationBarBackground, R.color.neutralAction, R.color.contactAction);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Uses the same fetch as loadContent.
                fetchPurchases(session.getClientId());
            }
        });

        // Only the icon is set here; the empty view's text comes from the layout.
        TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
        Drawable emptyIcon = new IconDrawable(getActivity(), FontAwesomeIcons.fa_exclamation_circle)
                .colorRes(R.color.menuPrimaryText)
                .sizeDp(150);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyIcon, null, null);
        return view;
    }

    @Override
    protected void loadContent() {
        fetchPurchases(session.getClientId());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (purchasesRequest != null) {
            // Volley does not deliver callbacks for a cancelled request, so nothing updates the
            // views after the pause.
            purchasesRequest.cancel();
            purchasesRequest = null;
        }
        swipeRefresh.setRefreshing(false);
        dialogHelper.dismissProgressDialog();
    }

    private void fetchPurchases(String clientID) {
        // Cancel any pending purchases request
        if (purchasesRequest != null) {
            purchasesRequest.cancel();
        }

        // The dialog is shown only when the refresh did not come from a pull, so the user sees one
        // indicator at a time.
        if (!swipeRefresh.isRefreshing()) dialogHelper.showProgressDialog();
        // Set date range to the last year
        Date startDate;
        Date endDate;
        Calendar calendar = new GregorianCalendar();
        // Example: a fetch at 10:00 on 15 March covers 10:00 on 15 March of the previous year
        // until now; 29 February is clamped to 28 February.
        calendar.add(Calendar.YEAR, -1);
        startDate = calendar.getTime();
        endDate = Calendar.getInstance().getTime();

        // Try getting the purchases
        purchasesRequest = new PurchasesRequest(clientID,
                startDate,
                endDate,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        purchasesRequest = null;
                        dialogHelper.dismissProgressDialog();
                        dialogHelper.showNetworkErrorDialog();
                        swipeRefresh.setRefreshing(false);
                    }
                },
                new Response.Listener<GetPurchasesResponse>() {
                    @Override
                    public void onResponse(GetPurchasesResponse response) {
                        // The dialog is dismissed on both success and failure.
                        dialogHelper.dismissProgressDialog();
                        purchasesRequest = null;
                        // On failure the list keeps its old contents and only the spinner is
                        // stopped.
                        if (response.isSuccess()) {
                            purchases.clear();
                            purchases.addAll(response.getSaleItems());
                            Collections.sort(purchases, GetPurchasesResponse.getSaleItemComparatorByDate());
                            // Reversing flips the comparator's order; with an oldest-first
                            // comparator, this puts the newest purchase first.
                            Collections.reverse(purchases);
                            setListAdapter(new PurchaseListAdapter(getActivity(), session, purchases));
                        }
                        swipeRefresh.setRefreshing(false);
                    }
                });
        purchasesRequest.send();
    }

}
