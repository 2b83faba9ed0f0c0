/*
 * Lists bookable classes and loads further days of them when more are requested. After each load,
 * only the first one following a presenter's creation scrolls the list to the first bookable
 * class.
 */
package com.weldaza.fma.views.fragments;

import android.widget.ListAdapter;

import com.weldaza.fma.views.adapters.ClassScheduleAdapter;
import com.weldaza.fma.views.loaders.ClassesLoader;
import com.weldaza.fma.views.loaders.TabLoader;

public class ClassListFragment extends AbstractScheduleFragment<ClassesLoader> {

    /**
     * False until the first load after createPresenter, so the auto-scroll in onLoaded runs once
     * per presenter rather than on every later page.
     */
    private boolean recordEnabled = false;

    @Override
    public void onLoaded(TabLoader<?, ?> tabLoader, final ListAdapter adapter) {
        super.onLoaded(tabLoader, adapter);
        // Later loads such as onLoadMore pages skip this block, so the user's scroll position is
        // left alone.
        if (!recordEnabled) {
            recordEnabled = true;
            final int firstBookableIndex = ((ClassScheduleAdapter)adapter).findFirstBookableIndex();
            // Posting defers the scroll until the list view has processed the new adapter's data,
            // so the target row exists when it runs.
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    getListView().smoothScrollToPosition(firstBookableIndex);
                }
            });
        }
    }

    @Override
    protected void createPresenter() {
        // Reset before the new presenter loads, so its first result scrolls again.
        recordEnabled = false;
        setCalendarButtonVisible(true);

        setPresenter(new ClassesLoader(getActivity(), getClientSession(), tab));

        // Load initial data
        loadData(getCalendar().getTime());
    }

    @Override
    protected void onLoadMore() {
        // Moves the presenter's day window forward before loading, so load() fetches the next day
        // rather than the same one again.
        getPresenter().advanceDayOffset();
        getPresenter().load();
    }
}
