package com.weldaza.fma.views.adapters;

/**
 * Implemented by adapters that can show or hide a trailing loading row.
 */
public interface LoadingMoreCapable {
    /**
     * Sets the adapter into loading more mode.
     */
    void setLoadingMore(boolean loadingMore);
}
