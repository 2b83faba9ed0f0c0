/*
 * Builds an alert dialog around an expandable list of classes, passed as a parcelable list in the
 * arguments together with the title resource. Each class is a group whose children are its
 * messages, and every group starts expanded. The caller's click listener serves both buttons, and
 * its dismiss listener is called after the dialog is dismissed; newInstance sets both in fields.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ExpandableListView;

import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.views.adapters.ClassMessageAdapter;
import com.weldaza.myfirstgym.R;

import java.util.ArrayList;

/**
 * Lists the classes of a booking, each marked booked or not with the server's messages under
 * it, and offers to add them to the calendar (the positive button) or to close.
 */
public class BookingSummaryDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "BookingSummaryDialogFragment.ARG_TITLE";
    private static final String ARG_CLASSES = "BookingSummaryDialogFragment.ARG_CLASSES";

    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnDismissListener dismissListener;

    public static BookingSummaryDialogFragment newInstance(int titleRes, ArrayList<ClassData> classes,
                                                           DialogInterface.OnClickListener clickListener,
                                                           DialogInterface.OnDismissListener dismissListener) {
        BookingSummaryDialogFragment fragment = new BookingSummaryDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putParcelableArrayList(ARG_CLASSES, classes);
        fragment.setArguments(args);
        // The listeners are kept in plain fields, not in the arguments, since listener objects
        // cannot be put in a Bundle.
        fragment.clickListener = clickListener;
        fragment.dismissListener = dismissListener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<ClassData> classes = getArguments().getParcelableArrayList(ARG_CLASSES);
        ExpandableListView listView = new ExpandableListView(getActivity());
        listView.setAdapter(new ClassMessageAdapter(getActivity(), classes));
        // Expanding every group up front shows all messages without the member tapping each class.
        for (int i = 0; i < classes.size(); i++) {
            listView.expandGroup(i);
        }
        // The same click listener gets both buttons and tells them apart by its which argument:
        // DialogInterface.BUTTON_POSITIVE for adding the reminder and BUTTON_NEGATIVE for close.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setView(listView)
                .setNegativeButton(R.string.close, clickListener)
                .setPositiveButton(R.string.booking_add_reminder, clickListener)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The superclass's dismiss handling runs first; the caller's listener runs after it, if
        // one was given.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
