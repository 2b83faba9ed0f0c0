/*
 * Loads the enrollments for a tab's programs on the loader's date and shows them in date order.
 * buildRequest sends the request with this loader as both listeners; buildAdapter then sorts the
 * returned list and replaces the contents of the existing adapter, creating one only if none was
 * set.
 */
package com.weldaza.fma.views.loaders;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.api.request.GetEnrollmentsRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.adapters.EnrollmentAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class EnrollmentsLoader extends TabLoader<SoapRequestBuilder.EnrollmentQuery, GetEnrollmentsResponse> {

    private GymSessionManager session;

    public EnrollmentsLoader(Context context, GymSessionManager session, MBOTab tab) {
        super(context, tab);
        this.session = session;
    }

    @Override
    protected SoapRequest createRequest() {
        return buildRequest();
    }

    @Override
    protected String getErrorMessage(Exception ex) {
        return ex.getMessage();
    }

    @Override
    protected ArrayAdapter<?> buildAdapter(GetEnrollmentsResponse response) {
        // The response list is cast to ArrayList and sorted in place, so the response's own list
        // is reordered.
        final ArrayList<ClassSchedule> enrollments =
                (ArrayList<ClassSchedule>) response.getEnrollments();
        final GymSettings settings = session.getGymInfo().getSettings();

        Collections.sort(enrollments, GetEnrollmentsResponse.getClassScheduleByDate());
        EnrollmentAdapter adapter = (EnrollmentAdapter) getAdapter();

        if (adapter == null) {
            adapter = new EnrollmentAdapter(getContext(), new ArrayList<ClassSchedule>(), settings);
        }

        // Clearing first makes each load replace the list rather than append to it.
        adapter.clear();
        adapter.addAll(enrollments);
        return adapter;
    }

    protected GetEnrollmentsRequest buildRequest() {

        MBOTab tab = getTab();

        GetEnrollmentsRequest request =
                new GetEnrollmentsRequest(date, tab.getProgramIDs(), this, this);

        return request;
    }

    @Override
    public Fragment getFragmentForItem(ListView lv, int position) {
        // Every row is treated as a ClassSchedule and opens its enrollment detail fragment.
        final ClassSchedule s = (ClassSchedule) lv.getAdapter().getItem(position);
        return Navigator.newEnrollmentDetailFragment(s, false);
    }
}
