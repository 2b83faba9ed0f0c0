/*
 * Lets the client send an invite by e-mail and shows how many points the refer-a-friend perk
 * earns. newInstance stores the perk list in the arguments, onCreate picks the refer-a-friend perk
 * from it, and onCreateView uses that perk for the earn text and wires the send button. The button
 * stays disabled while the e-mail field is empty; tapping it runs sendInvite, which sends a
 * PerkInviteRequest with the session's gym id and access token and shows either a success dialog
 * that pops back or an error dialog.
 */
package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.filters.PerkFilters;
import com.weldaza.fma.session.rest.requests.perkville.PerkInviteRequest;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.ArrayList;

/**
 * Invite fragment. Lets the client send a Perkville invite by e-mail.
 */
public class PerkvilleInviteFragment extends AccountEmailFragment {

    /**
     * Argument key under which newInstance stores the parcelable perk list.
     */
    private static final String ARGS_PERKS = "PerkvilleInviteFragment.ARGS_PERKS";

    /**
     * First perk that passes the refer-a-friend filter, or null when the arguments or list are
     * missing or no perk matches; it decides which earn text is shown.
     */
    private Perk referPerk;
    /**
     * Latest invite request; it is cancelled before a new one is sent, so only the newest response
     * reaches the dialogs.
     */
    private PerkInviteRequest inviteRequest;
    private EditText emailField;
    private Button sendButton;

    public PerkvilleInviteFragment() {
        // Required empty public constructor
    }

    /**
     * @param perks The list of clientPerks retrieved from the gym. Used to find the refer-a-friend perk
     * @return A new instance of fragment PerkvilleInviteFragment.
     */
    public static PerkvilleInviteFragment newInstance(ArrayList<Perk> perks) {
        PerkvilleInviteFragment fragment = new PerkvilleInviteFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_PERKS, perks);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        referPerk = null;
        if (args != null && args.containsKey(ARGS_PERKS)) {
            ArrayList<Perk> perks = args.getParcelableArrayList(ARGS_PERKS);
            if (perks != null) {
                for (Perk perk : perks) {
                    // The loop stops at the first match, so any later matching perk is ignored.
                    if (PerkFilters.filterByTitleReferAFriend(perk)) {
                        referPerk = perk;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_perkville_invite, container, false);

        emailField = (EditText) root.findViewById(R.id.invite_email);
        TextView earnText = (TextView) root.findViewById(R.id.pkv_points_to_earn);

        int successAction = ContextCompat.getColor(root.getContext(), R.color.successAction);
        // The shared listener dispatches on the view id in onSendClicked.
        View.OnClickListener click = (v) -> onSendClicked((Button) v);

        // apply send button theme
        sendButton = (Button) root.findViewById(R.id.send_email);
        ButtonStyler.applyButtonTheme(sendButton, successAction);
        sendButton.setOnClickListener(click);
        // Send starts disabled; onTextChanged enables it only while the field holds at least one
        // character.
        sendButton.setEnabled(false);

        // setup email drawable
        IconDrawable envelope = new IconDrawable(getActivity(), FontAwesomeIcons.fa_envelope_o).
                color(emailField.getTextColors().getDefaultColor()).sizeDp(16);
        emailField.setCompoundDrawablesWithIntrinsicBounds(envelope, null, null, null);
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The current gym's name fills both variants of the earn text.
        String gymName = getApp().getCurrentGym().getName();

        if (referPerk != null) {
            // Points are formatted as a string argument of the resource.
            earnText.setText(getString(R.string.pkv_invite_you_earn,
                    String.valueOf(referPerk.getPoints()), gymName));
        } else {
            earnText.setText(getString(R.string.pkv_invite_you_earn_default, gymName));
        }

        return root;
    }

    private void sendInvite() {
        if (getActivity() != null) {
            // The keyboard is hidden before the request starts; this is skipped when the fragment
            // is detached.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
            }
        }

        if (inviteRequest != null) {
            inviteRequest.cancel();
        }

        String email = emailField.getText().toString();
        GymSessionManager manager = GymSessionManager.getInstance();
        String gymId = manager.getGymId();
        // Without a current token an empty access token is sent.
        String accessToken = manager.getCurrentToken() != null ? manager.getCurrentToken().getAccessToken() : "";
        getDialogHelper().showProgressDialog();
        inviteRequest = new PerkInviteRequest(gymId, accessToken, email, response -> {
            // A null response is reported as a server data error; a failure with errors shows the
            // first error code's message, and any other non-success shows the generic
            // invite-failed text.
            if (response != null) {
                getDialogHelper().dismissProgressDialog();
                if (response.isSuccess()) {
                    // Dismissing the success dialog pops back and refreshes through the main
                    // navigation activity, if it is still attached.
                    getDialogHelper().showMessageDialog(getString(R.string.pkv_invite_success),
                            (dialog, which) -> {
                                MainNavigationActivity mainNav = (MainNavigationActivity) getActivity();
                                if (mainNav != null) {
                                    mainNav.popBackStackAndRefresh();
                                }
                            });
                } else if (response.isFailure() && response.getErrors() != null && response.getErrors().size() > 0) {
                    PKVErrorCode errorCode = response.getErrors().get(0);
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(errorCode.getMessage()));
                } else {
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(getString(R.string.pkv_invite_failed)));
                }
            } else {
                getDialogHelper().dismissProgressDialog();
                getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(getString(R.string.server_data_error)));
            }
        }, error -> {
            // Network errors go straight to the error dialog with the Volley error.
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showErrorDialog(error);
        });

        inviteRequest.send();
    }

    private void onSendClicked(Button sender) {
        // Only the send button is handled; any other id does nothing.
        switch (sender.getId()) {
            case R.id.send_email:
                sendInvite();
                break;
        }
    }
}
