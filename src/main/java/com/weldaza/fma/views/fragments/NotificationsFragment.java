/*
 * Shows the gym's messages for this device in a paged list that refreshes on swipe and loads
 * further pages as the user scrolls. loadMessages resets paging when asked to clear, fetches the
 * Firebase instance id token asynchronously and passes it to requestMessages, which sends an
 * AndroidMessagesRequest for the current pageIndex and then either creates the adapter or appends
 * to it. A generation counter, raised on every clear and on onPause, makes stale token callbacks
 * return without sending a request. totalCount from the latest response limits how far
 * scroll-triggered paging goes.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GetAndroidMessagesResponse;
import com.weldaza.fma.session.rest.AndroidMessagesRequest;
import com.weldaza.fma.util.PushRegistration;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.NotificationAdapter;
import com.weldaza.myfirstgym.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import timber.log.Timber;

public class NotificationsFragment extends BaseListFragment {

    private GymSessionManager dataManager;
    private AndroidMessagesRequest messagesRequest;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Page sent with each request, starting at 0; reset on clear and on pause, raised by
     * loadNextPage.
     */
    private int pageIndex;
    /**
     * True while a scroll-triggered page load is running; it blocks further page loads and
     * suppresses the progress dialog.
     */
    private boolean loadingMore;
    /**
     * Total message count from the latest response; paging stops once the list holds this many
     * rows.
     */
    private int totalCount = 0;
    /**
     * A token callback that captured an older value of this counter is dropped.
     */
    private int loadGeneration;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = getApp().getDataManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notifications, container, false);
        Contact contact = null;
        // The title comes from the gym contact only when gym info is loaded; otherwise the
        // activity title is left as it is.
        if (dataManager != null && dataManager.getGymInfo() != null) {
            contact = dataManager.getGymInfo().getContact();
        }
        if (contact != null) {
            getActivity().setTitle(contact.getTitle());
        }

        setUpViews(v);
        TextView emptyImage = (TextView) v.findViewById(android.R.id.empty);
        emptyImage.setCompoundDrawablesWithIntrinsicBounds(null,
                new IconDrawable(getActivity(), FontAwesomeIcons.fa_exclamation_circle)
                        .colorRes(R.color.menuPrimaryText).sizeDp(150), null, null);

        return v;
    }

    @Override
    protected void loadContent() {
        loadMessages(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause cancels the request and resets all paging state, and the generation bump discards
        // any token lookup still pending, so the next load starts from page 0 with an empty list.
        if (messagesRequest != null) {
            messagesRequest.cancel();
            messagesRequest = null;
        }
        swipeRefreshLayout.setRefreshing(false);
        getDialogHelper().dismissProgressDialog();
        setListAdapter(null);
        pageIndex = 0;
        totalCount = 0;
        loadingMore = false;
        loadGeneration++;
    }

    private void setUpViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.primaryAction,
                R.color.navigationBarBackground,
                R.color.neutralAction,
                R.color.contactAction);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages(true);
            }
        });

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View footerView = inflater.inflate(R.layout.listview_footer_loading, listView, false);

        // The footer cannot be selected but is counted in the list's item total, which the scroll
        // check subtracts.
        listView.addFooterView(footerView, null, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging starts once the visible rows reach 70% of the items: with 20 items (19
                // messages plus the footer) the threshold is (int)(20 * 0.7) = 14; with totalCount
                // 50, 19 < 50 loads the next page, while with totalCount 19 the footer is hidden
                // instead.
                if (firstVisibleItem + visibleItemCount >= (int)(totalItemCount * 0.7)) {
                    // No paging during a swipe refresh or while the list is empty.
                    if (totalItemCount > 0 && !swipeRefreshLayout.isRefreshing()) {
                        if (!loadingMore && totalItemCount - ((ListView) view).getFooterViewsCount() < totalCount) {
                            footerView.setVisibility(View.VISIBLE);
                            loadingMore = true;
                            loadNextPage();
                        } else if (!loadingMore) {
                            footerView.setVisibility(View.GONE);
                        }
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                } else {
                    footerView.setVisibility(View.GONE);
                }
            }
        });

    }

    protected void loadNextPage() {
        pageIndex++;
        loadMessages(false);
    }

    protected void loadMessages(boolean clear) {
        // A clear cancels any running request and invalidates older token callbacks before the
        // list is emptied.
        if (clear) {
            if (messagesRequest != null) {
                messagesRequest.cancel();
                messagesRequest = null;
            }
            loadingMore = false;
            loadGeneration++;
            setListAdapter(null);
            pageIndex = 0;
        }

        // The blocking dialog is used only for a first load; swipe refresh and page loads have
        // their own indicators.
        if (!swipeRefreshLayout.isRefreshing() && !loadingMore) {
            getDialogHelper().showProgressDialog();
        }

        final int generation = loadGeneration;
        // The token lookup is asynchronous, so the generation captured above decides whether its
        // result is still wanted.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> {
            if (generation != loadGeneration) {
                return;
            }
            String deviceId = result.getToken();
            Timber.d("Device Token Id %1$s", deviceId);
            requestMessages(deviceId);
        });

    }

    private void requestMessages(String deviceId) {
        // Messages are requested for the session's gym id and this device token, one page per
        // request.
        String studioId = dataManager.getGymId();
        messagesRequest = new AndroidMessagesRequest(studioId,
                deviceId, pageIndex, new Response.Listener<GetAndroidMessagesResponse>() {
            @Override
            public void onResponse(GetAndroidMessagesResponse response) {

                if (getActivity() != null)
                {
                    PushRegistration.cancelNotification(getActivity());
                }

                loadingMore = false;
                totalCount = response.getTotal();
                // After a clear there is no adapter, so the first page creates one; later pages
                // are appended to it.
                if (getListAdapter() == null) {
                    setListAdapter(new NotificationAdapter(getActivity(), response.getMessages()));

                } else {
                    ((NotificationAdapter) getListAdapter()).addAll(response.getMessages());
                }
                getDialogHelper().dismissProgressDialog();
                if (getActivity() != null) {
                    ((MainNavigationActivity) getActivity()).refreshDrawerMenu();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Clearing loadingMore lets a later scroll start another page load.
                loadingMore = false;
                getDialogHelper().dismissProgressDialog();
                getDialogHelper().showErrorDialog(volleyError);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        messagesRequest.send();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    }


}
