package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A birth date, stored as yyyy-MM-dd: it must be a real date that is not in the future.
 */
public class ValidateBirthDate implements ValidateField<CreateAccountFieldInfo> {

    /**
     * Children under this age may not sign up (COPPA), unless the app turns the restriction off.
     */
    private static final int MINIMUM_AGE = 13;

    @Override
    public boolean validate(CreateAccountFieldInfo info) {
        Date birthDate = parse(info.getValue());
        return birthDate != null && !birthDate.after(new Date());
    }

    /**
     * Whether the birth date makes the client at least the minimum age today.
     */
    public static boolean validateAge(CreateAccountFieldInfo info) {
        if (AppSettings.disableCoppaAgeRestriction) {
            return true;
        }
        Date birthDate = parse(info.getValue());
        if (birthDate == null) {
            return false;
        }
        Calendar latestBirthDate = Calendar.getInstance();
        latestBirthDate.add(Calendar.YEAR, -MINIMUM_AGE);
        return !birthDate.after(latestBirthDate.getTime());
    }

    private static Date parse(String value) {
        if (value == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(value.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
