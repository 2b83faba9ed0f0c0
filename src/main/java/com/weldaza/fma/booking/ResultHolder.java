package com.weldaza.fma.booking;

import android.support.annotation.Nullable;

/**
 * A ResultHolder exists a place to temporarily hold either a successful result or an error.
 * If either a result or an error is not consumed, it will be overwritten with the next result
 * or error set.
 *
 */
public class ResultHolder<S, E> {
    @Nullable
    private S first;

    @Nullable
    private E second;


    /**
     * Hands the value out once and clears it; a second call returns null.
     */
    @Nullable
    public S takeFirst() {
        final S first = this.first;
        this.first = null;
        return first;
    }

    /**
     * Setting either side clears the other, so at most one is held, and hasFirst tells which one
     * to take.
     */
    public void setFirst(@Nullable S value) {
        this.first = value;
        this.second = null;
    }

    @Nullable
    public E takeSecond() {
        final E second = this.second;
        this.second = null;
        return second;
    }

    public void setSecond(@Nullable E value) {
        this.second = value;
        this.first = null;
    }

    public boolean hasFirst() {
        return first != null;
    }



    /**
     * A null passed to a setter counts as nothing held.
     */
    public boolean hasValue() {
        return (first != null || second != null);
    }
}
