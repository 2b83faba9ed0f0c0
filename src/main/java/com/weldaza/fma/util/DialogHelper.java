package com.weldaza.fma.util;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.widget.CheckBox;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.dialogs.DatePickerDialogFragment2;
import com.weldaza.myfirstgym.R;

import java.util.Calendar;

/**
 * Shows the app's dialogs for one activity: progress, errors, messages, confirmations, choices and
 * the splash screen's prompts. Dialog fragments go in under one tag, so the one on screen can be
 * found again after the activity is re-created.
 */
public class DialogHelper {

    private static final String DIALOG_TAG = "DialogHelper.DIALOG";

    private final FragmentActivity activity;
    private ProgressDialog progressDialog;

    public DialogHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * Button texts keyed by DialogInterface.BUTTON_NEGATIVE, BUTTON_POSITIVE and BUTTON_NEUTRAL; a
     * null text leaves that button out.
     */
    public static SparseArray<CharSequence> buildButtonTexts(CharSequence negative, CharSequence positive, CharSequence neutral) {
        SparseArray<CharSequence> buttons = new SparseArray<>();
        if (negative != null) {
            buttons.put(DialogInterface.BUTTON_NEGATIVE, negative);
        }
        if (positive != null) {
            buttons.put(DialogInterface.BUTTON_POSITIVE, positive);
        }
        if (neutral != null) {
            buttons.put(DialogInterface.BUTTON_NEUTRAL, neutral);
        }
        return buttons;
    }

    public static void showDialog(FragmentActivity activity, DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), DIALOG_TAG);
    }

    public static DialogFragment getCurrentDialogFragment(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        return fragment instanceof DialogFragment ? (DialogFragment) fragment : null;
    }

    public DialogFragment getCurrentDialogFragment() {
        return getCurrentDialogFragment(activity);
    }

    public void showProgressDialog() {
        showProgressDialog(R.string.progress_dialog_loading_message);
    }

    public void showProgressDialog(int messageResId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.setMessage(activity.getString(messageResId));
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showErrorDialog() {
        showErrorDialog(null, null, null);
    }

    public void showErrorDialog(Throwable error) {
        showErrorDialog(null, error, null);
    }

    public void showErrorDialog(String title, Throwable error) {
        showErrorDialog(title, error, null);
    }

    public void showErrorDialog(Throwable error, DialogInterface.OnClickListener listener) {
        showErrorDialog(null, error, listener);
    }

    private void showErrorDialog(String title, Throwable error, DialogInterface.OnClickListener listener) {
        createBuilder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title != null ? title : activity.getString(R.string.dialog_error_title))
                .setMessage(errorMessage(error))
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * Connection failures read as the network message, a request's other failures as the generic
     * one, and any other error as its own message.
     */
    private String errorMessage(Throwable error) {
        if (error instanceof NetworkError || error instanceof TimeoutError) {
            return activity.getString(R.string.network_operation_error);
        }
        if (error != null && !(error instanceof VolleyError) && error.getMessage() != null
                && !error.getMessage().trim().isEmpty()) {
            return error.getMessage();
        }
        return activity.getString(R.string.dialog_generic_error_message);
    }

    public void showNetworkErrorDialog() {
        showNetworkErrorDialog(null);
    }

    /**
     * With a listener the dialog can only be left through its button, so the listener always runs.
     */
    public void showNetworkErrorDialog(DialogInterface.OnClickListener listener) {
        createBuilder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.dialog_error_title)
                .setMessage(R.string.network_operation_error)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(listener == null)
                .show();
    }

    /**
     * Message dialogs have a single neutral OK button.
     */
    public void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
        showMessageDialog(null, message, listener);
    }

    public void showMessageDialog(int titleResId, int messageResId, DialogInterface.OnClickListener listener) {
        showMessageDialog(activity.getString(titleResId), activity.getString(messageResId), listener);
    }

    public void showMessageDialog(String title, String message, DialogInterface.OnClickListener listener) {
        createBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, listener)
                .show();
    }

    public void showMessageDialog(String title, String message, DialogInterface.OnDismissListener dismissListener) {
        createBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .setOnDismissListener(dismissListener)
                .show();
    }

    /**
     * OK is the positive button and Cancel the negative one; both reach the listener.
     */
    public void showConfirmationDialog(String title, String message, DialogInterface.OnClickListener listener) {
        createBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }

    /**
     * One button per text in buttons (see buildButtonTexts); the dismiss listener runs however the
     * dialog closes.
     */
    public void showChoiceDialog(String title, String message, SparseArray<CharSequence> buttons,
                                 DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = createBuilder(activity).setTitle(title).setMessage(message);
        if (buttons.get(DialogInterface.BUTTON_POSITIVE) != null) {
            builder.setPositiveButton(buttons.get(DialogInterface.BUTTON_POSITIVE), listener);
        }
        if (buttons.get(DialogInterface.BUTTON_NEGATIVE) != null) {
            builder.setNegativeButton(buttons.get(DialogInterface.BUTTON_NEGATIVE), listener);
        }
        if (buttons.get(DialogInterface.BUTTON_NEUTRAL) != null) {
            builder.setNeutralButton(buttons.get(DialogInterface.BUTTON_NEUTRAL), listener);
        }
        builder.setOnDismissListener(dismissListener).show();
    }

    /**
     * Explains a permission request before it is made; the request follows when the dialog closes.
     */
    public void showPermissionRationale(String title, String message, FontAwesomeIcons icon, int colorResId,
                                        DialogInterface.OnDismissListener dismissListener) {
        createBuilder(activity)
                .setIcon(new IconDrawable(activity, icon).colorRes(colorResId).actionBarSize())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dismissListener)
                .show();
    }

    /**
     * Shown until the user ticks "don't show again"; that choice is kept under prefKey. When it was
     * kept, nothing is shown and the dismiss listener runs at once.
     */
    public void showDismissableDialog(int titleResId, int messageResId, final String prefKey,
                                      final DialogInterface.OnDismissListener dismissListener) {
        final SharedPreferences prefs = activity.getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
        if (prefs.getBoolean(prefKey, false)) {
            if (dismissListener != null) {
                dismissListener.onDismiss(null);
            }
            return;
        }

        final CheckBox dontShowAgain = new CheckBox(activity);
        dontShowAgain.setText(R.string.dialog_dont_show_again);
        createBuilder(activity)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setView(dontShowAgain)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dontShowAgain.isChecked()) {
                            prefs.edit().putBoolean(prefKey, true).apply();
                        }
                        if (dismissListener != null) {
                            dismissListener.onDismiss(dialog);
                        }
                    }
                })
                .show();
    }

    /**
     * Asks whether to receive push notifications: positive for yes, negative for no.
     */
    public void showNotificationPrompt(DialogInterface.OnClickListener listener) {
        createBuilder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.notification_prompt_message)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.no, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * This version can no longer be used: the positive button opens the store.
     */
    public void showUpdateRequired(DialogInterface.OnClickListener listener) {
        createBuilder(activity)
                .setTitle(R.string.update_required_title)
                .setMessage(R.string.update_required_message)
                .setPositiveButton(R.string.update_button, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * A newer version exists: positive opens the store, negative goes on with this one.
     */
    public void showOptionalUpdate(DialogInterface.OnClickListener listener) {
        createBuilder(activity)
                .setTitle(R.string.update_available_title)
                .setMessage(R.string.update_available_message)
                .setPositiveButton(R.string.update_button, listener)
                .setNegativeButton(R.string.update_later_button, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * The app cannot be used here (no studio available for it); the button ends the screen.
     */
    public void showFinishDialog(DialogInterface.OnClickListener listener) {
        createBuilder(activity)
                .setTitle(R.string.sorry)
                .setMessage(R.string.app_unavailable_message)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * A booking found the client's profile missing required fields: OK opens the profile form, and
     * saving it returns to the booking screen with the pending action (4095) set.
     */
    public void showCompletedMessage() {
        showProfilePrompt(R.string.booking_complete_profile_message, Navigator.newScheduleFragment());
    }

    /**
     * A booking needs billing information the client lacks: OK opens the credit card form, and
     * saving it returns to the booking screen with the pending action (4095) set.
     */
    public void showProceedMessage() {
        showProfilePrompt(R.string.booking_billing_info_required_message, Navigator.newContactFragment());
    }

    private void showProfilePrompt(int messageResId, final Fragment form) {
        createBuilder(activity)
                .setTitle(R.string.dialog_attention_title)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity instanceof MainNavigationActivity) {
                            ((MainNavigationActivity) activity).replaceContentFragment(form);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Opens the month and year picker of a card's expiry on date: from this year to 20 years on.
     */
    public void showDatePickerDialog(int titleResId, Calendar date, DatePickerDialog.OnDateSetListener listener) {
        showDatePickerDialog(titleResId, 0, 20, date,
                DatePickerDialogFragment2.SHOW_MONTH | DatePickerDialogFragment2.SHOW_YEAR, listener);
    }

    /**
     * Opens the date picker on date (today when null), limited to yearsBefore years before and
     * yearsAfter years after this one, showing the fields in flags (DatePickerDialogFragment2).
     */
    public void showDatePickerDialog(int titleResId, int yearsBefore, int yearsAfter, Calendar date, int flags,
                                     DatePickerDialog.OnDateSetListener listener) {
        showDialog(activity, DatePickerDialogFragment2.newInstance(titleResId, yearsBefore, yearsAfter, date, flags, listener));
    }
}
