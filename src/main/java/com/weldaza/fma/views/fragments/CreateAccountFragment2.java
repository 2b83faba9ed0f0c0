/*
 * Builds and submits a new-account form whose rows come from a presenter. Each time the fragment
 * resumes, it clears the form and asks the presenter to load everything. The presenter answers
 * through onRequiredFieldsReady, which turns each required field into a view and adds headers,
 * spinner choices, a birth date default and a liability agreement. The client record used to
 * prefill the form comes from saved state if present, otherwise from the arguments, and is written
 * back on save. Submitting validates all fields first, then the birth date age, then hands off to
 * the presenter, whose callbacks close the progress dialog and show the outcome.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.booking.CreateAccountPresenter;
import com.weldaza.fma.booking.CreateAccountPresenter.CreateAccountField;
import com.weldaza.fma.booking.CreateAccountPresenter.CreateAccountListener;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.views.createaccount.ValidateBirthDate;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.views.widgets.CreateAccountFieldAgreeText;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;
import com.weldaza.myfirstgym.R;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner.FieldSpinnerItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import logging.core.Logger;

/**
 * Acts as the presenter's listener; every presenter callback ends by dismissing the progress
 * dialog opened before the request.
 */
public class CreateAccountFragment2 extends BaseFragment implements CreateAccountListener {

    private ViewGroup fieldContainer;

    /**
     * The arguments carry the client as a Serializable while saved state carries it as a
     * Parcelable, so the Client model is stored both ways.
     */
    public static final String ARG_MATCHED_CLIENT = "CreateAccountFragment.ARG_MATCHED_CLIENT";
    public static final String SAVED_MODIFIED_CLIENT = "SAVED_MODIFIED_CLIENT";

    private Client client;

    private CreateAccountPresenter presenter;

    /**
     * Web view containing liability release agreement
     */
    private WebView webView;

    /**
     * The client becomes the starting data for prefilling; it may be null, and then an empty
     * client is created once the fields arrive.
     */
    public static CreateAccountFragment2 newInstance(Client client) {
        CreateAccountFragment2 fragment = new CreateAccountFragment2();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MATCHED_CLIENT, client);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GymSessionManager gymSessionManager = GymSessionManager.getInstance();
        // The fragment passes itself as listener, so the presenter's results come back to the
        // callbacks further down.
        presenter = new CreateAccountPresenter(gymSessionManager, true, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_create_account, container, false);

        fieldContainer = (ViewGroup) layout.findViewById(R.id.field_container);

        Button createAccount = (Button) layout.findViewById(R.id.create_account);
        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
        // Tints the submit button with the success colour.
        ButtonStyler.applyButtonTheme(createAccount, ContextCompat.getColor(getContext(), R.color.successAction));

        // Saved state wins over the arguments, so edits copied into the client before a rotation
        // survive instead of being replaced by the original match.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_MODIFIED_CLIENT))
            client = savedInstanceState.getParcelable(SAVED_MODIFIED_CLIENT);
        else {
            // prefill unmatched fields using Client object passed in from arguments
            Bundle args = getArguments();
            if (args != null && args.containsKey(ARG_MATCHED_CLIENT))
                client = (Client) args.getSerializable(ARG_MATCHED_CLIENT);
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }

        // Every resume rebuilds the whole form. The old rows and agreement web view are discarded
        // first, because loadAll leads to onRequiredFieldsReady adding all rows again and would
        // otherwise duplicate them.
        fieldContainer.removeAllViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        presenter.loadAll();

        // This dialog stays up until onRequiredFieldsReady or onError dismisses it.
        getDialogHelper().showProgressDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pushes the current field values into the client before it is stored, so the rebuilt form
        // can prefill from them.
        presenter.copyToClient(client);
        outState.putParcelable(SAVED_MODIFIED_CLIENT, client);
    }

    @Override
    public void onPause() {
        // The agreement web view is paused before the superclass pause runs.
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }

        super.onPause();

        getDialogHelper().dismissProgressDialog();
        // Pending presenter work is cancelled and the dialog closed; the next onResume starts a
        // new load.
        presenter.cancelRequests();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Has three outcomes: an error listing the invalid fields, an error about the birth date's
     * age, or submission.
     */
    private void validateAndSubmit() {
        hideKeyboard();

        if (!presenter.validateAll()) {
            StringBuilder invalidFields = new StringBuilder();

            // Only children tagged with a field are checked, so the header rows added between
            // fields are skipped.
            int i = 0;
            for (int childCount = fieldContainer.getChildCount(); i < childCount; i += 1) {
                View child = fieldContainer.getChildAt(i);
                Object tag = child.getTag();
                if (tag instanceof CreateAccountField) {
                    CreateAccountField field = (CreateAccountField) tag;
                    if (child instanceof CreateAccountFieldView) {
                        // A field is highlighted only when it is neither valid nor flagged. An
                        // invalid but flagged field is not highlighted, yet its error text is
                        // still added to the list below.
                        boolean invalid = !(field.isValid() || field.isFlagged());
                        ((CreateAccountFieldView) child).setFieldViewAsInvalid(invalid);
                    }
                    if (!field.isValid()) {
                        invalidFields.append(getString(field.getValidationErrorId())).append("\n");
                    }
                }
            }

            UserMessageException e = new UserMessageException(getString(R.string.create_account_invalid_fields, invalidFields.toString()));
            getDialogHelper().showErrorDialog(getString(R.string.create_account_invalid_fields_title), e);

        } else if (CreateAccountField.BirthDate.isVisible() &&
            !ValidateBirthDate.validateAge(CreateAccountField.BirthDate.getInfo())) {
            UserMessageException e = new UserMessageException(getString(R.string.create_account_birthday_validation_error));
            getDialogHelper().showErrorDialog(e);

        } else {
            submitClient();
        }
    }

    private void submitClient() {
        // The progress dialog is dismissed by onClientSaved or onSubmitError.
        getDialogHelper().showProgressDialog();
        presenter.submit();
    }

    @Override
    public void onRequiredFieldsReady(List<CreateAccountField> fields) {
        if (client == null)
            client = new Client();
        // Prefilling sets each field's info from the client, and the spinner and date setup below
        // reads that info.
        presenter.prefillFields(client);

        for (CreateAccountField field : fields) {
            View view = field.createView(getActivity());
            if (field.equals(CreateAccountField.ReferredBy)) {
                CreateAccountFieldSpinner spinner = (CreateAccountFieldSpinner) view;
                spinner.setStringItems(presenter.getReferralTypes());
                spinner.setWidgetValue(CreateAccountField.ReferredBy.getInfo().getValue());
            } else if (field.equals(CreateAccountField.HomeLocation)) {
                CreateAccountFieldSpinner spinner = (CreateAccountFieldSpinner) view;
                List<FieldSpinnerItem> items = new ArrayList<>();
                for (Location location : presenter.getLocations()) {
                    FieldSpinnerItem item = new FieldSpinnerItem();
                    item.setLabel(location.getName());
                    // Each location is shown by name but stored by its id as text, so the
                    // prefilled value set next must be an id in that form.
                    item.setValue(String.valueOf(location.getId()));
                    items.add(item);
                }

                spinner.setItems(items);
                spinner.setWidgetValue(CreateAccountField.HomeLocation.getInfo().getValue());
            } else if (field.equals(CreateAccountField.BirthDate)) {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                // If the stored text is not in year-month-day form, the calendar keeps the current
                // time, so the date picker opens on today.
                try {
                    calendar.setTime(fmt.parse(CreateAccountField.BirthDate.getInfo().getValue()));
                } catch (ParseException e) {
                    Logger.warn("Failed to parse birthdate");
                }

                CreateAccountFieldDate dateField = (CreateAccountFieldDate) view;
                dateField.setDialogHelper(getDialogHelper());
                dateField.setDefaultDate(calendar);
                // Run after the helper and default date are set, so the picker is built with both.
                dateField.updateDialogListener();
            } else if (field.equals(CreateAccountField.EmergencyContactInfoName)) {
                // add header before emergency contact
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // The header is added ahead of the field's own view, which is appended at the end
                // of the loop.
                View header = inflater.inflate(R.layout.appointment_header_row, fieldContainer, false);
                TextView title = (TextView) header.findViewById(android.R.id.text1);
                title.setText(R.string.create_account_label_emergency_contact_info_header);
                fieldContainer.addView(header);
            } else if (field.equals(CreateAccountField.LiabilityRelease)) {
                // add header before liability
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View header = inflater.inflate(R.layout.appointment_header_row, fieldContainer, false);
                TextView title = (TextView) header.findViewById(android.R.id.text1);
                title.setText(R.string.create_account_label_liability_release);
                fieldContainer.addView(header);

                CreateAccountFieldAgreeText agreeText = (CreateAccountFieldAgreeText) view;
                agreeText.setAgreementText(presenter.getLiabilityInfo().getLiabilityCopy());

                // Kept so the pause, resume and destroy handlers can manage the agreement web
                // view.
                webView = agreeText.getWebView();
            }

            // Field views can be null; in that case only any header added above appears for that
            // field.
            if (view != null) {
                fieldContainer.addView(view);
            }
        }
        // This walks backward to find the last text-entry field and gives it a Done key instead of
        // Next.
        for (int i = fieldContainer.getChildCount() - 1; i >= 0; i--) {
            // Example: with rows name, email, birth date, the date row is passed over if its
            // widget is not a TextView, and email gets the Done action.
            View child = fieldContainer.getChildAt(i);

            if (child instanceof CreateAccountFieldView
                && ((CreateAccountFieldView) child).getWidget() instanceof TextView) {
                TextView lastTextView = (TextView) ((CreateAccountFieldView) child).getWidget();
                lastTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                break;
            }
        }
        // Closes the progress dialog shown in onResume.
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onError(Exception e) {
        // Load failure: the progress dialog is closed and the exception is shown as an error.
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(e);
    }

    @Override
    public void onClientSaved(AddOrUpdateClientResponse response) {
        getDialogHelper().dismissProgressDialog();

        // Whatever the outcome, an analytics event is logged below with the response status.
        Logger.debug("Account created ? %1$s", String.valueOf(response.isSuccess()));
        Map<String, String> events = new HashMap<>();
        events.put("API response Status", response.getStatus());

        if (response.isSuccess()) {
            // String concatenation turns a null email into the text "null" instead of failing.
            events.put("clientEmail", "" + response.getClient().getEmail());
            events.put("createAccount", "true");

            String title = getString(R.string.dialog_success_title);
            String message = getString(R.string.profile_create_account_success);
            getDialogHelper().showConfirmationDialog(title, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The activity reports success and closes only after the user confirms the
                    // dialog.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            });
        } else {
            int messageId = response.getHumanizedMessageResource();
            String postedMessage = response.getMergedErrors();
            // The mapped message resource is used unless it is the empty placeholder, in which
            // case the server's merged error text is shown instead.
            String errorStringId = messageId != R.string.empty_message ? getString(messageId) : postedMessage;

            events.put("APIMsg", response.getMessage());

            UserMessageException e = new UserMessageException(getString(R.string.create_account_error, errorStringId));
            getDialogHelper().showErrorDialog(e);
        }

        Analytics.getInstance().logEvent("AddOrUpdateClients", events);
    }

    @Override
    public void onSubmitError(Exception e) {
        // A failed submit closes the progress dialog and shows the error, leaving the form as it
        // is for another try.
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(e);
    }
}
