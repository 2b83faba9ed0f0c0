/*
 * Loads the session types for a tab's programs and lists them, opening a session type screen when
 * one is tapped in either a flat or an expandable list. buildRequest sends one request keyed only
 * by program IDs, with this loader handling both outcomes. buildAdapter copies the returned types
 * and reuses the previous adapter when there is one, clearing its sections before adding the new
 * types.
 */
package com.weldaza.fma.views.loaders;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.api.request.GetSessionTypesRequest;
import com.weldaza.fma.soap.request.SoapRequestBuilder;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.adapters.SessionTypeListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SessionTypesLoader extends
        TabLoader<SoapRequestBuilder.SessionTypeFilter, GetSessionTypesResponse> {

    private GymSessionManager session;

    public SessionTypesLoader(Context context, GymSessionManager session, MBOTab tab) {
        super(context, tab);
        this.session = session;
    }

    @Override
    protected SoapRequest createRequest() {
        return buildRequest();
    }

    @Override
    protected String getErrorMessage(Exception e) {
        return e.getMessage();
    }

    @Override
    protected BaseAdapter buildAdapter(GetSessionTypesResponse response) {
        final List<SessionType> sessionTypes =
                new ArrayList<>(response.getSessionTypes());
        // Without gym info or settings the description line count is 0.
        final GymSettings settings = session.getGymInfo() != null
                ? session.getGymInfo().getSettings() : null;
        final int lines =
                settings != null ? settings.getAppointmentsDescriptionLines() : 0;

        // On the first load a new adapter is built from the types; on later loads the old
        // adapter's sections are cleared before the new types are added.
        SessionTypeListAdapter adapter =
                (SessionTypeListAdapter) getAdapter();

        if (adapter == null) {
            adapter = new SessionTypeListAdapter(getContext(), sessionTypes, lines);
        }

        adapter.clearSections();
        adapter.addAll(sessionTypes);

        return adapter;
    }

    protected GetSessionTypesRequest buildRequest() {

        MBOTab tab = getTab();

        GetSessionTypesRequest request = new GetSessionTypesRequest(
                tab.getProgramIDs(), this, this);

        return request;
    }

    @Override
    public Fragment getFragmentForItem(ListView lv, int position) {
        final Object item = lv.getAdapter().getItem(position);
        Fragment frag = null;
        // Items that are not SessionType objects return null, so nothing opens for them.
        if (item instanceof SessionType) {
            frag = Navigator.newSessionTypeFragment((SessionType) item);
        }
        return frag;
    }

    @Override
    public Fragment getFragmentForChild(ExpandableListView elv,
                                        int groupPosition, int childPosition) {
        // Same rule as getFragmentForItem, but the item is looked up by group and child position
        // in the expandable adapter.
        final Object child =
                elv.getExpandableListAdapter().getChild(groupPosition, childPosition);
        Fragment frag = null;
        if (child instanceof SessionType) {
            frag = Navigator.newSessionTypeFragment((SessionType) child);
        }
        return frag;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Fetches the session again for the new context so later builds read settings through it.
        session = GymSessionManager.getInstance(context);
    }
}
