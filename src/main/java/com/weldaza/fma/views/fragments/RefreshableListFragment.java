/*
 * Base fragment for a RecyclerView list with optional pull-to-refresh, an empty-state view and
 * paging. After the view is created, it finds the optional swipe layout, the required list and the
 * optional empty view by id. It then attaches any adapter set earlier. Visibility switches between
 * the list and the empty view from the adapter's item count. A scroll listener asks subclasses for
 * more items near the end of the list, and the loadingMore flag, shared with the adapter, keeps
 * one page request at a time. The last refresh time is saved and restored across recreation.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.widget.TextView;

import com.weldaza.fma.views.adapters.LoadingMoreCapable;
import com.weldaza.fma.views.decoration.SeparatorItemDecoration;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.concurrent.TimeUnit;

public class RefreshableListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Five minutes, which is 300000 milliseconds.
     */
    private static final int REFRESH_INTERVAL_MILLIS = (int) TimeUnit.MINUTES.toMillis(5);
    /**
     * Kept so an adapter set before the view exists can be attached in onViewCreated.
     */
    private Adapter<? extends ViewHolder> adapter;

    // Layout stuff
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * When true, the list stays visible even with no items and the empty view is never shown.
     */
    private boolean showEmptyState;


    /**
     * True while a page is being fetched; it stops the scroll listener from requesting another
     * one.
     */
    private boolean loadingMore;
    /**
     * Stored under the same key in onSaveInstanceState and onViewCreated.
     */
    private long lastRefreshTime;

    @Override
    public void onPause() {
        super.onPause();
        // Clears both indicators so they are not still spinning when the fragment comes back.
        setRefreshing(false);
        setLoadingMore(false);

        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If state was previously saved, restore the last refresh time
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            lastRefreshTime = savedInstanceState.getLong("ScheduleMainAbstract.SAVED_STATE_TIMESTAMP");
        }

        // Layout stuff
        setupViews(view);
        // setupViews runs updateVisibility before the empty view has been found here, and the
        // adapter attached below runs it again.
        setupEmptyView(view);

        // Special handling for Recyclerview
        if (adapter != null) {
            // Attaches an adapter that was set while no view existed.
            setAdapter(adapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("ScheduleMainAbstract.SAVED_STATE_TIMESTAMP", lastRefreshTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefresh() {

    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRefreshing(boolean refreshing) {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(refreshing);
    }

    public boolean isRefreshing() {
        // False when the layout has no swipe container.
        return swipeRefresh != null && swipeRefresh.isRefreshing();
    }

    /**
     * Updates visibility of view components / UI state depending on
     * various factors like loading, empty data, etc.
     */
    protected void updateVisibility() {
        // The count stays 0 while no adapter is attached, so the empty view can show before any
        // data arrives.
        int count = 0;
        if (recyclerView != null && recyclerView.getAdapter() != null)
            count = recyclerView.getLayoutManager().getItemCount();

        // State: Default
        boolean visible = true;

        // No items to show, so we display the empty view
        if (!showEmptyState && emptyView != null && count <= 0)
            visible = false;

        // When a swipe layout exists, it is hidden or shown as a whole instead of the list inside
        // it.
        if (swipeRefresh != null) {
            swipeRefresh.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (recyclerView != null) {
            recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }


    protected void setupEmptyView(View view) {
        emptyView = view.findViewById(android.R.id.empty);

        if (emptyView != null) {
            if (emptyView instanceof TextView) {
                // Puts a 150dp exclamation icon above the empty message text.
                IconDrawable badge = new IconDrawable(getActivity(), FontAwesomeIcons.fa_exclamation_circle)
                        .colorRes(R.color.menuPrimaryText)
                        .sizeDp(150);
                ((TextView) emptyView).setCompoundDrawablesWithIntrinsicBounds(null, badge, null, null);
            }

            // Starts hidden; updateVisibility decides when it appears.
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds standard thin divider line decoration to {@link RecyclerView} object.
     */
    public void addDividerDecoration(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(new SeparatorItemDecoration(getContext()));
    }

    /**
     * Initializes RecyclerView instances as needed. Called immediately after owner view
     * has been inflated.
     */
    public void setupViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(R.color.primaryAction,
                    R.color.navigationBarBackground,
                    R.color.neutralAction,
                    R.color.contactAction);

            // Listeners
            swipeRefresh.setOnRefreshListener(this);
        }

        // Recycler view to show list class entries
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // The layout must contain a RecyclerView with the standard list id; the calls that follow
        // use it without a null check.
        addDividerDecoration(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // No paging while a pull-to-refresh or an earlier page load is still running.
                if (!isRefreshing() && !loadingMore) {

                    // Requires a LinearLayoutManager, because of the cast and the
                    // last-visible-position lookup.
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    if (canLoadMore()) {
                        int buffer = 3; // start loading before the last item is reached
                        // Example: with 20 items, seeing position 17 gives 17 + 3 = 20, which
                        // starts a load; position 16 gives 19 and does not.
                        if (lastVisibleItem + buffer >= totalItemCount) {
                            // The flag is set before onLoadMore so later scroll events in the same
                            // gesture do not start a second load; subclasses clear it when done,
                            // and onPause also clears it.
                            setLoadingMore(true);
                            onLoadMore();
                        }
                    }
                }
            }
        });

        updateVisibility();
    }


    public void setAdapter(Adapter<? extends ViewHolder> adapter) {
        this.adapter = adapter;

        if (recyclerView != null) {
            // With no view yet, the adapter is only remembered and attached later in
            // onViewCreated.
            recyclerView.setAdapter(adapter);
        }

        updateVisibility();
    }

    public Adapter<? extends ViewHolder> getAdapter() {
        return adapter;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        final RecyclerView rv = getRecyclerView();

        // The flag is passed on only to adapters that can show a loading row; other adapters are
        // left alone.
        if (rv != null
                && rv.getAdapter() != null
                && rv.getAdapter() instanceof LoadingMoreCapable) {
            ((LoadingMoreCapable) rv.getAdapter()).setLoadingMore(loadingMore);
        }
    }

    protected void onLoadMore() {
    }

    /**
     * Paging is off unless a subclass overrides this method and onLoadMore.
     */
    protected boolean canLoadMore() {
        return false;
    }
}
