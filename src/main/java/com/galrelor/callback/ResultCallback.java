/*
 * Callback base class; deliverEmpty reports an absent result by delivering null to deliver.
 */
package com.galrelor.callback;

public abstract class ResultCallback<T>{

    public void deliverEmpty(){
        deliver(null);
    }
    public abstract void deliver(T result);
}
