/*
 * A create-account text row whose inherited widget accepts at most 50 characters.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.InputFilter;

/**
 * Text row that takes at most 50 characters.
 */
public class CreateAccountFieldLength50 extends CreateAccountFieldText {

    public CreateAccountFieldLength50(Context context) {
        super(context);
        // setFilters replaces any filters already on the widget with this single length filter.
        widget.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
    }
}
