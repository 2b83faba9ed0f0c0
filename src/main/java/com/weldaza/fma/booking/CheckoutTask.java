/*
 * Runs a shopping-cart checkout request and hands its outcome to a callback that can be attached
 * before or after the reply arrives. Every public checkout overload funnels into one private
 * checkout method, which cancels any request still in flight, builds a CheckoutShoppingCartRequest
 * with its own listeners and sends it through execute. Each listener clears the request reference,
 * lowers the pending counter and stores its outcome in a ResultHolder. If a callback is attached,
 * the outcome is taken and delivered at once; otherwise it waits until setCallback takes it.
 */
package com.weldaza.fma.booking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.api.request.CheckoutShoppingCartRequest;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.session.SoapRequest;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckoutTask extends ApiRequest {
    /**
     * Number of checkout requests sent and not yet answered or cancelled; execute raises it and
     * hasPending reads it.
     */
    private final AtomicInteger pendingCount = new AtomicInteger();
    /**
     * Keeps the latest response or error until a callback takes it; setting one side clears the
     * other, so only the newest outcome survives.
     */
    private final ResultHolder<CheckoutShoppingCartResponse, VolleyError> result = new ResultHolder<>();

    private CheckoutCallback callback;
    private CheckoutShoppingCartRequest checkoutRequest;

    public void clearCallback() {
        this.callback = null;
    }

    /**
     * Replays a held outcome as soon as a callback is attached, taking it so it is delivered only
     * once. For example, a response that arrives after clearCallback stays held; setCallback(c)
     * then calls c.onSuccess and empties the holder, so a second setCallback delivers nothing.
     */
    public void setCallback(CheckoutCallback callback) {
        this.callback = callback;
        if (callback != null && result.hasValue()) {
            if (result.hasFirst()) {
                callback.onSuccess(result.takeFirst());
            } else {
                callback.onError(result.takeSecond());
            }
        }
    }

    public boolean hasPending() {
        return this.pendingCount.get() > 0;
    }

    private void execute(SoapRequest request) {
        // Counting before sending makes hasPending true from the moment the request is dispatched.
        pendingCount.incrementAndGet();
        request.send();
    }

    /**
     * Uses the Stripe path: usingStripe is true and no token or client details are passed.
     */
    public void checkout(ArrayList<Service> services,@NonNull String paymentType,boolean cardOnFile,boolean saveCardOnFile,Double amount) {
        checkout(null, services,paymentType,true, cardOnFile, saveCardOnFile, amount);
    }
    /**
     * Passes no payment type, with usingStripe false.
     */
    public void checkout(ArrayList<Service> services, boolean cardOnFile,boolean saveCardOnFile,Double amount) {
        checkout(null, services,null,false, cardOnFile, saveCardOnFile, amount);
    }
    /**
     * Identifies the buyer by token only, so the client id and name fields reach the request as
     * null.
     */
    public void checkout(String token, ArrayList<Service> services,String paymentType,boolean usingStripe,boolean cardOnFile,boolean saveCardOnFile,Double amount) {
        checkout(null, token, null, null, null, null, services, paymentType,usingStripe, cardOnFile, saveCardOnFile, amount);
    }
    /**
     * Identifies the buyer by client id and contact fields, so the token is null.
     */
    public void checkout(@NonNull String clientId, @NonNull String firstName, @NonNull String lastName, @NonNull String email, @Nullable String phone, @NonNull ArrayList<Service> services,@NonNull String paymentType,boolean usingStripe, boolean cardOnFile, boolean saveCardOnFile, @Nullable Double amount) {
        checkout(clientId, null, firstName, lastName, email, phone, services, paymentType,usingStripe, cardOnFile, saveCardOnFile, amount);
    }

    private void checkout(@Nullable final String clientId, @Nullable final String token, @Nullable String firstName, @Nullable String lastName,
                          @Nullable String email, @Nullable String phone, @NonNull ArrayList<Service> services,String paymentType,boolean usingStripe, boolean cardOnFile, boolean saveCardOnFile, @Nullable Double amount) {
        // The counter is lowered only when the cancel took effect, matching the single increment
        // that execute made for that request.
        if (checkoutRequest != null) {
            checkoutRequest.cancel();
            if (checkoutRequest.isCanceled()) {
                pendingCount.decrementAndGet();
            }
        }

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is stored before delivery, so it stays available to a later
                // setCallback when no callback is attached.
                pendingCount.decrementAndGet();

                checkoutRequest = null;
                result.setSecond(error);

                if (callback != null) {
                    callback.onError(result.takeSecond());
                }
            }
        };

        Response.Listener responseListener = new Response.Listener<CheckoutShoppingCartResponse>() {
            @Override
            public void onResponse(CheckoutShoppingCartResponse response) {
                handleResponse(response);
            }
            public void handleResponse(CheckoutShoppingCartResponse response) {
                // Clearing the reference means the next checkout call has nothing left to cancel
                // for a request that has already finished.
                checkoutRequest = null;
                pendingCount.decrementAndGet();

                result.setFirst(response);
                if (callback != null) {
                    callback.onSuccess(result.takeFirst());
                }
            }
        };

        checkoutRequest = new CheckoutShoppingCartRequest(clientId, token, firstName, lastName, email, phone, services,paymentType, usingStripe,cardOnFile,saveCardOnFile,amount,errorListener,responseListener);
        execute(checkoutRequest);
    }


    public interface CheckoutCallback {
        void onSuccess(CheckoutShoppingCartResponse response);

        /**
         * On a failed request this receives the VolleyError reported by the error listener,
         * whether delivered at once or replayed by setCallback.
         */
        void onError(Exception ex);
    }

}
