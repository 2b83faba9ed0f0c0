package com.weldaza.fma.views.fragments;

/**
 * Profile form that loads its data each time it is resumed; the forms cancel their requests when
 * paused.
 */
public abstract class ProfileBaseFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    protected abstract void loadData();
}
