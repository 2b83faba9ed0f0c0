/*
 * Asks for confirmation before a perk is redeemed, in an alert dialog. Its message is formatted
 * from the perk's title, the perk's point cost and the points the entity holds. The entity travels
 * in the arguments as a Serializable and the perk as a Parcelable. One click listener is given to
 * both buttons, so the caller tells them apart by the which argument,
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.Perk;
import com.weldaza.myfirstgym.R;

/**
 * Asks before a perk is redeemed: its title, what it costs and the points held.
 */
public class RedeemConfirmDialog extends DialogFragment {

    private static final String ARG_TITLE = "RedeemConfirmDialog.ARG_TITLE";
    private static final String ARG_ENTITY = "RedeemConfirmDialog.ARG_ENTITY";
    private static final String ARG_PERK = "RedeemConfirmDialog.ARG_PERK";

    private DialogInterface.OnClickListener listener;

    public static RedeemConfirmDialog newInstance(int titleRes, PKVEntity entity, Perk perk,
                                                  DialogInterface.OnClickListener listener) {
        RedeemConfirmDialog dialog = new RedeemConfirmDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putSerializable(ARG_ENTITY, entity);
        args.putParcelable(ARG_PERK, perk);
        dialog.setArguments(args);
        // The listener is set on this instance only and is not part of the bundle.
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PKVEntity entity = (PKVEntity) getArguments().getSerializable(ARG_ENTITY);
        Perk perk = getArguments().getParcelable(ARG_PERK);
        // Both point values go through String.valueOf, so the format string receives three string
        // arguments: title, cost, then points held.
        String message = getString(R.string.pkv_redeem_confirm_message, perk.getTitle(),
                String.valueOf(perk.getPoints()), String.valueOf(entity.getPoints()));
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, listener)
                .setPositiveButton(R.string.pkv_redeem_points, listener)
                .create();
    }
}
