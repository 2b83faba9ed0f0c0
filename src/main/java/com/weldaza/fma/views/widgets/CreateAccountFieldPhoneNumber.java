package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.InputType;

/**
 * Text row for a phone number, typed on the phone keypad.
 */
public class CreateAccountFieldPhoneNumber extends CreateAccountFieldText {

    public CreateAccountFieldPhoneNumber(Context context) {
        super(context);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }
}
