/*
 * Runs the payment step of a booking: it charges a list of services either to the client's stored
 * credit card or to a newly entered one, and submits the charge through a CheckoutTask. On each
 * resume it fetches the accepted card types and the client record through Volley requests, and
 * cancels them on pause; the client's stored card decides whether the stored-card summary or the
 * new-card form is shown. Totals come from the services' prices, promotions, tax and an optional
 * account-balance deduction. The task reports back through onSuccess or onError, which either open
 * the booked class, appointment or enrollment, resubmit with a server-supplied penny amount, or
 * show an error.
 */
package com.weldaza.fma.views.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.api.request.GetAcceptedCardTypeRequest;
import com.weldaza.fma.api.request.GetClientsRequest;
import com.weldaza.fma.booking.CheckoutTask;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.GetAcceptedCardTypeResponse;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.CreditCardUtils;
import com.weldaza.fma.util.CurrencyFormats;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.dialogs.DatePickerDialogFragment2;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as its own focus listener, so inputs are tidied when a field loses focus, as the
 * CheckoutTask callback, and as a booking state listener whose saveState and restoreState pass the
 * task across recreation.
 */
public class CheckoutFragment extends BaseFragment implements View.OnFocusChangeListener,
        CheckoutTask.CheckoutCallback,
        AppointmentBookingContract.BookingStateListener {

    /**
     * Argument keys; all but ARG_USE_ACCOUNT_BALANCE are also reused as saved-instance-state keys,
     * so onCreate reads the same names from either bundle.
     */
    private static final String ARG_USE_ACCOUNT_BALANCE = "CheckoutFragment.ARG_USE_ACCOUNT_BALANCE";
    private static final String ARG_SERVICES = "CheckoutFragment.ARG_SERVICES";
    private static final String ARG_CLASS = "CheckoutFragment.ARG_CLASS";
    private static final String ARG_IS_FOR_WAITLIST = "CheckoutFragment.ARG_IS_FOR_WAITLIST";
    private static final String ARG_APPOINTMENT = "CheckoutFragment.ARG_APPOINTMENT";
    private static final String ARG_CLASS_SCHEDULE = "CheckoutFragment.ARG_CLASS_SCHEDULE";

    /**
     * Keys for state that only exists once the screen has run: the fetched stored card, accepted
     * card names, the client-fetch flag and the chosen expiry month and year.
     */
    private static final String CLIENT_CC_SAVED_STATE = "CheckoutFragment.CLIENT_CC_SAVED_STATE";
    private static final String VALID_CC_SAVED_STATE = "CheckoutFragment.VALID_CC_SAVED_STATE";
    private static final String INFO_RETRIEVED_SAVED_STATE = "CheckoutFragment.INFO_RETRIEVED_SAVED_STATE";
    private static final String SELECTED_EXP_MONTH_SAVED_STATE = "CheckoutFragment.SELECTED_EXP_MONTH_SAVED_STATE";
    private static final String SELECTED_EXP_YEAR_SAVED_STATE = "CheckoutFragment.SELECTED_EXP_YEAR_SAVED_STATE";

    private ViewGroup storedCreditCardLayout;
    private ViewGroup newCreditCardLayout;
    private EditText cardNumberField;
    private EditText cardholderNameField;
    private EditText expirationDateField;
    private EditText postalCodeField;
    private CheckBox useStoredCcCheckBox;
    private TextView storedCcInfoView;
    private TextView acceptedCardsView;

    private NumberFormat currencyFormat;

    /**
     * Read only from the arguments and never written to saved state; it gates the balance
     * deduction in calculateTotal and is also passed to the checkout task.
     */
    private boolean useAccountBalance;
    private boolean forWaitlist;

    /**
     * Expiry month as a 1-based string and year as a four-digit string, set together only by
     * setExpirationDate after a pick that is not in the past; a null month blocks new-card
     * checkout.
     */
    private String expMonth;
    private String expYear;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yyyy", Locale.getDefault());

    /**
     * Null means the accepted card types are unknown (not fetched yet, failed or unsuccessful),
     * and loadAcceptedCards fetches again while it stays null.
     */
    private ArrayList<String> validCards;
    private ArrayList<Service> services;
    /**
     * Null until a successful client response, and it can stay null when that client has no stored
     * card.
     */
    private ClientCreditCard clientCreditCard;

    /**
     * Becomes true only after a successful client fetch; together with clientCreditCard it stops
     * retrieveClientInfo from fetching again on every resume.
     */
    private boolean infoRetrieved;

    /**
     * Runs the checkout request and reports to this fragment through CheckoutCallback; the
     * callback is attached in onResume and cleared in onPause, and restoreState may swap in a kept
     * instance.
     */
    private CheckoutTask presenter;

    // Requests
    private GetClientsRequest clientsRequest;
    /**
     * Each request field is non-null only while its request is outstanding: its listeners null it
     * on completion and onPause cancels and nulls it.
     */
    private GetAcceptedCardTypeRequest cardTypesRequest;

    private ClassData classData;
    private Appointment appointment;
    private ClassSchedule classSchedule;

    /**
     * Kept in a field so onCreateView can reattach it to a date picker dialog that outlived the
     * previous view.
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
        Bundle args = getArguments();
        if (args != null) {
            services = (ArrayList<Service>) args.getSerializable(ARG_SERVICES);
            useAccountBalance = args.getBoolean(ARG_USE_ACCOUNT_BALANCE);
            classData = (ClassData) args.getSerializable(ARG_CLASS);
            forWaitlist = args.getBoolean(ARG_IS_FOR_WAITLIST);
            appointment = (Appointment) args.getSerializable(ARG_APPOINTMENT);
            classSchedule = (ClassSchedule) args.getSerializable(ARG_CLASS_SCHEDULE);
        }

        // Saved state is read after the arguments, so on recreation it overrides them;
        // useAccountBalance keeps its argument value.
        if (savedInstanceState != null) {
            clientCreditCard = (ClientCreditCard) savedInstanceState.get(CLIENT_CC_SAVED_STATE);
            validCards = savedInstanceState.getStringArrayList(VALID_CC_SAVED_STATE);
            infoRetrieved = savedInstanceState.getBoolean(INFO_RETRIEVED_SAVED_STATE);
            services = (ArrayList<Service>) savedInstanceState.getSerializable(ARG_SERVICES);
            classData = (ClassData) savedInstanceState.getSerializable(ARG_CLASS);
            forWaitlist = savedInstanceState.getBoolean(ARG_IS_FOR_WAITLIST);
            classSchedule= (ClassSchedule) savedInstanceState.getSerializable(ARG_CLASS_SCHEDULE);
            appointment= (Appointment) savedInstanceState.getSerializable(ARG_APPOINTMENT);
            expMonth = savedInstanceState.getString(SELECTED_EXP_MONTH_SAVED_STATE);
            expYear = savedInstanceState.getString(SELECTED_EXP_YEAR_SAVED_STATE);
        }

        // Built once from the studio's locale settings and used to format the grand total.
        LocationMBOSettings locSettings = getApp().getDataManager().getMboSettings();
        currencyFormat = CurrencyFormats.getCurrencyFormat(
                locSettings.getStudioLocale(), locSettings.getUseRegionCurrency());

        // A fresh task; restoreState can later replace it with a preserved one.
        presenter = new CheckoutTask();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_checkout, container, false);
        newCreditCardLayout = (ViewGroup) v.findViewById(R.id.new_credit_card);
        Button checkoutButton = (Button) v.findViewById(R.id.checkout);
        cardNumberField = (EditText) v.findViewById(R.id.card_number);
        cardholderNameField = (EditText) v.findViewById(R.id.cardholder_name);
        expirationDateField = (EditText) v.findViewById(R.id.expiration_date);
        postalCodeField = (EditText) v.findViewById(R.id.postal_code);

        CreditCardUtils.addCardNumberFormatter(cardNumberField);
        // Forced left-to-right so the card digits keep their order in right-to-left locales.
        ViewCompat.setLayoutDirection(cardNumberField, ViewCompat.LAYOUT_DIRECTION_LTR);

        cardNumberField.setOnFocusChangeListener(this);
        cardholderNameField.setOnFocusChangeListener(this);
        expirationDateField.setOnFocusChangeListener(this);
        postalCodeField.setOnFocusChangeListener(this);

        TextView grandTotal = (TextView) v.findViewById(R.id.grand_total);
        acceptedCardsView = (TextView) v.findViewById(R.id.checkout_accepted_cards);

        storedCreditCardLayout = (ViewGroup) v.findViewById(R.id.stored_credit_card);
        storedCcInfoView = (TextView) v.findViewById(R.id.stored_cc_info);
        useStoredCcCheckBox = (CheckBox) v.findViewById(R.id.use_stored_cc);


        TextView billingInfoHeader = (TextView) v.findViewById(R.id.textCheckoutBillingInfo);
        // The Font Awesome lock key goes in braces ahead of the heading text, giving a header of
        // the form "{key} Billing information".
        billingInfoHeader.setText(String.format("{%1$s} %2$s", FontAwesomeIcons.fa_lock.key(), getString(R.string.checkout_billing_information)));

        // setTextDirection exists from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= 17) {
            storedCcInfoView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        }

        // Each hint uses its own field's default text colour at 70% alpha.
        cardNumberField.setHintTextColor(ColorUtils.withAlpha(cardNumberField.getTextColors().getDefaultColor(), 0.7f));
        cardholderNameField.setHintTextColor(ColorUtils.withAlpha(cardholderNameField.getTextColors().getDefaultColor(), 0.7f));
        expirationDateField.setHintTextColor(ColorUtils.withAlpha(expirationDateField.getTextColors().getDefaultColor(), 0.7f));
        postalCodeField.setHintTextColor(ColorUtils.withAlpha(postalCodeField.getTextColors().getDefaultColor(), 0.7f));

        // The new-card form starts hidden; updateStoredCardVisibility decides what to show once
        // the client info is known.
        newCreditCardLayout.setVisibility(View.GONE);

        // Checking the box shows the stored-card summary and hides the form, and unchecking it
        // reverses that.
        useStoredCcCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateStoredCardVisibility(b);
            }
        });

        // Not focusable, so a tap reaches the click listener and opens the date picker instead of
        // a keyboard; the text is only set through setExpirationDate.
        expirationDateField.setFocusable(false);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckoutClick();
            }
        });
        expirationDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GregorianCalendar calendar;
                int month;
                int year;
                // Opens the picker at the month already chosen: expMonth "3" becomes Calendar
                // month 2. With no expiry chosen yet, parseInt(null) throws NumberFormatException
                // and the picker opens at the current month and year.
                try {
                    month = Integer.parseInt(CheckoutFragment.this.expMonth) - 1;
                    year = Integer.parseInt(CheckoutFragment.this.expYear);
                } catch (NumberFormatException e) {
                    Calendar c = Calendar.getInstance();
                    month = c.get(Calendar.MONTH);
                    year = c.get(Calendar.YEAR);
                }
                calendar = new GregorianCalendar(year, month, 1);
                getDialogHelper().showDatePickerDialog(R.string.checkout_hint_cc_expiration, calendar, dateSetListener);
            }
        });

        acceptedCardsView.setText("");
        // The displayed total includes the account-balance deduction (getTotal(true)), while
        // submitCheckout sends getTotal(false).
        grandTotal.setText(currencyFormat.format(getTotal(true)));

        ButtonStyler.applyButtonTheme(checkoutButton, ContextCompat.getColor(getContext(), R.color.successAction));
        trimFields();

        // A date picker shown before recreation still points at the old fragment's listener;
        // re-pointing it at this instance's dateSetListener makes a later pick update this screen.
        DialogFragment dialogFragment = getDialogHelper().getCurrentDialogFragment();
        if (dialogFragment != null && dialogFragment instanceof DatePickerDialogFragment2) {
            ((DatePickerDialogFragment2) dialogFragment).setOnDateSetListener(dateSetListener);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The callback is attached before anything else so this instance receives the task's
        // results; if the task still reports pending work, the progress dialog is shown again.
        presenter.setCallback(this);
        // Name and postal code are rewritten from the session client on every resume, replacing
        // whatever was typed into those fields.
        prefillClientInfo();

        // Each fetch is skipped when its data is already held, and the views are refreshed from
        // that data instead.
        loadAcceptedCards();
        retrieveClientInfo();

        if (presenter.hasPending()) {
            getDialogHelper().showProgressDialog();
        }
    }

    private void prefillClientInfo() {
        Client client = GymSessionManager.getInstance().getClient();
        cardholderNameField.setText(String.format("%1$s %2$s", client.getFirstName(), client.getLastName()));
        postalCodeField.setText(client.getPostalCode());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelled Volley requests deliver no response, so no listener touches the views while
        // paused; because validCards and infoRetrieved stay unset, the next onResume sends them
        // again.
        if (cardTypesRequest != null) {
            cardTypesRequest.cancel();
            cardTypesRequest = null;
        }
        if (clientsRequest != null) {
            clientsRequest.cancel();
            clientsRequest = null;
        }
        // Detaches this fragment from the task while paused, and drops any progress dialog it was
        // showing.
        presenter.clearCallback();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the fetched data and the user's expiry choice so a recreated screen can skip both
        // network fetches and keep the picked date.
        outState.putSerializable(CLIENT_CC_SAVED_STATE, clientCreditCard);
        outState.putStringArrayList(VALID_CC_SAVED_STATE, validCards);
        outState.putBoolean(INFO_RETRIEVED_SAVED_STATE, infoRetrieved);
        outState.putSerializable(ARG_SERVICES, services);
        outState.putSerializable(ARG_CLASS, classData);
        outState.putBoolean(ARG_IS_FOR_WAITLIST, forWaitlist);
        outState.putSerializable(ARG_APPOINTMENT, appointment);
        outState.putSerializable(ARG_CLASS_SCHEDULE, classSchedule);
        outState.putString(SELECTED_EXP_MONTH_SAVED_STATE, expMonth);
        outState.putString(SELECTED_EXP_YEAR_SAVED_STATE, expYear);
    }

    private void retrieveClientInfo() {
        // Fetches only when no card is held and no earlier fetch succeeded; otherwise it just
        // reapplies the panel visibility for the current checkbox state.
        if (clientCreditCard == null && !infoRetrieved) {
            if (clientsRequest != null) {
                // Any earlier outstanding client request is cancelled before a new one replaces
                // it.
                clientsRequest.cancel();
            }
            Response.Listener<GetClientsResponse> responseListener = new Response.Listener<GetClientsResponse>() {
                private void handleClientsResponse(GetClientsResponse response) {
                    getDialogHelper().dismissProgressDialog();
                    clientsRequest = null;

                    if (response.isSuccess()) {
                        clientCreditCard = response.getClient().getClientCreditCard();
                        boolean useStoredCardState = useStoredCcCheckBox.isChecked();
                        // The box ends up checked exactly when a stored card exists and has valid
                        // fields.
                        useStoredCcCheckBox.setChecked(clientCreditCard != null && clientCreditCard.hasValidFields());

                        // setChecked only fires the change listener when the state actually
                        // changes, so when the new state equals the old one the visibility is
                        // updated here directly. Example: the box is unchecked and there is no
                        // valid card, so it stays unchecked and this call shows the new-card form.
                        if (((clientCreditCard != null && clientCreditCard.hasValidFields()) == useStoredCardState))
                            updateStoredCardVisibility(useStoredCardState);

                        // Set only on success; an unsuccessful response leaves it false, so the
                        // next resume asks again.
                        infoRetrieved = true;
                    }

                }

                @Override
                public void onResponse(GetClientsResponse response) {
                    this.handleClientsResponse(response);
                }

            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Leaving the flag false lets the next onResume retry the fetch.
                    infoRetrieved = false;
                    clientsRequest = null;

                    getDialogHelper().dismissProgressDialog();
                    getDialogHelper().showErrorDialog();
                }
            };

            clientsRequest = new GetClientsRequest(errorListener, responseListener, true);
            // The progress dialog goes up before sending, and both listeners dismiss it.
            getDialogHelper().showProgressDialog(R.string.checkout_retrieving_user_info);
            clientsRequest.send();
        } else {
            updateStoredCardVisibility(useStoredCcCheckBox.isChecked());
        }
    }

    /**
     * With no valid stored card the new-card form is shown whatever the argument says. Otherwise
     * the stored summary is always visible and the argument picks whether the form is hidden
     * (true) or shown (false).
     */
    private void updateStoredCardVisibility(boolean showStoredCard) {
        if (clientCreditCard == null || !clientCreditCard.hasValidFields()) {
            storedCreditCardLayout.setVisibility(View.GONE);
            newCreditCardLayout.setVisibility(View.VISIBLE);
        } else {
            storedCreditCardLayout.setVisibility(View.VISIBLE);
            newCreditCardLayout.setVisibility(showStoredCard ? View.GONE : View.VISIBLE);

            if (showStoredCard) {
                // The stored card's type, last four digits and expiry are written only when that
                // card is selected.
                storedCcInfoView.setText(getString(R.string.stored_cc_info,
                        clientCreditCard.getCardType(), clientCreditCard.getLastFour(), clientCreditCard.getExpMonth(), clientCreditCard.getExpYear()));
                CreditCardUtils.setCardIcon(storedCcInfoView, clientCreditCard.getCardType(), Gravity.START);
            }
        }
    }

    /**
     * Passing ZERO makes calculateTotal add up the services instead of reusing a given amount.
     */
    private BigDecimal getTotal(boolean useAccountBalance) {
        return calculateTotal(useAccountBalance, BigDecimal.ZERO);
    }

    /**
     * Example: one service with a price of 10.00 and a tax rate of 0.08 gives 0.80 + 10.00 =
     * 10.80; with the balance flags on and a balance of 3, the result is 7.80.
     */
    private BigDecimal calculateTotal(boolean useAccountBalance, BigDecimal total) {
        BigDecimal amount = BigDecimal.ZERO;

        // A non-zero total skips the sum and is used as given, only getting the balance deduction
        // and the rounding.
        if (total.compareTo(BigDecimal.ZERO) == 0) {
            for (Service s : services) {
                BigDecimal price = BigDecimal.valueOf(s.getOnlinePrice());
                // An applied promotion replaces the online price with the promotional price before
                // tax is added.
                if (s.getAppliedPromo() != null) {
                    price = BigDecimal.valueOf(s.getPriceWithPromo());
                }

                amount = amount.add(price.multiply(BigDecimal.valueOf(s.getTaxRate())));
                amount = amount.add(price); // Tax and pre-pennyAdjustment amounts
            }
        } else {
            amount = total;
        }

        // The balance is taken off only when both the argument flag and this parameter are true,
        // and only when the balance is positive.
        if (this.useAccountBalance && useAccountBalance) {
            Client client = getApp().getDataManager().getClient();
            if (client.getAccountBalance() > 0) {
                amount = amount.subtract(BigDecimal.valueOf(client.getAccountBalance()));
            }
        }
        // Rounds to two places, ties to the even digit: 10.805 gives 10.80 and 10.815 gives 10.82.
        return amount.setScale(2, BigDecimal.ROUND_HALF_EVEN);
    }

    protected void loadAcceptedCards() {
        // The list is fetched once, then reused across resumes and restored from saved state.
        if (validCards == null) {
            cardTypesRequest = new GetAcceptedCardTypeRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network failure the list stays null and the accepted-cards text is left
                    // as it was.
                    validCards = null;
                    trimFields();
                    cardTypesRequest = null;
                }
            }, new Response.Listener<GetAcceptedCardTypeResponse>() {
                @Override
                public void onResponse(GetAcceptedCardTypeResponse response) {
                    cardTypesRequest = null;
                    // An unsuccessful response is treated like a missing list, so the next resume
                    // asks again.
                    if (response.isSuccess()) {
                        validCards = new ArrayList<>(response.getCards());
                    } else {
                        validCards = null;
                    }
                    showAcceptedCards();
                    trimFields();
                }
            });
            cardTypesRequest.send();
        } else {
            showAcceptedCards();
        }
    }

    /**
     * Example: ["Visa", "MasterCard"] becomes "Visa, MasterCard" inside the accepted-cards string;
     * a null or empty list clears the text.
     */
    private void showAcceptedCards() {
        if (validCards != null && validCards.size() > 0) {
            String validCardStr = TextUtils.join(", ", validCards);
            acceptedCardsView.setText(getString(R.string.checkout_cards_accepted, validCardStr));
        } else {
            acceptedCardsView.setText("");
        }
    }

    /**
     * Card number loses every space and the other fields are trimmed at both ends; this runs after
     * focus loss, date picks, the card-type responses and checkout errors.
     */
    private void trimFields() {
        cardNumberField.setText(cardNumberField.getText().toString().replace(" ", ""));
        cardholderNameField.setText(cardholderNameField.getText().toString().trim());
        expirationDateField.setText(expirationDateField.getText().toString().trim());
        postalCodeField.setText(postalCodeField.getText().toString().trim());
    }

    /**
     * The day is ignored and both dates are set to the first of their month, so the current month
     * passes and only earlier months are rejected. Example: picker month 2 with year Y gives the
     * text "03/Y", expMonth "3" and expYear "Y".
     */
    private void setExpirationDate(int day, int month, int year) {
        Calendar instance = Calendar.getInstance();
        instance = new GregorianCalendar(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), 1);

        Calendar cal2 = new GregorianCalendar(year, month, 1);
        // On rejection the earlier field text, expMonth and expYear are kept.
        if (cal2.before(instance)) {
            UserMessageException ex = new UserMessageException(getString(R.string.dialog_expiration_date_invalid));
            getDialogHelper().showErrorDialog(ex);
        } else {
            expirationDateField.setText(dateFormat.format(cal2.getTime()));
            expMonth = "" + (month + 1);
            expYear = "" + year;
        }
        trimFields();
    }

    private boolean isCardNumberValid() {
        // Runs the Luhn checksum on the digits with spaces removed.
        return CreditCardUtils.isValidLuhn(cardNumberField.getText().toString().replace(" ", ""));
    }

    protected void checkout() {
        submitCheckout(BigDecimal.ZERO);
    }

    /**
     * A pennyDiff of zero or less (the normal path through checkout()) recomputes the total
     * without the balance deduction; a positive value from a server response replaces the computed
     * total outright.
     */
    protected void submitCheckout(BigDecimal pennyDiff) {
        Application app = getApp();
        boolean sendLocationId = app.getDataManager().getGymInfo().getSettings().getSendLocationIDOnCheckout();
        BigDecimal total;
        if (pennyDiff.compareTo(BigDecimal.ZERO) <= 0) {
            total = getTotal(false);
        } else {
            total = pennyDiff;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The receipt preference defaults to true when it was never set.
        boolean sendReceipt = preferences.getBoolean(getString(R.string.preference_key_email_confirmation), true);
        Client client = app.getDataManager().getClient();
        // Falls back to a balance of 0.0 when there is no client.
        Double accountBalance = client != null ? client.getAccountBalance() : 0.0;

        if (!useStoredCcCheckBox.isChecked()) {
            // New-card checkout needs a Luhn-valid number and a chosen expiry; expYear is set
            // together with expMonth, so checking the month covers both.
            if (isCardNumberValid() && expMonth != null) {
                getDialogHelper().showProgressDialog(R.string.progress_dialog_loading_message);
                String cardNumber = cardNumberField.getText().toString().replace(" ", "");
                presenter.checkout(cardNumber,
                        cardholderNameField.getText().toString(),
                        postalCodeField.getText().toString(), expMonth, expYear,
                        services, String.valueOf(total), useAccountBalance, sendLocationId, sendReceipt, accountBalance);
            } else {
                // If the number passes the checksum, the expiry must be what failed, so that
                // message is chosen; otherwise the card-number message is shown.
                UserMessageException ex = new UserMessageException(getString(isCardNumberValid()
                        ? R.string.dialog_expiration_date_invalid : R.string.checkout_cc_number_invalid));
                getDialogHelper().showErrorDialog(ex);
            }
        } else {
            // The stored-card path sends only the card's last four digits along with the order
            // details.
            getDialogHelper().showProgressDialog(R.string.progress_dialog_loading_message);
            String lastFour = clientCreditCard.getLastFour();
            presenter.checkout(lastFour, services, String.valueOf(total),
                    useAccountBalance, sendLocationId, sendReceipt, accountBalance);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Inputs are tidied only when a field loses focus, not when it gains it.
        if (!hasFocus) {
            trimFields();
        }
    }

    private void onCheckoutClick() {
        checkout();
    }

    @Override
    public void onSuccess(CheckoutShoppingCartResponse response) {
        // Picks the screen to open after a success: class data wins over an appointment, and an
        // appointment over a class schedule; with none of them the default screen opens.
        Runnable successAction = null;
        if (classData != null) {
            successAction = new Runnable() {
                @Override
                public void run() {
                    MainNavigationActivity mainActivity = (MainNavigationActivity) getActivity();
                    mainActivity.popToRoot();
                    boolean addToBackstack = true;
                    mainActivity.replaceContentFragment(Navigator.newAutoBookClassDetailFragment(classData, addToBackstack));
                }
            };
        } else if (appointment != null) {
            successAction = new Runnable() {
                @Override
                public void run() {
                    MainNavigationActivity mainActivity = (MainNavigationActivity) getActivity();
                    mainActivity.popToRoot();
                    mainActivity.replaceContentFragment(Navigator.newAppointmentDetailForAppointment(appointment));
                }
            };
        } else if (classSchedule != null) {
            successAction = new Runnable() {
                @Override
                public void run() {
                    MainNavigationActivity mainActivity = (MainNavigationActivity) getActivity();
                    mainActivity.popToRoot();
                    boolean addToBackstack = true;
                    mainActivity.replaceContentFragment(Navigator.newEnrollmentDetailFragment(classSchedule, addToBackstack));
                }
            };
        }

        final Runnable runnable = successAction;

        // Analytics record the balance flag and the API status, plus the server message on
        // failure.
        Map<String, String> checkoutParams = new HashMap<>();
        checkoutParams.put("UseAccountBalance", String.valueOf(useAccountBalance));
        checkoutParams.put("API response Status", response.getStatus());

        if (response.isSuccess()) {
            this.getDialogHelper().dismissProgressDialog();
            this.getDialogHelper().showMessageDialog(getString(R.string.checkout_success), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Navigation happens only when the success dialog's neutral button is pressed.
                    if (i == DialogInterface.BUTTON_NEUTRAL) {
                        if (runnable != null) {
                            runnable.run();
                        } else {
                            MainNavigationActivity mainActivity = (MainNavigationActivity) getActivity();
                            mainActivity.openDefaultScreen();
                        }
                    }
                }
            });
        } else {
            // A humanized message resource other than empty_message takes priority over the penny
            // retry.
            if (response.getHumanizedMessageResource() != R.string.empty_message) {
                this.getDialogHelper().dismissProgressDialog();
                String message = getString(response.getHumanizedMessageResource());
                UserMessageException ex = new UserMessageException(message);
                this.getDialogHelper().showErrorDialog(ex);
                checkoutParams.put("ErrorMessage", response.getMessage());
            } else if (response.getPennyDiff().compareTo(BigDecimal.ZERO) > 0) {
                submitCheckout(response.getPennyDiff());
            } else {
                this.getDialogHelper().dismissProgressDialog();
                UserMessageException ex = new UserMessageException(response.getMessage());
                this.getDialogHelper().showErrorDialog(ex);
                checkoutParams.put("ErrorMessage", response.getMessage());
            }
        }
        // Logged for every response, including one that triggers a resubmit.
        Analytics.getInstance().logEvent("CheckoutShoppingCartWithClient", checkoutParams);
    }

    @Override
    public void onError(Exception e) {
        // Any exception from the task leaves the fields tidied and shows a generic error dialog.
        trimFields();
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog();
    }

    @Override
    public Map<String, Object> saveState() {
        final Map<String, Object> state = new HashMap<>();
        // Stored under the presenter's simple class name; restoreState looks it up under
        // CheckoutTask's simple name, which matches only while the presenter is exactly a
        // CheckoutTask.
        state.put(presenter.getClass().getSimpleName(), presenter);
        return state;
    }

    @Override
    public void restoreState(@NonNull Map<String, Object> state) {
        // Replaces the task created in onCreate; onResume then attaches the callback and shows
        // progress if work is still pending.
        presenter = (CheckoutTask) state.get(CheckoutTask.class.getSimpleName());
    }
}
