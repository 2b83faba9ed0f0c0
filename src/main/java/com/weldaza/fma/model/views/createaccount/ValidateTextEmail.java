/*
 * Accepts a field whose value matches Android's built-in e-mail address pattern.
 */
package com.weldaza.fma.model.views.createaccount;

import android.util.Patterns;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * An e-mail address.
 */
public class ValidateTextEmail implements ValidateField<CreateAccountFieldInfo> {

    @Override
    public boolean validate(CreateAccountFieldInfo info) {
        // Null fails before trimming; surrounding spaces are ignored for matching but left in the
        // stored value.
        return info.getValue() != null && Patterns.EMAIL_ADDRESS.matcher(info.getValue().trim()).matches();
    }
}
