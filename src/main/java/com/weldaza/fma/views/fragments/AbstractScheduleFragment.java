/*
 * Runs one schedule tab: a list filled from a TabLoader (the presenter) that the subclass creates,
 * while this class wires in the swipe refresh, the action bar calendar button, row clicks and
 * loading more on scroll. Each load starts in loadData from the date held in calendar. The loader
 * answers through onLoaded or onLoadFailed, and those clear the progress dialog, the refresh
 * spinner and the loadingMore flag. The presenter's listener is set on resume and removed on
 * pause, so results do not arrive while the fragment is paused. The adapter stays on the fragment,
 * which lets a recreated view show the list again without reloading.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.joanzapata.iconify.widget.IconTextView;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.callbacks.LoadListener;
import com.weldaza.fma.views.loaders.TabLoader;
import com.weldaza.fma.views.widgets.calendarview.CalendarDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.weldaza.myfirstgym.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A schedule tab: the list of one MBOTab (argument "ScheduleMainAbstract.ARG_TAB_DATA") filled by
 * the subclass's loader. The tab's loader is made by createPresenter when the tab is opened with
 * "ScheduleMainAbstract.ARG_RELOAD_DATA"; coming back to the tab keeps its list. The action bar
 * carries the calendar button, which picks the date to load from; a tap on a row opens the
 * loader's fragment for it, and scrolling near the end of the list asks for more (onLoadMore).
 */
public abstract class AbstractScheduleFragment<L extends TabLoader> extends BaseListFragment2 implements LoadListener {

    private static final String ARG_TAB_DATA = "ScheduleMainAbstract.ARG_TAB_DATA";
    /**
     * onResume removes this flag after reading it, so only the first resume after the arguments
     * are set recreates the loader.
     */
    private static final String ARG_RELOAD_DATA = "ScheduleMainAbstract.ARG_RELOAD_DATA";

    protected MBOTab tab;

    private L presenter;
    /**
     * The adapter last shown. It survives view recreation and is reset to null by setPresenter so
     * that the next result is shown as a new list.
     */
    private ListAdapter adapter;
    /**
     * The date the tab loads from. It starts at the current time, and loadData updates it before
     * each load.
     */
    private final Calendar calendar = Calendar.getInstance();
    private SwipeRefreshLayout refreshLayout;
    private IconTextView calendarButton;
    /**
     * Remembers the choice of setCalendarButtonVisible made before setupNavigation has found the
     * button.
     */
    private boolean calendarButtonVisible = true;
    /**
     * Stops onScroll from calling onLoadMore again while a page is on its way. It is cleared by
     * onLoaded, onLoadFailed, onPause and the default onLoadMore.
     */
    private boolean loadingMore;

    /**
     * Makes the tab's loader (setPresenter) and starts its first load.
     */
    protected abstract void createPresenter();

    protected int getLayoutId() {
        return R.layout.fragment_schedule_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // A layout from getLayoutId may have no swipe_container. refreshLayout then stays null,
        // and every use checks for that.
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(R.color.primaryAction, R.color.navigationBarBackground,
                    R.color.neutralAction, R.color.contactAction);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });
        }
        // This runs in onCreateView and casts the host to MainNavigationActivity, so this fragment
        // only works inside that activity.
        setupNavigation();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = getListView();
        // Only an expandable list gets a child click listener; rows of a plain list reach
        // onListItemClick.
        if (list instanceof ExpandableListView) {
            ((ExpandableListView) list).setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // open returns false when the loader gives no fragment, so the click is not
                    // consumed.
                    return open(presenter.getFragmentForChild(parent, groupPosition, childPosition));
                }
            });
        }
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // More is asked for once 70% of the rows have been reached, one page at a time.
                boolean listEmpty = view.getAdapter() == null || view.getAdapter().isEmpty();
                if (!listEmpty && !loadingMore && presenter != null && !isRefreshing()
                        && firstVisibleItem + visibleItemCount >= (int) (totalItemCount * 0.7)) {
                    loadingMore = true;
                    onLoadMore();
                }
            }
        });
        // When the view is recreated, for example on coming back from the back stack, the list is
        // shown again without a new load.
        if (adapter != null) {
            showAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        boolean reload = args != null && args.getBoolean(ARG_RELOAD_DATA);
        if (args != null) {
            tab = (MBOTab) args.getSerializable(ARG_TAB_DATA);
            args.remove(ARG_RELOAD_DATA);
        }

        // The loader is also created on the first resume, when there is none yet.
        if (reload || presenter == null) {
            createPresenter();
        } else {
            presenter.setListener(this);
            // The loader exists but no list has arrived, for example after setPresenter reset the
            // adapter or after onPause cancelled a load, so the load is started again.
            if (adapter == null) {
                refresh();
            }
        }
        ((MainNavigationActivity) getActivity()).showActionBarCustomView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            // The load is cancelled and the listener removed so that a late result cannot touch
            // the paused fragment's views or dialogs.
            presenter.cancelLoad();
            presenter.setListener(null);
        }
        loadingMore = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        getDialogHelper().dismissProgressDialog();
        ((MainNavigationActivity) getActivity()).hideActionBarCustomView();
    }

    private void setupNavigation() {
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.setActionBarTitleResId(R.layout.schedule_custom_navigation);
        View customNavigation = activity.getActionBarCustomView();
        customNavigation.findViewById(R.id.schedule_filter).setVisibility(View.GONE);
        calendarButton = (IconTextView) customNavigation.findViewById(R.id.schedule_calendar);
        calendarButton.setVisibility(calendarButtonVisible ? View.VISIBLE : View.GONE);
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the date last loaded. The picked day becomes a
                // GregorianCalendar at midnight of that day, and its month is zero-based, the same
                // as Calendar.MONTH.
                new CalendarDialog(getActivity(), new CalendarDialog.CalendarDialogListener() {
                    @Override
                    public void onDateSelected(CalendarView view, int year, int month, int dayOfMonth) {
                        loadData(new GregorianCalendar(year, month, dayOfMonth).getTime());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    protected void setCalendarButtonVisible(boolean visible) {
        calendarButtonVisible = visible;
        if (calendarButton != null) {
            calendarButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected GymSessionManager getClientSession() {
        return getApp().getDataManager();
    }

    /**
     * The date the tab shows, from the calendar button.
     */
    protected Calendar getCalendar() {
        return calendar;
    }

    /**
     * A new loader builds its own list.
     */
    protected void setPresenter(L presenter) {
        // The old loader is cancelled and detached so that its late result cannot replace the new
        // loader's list.
        if (this.presenter != null) {
            this.presenter.cancelLoad();
            this.presenter.setListener(null);
        }
        this.presenter = presenter;
        presenter.setListener(this);
        // With the adapter set to null, the next onLoaded shows the new loader's adapter instead
        // of only notifying the old one.
        adapter = null;
    }

    protected L getPresenter() {
        return presenter;
    }

    /**
     * Loads the tab from date on.
     */
    protected void loadData(Date date) {
        // The presenter must already be set. The date is stored first so that refresh and the
        // calendar dialog use the newly chosen day.
        calendar.setTime(date);
        presenter.setDate(date);
        presenter.setListener(this);
        // During a pull to refresh, the swipe spinner already shows progress, so no dialog is
        // added.
        if (!isRefreshing()) {
            getDialogHelper().showProgressDialog();
        }
        presenter.load();
    }

    protected void refresh() {
        loadData(calendar.getTime());
    }

    /**
     * Asks for the page after the loaded ones. The tabs whose loader brings everything at once have
     * none: the request ends here.
     */
    protected void onLoadMore() {
        // Only onLoaded, onLoadFailed and onPause clear the private flag, so a subclass that loads
        // a page overrides this method and does not call it, and the flag stays set until its
        // loader answers.
        loadingMore = false;
    }

    private boolean isRefreshing() {
        return refreshLayout != null && refreshLayout.isRefreshing();
    }

    private void showAdapter(ListAdapter adapter) {
        ListView list = getListView();
        if (list instanceof ExpandableListView) {
            ((ExpandableListView) list).setAdapter((ExpandableListAdapter) adapter);
        } else {
            setListAdapter(adapter);
        }
    }

    private boolean open(Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        ((MainNavigationActivity) getActivity()).replaceContentFragment(fragment);
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // presenter is used without a null check; rows exist only after a loader has delivered a
        // list.
        open(presenter.getFragmentForItem(l, position));
    }

    @Override
    public void onLoaded(TabLoader<?, ?> loader, ListAdapter adapter) {
        getDialogHelper().dismissProgressDialog();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        loadingMore = false;
        // A loader that adds a page to its list hands back the same adapter: the list keeps its
        // place.
        if (adapter == this.adapter && adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        } else {
            this.adapter = adapter;
            showAdapter(adapter);
        }
    }

    @Override
    public void onLoadFailed(TabLoader<?, ?> loader, String message) {
        getDialogHelper().dismissProgressDialog();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        loadingMore = false;
        // A null message shows the generic error dialog; otherwise the loader's message is shown
        // to the user.
        if (message != null) {
            getDialogHelper().showErrorDialog(new UserMessageException(message));
        } else {
            getDialogHelper().showErrorDialog();
        }
    }
}
