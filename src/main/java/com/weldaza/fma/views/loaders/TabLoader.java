package com.weldaza.fma.views.loaders;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.session.SoapRequest;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.views.callbacks.LoadListener;

import java.util.Date;

/**
 * Base adapter loader that handles volley calls for retrieving data tabs.
 */
public abstract class TabLoader<K, T extends BaseMindBodyResponse>
        implements Response.ErrorListener, Response.Listener {

    /**
     * Holds at most one request in flight. load cancels the previous one before replacing it.
     */
    private SoapRequest<K, T> request;
    private Context context;
    /**
     * Bound to the looper of the thread that builds the loader, so buildAdapter and the listener
     * calls run on that thread. That thread must have a Looper.
     */
    protected Handler handler = new Handler();
    private LoadListener listener;
    protected Date date;
    private MBOTab tab;
    private ListAdapter adapter;

    /**
     * Generates a request for loading.
     *
     * @return The request
     */
    protected abstract SoapRequest<K, T> createRequest();

    /**
     * Provides a standard error response.
     *
     * @param ex The exception that occured
     * @return The error message
     */
    protected abstract String getErrorMessage(Exception ex);

    @Override
    public void onResponse(Object response) {
        // An unchecked cast: the request must deliver a response of type T.
        processResponse((T) response);
    }

    public TabLoader(Context context, MBOTab tab) {
        this.context = context;
        this.tab = tab;
    }

    /**
     * Starts the load by creating and sending a new request,
     * cancelling any previous one.
     */
    public void load() {
        // Cancels first, because the old reference is lost once it is replaced.
        if (request != null) {
            request.cancel();
        }

        request = createRequest();

        request.send();
    }

    public void cancelLoad() {
        // The field is nulled after cancelling, so a second call does nothing.
        if (request == null) return;
        request.cancel();
        request = null;
    }

    /**
     * Sets a listener to detect load events
     *
     * @param listener The listener
     */
    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Processes the given load response
     * and stores it for use later in populating
     * a ListView with an adapter.
     *
     * @param response The response
     */
    public void processResponse(final T response) {
        // With no listener set, the response is dropped and no adapter is built.
        if (listener != null) {

            // Wait on a background thread for any other tasks
            // that must finish before the adapter is built.
            new Thread(new Runnable() {
                public void run() {
                    // Runs off the UI thread because awaitData may block.
                    awaitData();

                    // Return to the UI thread to finish processing the adapter
                    // This requires UI access, so it must be done in the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stored so the next buildAdapter can reuse it through getAdapter.
                            adapter = buildAdapter(response);

                            // Checked again because the listener may have been cleared during the
                            // wait.
                            if (listener != null) {
                                listener.onLoaded(TabLoader.this, adapter);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (listener != null) {
            // Volley error messages can be null, and this passes them through unchanged.
            listener.onLoadFailed(this, getErrorMessage(error));
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    protected ListAdapter getAdapter() {
        return adapter;
    }

    public MBOTab getTab() {
        return tab;
    }

    public void setTab(MBOTab tab) {
        this.tab = tab;
    }

    /**
     * The implemented loader must build its adapter from the loaded response
     *
     * @param response The loaded response
     * @return The built adapter
     */
    protected abstract BaseAdapter buildAdapter(T response);

    /**
     * If necessary, override the adapter load callback
     * to inform handlers to wait for other tasks
     * to finish prior to completing the adapter processing.
     */
    protected void awaitData() {
    }

    /**
     * Gets the correct fragment for an item
     * clicked in a list.
     *
     * @param lv       The parent list
     * @param position The item position
     * @return The fragment, or null
     */
    public abstract Fragment getFragmentForItem(ListView lv, int position);

    /**
     * Gets the correct fragment for a child
     * clicked in an expandable list.
     *
     * @param groupPosition The group position
     * @param childPosition The child position
     * @return The fragment, or null
     */
    public Fragment getFragmentForChild(ExpandableListView elv, int groupPosition, int childPosition) {
        return null;
    }
}
