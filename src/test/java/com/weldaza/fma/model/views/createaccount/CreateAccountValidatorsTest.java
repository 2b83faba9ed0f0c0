/*
 * Checks the create-account field validators, each of which takes a CreateAccountFieldInfo and
 * answers true or false for its current value. Two helpers build the inputs: field wraps a string
 * in a fresh info object, and yearsAgo turns an offset from today into a yyyy-MM-dd string, so the
 * age cases hold on whatever day the tests run.
 */
package com.weldaza.fma.model.views.createaccount;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CreateAccountValidatorsTest {

    private static CreateAccountFieldInfo field(String value) {
        CreateAccountFieldInfo info = new CreateAccountFieldInfo();
        info.setValue(value);
        return info;
    }

    /**
     * Moves today back by years and then forward by days, so yearsAgo(13, 0) is a birth date
     * exactly thirteen years back and yearsAgo(13, 1) is one day later, someone who turns thirteen
     * tomorrow; the fixed locale keeps the string independent of the default locale.
     */
    private static String yearsAgo(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    @Test
    public void requiredTextMustNotBeEmptyOrBlank() {
        assertTrue(new ValidateEmptyText().validate(field("Ada")));
        // Whitespace alone counts as empty, and a null value is rejected rather than throwing.
        assertFalse(new ValidateEmptyText().validate(field("   ")));
        assertFalse(new ValidateEmptyText().validate(field(null)));
    }

    @Test
    public void emailMustLookLikeAnAddress() {
        assertTrue(new ValidateTextEmail().validate(field("ada@example.com")));
        assertFalse(new ValidateTextEmail().validate(field("ada@")));
        assertFalse(new ValidateTextEmail().validate(field("ada example.com")));
    }

    @Test
    public void theConfirmationMustRepeatThePassword() {
        CreateAccountFieldInfo password = field("s3cret!");
        ValidateTextPassword confirm = new ValidateTextPassword(password);
        assertTrue(confirm.validate(field("s3cret!")));
        assertFalse(confirm.validate(field("s3cret")));
        // The validator holds the password field object itself, so changing its value afterwards
        // changes what a confirmation must match.
        password.setValue("changed");
        assertFalse("checked against the password as it is now", confirm.validate(field("s3cret!")));
        // Two empty values equal each other yet still fail, so an empty password can never be
        // confirmed.
        assertFalse(new ValidateTextPassword(field("")).validate(field("")));
    }

    @Test
    public void theWaiverMustBeAccepted() {
        assertTrue(new ValidateBoolean().validate(field("true")));
        assertFalse(new ValidateBoolean().validate(field("false")));
        assertFalse(new ValidateBoolean().validate(field(null)));
    }

    @Test
    public void aBirthDateIsARealPastDateAndTheClientIsAtLeastThirteen() {
        assertTrue(new ValidateBirthDate().validate(field("1990-03-05")));
        // February 30 is not a real date and fails instead of being accepted as some other day.
        assertFalse(new ValidateBirthDate().validate(field("1990-02-30")));
        assertFalse(new ValidateBirthDate().validate(field("")));
        // Two days from now lies in the future and fails.
        assertFalse(new ValidateBirthDate().validate(field(yearsAgo(0, 2))));

        // validateAge is a separate static check, and its boundary is inclusive: exactly thirteen
        // years today passes, one day short fails, and an empty value fails.
        assertTrue(ValidateBirthDate.validateAge(field(yearsAgo(13, 0))));
        assertFalse(ValidateBirthDate.validateAge(field(yearsAgo(13, 1))));
        assertFalse(ValidateBirthDate.validateAge(field("")));
    }
}
