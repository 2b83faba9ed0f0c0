/*
 * Browser fragment that opens a schedule page built from a live-edit configuration. The
 * configuration and the class, schedule and client ids are placed in the arguments when the
 * fragment is made, and read back when the browser asks for its URL. A direct schedule template is
 * filled with all three ids. Without one, a plain schedule template is filled with the class id
 * only. With neither, the browser is closed.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;

import com.weldaza.fma.model.GymLiveEdit;
import com.weldaza.fma.util.StringUtils;

public class LiveEditBrowserFragment extends BrowserFragment {

    public static final String ARGUMENT_LIVE_EDIT = "LiveEditBrowserFragment.ARGUMENT_LIVE_EDIT";
    public static final String ARGUMENT_CLASS_ID = "LiveEditBrowserFragment.ARGUMENT_CLASS_ID";
    public static final String ARGUMENT_CLASS_SCHEDULE_ID = "LiveEditBrowserFragment.ARGUMENT_CLASS_SCHEDULE_ID";
    public static final String ARGUMENT_CLIENT_ID = "LiveEditBrowserFragment.ARGUMENT_CLIENT_ID";

    /**
     * The ids travel in the arguments and are read back in loadUrl.
     */
    public static BaseFragment newInstance(GymLiveEdit liveEdit, int classId, int scheduleId, String clientId) {
        // Returned as the base fragment type; callers only need the fragment, not this subclass.
        BaseFragment f = new LiveEditBrowserFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_LIVE_EDIT, liveEdit);
        args.putInt(ARGUMENT_CLASS_ID, classId);
        args.putInt(ARGUMENT_CLASS_SCHEDULE_ID, scheduleId);
        args.putString(ARGUMENT_CLIENT_ID, clientId);
        f.setArguments(args);

        return f;
    }

    @Override
    protected void loadUrl(Bundle args) {
        // Arguments without a live-edit entry load nothing and leave the browser open.
        if (args != null && args.containsKey(ARGUMENT_LIVE_EDIT)) {
            GymLiveEdit liveEdit = (GymLiveEdit) args.getSerializable(ARGUMENT_LIVE_EDIT);
            // Missing ids read as 0 for the two ints and null for the client id.
            int classId = args.getInt(ARGUMENT_CLASS_ID);
            int scheduleId = args.getInt(ARGUMENT_CLASS_SCHEDULE_ID);
            String clientId = args.getString(ARGUMENT_CLIENT_ID);

            String scheduleUrl = null;
            if (liveEdit != null && !StringUtils.isBlank(liveEdit.getScheduleDirectURL())) {
                // Placeholders receive values in this order: schedule id, class id, client id. For
                // example, with schedule 7, class 42 and client "c1", the first placeholder gets
                // 7.
                scheduleUrl = String.format(liveEdit.getScheduleDirectURL(), scheduleId, classId, clientId);

            } else if (liveEdit != null && !StringUtils.isBlank(liveEdit.getScheduleURL())) {
                // The fallback template receives only the class id, so the schedule and client ids
                // are not used.
                scheduleUrl = String.format(liveEdit.getScheduleURL(), classId);
            }

            if (scheduleUrl != null) {
                getWebView().loadUrl(scheduleUrl);

            } else {
                // Neither template is usable, so there is no page to show.
                closeBrowser();
            }
        }
    }
}
