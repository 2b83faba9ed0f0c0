package com.weldaza.fma.views.fragments;

import com.weldaza.fma.core.GymSessionManager;

/**
 * Base for screens that need the logged-in client's email address.
 */
public abstract class AccountEmailFragment extends BaseFragment {
    /**
     * @return logged in clients email, if no client is logged in this will return "";
     */
    protected String getAccountEmail() {
        GymSessionManager dataManager = getApp().getDataManager();
        return dataManager.getClient() != null ? dataManager.getClient().getEmail() : "";
    }
}
