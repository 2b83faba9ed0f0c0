package com.weldaza.fma.views.callbacks;

import android.widget.ListAdapter;

import com.weldaza.fma.views.loaders.TabLoader;

/**
 * The callback interface for adapter loads.
 */
public interface LoadListener {
	/**
	 * Called through the loader's handler, once the adapter is built.
	 */
	void onLoaded(TabLoader<?,?> loader, ListAdapter adapter);
	/**
	 * The message may be null.
	 */
	void onLoadFailed(TabLoader<?,?> loader, String message);
}
