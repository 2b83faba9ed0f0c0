/*
 * Lists the client's visits from the last six months, loading them on loadContent and on a swipe
 * refresh. loadVisits cancels any earlier request and shows a progress dialog unless the swipe
 * spinner is already on. On a successful response it passes the visits through filterVisits, sorts
 * them, and sets a new VisitListAdapter built with two flags from the gym settings. filterVisits
 * is the protected hook that decides which visits survive; here it drops non-class and cancelled
 * visits.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.api.request.GetClientScheduleRequest;
import com.weldaza.fma.soap.request.VisitRules;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.adapters.VisitListAdapter;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class MyClassesFragment extends BaseListFragment {
    private GymSessionManager appState;
    private GetClientScheduleRequest visitsRequest;

    /**
     * One list object is kept for the fragment's life and handed to every new adapter; it is
     * cleared and refilled only on a successful response.
     */
    private List<Visit> visits = new ArrayList<Visit>();

    protected SwipeRefreshLayout refreshLayout;
    protected DialogHelper dialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appState = getApp().getDataManager();
        dialogHelper = new DialogHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_myclasses, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.primaryAction,
                        R.color.navigationBarBackground,
                        R.color.neutralAction,
                        R.color.contactAction);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVisits(appState.getClientId());
            }
        });

        // Puts a 150dp exclamation-circle icon above the empty-state text.
        TextView emptyView = (TextView) view.findViewById(android.R.id.empty);

        IconDrawable icon = new IconDrawable(getActivity(), FontAwesomeIcons.fa_exclamation_circle).colorRes(R.color.menuPrimaryText);
        icon.sizeDp(150);

        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

        return view;
    }

    @Override
    protected void loadContent() {
        loadVisits(appState.getClientId());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing cancels the pending load and clears both indicators it may have shown, the
        // spinner and the progress dialog.
        if (visitsRequest != null) {
            visitsRequest.cancel();
            visitsRequest = null;
        }
        refreshLayout.setRefreshing(false);
        dialogHelper.dismissProgressDialog();
    }

    private void loadVisits(String clientId) {
        if (visitsRequest != null) {
            visitsRequest.cancel();
        }

        // The progress dialog is shown only when the swipe spinner is not already visible, so a
        // swipe refresh shows just one indicator.
        if (!refreshLayout.isRefreshing()) {
            dialogHelper.showProgressDialog();
        }

        // 6 months
        GregorianCalendar cal = new GregorianCalendar();
        // Six calendar months back at the same time of day; a missing day is clamped, so 31 August
        // becomes the last day of February.
        cal.add(Calendar.MONTH, -6);
        Date beginDate = cal.getTime();
        Date endDate = Calendar.getInstance().getTime();

        visitsRequest =
                        new GetClientScheduleRequest(clientId,
                                        beginDate,
                                        endDate,
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // On failure the current adapter stays; both
                                                // indicators are cleared and a network error dialog
                                                // is shown.
                                                visitsRequest = null;
                                                dialogHelper.dismissProgressDialog();
                                                dialogHelper.showNetworkErrorDialog();
                                                refreshLayout.setRefreshing(false);
                                            }
                                        },
                                        new Response.Listener<GetVisitsResponse>() {
                                            @Override
                                            public void onResponse(GetVisitsResponse response) {
                                                dialogHelper.dismissProgressDialog();
                                                visitsRequest = null;
                                                // An unsuccessful response leaves the previous
                                                // visits and adapter in place and only stops the
                                                // spinner.
                                                if (response.isSuccess()) {
                                                    visits.clear();
                                                    List<Visit> allVisits = response.getVisits();

                                                    // The filter edits the response's list in place
                                                    // before the remaining visits are copied into
                                                    // visits.
                                                    filterVisits(allVisits);
                                                    visits.addAll(allVisits);
                                                    Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
                                                    // Reversing after the date sort puts the visits in
                                                    // the comparator's order backwards.
                                                    Collections.reverse(visits);

                                                    // Both adapter flags fall back to false when gym
                                                    // info has not been loaded.
                                                    boolean instructorNameAvailable = appState.getGymInfo() != null ? appState.getGymInfo().getSettings().isInstructorNameAvailable()
                                                                    : false;

                                                    boolean waitlistEntryInfo = appState.getGymInfo() != null ? appState.getGymInfo().getSettings().getHideWaitlistConfirmInfo()
                                                                    : false;

                                                    VisitListAdapter adapter = new VisitListAdapter(getActivity(),
                                                                    visits,
                                                                    instructorNameAvailable,
                                                                    waitlistEntryInfo);

                                                    setListAdapter(adapter);
                                                }

                                                refreshLayout.setRefreshing(false);
                                            }
                                        });
        visitsRequest.send();
    }

    /**
     * Removes non-class and cancelled visits from the given list in place, working through the
     * iterator. It runs before sorting, and it is protected so a subclass can keep a different
     * set.
     */
    protected void filterVisits(final List<Visit> visits) {
        Iterator<Visit> iterator = visits.iterator();
        while (iterator.hasNext()) {
            final Visit visit = iterator.next();
            if (VisitRules.isNonClassVisit(visit) || VisitRules.isCancelled(visit)) {
                iterator.remove();
            }
        }
    }
}
