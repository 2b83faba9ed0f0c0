/*
 * Builds a schedule loader for the current date and, each time a load finishes, expands every
 * group of the expandable list unless the gym settings explicitly turn on grouping of appointment
 * programs.
 */
package com.weldaza.fma.views.fragments;

import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.views.loaders.SessionTypesLoader;
import com.weldaza.fma.views.loaders.TabLoader;
import com.weldaza.myfirstgym.R;

import java.util.Date;

public class ExpandableScheduleFragment extends AbstractScheduleFragment<SessionTypesLoader> {

  @Override
  public void onResume() {
    super.onResume();
    setCalendarButtonVisible(false);
  }

  @Override
  public void onLoaded(TabLoader<?, ?> loader, ListAdapter adapter) {
    super.onLoaded(loader, adapter);
    GymSettings gymSettings = null;
    if (getClientSession() != null && getClientSession().getGymInfo() != null) {
      gymSettings = getClientSession().getGymInfo().getSettings();
    }

    // True when there is no client session, no gym info or settings, no value, or a false value,
    // so only an explicit true leaves the groups collapsed.
    boolean groupAppointmentsPrograms = gymSettings == null || gymSettings.getGroupAppointmentsPrograms() == null || !gymSettings.getGroupAppointmentsPrograms();
    if(groupAppointmentsPrograms){
      ExpandableListView listView = (ExpandableListView) getListView();
      // The group count is read from the list's adapter on every pass, so all groups present after
      // the load are opened.
      for(int i = 0; i < listView.getExpandableListAdapter().getGroupCount(); i++) {
        listView.expandGroup(i);
      }
    }
  }

  @Override
  protected void createPresenter() {
    // The shared calendar is reset to now before the loader is built, and refresh() then starts
    // the first load.
    getCalendar().setTime(new Date());
    setPresenter(new SessionTypesLoader(getActivity(), getClientSession(), tab));
    refresh();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_expandable_schedule;
  }
}
