package com.weldaza.fma.model.views;

/**
 * Checks one entered value.
 */
public interface ValidateField<T> {

    boolean validate(T value);
}
