/*
 * Shows an editable profile form whose rows come from a presenter, and submits the edited client
 * back through that presenter. loadData asks the presenter to load, and the presenter answers
 * through the listener methods below: onRequiredFieldsReady builds one row per field, while
 * onError, onClientSaved and onSubmitError close the progress dialog and report the outcome. The
 * Update button opens a confirmation dialog, then checks the fields and the age, and only then
 * calls submitUpdate. modifiedClient holds the edits and is saved in the instance state so a
 * recreated fragment refills from it. liabilityWebView follows the fragment's pause, resume and
 * destroy calls.
 */
package com.weldaza.fma.views.fragments;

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

import com.weldaza.fma.booking.CreateAccountPresenter;
import com.weldaza.fma.booking.CreateAccountPresenter.CreateAccountField;
import com.weldaza.fma.booking.CreateAccountPresenter.CreateAccountListener;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.views.createaccount.ValidateBirthDate;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.widgets.CreateAccountFieldAgreeText;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;
import com.weldaza.myfirstgym.R;
import logging.core.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CreateAccountFragment extends ProfileBaseFragment implements
        CreateAccountListener {

    /**
     * Holds one row per visible field plus inserted header rows; each field row carries its
     * CreateAccountField as its tag, which confirmUpdate relies on.
     */
    private ViewGroup fieldContainer;
    private CreateAccountPresenter presenter;
    /**
     * Null until it is restored from the saved state or first built in onRequiredFieldsReady.
     */
    private Client modifiedClient;
    /**
     * Set only when a liability release row exists; the lifecycle methods null-check it before
     * forwarding pause, resume and destroy.
     */
    private WebView liabilityWebView;
    /**
     * Starts false and is never changed in this class.
     */
    private boolean hasChanges = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GymSessionManager gymSessionManager = GymSessionManager.getInstance();
        // The presenter gets this fragment as its CreateAccountListener, so its results arrive in
        // the callbacks below.
        presenter = new CreateAccountPresenter(gymSessionManager, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_account,
            container, false);

        fieldContainer = (ViewGroup) view.findViewById(R.id.field_container);

        Button update = (Button) view.findViewById(R.id.create_account);
        // The shared create-account layout is reused here, so the button label is replaced with
        // the update-account text.
        update.setText(R.string.profile_updatemyinfo_update_account);
        ButtonStyler.applyButtonTheme(update, ContextCompat.getColor(getContext(), R.color.successAction));

        update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmUpdate();

            }
        });

        // Only a recreated fragment has a saved client; onRequiredFieldsReady then prefills from
        // it instead of from the session.
        if (savedInstanceState != null) {
            modifiedClient = savedInstanceState.getParcelable("SAVED_MODIFIED_CLIENT");
        }

        return view;
    }

    protected void confirmUpdate() {
        hideKeyboard();
        final String title = getString(R.string.profile_updatemyinfo_update_account);
        final String message = getString(R.string.profile_updatemyinfo_confirmation_message);
        // Every check runs inside the positive-button branch, so cancelling the dialog leaves the
        // form untouched.
        getDialogHelper().showConfirmationDialog(title, message,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // When validation fails, every row is walked to mark it and to gather
                            // one error line per invalid field. For example, two invalid fields
                            // give two lines, each ending in a newline, inside the
                            // create_account_invalid_fields message.
                            if (!presenter.validateAll()) {
                                StringBuilder invalidFields = new StringBuilder();
                                for (int i = 0; i < fieldContainer.getChildCount(); i++) {
                                    View view = fieldContainer.getChildAt(i);
                                    // Header rows carry no CreateAccountField tag, so the
                                    // instanceof check skips them.
                                    Object tag = view.getTag();
                                    if (tag instanceof CreateAccountField) {
                                        CreateAccountField field = (CreateAccountField) tag;
                                        if (view instanceof CreateAccountFieldView) {
                                            CreateAccountFieldView fieldView = (CreateAccountFieldView) view;
                                            // A field that is invalid but flagged is still listed
                                            // in the error text; it just doesn't get the invalid
                                            // styling.
                                            fieldView.setFieldViewAsInvalid(!field.isValid() && !field.isFlagged());
                                        }
                                        if (!field.isValid()) {
                                            invalidFields.append(getString(field.getValidationErrorId()));
                                            invalidFields.append("\n");
                                        }
                                    }
                                }
                                Exception e = new UserMessageException(getString(
                                        R.string.create_account_invalid_fields,
                                        invalidFields.toString()));
                                getDialogHelper().showErrorDialog(
                                        getString(R.string.create_account_invalid_fields_title), e);
                                // Returning here stops the update, and the edits stay in the form.
                                return;
                            }

                            // check for valid age if birth date is visible
                            if (CreateAccountField.BirthDate.isVisible()) {
                                // The age rule is applied only after every field has passed
                                // validation, and only when the birth date row is shown.
                                final boolean validAge = ValidateBirthDate.validateAge(CreateAccountField.BirthDate.getInfo());
                                if (!validAge) {
                                    Exception e = new UserMessageException(getString(
                                            R.string.create_account_birthday_validation_error));
                                    getDialogHelper().showErrorDialog(e);
                                    return;
                                }
                            }
                            // The update is sent only when the user confirmed, all fields are
                            // valid, and the age passes or the birth date is hidden.
                            submitUpdate();
                        }

                    }
                });
    }

    private void submitUpdate() {
        getDialogHelper().showProgressDialog();
        // The progress dialog shown before this call is closed by onClientSaved or onSubmitError.
        presenter.submitClient(true);
    }

    @Override
    protected void loadData() {
        // Rebuilding the form clears the old rows first, and the old web view is destroyed so it
        // isn't left running once its row is gone.
        fieldContainer.removeAllViews();
        if (liabilityWebView != null) {
            liabilityWebView.destroy();
            liabilityWebView = null;
        }
        presenter.loadAll();
        getDialogHelper().showProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (liabilityWebView != null) {
            liabilityWebView.onResume();
            liabilityWebView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        if (liabilityWebView != null) {
            liabilityWebView.onPause();
            liabilityWebView.pauseTimers();
        }
        super.onPause();
        getDialogHelper().dismissProgressDialog();
        presenter.cancelRequests();
    }

    @Override
    public void onDestroy() {
        if (liabilityWebView != null) {
            liabilityWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the current field values into modifiedClient before it is written, so
        // onCreateView can restore the edits.
        presenter.copyToClient(modifiedClient);
        outState.putParcelable("SAVED_MODIFIED_CLIENT", modifiedClient);
    }

    @Override
    public void onRequiredFieldsReady(List<CreateAccountField> requiredFields) {
        // Without restored edits, a new Client is built from the session's client, so the form
        // starts with the stored profile.
        if(modifiedClient == null) {
            GymSessionManager gymSessionManager = getApp().getDataManager();
            modifiedClient = new Client();
            modifiedClient.setClient(gymSessionManager.getClient());
        }

        // Prefill runs before any view is created, because the branches below read each field's
        // getInfo() value as the widget's starting value.
        presenter.prefillFields(modifiedClient);

        for (CreateAccountField field : requiredFields) {
            View fieldView = field.createView(getActivity());

            // Most fields need nothing beyond createView; only these five fields need extra setup.
            if (field.equals(CreateAccountField.ReferredBy)) {
                final CreateAccountFieldSpinner widget = (CreateAccountFieldSpinner) fieldView;
                widget.setStringItems(presenter.getReferralTypes());
                widget.setWidgetValue(CreateAccountField.ReferredBy.getInfo().getValue());
            } else if (field.equals(CreateAccountField.HomeLocation)) {
                final CreateAccountFieldSpinner widget = (CreateAccountFieldSpinner) fieldView;
                List<CreateAccountFieldSpinner.FieldSpinnerItem> listItems = new ArrayList<CreateAccountFieldSpinner.FieldSpinnerItem>();
                // Each location becomes a spinner item whose value is the location id as a string,
                // so the prefilled HomeLocation value must hold an id to be selected.
                for(Location location : presenter.getLocations()) {
                    CreateAccountFieldSpinner.FieldSpinnerItem spinnerItem = new CreateAccountFieldSpinner.FieldSpinnerItem();
                    spinnerItem.setLabel(location.getName());
                    spinnerItem.setValue(String.valueOf(location.getId()));
                    listItems.add(spinnerItem);
                }
                widget.setItems(listItems);
                widget.setWidgetValue(CreateAccountField.HomeLocation.getInfo().getValue());
            } else if (field.equals(CreateAccountField.BirthDate)) {
                // If the stored value isn't a yyyy-MM-dd date, the parse fails, the error is
                // logged, and the picker opens on the current date.
                Calendar currentDate = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    currentDate.setTime(formatter.parse(CreateAccountField.BirthDate.getInfo().getValue()));
                } catch (ParseException e) {
                    Logger.log("Failed to parse birthdate");
                }
                CreateAccountFieldDate dateField = (CreateAccountFieldDate) fieldView;
                dateField.setDialogHelper(getDialogHelper());
                dateField.setDefaultDate(currentDate);
                dateField.updateDialogListener();
            } else if (field.equals(CreateAccountField.EmergencyContactInfoName)) {
                // Use the header view from My Appointments:
                View divider = getActivity().getLayoutInflater().inflate(
                        R.layout.appointment_header_row, fieldContainer, false);

                TextView header = (TextView) divider.findViewById(android.R.id.text1);
                header.setText(R.string.create_account_label_emergency_contact_info_header);

                // add a header row
                fieldContainer.addView(divider);
            } else if (field.equals(CreateAccountField.LiabilityRelease)) {
                // Use the header view from My Appointments:
                View divider = getActivity().getLayoutInflater().inflate(
                        R.layout.appointment_header_row, fieldContainer, false);

                TextView header = (TextView) divider.findViewById(android.R.id.text1);
                header.setText(R.string.create_account_label_liability_release);

                // add a header row
                fieldContainer.addView(divider);

                CreateAccountFieldAgreeText agreeField = (CreateAccountFieldAgreeText) fieldView;
                agreeField.setAgreementText(presenter.getLiabilityInfo().getLiabilityCopy());
                // The web view is kept so that onPause, onResume, onDestroy and the next loadData
                // can manage it.
                liabilityWebView = agreeField.getWebView();
            }
            // createView may return null; such a field gets no row, although any header added
            // above is kept.
            if (fieldView != null) {
                fieldContainer.addView(fieldView);
            }
        }

        // set IME_ACTION_DONE for final field so keyboard can be dismissed
        final int lastChildIndex = fieldContainer.getChildCount() - 1;
        // Scans from the last row backwards and marks only the first text widget found.
        for (int i=lastChildIndex; i >= 0; i--) {
            final View lastChild = fieldContainer.getChildAt(i);
            if (lastChild instanceof CreateAccountFieldView) {
                final CreateAccountFieldView fieldView = (CreateAccountFieldView) lastChild;
                if (fieldView.getWidget() instanceof TextView) {
                    TextView lastWidget = (TextView) fieldView.getWidget();
                    lastWidget.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    break;
                }
            }
        }

        // The progress dialog shown by loadData is closed only after all rows exist.
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onError(Exception e) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(e);
    }

    @Override
    public void onClientSaved(AddOrUpdateClientResponse response) {
        getDialogHelper().dismissProgressDialog();
        // A response that isn't successful is turned into a message from its humanized resource,
        // wrapped in the profile_updatemyinfo_error_updating text.
        if (response.isSuccess()) {
            getDialogHelper().showMessageDialog(getString(
                    R.string.profile_updatemyinfo_success), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainNavigationActivity) getActivity()).setSelectedSection(4095);
                }
            });
        } else {
            final String errorMsg = getString(response.getHumanizedMessageResource());
            Exception e = new UserMessageException(getString(
                    R.string.profile_updatemyinfo_error_updating, errorMsg));
            getDialogHelper().showErrorDialog(e);
        }
    }

    @Override
    public void onSubmitError(Exception error) {
        getDialogHelper().dismissProgressDialog();
        // Unlike onError, no exception is passed, so the dialog helper shows its own default
        // error.
        getDialogHelper().showErrorDialog();
    }
}
