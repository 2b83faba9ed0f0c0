package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.InputType;

/**
 * Text row for a postal code, in capitals (codes mix letters and digits in many countries).
 */
public class CreateAccountFieldPostalCode extends CreateAccountFieldText {

    public CreateAccountFieldPostalCode(Context context) {
        super(context);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
}
