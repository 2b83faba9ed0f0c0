/*
 * Confirms the password by comparing the confirmation field's value with the password field it was
 * built with.
 */
package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * The password confirmation: it must repeat the entered password.
 */
public class ValidateTextPassword implements ValidateField<CreateAccountFieldInfo> {

    /**
     * The field object itself is kept, so its value is read at each validate call, not when this
     * validator is built.
     */
    private final CreateAccountFieldInfo password;

    public ValidateTextPassword(CreateAccountFieldInfo password) {
        this.password = password;
    }

    @Override
    public boolean validate(CreateAccountFieldInfo info) {
        // Null or empty fails; otherwise equals compares exactly, with case and spaces counted.
        return info.getValue() != null && !info.getValue().isEmpty() && info.getValue().equals(password.getValue());
    }
}
