/*
 * Lists the signed-in client's upcoming classes, or their waitlist entries when menuId is
 * menu_waitlists, with pull-to-refresh. A refresh runs in a chain: the visits request, then
 * filtering and sorting, then the waitlist request, then matching waitlist entries onto visits,
 * and finally a list adapter chosen by menuId. Tapping a row fetches that class's details and
 * replaces the content with a class detail fragment. Each of the three requests in flight is held
 * in a field that is cleared on completion and cancelled in onPause, and reload will not start
 * while a class-detail fetch is pending. The lists and menuId are kept across recreation through
 * saved instance state.
 */
package com.weldaza.fma.views.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.api.request.GetClassesRequest2;
import com.weldaza.fma.api.request.GetClientScheduleRequest;
import com.weldaza.fma.api.request.GetWaitlistEntriesRequest;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.soap.request.VisitRules;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.VisitListAdapter;
import com.weldaza.fma.views.adapters.WaitlistAdapter;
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

public class MyClassesFragment2 extends BaseListFragment {

    protected static final String SAVED_LIST_ID = "ProfileMyClassesFragment.SAVED_LIST";
    protected static final String SAVED_MENU_ID = "ProfileMyClassesFragment.SAVED_MENU_ID";
    protected static final String SAVED_WAITLIST_LIST_ID = "ProfileMyClassesFragment.SAVED_WAITLIST_LIST";
    private GymSessionManager session;
    /**
     * Each of these three request fields is non-null only while its request is in flight; reload
     * and the fetch methods read them as busy flags.
     */
    private GetClientScheduleRequest visitsRequest;
    private GetClassesRequest2 classDetailsRequest;
    private GetWaitlistEntriesRequest waitlistRequest;
    protected DialogHelper dialogHelper;
    /**
     * Both lists are refilled in place with clear and addAll, so these references stay the same
     * between fetches unless saved state replaces them.
     */
    private ArrayList<Visit> visits = new ArrayList<>();
    private ArrayList<WaitlistEntry> waitlist = new ArrayList<>();
    protected SwipeRefreshLayout swipeRefresh;
    /**
     * menu_classes means rows are Visits; any other value makes row clicks treat rows as
     * WaitlistEntries. Only menu_waitlists also changes which adapter is shown and attaches an
     * entry to the class detail.
     */
    protected int menuId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = getApp().getDataManager();
        dialogHelper = new DialogHelper(getActivity());
        // Default mode; a subclass can overwrite this after calling super.onCreate, and saved
        // state can overwrite it in onCreateView.
        menuId = R.id.menu_classes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_myclasses, container, false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(R.color.primaryAction, R.color.navigationBarBackground, R.color.neutralAction, R.color.contactAction);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        if (savedInstanceState != null) {
            // Restored lists are not handed to an adapter here; nothing in this class shows them
            // until a fetch calls showVisits or showWaitlist.
            visits = (ArrayList<Visit>) savedInstanceState.get(SAVED_LIST_ID);
            waitlist = (ArrayList<WaitlistEntry>) savedInstanceState.get(SAVED_WAITLIST_LIST_ID);
            menuId = savedInstanceState.getInt(SAVED_MENU_ID);
        }

        TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setText(getEmptyMessage());

        Drawable emptyIcon = new IconDrawable(getActivity(), FontAwesomeIcons.fa_exclamation_circle)
                .colorRes(R.color.menuPrimaryText)
                .sizeDp(150);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyIcon, null, null);

        Bundle args = getArguments();
        if (args != null) {
            // A visit passed under this key opens its class details straight away.
            Visit visit = (Visit) args.get("GeofenceAlarmReceiver.EXTRA_VISIT_CHECK_IN");
            if (visit != null) {
                // The key is removed first because fragment arguments survive view recreation;
                // without this, the detail screen would open again every time the view is rebuilt.
                args.remove("GeofenceAlarmReceiver.EXTRA_VISIT_CHECK_IN");
                openVisit(visit);
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lists are stored as Serializable, so their elements must be serializable as well.
        outState.putSerializable(SAVED_LIST_ID, visits);
        outState.putSerializable(SAVED_WAITLIST_LIST_ID, waitlist);
        outState.putInt(SAVED_MENU_ID, menuId);
    }

    /**
     * Call to refresh the view.
     */
    @Override
    protected void loadContent() {
        // Uses the same path as pull-to-refresh.
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (classDetailsRequest != null) {
            // Volley does not deliver callbacks for cancelled requests. Setting each field to null
            // matters: a classDetailsRequest left non-null would make reload refuse to run ever
            // again.
            classDetailsRequest.cancel();
            classDetailsRequest = null;
        }
        if (visitsRequest != null) {
            visitsRequest.cancel();
            visitsRequest = null;
        }
        if (waitlistRequest != null) {
            waitlistRequest.cancel();
            waitlistRequest = null;
        }
        swipeRefresh.setRefreshing(false);
        dialogHelper.dismissProgressDialog();
    }

    protected void reload() {
        // Only reload while no class detail fetch is pending
        if (classDetailsRequest == null) {
            fetchVisits();
        } else {
            // Stops the pull spinner so it does not keep spinning while the refresh is skipped.
            swipeRefresh.setRefreshing(false);
        }
    }
    protected void fetchVisits() {
        // Cancel any pending visit request
        if (visitsRequest != null) {
            visitsRequest.cancel();
        }

        // The blocking progress dialog is used only when the refresh did not come from a pull, so
        // the user sees just one indicator.
        if (!swipeRefresh.isRefreshing()) dialogHelper.showProgressDialog();

        // Set range to be from today plus three months
        Date startDate = Calendar.getInstance().getTime();
        Calendar calendarEndDate = new GregorianCalendar();
        // Example: a start on 31 January gives an end on 30 April, because GregorianCalendar
        // clamps the day to the length of the month.
        calendarEndDate.add(Calendar.MONTH, 3);
        Date endDate = calendarEndDate.getTime();

        // Request the client's visits in that range
        visitsRequest = new GetClientScheduleRequest(session.getClientId(),
                startDate, endDate,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Cleared first so that a later reload can send a new request.
                        visitsRequest = null;

                        dialogHelper.dismissProgressDialog();
                        dialogHelper.showNetworkErrorDialog();
                        swipeRefresh.setRefreshing(false);
                    }
                },
                new Response.Listener<GetVisitsResponse>() {
                    @Override
                    public void onResponse(GetVisitsResponse response) {
                        visitsRequest = null;
                        // An unsuccessful response leaves the list as it was, shows no dialog, and
                        // skips the waitlist fetch.
                        if (response.isSuccess()) {
                            visits.clear();
                            List<Visit> downloadedVisits = response.getVisits();
                            // Filtering removes items from the response's own list in place,
                            // before they are copied into visits.
                            filterVisits(downloadedVisits);
                            visits.addAll(downloadedVisits);

                            Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
                            // Get waitlists
                            fetchWaitlist();
                        } else {
                            dialogHelper.dismissProgressDialog();
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                });
        visitsRequest.send();
    }

    protected void filterVisits(List<Visit> downloadedVisits) {
        // Keeps only visits that are upcoming and not yet checked in. Removing through the
        // iterator avoids ConcurrentModificationException.
        Iterator<Visit> it = downloadedVisits.iterator();
        while(it.hasNext()) {
            Visit v = it.next();
            if (VisitRules.isUpcoming(v) && !VisitRules.isCheckedIn(v)) continue;
            it.remove();
        }
    }

    private void showVisits(ArrayList<Visit> visits) {
        GymInfo gymInfo = session.getGymInfo();
        // If gym info is missing, both display flags default to false.
        boolean isInstructorNameAvailable = gymInfo != null ? gymInfo.getSettings().isInstructorNameAvailable() : false;
        boolean isConfirmedHidden = gymInfo != null ? gymInfo.getSettings().getHideWaitlistConfirmInfo() : false;
        setListAdapter(new VisitListAdapter(getActivity(), visits, isInstructorNameAvailable, isConfirmedHidden));
    }

    private void showWaitlist(ArrayList<WaitlistEntry> waitlist) {
        GymInfo gymInfo = session.getGymInfo();
        boolean isClassDurationAvailable = gymInfo != null ? gymInfo.getSettings().isClassDurationAvailable() : false;
        setListAdapter(new WaitlistAdapter(getActivity(), waitlist, isClassDurationAvailable));
    }

    /**
     * waitlistEntryID is used only in menu_waitlists mode; openVisit passes the visit's id here.
     */
    private void fetchClassDetails(final Long waitlistEntryID, Integer classID, Date classDate) {
        if (classDetailsRequest != null) {
            // Cancelling the earlier fetch means only the most recent tap can navigate.
            classDetailsRequest.cancel();
        }

        // Try getting the class details
        if (!swipeRefresh.isRefreshing()) dialogHelper.showProgressDialog();
        classDetailsRequest = new GetClassesRequest2(classID, classDate, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                classDetailsRequest = null;
                dialogHelper.dismissProgressDialog();
                dialogHelper.showNetworkErrorDialog();
            }
        }, new Response.Listener<GetClassesResponse>() {
            @Override
            public void onResponse(GetClassesResponse response) {
                dialogHelper.dismissProgressDialog();
                // Clearing this field lets reload run again.
                classDetailsRequest = null;
                // An unsuccessful response closes the dialog and shows nothing more.
                if (response.isSuccess()) {
                    List<ClassData> classes = response.getClasses();
                    if (classes.size() > 0) {
                        // The request names one class and date, so the first match is taken.
                        ClassData classData = classes.get(0);
                        if (menuId == R.id.menu_waitlists) {
                            // In waitlist mode the class detail receives an entry that carries
                            // only the id, which links the detail back to the waitlist entry.
                            WaitlistEntry entry = new WaitlistEntry();
                            entry.setID(waitlistEntryID);
                            classData.setWaitlistEntry(entry);
                        }
                        ((MainNavigationActivity)getActivity()).replaceContentFragment(Navigator.newClassDetailFragment(classData));
                    } else {
                        dialogHelper.showErrorDialog(new UserMessageException(getString(R.string.server_data_error)));
                    }
                }
            }
        });
        classDetailsRequest.send();
    }

    private void fetchWaitlist() {
        // Cancel any pending waitlist request
        if (waitlistRequest != null) {
            waitlistRequest.cancel();
        }

        final String clientID = session.getClientId();
        // Without a client id no request is sent, and the list is not redrawn here.
        if (clientID != null) {
            waitlistRequest = new GetWaitlistEntriesRequest(clientID,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // In classes mode the visits are still shown, just without
                            // confirmation data from the waitlist. In waitlist mode the current
                            // list is left as it was.
                            if (menuId != R.id.menu_waitlists) {
                                showVisits(visits);
                            }
                            swipeRefresh.setRefreshing(false);
                            dialogHelper.dismissProgressDialog();
                            waitlistRequest = null;
                        }
                    },
                    new Response.Listener<GetWaitlistEntriesResponse>() {
                        @Override
                        public void onResponse(GetWaitlistEntriesResponse response) {
                            waitlist.clear();
                            waitlist.addAll(response.getWaitlistEntries());

                            // This must run before showVisits so that confirmation flags are
                            // already copied onto the visits; it also removes position-0 entries
                            // from the waitlist before showWaitlist runs.
                            matchWaitlistToVisits();

                            if (menuId == R.id.menu_waitlists) {
                                showWaitlist(waitlist);
                                swipeRefresh.setRefreshing(false);
                            } else {
                                showVisits(visits);
                                swipeRefresh.setRefreshing(false);
                            }
                            dialogHelper.dismissProgressDialog();
                            waitlistRequest = null;
                        }
                    }
            );
            waitlistRequest.send();
        } else {
            waitlistRequest = null;
        }
    }

    /**
     * Each waitlist entry at position 0 is removed from the waitlist, and its confirmed value is
     * copied to the first visit with the same class id. Example: waitlist [A at position 0 for
     * class 7, B at position 2 for class 9] and visits [class 7, class 7]. A is removed and the
     * first class-7 visit takes A's confirmed value; B stays in the waitlist.
     */
    private synchronized void matchWaitlistToVisits() {
        if (visits == null || visits.isEmpty()) return;  // Nothing to do
        if (waitlist == null || waitlist.isEmpty()) return;  // Nothing to do
        
        // Find any 0-position waitlist entries from the list
        Iterator<WaitlistEntry> it1 = waitlist.iterator();
        while (it1.hasNext()) {
            WaitlistEntry entry = it1.next();
            if (entry.getPosition() == 0) {
                // found one; remove from list
                it1.remove();

                // TODO: add this to the user's classes in its proper place, and remove from waitlist
                for (int i = 0; i < visits.size(); i++) {
                    Visit visit = visits.get(i);
                    // Visits with a null class id are skipped. The comparison uses equals, so
                    // boxed ids are compared by value.
                    if ((visit.getClassID() != null) && visit.getClassID().equals(entry.getClassID())) {
                        visit.setConfirmed(entry.getConfirmed());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Use the position to get the visit and open details
        if (menuId == R.id.menu_classes) {
            // The row type must match the adapter, which showVisits and showWaitlist choose from
            // this same menuId.
            openVisit((Visit)listView.getItemAtPosition(position));
        } else {
            openWaitlistEntry((WaitlistEntry)listView.getItemAtPosition(position));
        }
    }

    /**
     * Subclasses can override this to change the text in the empty view.
     */
    protected String getEmptyMessage() {
        return getString(R.string.profile_myclasses_empty_list);
    }

    /**
     * Opens visit details.
     */
    private void openVisit(Visit visit) {
        Integer classID = visit.getClassID();
        fetchClassDetails(Long.valueOf(visit.getId()), classID, visit.getStartDateTime());
    }

    /**
     * The parameter is named visit, but it is a WaitlistEntry, and its entry id is passed on for
     * waitlist mode.
     */
    private void openWaitlistEntry(WaitlistEntry visit) {
        Integer classID = visit.getClassID();
        fetchClassDetails(visit.getID(), classID, visit.getStartDateTime());
    }
}
