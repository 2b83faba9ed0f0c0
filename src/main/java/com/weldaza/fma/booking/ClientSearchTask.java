/*
 * Searches for clients whose names match a term at a given site and reports the response or error
 * to the callback given in the constructor. Each search cancels the previous request before it
 * sends a new one, so that, as far as the cancel takes effect, only the latest term's result
 * reaches the callback.
 */
package com.weldaza.fma.booking;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.api.request.GetClientsMatchingNamesRequest;
import com.weldaza.fma.model.GetClientsMatchingNamesResponse;

public class ClientSearchTask extends ApiRequest {

    protected static final String TAG = "g";

    private ClientSearchCallback callback;
    private GetClientsMatchingNamesRequest request;

    public ClientSearchTask(ClientSearchCallback callback) {
        this.callback = callback;
    }


    public void search(String searchTerm, String siteId) {

        // Only the most recent request is kept, so this is the only chance to cancel the earlier
        // one.
        if (request != null) {
            request.cancel();
        }

        request = new GetClientsMatchingNamesRequest(searchTerm, siteId,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The callback is fixed by the constructor and may be null, in which case
                        // results are dropped.
                        if (callback != null) {
                            callback.onSearchError(error);
                        }
                    }
                },
                new Response.Listener<GetClientsMatchingNamesResponse>() {
                    @Override
                    public void onResponse(GetClientsMatchingNamesResponse response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                });
        request.send();
    }


    public interface ClientSearchCallback {
        void onSuccess(GetClientsMatchingNamesResponse response);
        void onSearchError(Exception ex);
    }

}
