/*
 * Edits one note in a multi-line text field inside an alert dialog. The title resource and the
 * current text live in the arguments bundle. OK first writes the edited text back with setNotes
 * and then tells the listener, so reopening the same fragment starts from the last accepted text.
 * Cancel changes neither the stored note nor the listener. The listener is held only in a field.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

/**
 * Edits a free-text note.
 */
public class NotesDialogFragment extends DialogFragment {

    public interface Listener {
        void onNotesChanged(String notes);
    }

    private static final String ARG_TITLE = "NotesDialogFragment.ARG_TITLE";
    private static final String ARG_NOTES = "NotesDialogFragment.ARG_NOTES";

    private Listener listener;

    public static NotesDialogFragment newInstance(int titleRes, String notes, Listener listener) {
        NotesDialogFragment fragment = new NotesDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putString(ARG_NOTES, notes);
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * The notes the dialog opens with the next time it is shown.
     */
    public void setNotes(String notes) {
        // Relies on the arguments bundle that newInstance creates.
        getArguments().putString(ARG_NOTES, notes);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText notesView = new EditText(getActivity());
        // The multi-line flag lets Enter insert a newline instead of finishing input. The
        // cap-sentences flag asks the keyboard to capitalise the start of each sentence.
        notesView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        notesView.setMinLines(3);
        // A null note leaves the field empty.
        notesView.setText(getArguments().getString(ARG_NOTES));
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setView(notesView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when OK is clicked and stored before the listener runs,
                        // so the saved note and the reported note are the same string.
                        String notes = notesView.getText().toString();
                        setNotes(notes);
                        if (listener != null) {
                            listener.onNotesChanged(notes);
                        }
                    }
                })
                .create();
    }
}
