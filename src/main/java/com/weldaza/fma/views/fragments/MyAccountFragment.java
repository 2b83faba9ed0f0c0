/*
 * Builds the member's account screen from two chains of server calls that run side by side. One
 * chain fetches programs, then the client services of the last two months; the other fetches
 * balances, which yield the client, then that client's visits of the last six months. The balance
 * chain counts loadLatch down when it ends, whether or not it succeeds. The services response
 * starts a worker thread that waits up to ten seconds on that latch, builds items from the shared
 * client, clientServices and unpaidVisits fields, and posts the adapter to the UI thread. Each
 * load and refresh first replaces the latch; onPause cancels pending calls and drops the adapter.
 */
package com.weldaza.fma.views.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.api.request.GetClientAccountBalancesRequest;
import com.weldaza.fma.api.request.GetClientServicesRequest;
import com.weldaza.fma.api.request.GetClientVisitsRequest;
import com.weldaza.fma.api.request.GetProgramsRequest;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAccountItem;
import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Program;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ClientBalanceItem;
import com.weldaza.fma.model.views.MyAccountItem;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.MyAccountAdapter;
import com.weldaza.myfirstgym.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MyAccountFragment extends BaseListFragment {
    private GymSessionManager appState;
    /**
     * Each pending request is kept so a newer load or onPause can cancel it; its listeners set the
     * field back to null once they run.
     */
    private GetClientServicesRequest clientServicesRequest;
    private GetProgramsRequest programsRequest;
    private GetClientAccountBalancesRequest balancesRequest;
    private GetClientVisitsRequest visitsRequest;

    /**
     * Reset to null at the start of each balances response or error, and set again only on a
     * successful response; the worker thread reads it to choose between building the list and
     * showing the not-found error.
     */
    private Client client;
    /**
     * Replaced only on a successful services response, so an unsuccessful one leaves the previous
     * services in place.
     */
    private List<ClientService> clientServices = new ArrayList<ClientService>();
    /**
     * The IDs of these programs restrict the services request.
     */
    private List<Program> programs = new ArrayList<Program>();

    protected SwipeRefreshLayout refreshLayout;
    protected DialogHelper dialogHelper;
    /**
     * Holds the visits from the last successful visits response; it is emptied when that request
     * fails or returns an unsuccessful response.
     */
    protected List<Visit> unpaidVisits = new ArrayList<Visit>();

    /**
     * Starts at one and is released by a single countDown at the end of the balances chain. The
     * worker thread reads this field when it calls await, so it waits on whichever latch the
     * latest load installed.
     */
    private CountDownLatch loadLatch = new CountDownLatch(1);
    /**
     * Created on the thread that constructs the fragment; the worker thread uses it to hand the
     * built list back to that thread.
     */
    private Handler uiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appState = getApp().getDataManager();
        dialogHelper = new DialogHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_myaccount, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.primaryAction,
                        R.color.navigationBarBackground,
                        R.color.neutralAction,
                        R.color.contactAction);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh gets a fresh latch so the worker waits for this round's balances.
                // Programs are not fetched again, so the services request reuses the IDs from the
                // last programs load.
                loadLatch = new CountDownLatch(1);
                loadClientServices(appState.getClientId());
                loadBalances();
            }
        });
        return view;
    }

    @Override
    protected void loadContent() {
        // Each load waits for its own balances round, as a refresh does (a released latch would let
        // the list be built with the client of the previous load).
        loadLatch = new CountDownLatch(1);
        // Services are not requested here directly: the programs response starts them, because
        // their request needs the program IDs.
        loadPrograms();
        loadBalances();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the adapter leaves the list empty until a later load sets a new one.
        if (getListAdapter() != null) {
            setListAdapter(null);
        }
        if (programsRequest != null) {
            programsRequest.cancel();
            programsRequest = null;
        }
        if (clientServicesRequest != null) {
            clientServicesRequest.cancel();
            clientServicesRequest = null;
        }
        if (balancesRequest != null) {
            balancesRequest.cancel();
            balancesRequest = null;
        }
        if (visitsRequest != null) {
            visitsRequest.cancel();
            visitsRequest = null;
        }
        // Stops any spinner left running by the loads cancelled above.
        refreshLayout.setRefreshing(false);
    }

    private void loadBalances() {
        if (balancesRequest != null) {
            balancesRequest.cancel();
        }

        balancesRequest = new GetClientAccountBalancesRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the client is cleared so the list builder reports it as not found.
                // The latch is released at once, so the worker does not sit out the ten-second
                // timeout.
                client = null;
                loadLatch.countDown();
                balancesRequest = null;
            }
        }, new Response.Listener<GetClientAccountBalancesResponse>() {
            @Override
            public void onResponse(GetClientAccountBalancesResponse response) {
                balancesRequest = null;
                // Cleared first, so an unsuccessful response also leaves no client from an earlier
                // load.
                client = null;
                if (response.isSuccess()) {
                    client = response.getClient();
                    appState.setClient(client);
                    // The latch is not released here on success; the visits request's listeners
                    // release it, so the list also waits for the visits.
                    loadVisits(client.getId());
                } else {
                    // With no client there are no visits to fetch, so the latch is released
                    // directly.
                    loadLatch.countDown();
                }
            }
        });
        balancesRequest.send();
    }

    private void loadPrograms() {
        if (programsRequest != null) {
            programsRequest.cancel();
        }

        // Posted to the layout instead of called directly, so the spinner change runs from the
        // view's queue after the current work.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        programsRequest = new GetProgramsRequest(false, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                programsRequest = null;
                // A programs failure ends the load. Services are never requested, so no worker
                // thread builds the list, and only the spinner is stopped.
                dialogHelper.showNetworkErrorDialog();
                refreshLayout.setRefreshing(false);
            }
        }, new Response.Listener<GetProgramsResponse>() {
            @Override
            public void onResponse(GetProgramsResponse response) {
                programsRequest = null;
                if (response.isSuccess()) {
                    programs.clear();
                    programs.addAll(response.getPrograms());
                    loadClientServices(appState.getClientId());
                } else {
                    // An unsuccessful programs response likewise stops without requesting
                    // services, leaving the list untouched.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        programsRequest.send();
    }

    private void loadClientServices(String clientId) {
        if (clientServicesRequest != null) {
            clientServicesRequest.cancel();
        }

        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // 2 months
        GregorianCalendar cal = new GregorianCalendar();
        // Moves back two calendar months and keeps the time of day; a day past the target month's
        // end is clamped, so 30 April becomes 28 or 29 February.
        cal.add(Calendar.MONTH, -2);
        Date beginTime = cal.getTime();
        // The window ends at the current moment, read just after the start was computed.
        Date endTime = Calendar.getInstance().getTime();

        // If no programs have loaded, for example after a failed programs call followed by a
        // refresh, an empty ID array is sent.
        int[] programIds = new int[programs.size()];
        for (int i = 0; i < programs.size(); i++) {
            programIds[i] = programs.get(i).getId();
        }

        clientServicesRequest = new GetClientServicesRequest(clientId,
                        beginTime,
                        endTime,
                        programIds,
                        null,
                        false,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                clientServicesRequest = null;
                                // A services failure starts no worker thread, so the list is not
                                // rebuilt even if the balances chain succeeds.
                                dialogHelper.showNetworkErrorDialog();
                                refreshLayout.setRefreshing(false);
                            }
                        },
                        new Response.Listener<GetClientServicesResponse>() {
                            @Override
                            public void onResponse(GetClientServicesResponse response) {
                                clientServicesRequest = null;
                                // On an unsuccessful response the list is still built below, using
                                // the services kept from the previous successful load.
                                if (response.isSuccess()) {
                                    clientServices.clear();
                                    clientServices.addAll(response.getClientServices());
                                    Collections.sort(clientServices, GetClientServicesResponse.getSaleItemComparatorByDate());
                                }

                                // Waits for the balance and visit requests before building the list
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The result of the timed wait is ignored. After ten
                                            // seconds the list is built with whatever client and
                                            // unpaidVisits hold at that moment, even if the
                                            // balances chain has not finished.
                                            loadLatch.await(10, TimeUnit.SECONDS);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        final boolean allowEdit;
                                        // Editing defaults to off when the gym info or its
                                        // settings are missing.
                                        GymSettings settings = appState.getGymInfo() != null ? appState.getGymInfo().getSettings() : null;
                                        if (settings != null) {
                                            allowEdit = settings.getAllowEditProfile();
                                        } else {
                                            allowEdit = false;
                                        }

                                        List<MyAccountItem<?>> items = new ArrayList<MyAccountItem<?>>();

                                        final List<MyAccountItem<?>> myClientServices = MyAccountItem.createList(clientServices, MyAccountItem.MyAccountType.AccountService);

                                        // Header and balance rows are added only when a client was
                                        // loaded. With no client, the items built here go unused,
                                        // because the UI step shows an error instead.
                                        if (client != null) {
                                            ClientAccountItem clientAccountItem = new ClientAccountItem();
                                            clientAccountItem.setMboClient(client);
                                            clientAccountItem.setMemberShipCardOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(final View v) {
                                                    ((MainNavigationActivity) getActivity()).replaceContentFragment(Navigator.newContactFragment());
                                                }
                                            });

                                            // The edit listener is attached only when the gym's
                                            // settings allow profile editing; otherwise none is
                                            // set on the item.
                                            if (allowEdit) {
                                                clientAccountItem.setClientEditOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        ((MainNavigationActivity) getActivity()).replaceContentFragment(Navigator.newScheduleFragment());
                                                    }
                                                });
                                            }

                                            MyAccountItem clientInfo = new MyAccountItem<ClientAccountItem>();
                                            clientInfo.setData(clientAccountItem);
                                            clientInfo.setType(MyAccountItem.MyAccountType.ClientInfo);
                                            items.add(clientInfo);

                                            ClientBalanceItem clientBalanceItem = new ClientBalanceItem();
                                            clientBalanceItem.setBalance(client.getAccountBalance());
                                            clientBalanceItem.setUnpaidClasses(unpaidVisits);

                                            MyAccountItem clientBalance = new MyAccountItem<ClientBalanceItem>();
                                            clientBalance.setData(clientBalanceItem);
                                            clientBalance.setType(MyAccountItem.MyAccountType.BalanceInfo);

                                            items.add(clientBalance);
                                        }
                                        items.addAll(myClientServices);

                                        // Adapter and dialog work is posted back through
                                        // uiHandler, because this code runs on the worker thread.
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The member left the screen while the list was
                                                // being built.
                                                if (!isAdded()) {
                                                    return;
                                                }
                                                // Null after a failed or unsuccessful balances call,
                                                // so the member sees the not-found error in place of
                                                // the list.
                                                if (client == null) {
                                                    dialogHelper.showErrorDialog(getString(R.string.dialog_error_title),
                                                                    new UserMessageException(getString(R.string.profile_myaccount_client_not_found)));
                                                } else {
                                                    MyAccountAdapter adapter = new MyAccountAdapter(getActivity(),
                                                                    appState,
                                                                    items,
                                                                    new MyAccountAdapter.UnpaidClassesListener() {
                                                        @Override
                                                        public void onUnpaidClassesClick(final String[] items) {
                                                            new AlertDialog.Builder(getContext()).setTitle(R.string.profile_myaccount_unpaid_classes)
                                                                    .setCancelable(true)
                                                                    .setItems(items, null)
                                                                    .show();
                                                        }
                                                    });
                                                    setListAdapter(adapter);
                                                    // When there are no client services, a section
                                                    // titled with the pricing-options string is added to
                                                    // the adapter.
                                                    if (clientServices.size() == 0) {
                                                        adapter.addSections(new String[]{getString(R.string.profile_myaccount_pricing_options)});
                                                    }
                                                }
                                                // Runs on both branches, but not when the fragment
                                                // is no longer added.
                                                refreshLayout.setRefreshing(false);
                                            }
                                        });
                                    }
                                }).start();
                            }
                        });
        clientServicesRequest.send();
    }

    private void loadVisits(String clientId) {
        if (visitsRequest != null) {
            visitsRequest.cancel();
        }

        // 6 months
        GregorianCalendar cal = new GregorianCalendar();
        // The same calendar arithmetic as the services window, but six months back: 31 August
        // becomes 28 or 29 February.
        cal.add(Calendar.MONTH, -6);
        Date startDate = cal.getTime();
        Date endDate = Calendar.getInstance().getTime();

        visitsRequest = new GetClientVisitsRequest(clientId,
                        startDate,
                        endDate,
                        true,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                visitsRequest = null;
                                // Clearing on failure keeps an earlier load's visits off the
                                // balance row. The latch is still released, so the builder is not
                                // held to its timeout.
                                unpaidVisits.clear();
                                loadLatch.countDown();
                            }
                        },
                        new Response.Listener<GetVisitsResponse>() {
                            @Override
                            public void onResponse(GetVisitsResponse response) {
                                visitsRequest = null;
                                // Cleared before refilling, so each response replaces the list
                                // instead of appending to it.
                                unpaidVisits.clear();
                                if (response.isSuccess()) {
                                    List<Visit> visits = response.getVisits();
                                    Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
                                    // The response's list is sorted in place by the date
                                    // comparator and then reversed, so unpaidVisits ends up in the
                                    // reverse of that comparator's order.
                                    Collections.reverse(visits);
                                    unpaidVisits.addAll(visits);
                                }
                                // On the normal path, this countDown releases the waiting worker
                                // thread.
                                loadLatch.countDown();
                            }
                        });
        visitsRequest.send();
    }

}
