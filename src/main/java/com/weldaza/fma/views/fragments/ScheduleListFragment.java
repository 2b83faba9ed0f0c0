/*
 * Lists bookable appointment items for one session type in windows of daysAhead days (gym setting,
 * default 7), starting at the calendar date plus daysOffset. setDate and pull-to-refresh restart
 * at offset zero and clear the adapter on the next response, while scrolling past 70% of the list
 * advances the offset and appends the next window. Each load sends a bookable-items request and,
 * unless cached, a session-times request. A CountDownLatch lets the response's worker thread wait
 * for the session times before splitting the items, and the result is then posted to the handler's
 * thread to update the adapter. onPause cancels both requests, and onResume clears the cached
 * session times and reloads when needed.
 */
package com.weldaza.fma.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.api.request.GetActiveSessionTimesRequest;
import com.weldaza.fma.api.request.GetBookableItemsRequest;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Time;
import com.weldaza.fma.model.helpers.ScheduleItemHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.ScheduleListAdapter;
import com.weldaza.fma.views.widgets.calendarview.CalendarDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.widget.IconTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ScheduleListFragment extends BaseListFragment2 {

  protected SwipeRefreshLayout refreshLayout;

  protected IconTextView calendarButton;

  protected DialogHelper dialogHelper2;
  /**
   * Read from the fragment arguments in onCreate, and its id is used by both requests, so the
   * arguments must supply it.
   */
  private SessionType sessionType;

  private Handler handler = new Handler();

  private Calendar calendar;
  /**
   * When true, the next successful response empties the adapter before adding items, so a new date
   * replaces the list instead of extending it.
   */
  private boolean needsAdapterReset = true;
  private boolean sortByDate;
  private DateFormat dateFormat = new SimpleDateFormat("EEEE / MMMM dd", Locale.getDefault());

  /**
   * Days added to the calendar date to get the first day of the next request window; it grows by
   * daysAhead for each extra page.
   */
  private int daysOffset;

  /**
   * Set by the scroll listener before a page request and cleared when that page's response or
   * error arrives; while set, the progress dialog is skipped and no other page is started.
   */
  private boolean loadingMore;

  private GetActiveSessionTimesRequest sessionTimesRequest;
  /**
   * Session times for today, shared by every load until onResume sets it back to null; an empty
   * list stands for a failed or empty fetch.
   */
  private List<Time> sessionTimes;

  private GetBookableItemsRequest appointmentsRequest;
  /**
   * A fresh latch with count one is made for each load and is counted down once by
   * loadSessionTimes, either at once or from its response or error.
   */
  private CountDownLatch loadLatch;

  private GymSessionManager sessionManager;
  private CalendarDialog calendarDialog;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      sessionType = (SessionType) args.getSerializable("ScheduleClassDetail.ARGS_SESSION_TYPE");
    }

    calendar = Calendar.getInstance();
    dialogHelper2 = new DialogHelper(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_appointments_items, container, false);
    setupList(rootView);

    if (savedInstanceState != null) {
      daysOffset = savedInstanceState.getInt("ScheduleAppointmentItemsFragment.SAVE_DAYSOFFSET");
    } else {
      daysOffset = 0;
    }
    setupNavigation();
    return rootView;
  }

  @Override public void onResume() {
    super.onResume();
    GymSettings settings;

    // clear the cached session times so they are fetched again
    sessionTimes = null;

    sessionManager = getApp().getDataManager();
    settings =
        sessionManager.getGymInfo() != null ? sessionManager.getGymInfo().getSettings() : null;
    // Read on every resume, so a changed setting affects the sorting of the next response.
    sortByDate = settings != null ? settings.getSortAppointmentsByDate() : false;

    if (getListAdapter() == null) {
      setDate(calendar.getTime());
    } else if (isLoadingMore()) {
      // a load-more page was cancelled in onPause, so request the same window again
      loadAppointments(calendar.getTime());
    }

    ((MainNavigationActivity) getActivity()).showActionBarCustomView();
  }

  @Override public void onPause() {
    super.onPause();

    MainNavigationActivity activity = ((MainNavigationActivity) getActivity());
    // A cancelled Volley request delivers no callback, so no adapter update or latch countdown
    // comes from it after the pause.
    if (appointmentsRequest != null) {
      appointmentsRequest.cancel();
      appointmentsRequest = null;
    }
    if (sessionTimesRequest != null) {
      sessionTimesRequest.cancel();
      sessionTimesRequest = null;
    }
    dialogHelper2.dismissProgressDialog();
    refreshLayout.setRefreshing(false);

    activity.hideActionBarCustomView();
  }

  @Override public void onSaveInstanceState(Bundle outstate) {
    super.onSaveInstanceState(outstate);
    outstate.putInt("ScheduleAppointmentItemsFragment.SAVE_DAYSOFFSET", daysOffset);
  }

  @Override public void onListItemClick(ListView l, View v, int position, long id) {
    ScheduleItem item = (ScheduleItem) l.getAdapter().getItem(position);
    Fragment f = Navigator.newAppointmentDetailFragment(item);

    // Navigator may return null for an item, and then the click does nothing.
    if (f != null) {
      ((MainNavigationActivity) getActivity()).replaceContentFragment(f);
    }
  }

  private void setupNavigation() {
    // set up and apply custom top navigation
    MainNavigationActivity activity = (MainNavigationActivity) getActivity();
    activity.setActionBarTitleResId(R.layout.schedule_custom_navigation);
    View customNav = activity.getActionBarCustomView();

    // link up buttons in the custom nav
    calendarButton = (IconTextView) customNav.findViewById(R.id.schedule_calendar);
    calendarButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        getCalendarDialog().show();
      }
    });
    ImageView filterButton = (ImageView) customNav.findViewById(R.id.schedule_filter);
    filterButton.setVisibility(View.GONE);
  }

  protected Dialog getCalendarDialog() {

    // The dialog is built once, with the date the calendar held on the first call; later calls
    // return the same dialog.
    if (calendarDialog == null) {
      Calendar mCalendar = new GregorianCalendar();
      mCalendar.setTime(calendar.getTime());

      int year = mCalendar.get(Calendar.YEAR);
      int month = mCalendar.get(Calendar.MONTH);
      int date = mCalendar.get(Calendar.DAY_OF_MONTH);

      calendarDialog = new CalendarDialog(getActivity(), calendarListener, year, month, date);
    }

    return calendarDialog;
  }

  private void setupList(View rootView) {
    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
    refreshLayout.setColorSchemeResources(R.color.primaryAction, R.color.navigationBarBackground,
        R.color.neutralAction, R.color.contactAction);
    // Pull-to-refresh reloads the current date from offset zero, which replaces the list.
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        setDate(calendar.getTime());
      }
    });

    final ListView list = (ListView) rootView.findViewById(android.R.id.list);

    // inflate the loading footer manually and attach it to the list
    final View footerView = LayoutInflater.from(getActivity())
        .inflate(R.layout.listview_footer_loading, list, false);
    // The footer is added as not selectable and is hidden by the scroll listener whenever all rows
    // fit on screen.
    list.addFooterView(footerView, null, false);
    list.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        // only show the footer when the list doesn't fit on screen
        footerView.setVisibility(visibleItemCount == totalItemCount ? View.GONE : View.VISIBLE);

        int lastVisibleItem = firstVisibleItem + visibleItemCount;
        // start loading more once 70% of the items have been reached
        int thresholdTotalItem = (int) (totalItemCount * 0.7);

        // make sure there's something valid to scroll
        boolean listEmpty = view.getAdapter() == null || view.getAdapter().isEmpty();
        if (lastVisibleItem >= thresholdTotalItem
            && totalItemCount > 0
            && !refreshLayout.isRefreshing()
            && !isLoadingMore()
            && !listEmpty) {

          // The flag is set before the request so that further scroll callbacks cannot start a
          // second page for the same window.
          loadingMore = true;
          loadMoreDays();
        }
      }
    });
  }

  private void loadMoreDays() {
    GymSettings settings;
    settings =
        sessionManager.getGymInfo() != null ? sessionManager.getGymInfo().getSettings() : null;
    int daysAhead =
        settings != null && settings.getAppointmentsDaysAhead() != null ? settings
            .getAppointmentsDaysAhead() : 7;

    // Example: with daysAhead 7 and offset 0, the next request covers the calendar date plus 7
    // through plus 13; the calendar date itself does not move.
    daysOffset += daysAhead;
    loadAppointments(calendar.getTime());
  }

  public boolean isLoadingMore() {
    return loadingMore;
  }

  protected void setDate(Date date) {
    calendar.setTime(date);
    // The offset resets so the window starts at the chosen day, and needsAdapterReset makes the
    // response replace the current items.
    daysOffset = 0;
    needsAdapterReset = true;

    loadAppointments(date);
  }

  private void onDateSelected(int day, int month, int year) {
    // Builds midnight of the chosen day in the default time zone as the new base date.
    GregorianCalendar cal = new GregorianCalendar(year, month, day);
    setDate(cal.getTime());
  }

  private void loadAppointments(Date date) {
    Calendar start;
    loadLatch = new CountDownLatch(1);
    GymSettings settings;
    settings =
        sessionManager.getGymInfo() != null ? sessionManager.getGymInfo().getSettings() : null;
    int daysAhead =
        settings != null && settings.getAppointmentsDaysAhead() != null ? settings
            .getAppointmentsDaysAhead() : 7;

    // Plain loads show a blocking progress dialog; refreshes and page loads rely on the swipe
    // spinner or the footer instead.
    if (!refreshLayout.isRefreshing() && !isLoadingMore()) {
      dialogHelper2.showProgressDialog();
    }

    if (appointmentsRequest != null) {
      appointmentsRequest.cancel();
    }

    start = Calendar.getInstance();
    start.setTime(date);
    // Example: offset 7 and daysAhead 7 give a window from the base date plus 7 through the base
    // date plus 13, seven days in all.
    start.add(Calendar.DAY_OF_YEAR, daysOffset);

    Calendar end = Calendar.getInstance();
    end.setTime(start.getTime());
    end.add(Calendar.DAY_OF_YEAR, daysAhead - 1); // add daysAhead - 1 to include the start day in count

    appointmentsRequest = new GetBookableItemsRequest(sessionType.getId(), null, start.getTime(),
        end.getTime(), new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError arg0) {
        // a failed load-more page is asked for again by the next scroll
        if (loadingMore) {
          // Example: after a failed page at offset 14 with daysAhead 7, the offset returns to 7 so
          // the same window is asked for again.
          daysOffset -= daysAhead;
        }
        loadingMore = false;
        dialogHelper2.dismissProgressDialog();
        refreshLayout.setRefreshing(false);
        dialogHelper2.showErrorDialog();
      }
    }, new Response.Listener<GetBookableItemsResponse>() {
      @Override public void onResponse(final GetBookableItemsResponse response) {
        // spawn a thread to sort and arrange items off the main thread
        new Thread(new Runnable() {
          @Override public void run() {
            GymSettings settings;
            boolean startByBook;

            try {
              // The field is read when the thread runs, so it waits on the latch of the latest
              // load; after the 10-second timeout it goes on, and sessionTimes may then still be
              // null.
              loadLatch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }

            settings =
                sessionManager.getGymInfo() != null ? sessionManager.getGymInfo().getSettings()
                    : null;
            // The book-time start option is read from the booking settings only when gym settings
            // exist, and is false otherwise.
            startByBook = settings != null
                ? sessionManager.getMboSettings().getApptStartByBookTime() : false;

            List<ScheduleItem> items =
                ScheduleItemHelper.splitScheduleItemsByTimeLength(response.getScheduleItems(),
                    sessionTimes, startByBook);

            // daysAhead is read again at response time and sets how many date headers are built.
            final Integer daysAhead =
                settings != null && settings.getAppointmentsDaysAhead() != null
                    ? settings.getAppointmentsDaysAhead() : 7;

            if (sortByDate) {
              Collections.sort(items, GetBookableItemsResponse.getItemComparatorByDate());
            }

            // The flag is cleared on the worker thread before the UI update is posted, so a scroll
            // may request the next page before these items are shown.
            loadingMore = false;
            handler.post(new Runnable() {
              @Override public void run() {
                ScheduleListAdapter adapter = (ScheduleListAdapter) getListAdapter();
                if (adapter == null) {
                  adapter = new ScheduleListAdapter(getActivity(), new ArrayList<ScheduleItem>(), settings);
                  setListAdapter(adapter);
                }

                if (needsAdapterReset) {
                  adapter.resetItems();
                  needsAdapterReset = false;
                }

                // One header per day of the window: start is advanced one day per entry, so with
                // daysAhead 7 the labels run from the window's first day to its seventh.
                String[] dates = new String[daysAhead];

                for (int k = 0; k < dates.length; k++) {
                  dates[k] = dateFormat.format(start.getTime());
                  start.add(Calendar.DATE, 1);
                }

                // Headers are replaced on every response while items are appended, so after a page
                // load the headers cover only the latest window.
                adapter.setDateHeaders(dates);

                adapter.addItems(items);
                refreshLayout.setRefreshing(false);
                dialogHelper2.dismissProgressDialog();
              }
            });
          }
        }).start();
      }
    });

    appointmentsRequest.send();

    // pre-fetch session times in separate request
    // use the same loadLatch to wait on both before updating UI
    loadSessionTimes();
  }

  private void loadSessionTimes() {
    // Session times are fetched once per resume; while the cached list is non-null, only the latch
    // is counted down.
    if (sessionTimes == null) {
      // Cancelling an earlier fetch means its callbacks never run, so only this request counts
      // down the new latch.
      if (sessionTimesRequest != null)
        sessionTimesRequest.cancel();

      Integer sessionTypeId = sessionType.getId();
      Date start, end;

      Calendar cal = Calendar.getInstance();
      // The range is today from 00:00:00.000 to 23:59 with zero seconds, not the appointment
      // window being loaded.
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      start = cal.getTime();

      cal.set(Calendar.HOUR_OF_DAY, 23);
      cal.set(Calendar.MINUTE, 59);
      end = cal.getTime();

      sessionTimesRequest =
          new GetActiveSessionTimesRequest(sessionTypeId, start, end, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
              sessionTimesRequest = null;
              // An empty list on error lets the split run without session times instead of
              // stalling, and the countdown releases the waiting thread.
              sessionTimes = new ArrayList<Time>();

              loadLatch.countDown();
            }
          }, new Response.Listener<GetActiveSessionTimesResponse>() {
            @Override public void onResponse(GetActiveSessionTimesResponse response) {
              if (response.getTimes() != null) {
                sessionTimes = new ArrayList<Time>(response.getTimes());
              } else {
                sessionTimes = new ArrayList<Time>();
              }

              sessionTimesRequest = null;
              loadLatch.countDown();
            }
          });
      sessionTimesRequest.send();
    } else {
      loadLatch.countDown();
    }
  }

  private CalendarDialog.CalendarDialogListener calendarListener = new CalendarDialog.CalendarDialogListener() {

    @Override public void onDateSelected(CalendarView view, int year, int month, int dayOfMonth) {
      // The listener reorders the arguments into day, month, year for the private onDateSelected.
      ScheduleListFragment.this.onDateSelected(dayOfMonth, month, year);
    }
  };
}
