/*
 * Lets the user replace the credit card stored on their client profile. A summary of the stored
 * card is fetched from the server, and the form is prefilled from the account, or from edits saved
 * across recreation in savedCard. The expiration month and year are picked in a date picker and
 * kept in expMonth and expYear. The Update button runs local validation, then validateLogin checks
 * the entered password, and only when that succeeds does updateClient send a client update
 * carrying just the id and the new card. The three request fields each hold at most one pending
 * request; each is cancelled before it is replaced and again in onPause.
 */
package com.weldaza.fma.views.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.api.request.AddOrUpdateClientsRequest;
import com.weldaza.fma.api.request.GetClientsRequest;
import com.weldaza.fma.api.request.ValidateLoginRequest;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.CreditCardUtils;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.dialogs.DatePickerDialogFragment2;
import com.weldaza.myfirstgym.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ProfileUpdateCcFragment extends ProfileBaseFragment {

    private TextView storedCcInfo;
    private EditText cardNumber;
    private EditText cardHolderName;
    private EditText expirationDateInput;
    private EditText billingAddress;
    private EditText city;
    private EditText postalCode;
    private EditText password;
    /**
     * These stay null until setExpirationDate accepts a date; the month is the 1-based value as
     * two digits and the year has four digits.
     */
    private String expMonth;
    private String expYear;

    private AddOrUpdateClientsRequest updateClientRequest;
    private GetClientsRequest getClientsRequest;
    private ValidateLoginRequest validateLoginRequest;

    /**
     * Uses the device locale, so the displayed expiration text may differ from the US-format
     * expMonth and expYear that are sent.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
    /**
     * Null until the picker is first opened or a date is set; it then holds the last accepted or
     * rejected month end and seeds the next picker.
     */
    private Calendar expirationCalendar;
    private ClientCreditCard savedCard;

    /**
     * Kept in a field so the same listener can be given to a date picker dialog that survives
     * recreation.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            setExpirationDate(day, month, year);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // When present, loadData refills the form from these saved edits and skips the server
            // fetch.
            savedCard = savedInstanceState.getParcelable("SAVED_UPDATED_CC");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_update_cc, container, false);

        storedCcInfo = (TextView) view.findViewById(R.id.stored_cc_info);
        Button update = (Button) view.findViewById(R.id.update);
        cardNumber = (EditText) view.findViewById(R.id.card_number);
        cardHolderName = (EditText) view.findViewById(R.id.cardholder_name);
        expirationDateInput = (EditText) view.findViewById(R.id.expiration_date);
        billingAddress = (EditText) view.findViewById(R.id.billing_address);
        city = (EditText) view.findViewById(R.id.city);
        postalCode = (EditText) view.findViewById(R.id.postal_code);
        password = (EditText) view.findViewById(R.id.password);

        // Text direction needs API 17 or later, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= 17) {
            storedCcInfo.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        }

        CreditCardUtils.addCardNumberFormatter(cardNumber);
        // The card number is always laid out left to right, even in right-to-left locales.
        ViewCompat.setLayoutDirection(cardNumber, ViewCompat.LAYOUT_DIRECTION_LTR);

        // The expiration field can't be typed in; clicking it opens the date picker instead.
        expirationDateInput.setFocusable(false);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });

        expirationDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expirationCalendar == null) {
                    expirationCalendar = Calendar.getInstance();
                }
                getDialogHelper().showDatePickerDialog(R.string.checkout_hint_cc_expiration, expirationCalendar,
                        dateSetListener);
            }
        });

        ButtonStyler.applyButtonTheme(update, ContextCompat.getColor(getContext(), R.color.successAction));

        // After recreation an open date picker belongs to the dialog helper, and its listener from
        // the destroyed instance is replaced with this one.
        final DialogFragment df = getDialogHelper().getCurrentDialogFragment();
        if (df != null && df instanceof DatePickerDialogFragment2) {
            ((DatePickerDialogFragment2) df).setOnDateSetListener(dateSetListener);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current form is rebuilt on every save, so the saved card reflects the latest edits,
        // including a full card number.
        savedCard = buildCardFromForm();
        outState.putParcelable("SAVED_UPDATED_CC", savedCard);
    }

    private void fillFields(ClientCreditCard savedCard) {
        cardHolderName.setText(savedCard.getCardHolder());
        billingAddress.setText(savedCard.getAddress());
        city.setText(savedCard.getCity());
        postalCode.setText(savedCard.getPostalCode());
        // A saved form holds the full number with spaces removed, while a card from toCreditCard
        // holds null, so after loading from the account the number field is empty.
        cardNumber.setText(savedCard.getLastFour());
        int month;
        int year;
        try {
            // Stored months are 1-based and converted to the picker's 0-based month: "12" becomes
            // 11.
            month = Integer.parseInt(savedCard.getExpMonth()) - 1;
            year = Integer.parseInt(savedCard.getExpYear());
        } catch (NumberFormatException e) {
            final Calendar today = Calendar.getInstance();
            month = today.get(Calendar.MONTH);
            year = today.get(Calendar.YEAR);
        }
        // this is a valid day for any (month, year) pair
        final int day = 1;
        setExpirationDate(day, month, year);
    }

    private void populateFromAccount() {
        final Client client = getApp().getDataManager().getClient();
        fillFields(toCreditCard(client));
    }

    @Override
    public void loadData() {
        // A fresh start asks the server for the stored card. A recreated fragment uses the session
        // client's card, so no request is made.
        if (savedCard == null) {
            // nothing saved in case of user changes; fill from account and get
            // stored CC info from the server
            populateFromAccount();
            fetchStoredCard();

        } else {
            final Client client = getApp().getDataManager().getClient();
            // refill the form from the previous edits and recalculate the CC
            // display without a server call
            fillFields(savedCard);
            showStoredCard(client.getClientCreditCard());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pending request is cancelled and cleared so no callback runs while paused; the
        // progress dialog is closed as well.
        if (getClientsRequest != null) {
            getClientsRequest.cancel();
            getClientsRequest = null;
        }

        if (validateLoginRequest != null) {
            validateLoginRequest.cancel();
            validateLoginRequest = null;
        }

        if (updateClientRequest != null) {
            updateClientRequest.cancel();
            updateClientRequest = null;
        }
        getDialogHelper().dismissProgressDialog();
    }

    /**
     * month is 0-based. For example, month 1 in a leap year gives day 29 at the last millisecond
     * of that day.
     */
    private static Calendar lastDayOfMonth(int month, int year) {
        final Calendar cal = new GregorianCalendar(year, month, 1);
        // getActualMaximum takes the month length and leap years into account: month 3, which is
        // April, gives 30.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal;
    }

    /**
     * The day argument is ignored; only the month and year matter. The check compares against
     * the end of the last day, so the month stays valid through that whole day.
     */
    private void setExpirationDate(int day, int month, int year) {
        expirationCalendar = lastDayOfMonth(month, year);

        // A month whose last millisecond has already passed is rejected with a message, and the
        // previously accepted text, expMonth and expYear are kept.
        if (expirationCalendar.before(Calendar.getInstance())) {
            getDialogHelper().showMessageDialog(android.R.string.dialog_alert_title, R.string.dialog_expiration_date_invalid, null);
        } else {
            final String dateStr = dateFormat.format(expirationCalendar.getTime());
            expirationDateInput.setText(dateStr);
            // Converts back to a 1-based two-digit month: month 0 gives "01", month 11 gives "12".
            expMonth = String.format(Locale.US, "%02d", month + 1);
            expYear = Integer.toString(year);
        }
    }

    protected void validateForm() {
        hideKeyboard();

        final StringBuilder errors = new StringBuilder();

        // This local shadows the password field; only blank input is caught here, and the server
        // checks the real value in validateLogin.
        final String password = this.password.getText().toString().trim();
        if (password.length() == 0) {
            errors.append(getString(R.string.profile_update_cc_password_error));
        }

        // Spaces added by the card number formatter are removed before the empty and Luhn checks.
        final String ccNum = cardNumber.getText().toString().replace(" ", "");
        if (ccNum.length() == 0) {
            // Each message after the first is preceded by a newline, so the dialog shows one
            // problem per line.
            if (errors.length() > 0) {
                errors.append("\n");
            }
            errors.append(getString(R.string.profile_update_cc_card_error));
        } else {
            if (!CreditCardUtils.isValidLuhn(cardNumber.getText().toString()
                    .replace(" ", ""))) {
                if (errors.length() > 0) {
                    errors.append("\n");
                }
                errors.append(getString(R.string.checkout_cc_number_invalid));
            }
        }

        // Only presence is checked here, because setExpirationDate fills the field only with a
        // month that hasn't ended.
        final String expDateStr = expirationDateInput.getText().toString().trim();
        if (expDateStr.length() == 0) {
            if (errors.length() > 0) {
                errors.append("\n");
            }
            errors.append(getString(R.string.dialog_expiration_date_invalid));
        }

        if (errors.length() > 0) {
            final Exception e = new UserMessageException(errors.toString());
            getDialogHelper().showErrorDialog(getString(R.string.dialog_validation_error_title), e);
        } else {
            // The server is contacted only when no local errors were found.
            validateLogin();
        }
    }

    private void fetchStoredCard() {
        if (getClientsRequest != null) {
            getClientsRequest.cancel();
        }

        getApp().getDataManager();
        final Response.Listener<GetClientsResponse> fetchStoredCardSuccess = new Response.Listener<GetClientsResponse>() {

            @Override
            public void onResponse(GetClientsResponse response) {
                getDialogHelper().dismissProgressDialog();
                getClientsRequest = null;

                ClientCreditCard storedCard = null;

                // On success the session client is replaced with the server copy. An unsuccessful
                // response shows the no-card text without an error dialog.
                if (response.isSuccess()) {
                    getApp().getDataManager().setClient(response.getClient());
                    storedCard = response.getClient().getClientCreditCard();
                }

                showStoredCard(storedCard);
            }
        };

        final Response.ErrorListener fetchStoredCardFail = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the summary falls back to the no-card text, and the error
                // is shown after the progress dialog closes.
                showStoredCard(null);
                getClientsRequest = null;

                getDialogHelper().dismissProgressDialog();
                getDialogHelper().showErrorDialog(error);
            }
        };

        getClientsRequest = new GetClientsRequest(fetchStoredCardFail, fetchStoredCardSuccess,
                true);
        getDialogHelper().showProgressDialog(R.string.checkout_retrieving_user_info);
        getClientsRequest.send();
    }

    protected void showStoredCard(ClientCreditCard card) {
        // A null card or one with invalid fields shows the no-card text and sets no card icon.
        if (card == null || !card.hasValidFields()) {
            storedCcInfo.setText(R.string.profile_update_cc_no_card);
            return;
        }
        String lastFourInfo = card.getLastFour();
        // The summary has two lines: the name on the card, then the type, last four digits and
        // expiry month and year.
        String text = getString(R.string.stored_cc_info_name_on_card, card.getCardHolder()) + "\n"
                + getString(R.string.stored_cc_info,
                card.getCardType(),
                lastFourInfo,
                card.getExpMonth(),
                card.getExpYear());
        storedCcInfo.setText(text);
        CreditCardUtils.setCardIcon(storedCcInfo, card.getCardType(), Gravity.END);

    }

    private ClientCreditCard toCreditCard(Client client) {
        final ClientCreditCard cc = new ClientCreditCard();
        // The holder defaults to the client's first and last name joined by a space, for example
        // "Ann Lee".
        cc.setCardHolder(String.format("%1$s %2$s", client.getFirstName(), client.getLastName()));
        cc.setAddress(client.getAddressLine1());
        cc.setCity(client.getCity());
        cc.setPostalCode(client.getPostalCode());
        // The card-specific values are nulled so the form starts without a number or an expiry.
        cc.setCardType(null);
        cc.setLastFour(null);
        cc.setExpMonth(null);
        cc.setExpYear(null);
        return cc;
    }

    private ClientCreditCard buildCardFromForm() {
        final ClientCreditCard newCard = new ClientCreditCard();
        newCard.setExpMonth(expMonth);
        newCard.setExpYear(expYear);
        // The whole entered number is stored under lastFour, with spaces removed.
        newCard.setLastFour(cardNumber.getText().toString().replace(" ", ""));
        newCard.setCardHolder(cardHolderName.getText().toString());
        newCard.setAddress(billingAddress.getText().toString());
        newCard.setCity(city.getText().toString());
        newCard.setPostalCode(postalCode.getText().toString());
        return newCard;
    }

    protected void validateLogin() {
        if (validateLoginRequest != null) {
            validateLoginRequest.cancel();
        }

        final GymSessionManager defaultGym = getApp().getDataManager();
        final Client client = defaultGym.getClient();
        // The location code is used as the login name when set; a null or empty code falls back to
        // the client's email.
        String username = defaultGym.getLocationCode();
        if (username == null || "".equals(username)) {
            username = client.getEmail();
        }

        validateLoginRequest = new ValidateLoginRequest(username, password.getText().toString(),
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        validateLoginRequest = null;
                        getDialogHelper().dismissProgressDialog();
                        Exception e;
                        // Uses -1 when the error has no network response, so the message also
                        // carries that code.
                        int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;

                        // A status equal to ValidateLoginRequest.validateLoginTimeout is reported
                        // as an invalid login. Any other status is reported with the error's own
                        // message and code.
                        if (statusCode == ValidateLoginRequest.validateLoginTimeout) {
                            e = new UserMessageException(getContext().getString(R.string.dialog_invalid_login_message), error);
                        } else {
                            e = new UserMessageException(error.getMessage(), error,
                                    String.valueOf(statusCode), error.getMessage());
                        }

                        getDialogHelper().showErrorDialog(getString(R.string.dialog_invalid_login_title), e);
                    }

                }, new Response.Listener<ValidateLoginResponse>() {

                    @Override
                    public void onResponse(ValidateLoginResponse response) {

                        validateLoginRequest = null;
                        getDialogHelper().dismissProgressDialog();
                        // The card update is sent only after the password check succeeds.
                        updateClient();
                    }

                });
        validateLoginRequest.send();
        getDialogHelper().showProgressDialog(R.string.checkout_validating);
    }

    public void updateClient() {
        getDialogHelper().showProgressDialog();

        if (updateClientRequest != null) {
            updateClientRequest.cancel();
        }

        // The client sent carries only the session client id and the card built from the form.
        Client client = new Client();
        client.setId(getApp().getDataManager().getClientId());
        client.setClientCreditCard(buildCardFromForm());

        final Map<String, String> requiredFields = new HashMap<String, String>();
        // Names ClientCreditCard, with an empty value, in the required fields passed to the
        // request.
        requiredFields.put("ClientCreditCard", "");

        // Confirmation email is sent unless the user turned off the preference; it defaults to
        // true.
        final boolean sendEmail = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(getString(R.string.preference_key_email_confirmation), true);

        updateClientRequest = new AddOrUpdateClientsRequest(client, requiredFields, sendEmail,
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        updateClientRequest = null;
                        getDialogHelper().showErrorDialog(error);
                        getDialogHelper().dismissProgressDialog();
                    }
                }, new Response.Listener<AddOrUpdateClientResponse>() {
            @Override
            public void onResponse(AddOrUpdateClientResponse response) {
                getDialogHelper().dismissProgressDialog();
                if (response.isSuccess()) {
                    getDialogHelper().showMessageDialog(getString(
                            R.string.profile_updatemyinfo_success), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After the success dialog is dismissed, the form is refilled from the
                            // account before the section changes.
                            populateFromAccount();
                            ((MainNavigationActivity) getActivity()).setSelectedSection(4095);
                        }
                    });

                } else {
                    String errorMsg = getString(response.getHumanizedMessageResource());
                    // Reads the first message on the returned client, if there is one. A message
                    // containing "required" replaces the generic text with the
                    // missing-required-fields message.
                    String detailedError = response.getClient() != null && !response.getClient().getMessages().isEmpty()
                            ? response.getClient().getMessages().get(0) : null;
                    if (!TextUtils.isEmpty(detailedError) && detailedError.contains("required")) {
                        errorMsg = getString(R.string.profile_missing_required_fields);
                    }

                    Exception e = new UserMessageException(getString(
                            R.string.profile_updatemyinfo_error_updating, errorMsg));

                    getDialogHelper().showErrorDialog(e);
                }
                // Cleared on both success and failure, so a later update starts without a pending
                // request.
                updateClientRequest = null;
            }
                });
                updateClientRequest.send();
    }
}
