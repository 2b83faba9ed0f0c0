/*
 * Lists the services a signed-in client can buy and lets the user pick some for checkout. It works
 * either for one booking (a class, appointment or enrollment passed in the arguments) or as a
 * general store filtered by the gym's service categories. Each resume sends a services request. On
 * success, a second request keyed by the client id is sent; its handler keeps only services found
 * in both answers whose location fits the contact, removes duplicates, sorts them and installs the
 * adapter. Tapping rows opens an action mode whose checkout item passes the checked services and
 * the booking context to the shopping cart.
 */
package com.weldaza.fma.views.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.view.StandaloneActionMode;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.api.request.GetDataServicesRequest;
import com.weldaza.fma.api.request.GetServicesRequest;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.ServiceListAdapter;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import timber.log.Timber;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BuyServicesFragment extends BaseListFragment2 implements
        Response.Listener<GetServicesResponse>, Response.ErrorListener {

    /**
     * These keys serve both the fragment arguments and the saved instance state, so a recreated
     * fragment reads back the same values it was started with.
     */
    private static final String ARG_CLASS = "BuyServicesFragment.ARG_CLASS";
    private static final String ARG_APPOINTMENT = "BuyServicesFragment.ARG_APPOINTMENT";
    private static final String ARG_ENROLLMENT = "BuyServicesFragment.ARG_ENROLLMENT";
    private static final String ARG_IS_FOR_WAITLIST = "BuyServicesFragment.ARG_IS_FOR_WAITLIST";

    private DialogHelper dialogHelper;
    private GetServicesRequest servicesRequest;
    /**
     * Filled only by the second response handler, and holds the merged, deduplicated and sorted
     * list that backs the adapter.
     */
    private List<Service> services;
    /**
     * Sent only after the first request succeeds; onPause cancels it together with
     * servicesRequest.
     */
    private GetDataServicesRequest locationRequest;

    /**
     * Booking context from the arguments or the saved state. When more than one is set,
     * loadServices uses the first of classData, appointment and enrollment, while checkout passes
     * all of them and waitlist to the cart.
     */
    private ClassData classData;
    private Appointment appointment;
    private ClassSchedule enrollment;
    private boolean waitlist;

    private ViewGroup loggedInContainer;
    private TextView loggedOutText;

    protected SwipeRefreshLayout swipeRefresh;

    /**
     * Non-null only while the checkout action mode is shown; onDestroyActionMode resets it to
     * null.
     */
    private ActionMode actionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogHelper = new DialogHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buyservices, container, false);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        loggedOutText = (TextView)view.findViewById(R.id.store_loggedout);
        loggedInContainer = (ViewGroup) view.findViewById(R.id.store_loggedin);
        TextView almostThere = (TextView) view.findViewById(R.id.almost_there);

        swipeRefresh.setColorSchemeResources(
                R.color.primaryAction,
                R.color.navigationBarBackground,
                R.color.neutralAction,
                R.color.contactAction);
        // Pull-to-refresh reruns the whole two-request load, and loadServices skips the modal
        // progress dialog while this spinner is showing.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadServices();
            }
        });

        Bundle arguments = getArguments();

        ListView listView = (ListView) view.findViewById(android.R.id.list);

        // Non-empty arguments mean the booking flow, where one service is picked, so the list is
        // single choice. Otherwise the general store allows several picks and every booking field
        // is cleared.
        if ((arguments != null) && (!arguments.isEmpty())) {
            classData = (ClassData) arguments.getSerializable(ARG_CLASS);
            appointment = (Appointment) arguments.getSerializable(ARG_APPOINTMENT);
            enrollment = (ClassSchedule) arguments.getSerializable(ARG_ENROLLMENT);
            waitlist = arguments.getBoolean(ARG_IS_FOR_WAITLIST);

            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            classData = null;
            appointment = null;
            enrollment = null;
            waitlist = false;

            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }

        // Saved state overrides the arguments so the context survives recreation, while the choice
        // mode above still comes from the arguments, which the framework keeps.
        if (savedInstanceState != null) {
            appointment = (Appointment) savedInstanceState.getSerializable(ARG_APPOINTMENT);
            enrollment = (ClassSchedule) savedInstanceState.getSerializable(ARG_ENROLLMENT);
            classData = (ClassData) savedInstanceState.getSerializable(ARG_CLASS);
            waitlist = savedInstanceState.getBoolean(ARG_IS_FOR_WAITLIST);
        }

        // Any one of the three contexts marks the booking flow, which shows the banner and hides
        // it otherwise.
        boolean isComingFromBooking = (appointment != null) || (enrollment != null) || (classData != null);

        if (isComingFromBooking) {
            // The banner is always formatted with a fixed count of 1.
            int selected = 1;
            almostThere.setText(getString(R.string.getclasses_almost_there, selected));
        }

        almostThere.setVisibility(isComingFromBooking ? View.VISIBLE : View.GONE);

        TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, new IconDrawable(getActivity(), FontAwesomeIcons.fa_exclamation_circle).colorRes(R.color.menuPrimaryText).sizeDp(150), null, null);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(ARG_CLASS, classData);
        outState.putSerializable(ARG_APPOINTMENT, appointment);
        outState.putSerializable(ARG_ENROLLMENT, enrollment);
        outState.putBoolean(ARG_IS_FOR_WAITLIST, waitlist);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Anonymous users see only the logged-out text, and no request is sent for them.
        boolean loggedOut = getApp().getDataManager().isAnonymous();
        setLoggedOutState(loggedOut);

        if (!loggedOut) {
            loadServices();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both requests are cancelled so no callback touches the views while paused; onResume
        // loads everything again from scratch.
        if (servicesRequest != null) {
            servicesRequest.cancel();
        }
        if (locationRequest != null) {
            locationRequest.cancel();
        }

        // The dialog is closed and the adapter sections cleared because the list is rebuilt on the
        // next resume.
        dialogHelper.dismissProgressDialog();
        if(getListAdapter() != null) {
            ((ServiceListAdapter)getListAdapter()).clearSections();
        }
    }

    private void setLoggedOutState(boolean loggedOut) {
        loggedOutText.setVisibility(loggedOut ? View.VISIBLE : View.GONE);
        loggedInContainer.setVisibility(!loggedOut ? View.VISIBLE : View.GONE);
    }

    protected void loadServices() {
        // A reload drops the current selection, since finishing the mode runs onDestroyActionMode,
        // which clears the checked positions.
        if(actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

        // A swipe already shows its own spinner, so the modal dialog is shown only for loads that
        // did not start from a swipe.
        if (!swipeRefresh.isRefreshing()) {
            dialogHelper.showProgressDialog(R.string.progress_dialog_loading_message);
        }

        GymSessionManager session = getApp().getDataManager();
        // Picks the request from the first booking context set. Example: a class whose program
        // schedule type is "Enrollment" is requested by classScheduleId, while any other type, or
        // a missing description, uses the class id.
        if (classData != null) {
            ClassDescription classDescription = classData.getClassDescription();

            boolean isEnrollment = false;
            if (classDescription != null) {
                String scheduleType = classDescription.getProgram().getScheduleType();
                if ((scheduleType != null) && ("Enrollment".equals(scheduleType))) {
                    isEnrollment = true;
                }
            }

            int classScheduleId = classData.getClassScheduleId();
            Integer id = classData.getId();

            if (isEnrollment) {
                servicesRequest = new GetServicesRequest(classScheduleId, this, this);
            } else {
                servicesRequest = new GetServicesRequest(id, this, this);
            }
        } else if (appointment != null) {
            servicesRequest = new GetServicesRequest(appointment, this, this);
        } else if (enrollment != null) {
            servicesRequest = new GetServicesRequest(enrollment.getId().intValue(), this, this);
        } else {
            // In the general store the category ids come from the gym settings, and null settings
            // send null filters.
            GymSettings settings = session.getGymInfo().getSettings();

            String[] filters = settings != null ? settings.getServiceCategoriesIdsFilter() : null;

            servicesRequest = new GetServicesRequest(filters, this, this);
        }
        // The answer arrives at onResponse or onErrorResponse below.
        servicesRequest.send();
    }

    @Override
    public void onResponse(GetServicesResponse response) {
        handleServicesResponse(response);
    }


    /**
     * Clears servicesRequest first, then stops if the fragment was detached. Otherwise, on
     * success, it chains the second request whose handler builds the list.
     */
    public void handleServicesResponse(final GetServicesResponse response) {
        servicesRequest = null;
        if (isDetached()) {
            return;
        }

        // An unsuccessful answer only stops the spinners: no error dialog is shown and the list
        // keeps its previous adapter.
        if (!response.isSuccess()) {
            dialogHelper.dismissProgressDialog();
            swipeRefresh.setRefreshing(false);
        }else {
            final GymSessionManager session = getApp().getDataManager();
            // Without a session, an empty client id is sent.
            String clientId = session != null ? session.getClientId() : "";

            final List<Service> clientServices = response.getServices();

            // The error callback does the same as onErrorResponse.
            locationRequest = new GetDataServicesRequest(clientId,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        servicesRequest = null;

                        dialogHelper.dismissProgressDialog();
                        dialogHelper.showErrorDialog();

                        swipeRefresh.setRefreshing(false);
                    }
                },
                new Response.Listener<GetServicesResponse>() {
                    @Override
                    public void onResponse(GetServicesResponse response) {
                        handleServicesResponse(response);
                    }
                    protected void handleServicesResponse(
                            final GetServicesResponse response) {

                        if (response.isSuccess()) {
                            List<Service> services = response.getServices();
                            BuyServicesFragment.this.services = new ArrayList<Service>();
                            String serviceLocation = null;

                            if ((session != null)
                                    && (session.getContact() != null))
                                serviceLocation = session.getContact().getLocationid();

                            // An empty contact location counts as no location, so in that case
                            // only services without a location id can pass the check below.
                            if("".equals(serviceLocation))
                                serviceLocation = null;

                            for (Service service : services) {

                                String serviceLocationID = service.getLocationID();

                                boolean isServiceHasLocation = (serviceLocationID != null)
                                        && !"".equals(serviceLocationID);

                                // A service is kept only when the first answer contains an equal
                                // one and it either has no location or has exactly the contact's
                                // location. Example: with contact location "7", services with "7"
                                // or none are kept and "9" is dropped.
                                if (clientServices.contains(service)
                                        && (!isServiceHasLocation || service
                                        .getLocationID().equals(
                                                serviceLocation))) {

                                    // The kept object is the matching instance from the first
                                    // answer, updated with the type group, group id, description
                                    // and category from the second answer.
                                    Service cloneService = clientServices
                                            .get(clientServices
                                                    .indexOf(service));
                                    cloneService
                                            .setTypeGroup(service.getTypeGroup());
                                    cloneService.setTypeGroupID(service
                                            .getTypeGroupID());
                                    cloneService.setDescription(service
                                            .getDescription());
                                    cloneService.setCategoryID(service
                                            .getCategoryID());

                                    BuyServicesFragment.this.services
                                            .add(cloneService);
                                }
                            }

                            // Duplicates by equals and hashCode are dropped through a HashSet,
                            // whose order is arbitrary, so the sort below is what fixes the order
                            // shown.
                            Set<Service> filteredSet = new HashSet<Service>(
                                    BuyServicesFragment.this.services);
                            BuyServicesFragment.this.services.clear();
                            BuyServicesFragment.this.services.addAll(filteredSet);

                            // Sort Services by selected option
                            GymSettings settings = session != null && session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;
                            // Without settings the list falls back to alphabetical order.
                            GetServicesSortOrder sortOrder = settings == null ? GetServicesSortOrder.ALPHABETICALLY : settings.getGetServicesSortOrder();

                            Collections.sort(BuyServicesFragment.this.services, sortOrder.getComparator());

                            // A new adapter replaces the previous list on each successful load.
                            setListAdapter(new ServiceListAdapter(getActivity(), session, BuyServicesFragment.this.services));
                        }
                        // Runs after both success and failure of the second request.
                        dialogHelper.dismissProgressDialog();

                        swipeRefresh.setRefreshing(false);
                    }

            });

            locationRequest.send();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        servicesRequest = null;

        dialogHelper.dismissProgressDialog();
        dialogHelper.showErrorDialog();

        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // ListView updates its checked positions before this callback, so the count includes this
        // tap. Example: unchecking the only checked row in multiple mode gives 0, which closes the
        // action mode.
        SparseBooleanArray selectedItems = l.getCheckedItemPositions();
        int selectedItemsCount = 0;

        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(selectedItems.keyAt(i), false)) {
                selectedItemsCount++;
            }
        }

        // In single mode the adapter's highlight is cleared before the toggle, so at most one row
        // is highlighted, matching the ListView's single check.
        if(l.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
            // for single choice mode, clear selections
            ((ServiceListAdapter)l.getAdapter()).clearSelections();
        }
        ((ServiceListAdapter)l.getAdapter()).toggleSelection(position);

        toggleActionMode(selectedItemsCount > 0);
    }

    /**
     * Starts a mode only when none is showing and finishes only an existing one, so repeated taps
     * never stack modes.
     */
    private void toggleActionMode(boolean activate) {
        if (activate && actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ServicesActionModeCallback());
        } else if (!activate && actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Collects the services at the ListView's checked positions. It must run before the mode
     * finishes, because onDestroyActionMode clears those positions.
     */
    private void checkoutSelected() {
        ArrayList<Service> items = new ArrayList<Service>();

        SparseBooleanArray selectedItems = getListView().getCheckedItemPositions();

        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            if (selectedItems.get(key, false)) {
                items.add((Service) getListView().getItemAtPosition(key));
            }
        }

        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.replaceContentFragment(Navigator.newShoppingCartFragment(items, classData, appointment, enrollment, waitlist));
    }

    class ServicesActionModeCallback implements ActionMode.Callback {

        private ServicesActionModeCallback() {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The checkout entry is always shown in the bar rather than in an overflow menu.
            MenuItem item = menu.add(Menu.NONE, R.id.getclasses_checkout, Menu.NONE, R.string.getclasses_checkout);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTag(mode);
            }

            // Setting custom margin and width on the standalone action mode, so that the container matches the toolbar
            StandaloneActionMode actionMode = (StandaloneActionMode) mode;
            try {
                // Reads the private mContextView field of the support library's
                // StandaloneActionMode by reflection, then sets its start margin and its width to
                // the toolbar's current width. If the field is missing or inaccessible, the error
                // is only logged and the mode still shows with its default layout.
                Field contextViewField = StandaloneActionMode.class.getDeclaredField("mContextView");
                if (contextViewField != null) {
                    if (toolbar != null) {
                        contextViewField.setAccessible(true);

                        View contextView = (View) contextViewField.get(actionMode);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contextView.getLayoutParams();
                        MarginLayoutParamsCompat.setMarginStart(layoutParams, (int) getResources().getDimension(R.dimen.actionModeMargin));
                        layoutParams.width = toolbar.getWidth();
                    }
                }
            } catch (NoSuchFieldException exception) {
                Timber.e(exception, "Field not Found", new Object[0]);
            } catch (IllegalAccessException exception) {
                Timber.e(exception, "Unknown Error", new Object[0]);
            }

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                }
            }.execute();

            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = false;

            switch ((item.getItemId())) {
                case R.id.getclasses_checkout: {
                    checkoutSelected();
                    handled = true;
                    break;
                }
            }

            // Every click finishes the mode, which clears the selection through
            // onDestroyActionMode; checkoutSelected has already read the checked items by then.
            mode.finish();

            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // ListView checks and adapter highlights are cleared together so they stay in step,
            // and resetting actionMode lets the next tap start a new mode.
            getListView().getCheckedItemPositions().clear();
            ((ServiceListAdapter)getListAdapter()).clearSelections();
            actionMode = null;
        }
    }
}
