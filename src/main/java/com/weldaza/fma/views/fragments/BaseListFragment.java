package com.weldaza.fma.views.fragments;

/**
 * List screen that loads its content each time it is resumed; the screens drop or cancel what they
 * had when paused.
 */
public abstract class BaseListFragment extends BaseListFragment2 {

    @Override
    public void onResume() {
        super.onResume();
        loadContent();
    }

    protected abstract void loadContent();
}
