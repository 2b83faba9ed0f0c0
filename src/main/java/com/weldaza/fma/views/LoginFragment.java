/*
 * Signs a client in with a username and password, passing the credentials to ClientLoginPresenter
 * and reacting to its LoginListener callbacks (onLoadStarted, onResult, onLoadFinished). When it
 * is built with a client and a selected gym, the username is fixed to that client's email. While
 * the fragment is resumed, the session's gym is swapped to the selected one, and it is put back on
 * pause. After a successful login with such a client, the stored gym's site id decides whether the
 * activity finishes or the flow moves on to account creation. Most outcomes first refresh the
 * access token through fetchTokenThen and only then navigate or show an error.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.booking.ClientLoginPresenter;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.session.TokenManager;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.fragments.BaseFragment;
import com.weldaza.fma.views.fragments.CreateAccountFragment2;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;
import com.galrelor.domain.Token;
import com.galrelor.network.auth.AuthRequestManager;

public class LoginFragment extends BaseFragment implements ClientLoginPresenter.LoginListener {
    /**
     * Argument keys read back in onViewCreated. Only the presence of ARG_CLIENT decides whether
     * the client/gym branch runs there.
     */
    private static final String ARG_CLIENT = "LoginFragment.ARG_CLIENT";
    private static final String ARG_STUDIO_SELECTED = "LoginFragment.ARG_STUDIO_SELECTED";

    private Button loginButton;
    private Button forgotPasswordButton;
    private IconButton facebookLoginButton;
    private EditText usernameField;
    private EditText passwordField;
    private TextInputLayout emailInputLayout;
    private TextInputLayout passwordInputLayout;

    private ClientLoginPresenter presenter;

    /**
     * Session gym captured in onViewCreated when ARG_CLIENT is present. onPause and a successful
     * onResult put it back into the session.
     */
    private GymInfo studio;
    /**
     * Gym passed to newInstance. onResume makes it the session gym while this fragment is in
     * front.
     */
    private GymInfo selectedStudio;
    /**
     * When non-null, its email is used as the username at login time and the username field is
     * locked.
     */
    private Client client;

    /**
     * Both values are stored as Serializable, so ARG_CLIENT is always present for fragments made
     * here, even when client is null.
     */
    public static Fragment newInstance(Client client, GymInfo studio) {

        Fragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CLIENT, client);
        args.putSerializable(ARG_STUDIO_SELECTED, studio);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GymSessionManager sessionManager = getApp().getDataManager();
        // The presenter is created before any view exists so it can restore its own state from
        // savedInstanceState. This fragment is passed in twice and acts as the LoginListener that
        // receives the results.
        presenter = new ClientLoginPresenter(sessionManager, this, this);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Login buttons
        loginButton = (Button)view.findViewById(R.id.login);
        forgotPasswordButton = (Button)view.findViewById(R.id.forgot_password);

        usernameField = (TextInputEditText)view.findViewById(R.id.username);
        passwordField = (TextInputEditText)view.findViewById(R.id.password);
        emailInputLayout = (TextInputLayout)view.findViewById(R.id.emailInputLayout);
        passwordInputLayout = (TextInputLayout)view.findViewById(R.id.passwordInputLayout);

        facebookLoginButton = (IconButton) view.findViewById(R.id.fb_login);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Gym settings are optional. With no session gym or no settings, disableForgotPassword is
        // false and the button stays visible.
        GymSessionManager sessionManager = getApp().getDataManager();
        GymSettings gymSettings = null;
        if (sessionManager.getGymInfo() != null) {
            gymSettings = sessionManager.getGymInfo().getSettings();
        }

        boolean disableForgotPassword = gymSettings != null
            && gymSettings.getDisableForgotPassword();
        // Style buttons
        ButtonStyler.applyButtonTheme(loginButton, ContextCompat.getColor(getContext(),R.color.successAction));
        ButtonStyler.applyButtonTheme(facebookLoginButton, ContextCompat.getColor(getContext(), R.color.facebook));
        ButtonStyler.applyButtonTheme(forgotPasswordButton, ContextCompat.getColor(getContext(),R.color.neutralAction));
        forgotPasswordButton.setVisibility(disableForgotPassword ? View.GONE : View.VISIBLE);

        // Prefixes the existing label with the Font Awesome facebook key in braces, which is the
        // markup IconButton renders as an icon.
        facebookLoginButton.setText(String.format("{%s}  %s", FontAwesomeIcons.fa_facebook.key(),
                facebookLoginButton.getText()));

        facebookLoginButton.setVisibility(View.GONE); // facebook option is hidden
        setupClickListeners();

        // Add drawables to text fields
        IconDrawable emDrawable = new IconDrawable(getActivity(), FontAwesomeIcons.fa_envelope_o)
                .colorRes(R.color.menuPrimaryText).sizeDp(18);
        usernameField.setCompoundDrawablesWithIntrinsicBounds(emDrawable, null, null, null);
        IconDrawable pwDrawable = new IconDrawable(getActivity(), FontAwesomeIcons.fa_lock)
                .colorRes(R.color.menuPrimaryText).sizeDp(18);
        passwordField.setCompoundDrawablesWithIntrinsicBounds(pwDrawable, null, null, null);

        // Handle return key in password field as login action
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                }
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // Done handling still runs after attemptLogin.
                return false;
            }
        });

        // The field is re-enabled on every view creation, and the argument check below may disable
        // it again.
        usernameField.setEnabled(true);

        Bundle args = getArguments();
        // This branch runs whenever the key exists, even for a null client. In that case the field
        // stays editable, but the gym swap in onResume and onPause still applies.
        if (args != null && args.containsKey(ARG_CLIENT)) {
            selectedStudio = (GymInfo) args.getSerializable(ARG_STUDIO_SELECTED);
            // Captured here, before onResume replaces the session gym with selectedStudio, so it
            // holds the gym that was active when the screen opened.
            studio = sessionManager.getGymInfo();
            client = (Client) args.getSerializable(ARG_CLIENT);

            if (client != null) {
                // Shows the email passed through StringUtils.maskEachPart with "@" as the
                // separator. attemptLogin reads client.getEmail() directly, so the masked text is
                // never submitted.
                usernameField.setText(StringUtils.maskEachPart(client.getEmail(), "@"));
            }
            usernameField.setEnabled(client == null);
            forgotPasswordButton.setText(R.string.email_my_password);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.ensureSession();

        if (selectedStudio != null) {
            // Makes the selected gym current while this screen is visible. onPause undoes the
            // swap.
            getApp().getDataManager().setGymInfo(selectedStudio);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // On every pause the presenter is torn down and any progress dialog is closed, before the
        // session gym is restored.
        presenter.onDestroy();
        getDialogHelper().dismissProgressDialog();

        if (studio != null) {
            // Puts back the gym captured in onViewCreated, so leaving the screen undoes the swap
            // made in onResume.
            getApp().getDataManager().setGymInfo(studio);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the presenter save its state so that onCreate can hand it back after the fragment
        // is recreated.
        presenter.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Setup click callbacks.
     */
    private void setupClickListeners() {
        // One listener serves all three buttons and tells them apart by comparing the clicked view
        // with the stored fields.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == forgotPasswordButton) {
                    ((FMAActivity) getActivity()).showFragment(Navigator.newPrimaryFragment());
                } else if (view == loginButton) {
                    attemptLogin();
                } else if (view == facebookLoginButton) {
                    facebookLogin();
                }
            }
        };

        facebookLoginButton.setOnClickListener(listener);
        forgotPasswordButton.setOnClickListener(listener);
        loginButton.setOnClickListener(listener);
    }

    protected void facebookLogin() {
        // Delegates to presenter.reset(). The button that triggers this is hidden in
        // onViewCreated.
        presenter.reset();
    }

    protected void attemptLogin() {
        // A client from the arguments takes precedence over the field text, which in that case
        // holds only a masked copy of the email.
        final String username = client != null ? client.getEmail() : usernameField.getText().toString();
        final String password = passwordField.getText().toString();

        try {
            // The username is checked first. A blank username throws before the password is looked
            // at, so only one field gets an error at a time.
            validateUsername(username);
            validatePassword(password);

            presenter.loginWithCredentials(username, password);
        } catch (UserMessageException e) {
            // Each validation failure marks its TextInputLayout and also shows the same message in
            // a dialog.
            getDialogHelper().showErrorDialog(getString(R.string.dialog_validation_error_title), e);
        }
    }

    private static boolean isBlank(String input) {
        // Null, empty and whitespace-only input all count as blank. For example, "  " trims to ""
        // and fails validation.
        return input == null || "".equals(input.trim());
    }

    private void validateUsername(String username) throws UserMessageException {
        if (isBlank(username)) {
            emailInputLayout.setError(getString(R.string.dialog_invalid_username_message));
            throw new UserMessageException(getString(R.string.dialog_invalid_username_message));
        }
    }

    private void validatePassword(String password) throws UserMessageException {
        if (isBlank(password)) {
            passwordInputLayout.setError(getString(R.string.dialog_invalid_password_message));
            throw new UserMessageException(getString(R.string.dialog_invalid_password_message));
        }
    }

    @Override
    public void onResult(final Client client, Exception exception) {
        final Exception error = exception;
        final GymSessionManager session = getApp().getDataManager();
        GymSettings gymSettings = null;
        if (session.getGymInfo() != null) {
            gymSettings = session.getGymInfo().getSettings();
        }

        // Parsed as (settings present && flag non-null) ? flag : false, so missing settings and an
        // unset flag both give false.
        boolean enableCreateAccount = gymSettings != null
            && gymSettings.getEnableCreateAccount() != null ? gymSettings.getEnableCreateAccount()
            : false;
        boolean online = getApp().isOnline();

        // Closes the progress dialog opened by onLoadStarted before any branch opens its own.
        getDialogHelper().dismissProgressDialog();

        if (error == null) {
            // this.client is the client from the arguments, not the parameter. A null field means
            // an ordinary login.
            if (this.client != null) {
                // Restore the stored gym, if there was one
                if (studio != null) {session.setGymInfo(studio); }

                // If the stored gym has the same site id as the selected studio, finish;
                // otherwise continue to account creation
                if (studio == null || studio.getContact() == null || (selectedStudio != null && !studio.getContact().getSiteid().equals(selectedStudio.getContact().getSiteid()))) {
                    // Reached when there is no stored gym, when the stored gym has no contact, or
                    // when both gyms exist with different site ids (for example, stored "12" and
                    // selected "34"). A null selectedStudio with a stored contact goes to the else
                    // branch instead. The session client is cleared before the token refresh, and
                    // the form is then prefilled with the client returned by this login.
                    session.setClient(null);
                    fetchTokenThen(new Runnable() {
                        @Override
                        public void run() {
                            ((AuthenticationActivity) getActivity()).replaceFragment(CreateAccountFragment2.newInstance(client));

                        }
                    });
                } else {
                    // Same site id, or no selectedStudio: the token is refreshed and then the
                    // activity finishes with RESULT_OK.
                    fetchTokenThen(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    });
                }
            } else { // standard login
                // An ordinary login finishes at once with RESULT_OK, without the token refresh the
                // other branches perform.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            // A successful login never reaches the error handling below.
            return;
        }

        // Show the error message with the option to retry or create an account,
        // if enabled in app settings.
        if (AppSettings.showCreateAccountOnLoginError && enableCreateAccount && online) {
            // This dialog appears only when the app-wide flag, the gym's create-account setting
            // and connectivity all hold. Otherwise the plain error dialog in the else branch is
            // used.
            DialogHelper.createBuilder(getActivity()).setTitle(R.string.dialog_invalid_login_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.dialog_invalid_login_message_with_prompt)
                    .setPositiveButton(R.string.create_account, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Go to the create account screen
                            if (LoginFragment.this.client != null) { // a client was given, load the create account form
                                // With an argument client, the session client is cleared and the
                                // account form opens empty through newInstance(null). Without one,
                                // the start screen is loaded instead.
                                session.setClient(null);
                                fetchTokenThen(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((AuthenticationActivity) getActivity()).replaceFragment(CreateAccountFragment2.newInstance(null));
                                    }
                                });
                            } else { // otherwise, load the start screen
                                fetchTokenThen(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((AuthenticationActivity) getActivity()).loadStartScreen(true);
                                    }
                                });
                            }
                        }
                    }).setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry and cancel only refresh the token. No action follows, so the
                            // user stays on the login form.
                            fetchTokenThen(null);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            fetchTokenThen(null);
                        }
                    }).show();
        } else {
            // The token is refreshed before the error dialog appears. If the refresh fails, its
            // own error dialog is shown instead and this message never appears.
            fetchTokenThen(new Runnable() {
                @Override
                public void run() {
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_invalid_login_title), error);
                }
            });
        }
    }

    @Override
    public void onLoadFinished() {
        // Handled as a failed login: onResult takes its error branch with the invalid-login
        // message.
        onResult(null, new UserMessageException(getString(R.string.dialog_invalid_login_message)));
    }

    // Refresh token and execute an action
    private void fetchTokenThen(final Runnable action) {
        // The refreshed token is stored through TokenManager.setAccessToken before the progress
        // dialog closes and the action runs, so any navigation in the action already sees it. The
        // action may be null. On failure the error is shown and the action is skipped.
        getDialogHelper().showProgressDialog();
        AuthRequestManager.getInstance()
            .getTokenService()
            .requestRefreshToken(
                new Response.Listener<Token>() {
                    @Override
                    public void onResponse(Token token) {
                        TokenManager.setAccessToken(token);
                        getDialogHelper().dismissProgressDialog();

                        if (action != null) {
                            action.run();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getDialogHelper().dismissProgressDialog();
                        getDialogHelper().showErrorDialog(error);
                    }
                }
            );
    }

    @Override
    public void onLoadStarted() {
        // Paired with dismissProgressDialog at the start of onResult.
        getDialogHelper().showProgressDialog();
    }
}
