/*
 * Shows a cart of services bought for a class, appointment or enrollment, works out subtotal, tax
 * and applied account credit with BigDecimal, and routes the purchase. The cart arrives in the
 * fragment arguments and is re-read from saved state in onCreateView. refreshTotals redraws every
 * amount and button from the services list and the useAccountBalance and promoApplied flags.
 * Volley requests fetch the client's account balance and look up promo codes. A CheckoutTask posts
 * the purchase and reports back through onSuccess or onError; onResume attaches its callback and
 * onPause cancels open requests and detaches it.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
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
import com.weldaza.fma.Application;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.api.request.AddClientsToClassesRequest;
import com.weldaza.fma.api.request.GetClientAccountBalancesRequest;
import com.weldaza.fma.api.request.PromoCodeRequest;
import com.weldaza.fma.booking.CheckoutTask;
import com.weldaza.fma.exceptions.UserMessageException;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.model.GetPromoForClientWithPromoCodeResponse;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.MBOPromo;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.CurrencyFormats;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.ServiceListAdapter;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShoppingCartFragment extends BaseListFragment2 implements
		CheckoutTask.CheckoutCallback, AppointmentBookingContract.BookingStateListener {

	/**
	 * Passed to the sign-in screen; onActivityResult matches it to retry checkout once sign-in
	 * succeeds.
	 */
	private static final int REQUEST_CODE_SIGNIN = 47807;

	/**
	 * These keys serve both as argument keys and as saved-state keys, so one name reads either
	 * source.
	 */
	public static final String ARG_SERVICES = "ShoppingCart.ARG_SERVICES";
	public static final String ARG_CLASS = "ShoppingCart.ARG_CLASS";
	public static final String ARG_APPOINTMENT = "ShoppingCart.ARG_APPOINTMENT";
	public static final String ARG_ENROLLMENT = "ShoppingCart.ARG_ENROLLMENT";

	private static final String SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED = "ShoppingCartFragment.SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED";
	private static final String SAVED_INSTANCE_USE_ACCOUNT_BALANCE = "ShoppingCartFragment.SAVED_INSTANCE_USE_ACCOUNT_BALANCE";
	private static final String SAVED_INSTANCE_APPLY_PROMO = "ShoppingCartFragment.SAVED_INSTANCE_APPLY_PROMO";

	private GymSessionManager session;
	private AddClientsToClassesRequest pendingRequest;
	private boolean isForWaitlist;
	/**
	 * When true the client's balance, clipped to the total, is subtracted from the shown total and
	 * checkout may pay from it.
	 */
	private boolean useAccountBalance;
	/**
	 * Set only after a successful balance response, so onResume does not fetch again; reset on
	 * failure so a later resume retries.
	 */
	private boolean accountBalanceRetrieved;
	/**
	 * True while at least one service holds a promo; it decides whether the promo button applies a
	 * code or cancels it.
	 */
	private boolean promoApplied;
	private NumberFormat currencyFormat;
	private ArrayList<Service> services;
	private ClassData classData;
	private Appointment appointment;
	private ClassSchedule enrollment;
	/**
	 * Both requests are kept so a newer call or onPause can cancel them before their callbacks
	 * run.
	 */
	private GetClientAccountBalancesRequest accountBalanceRequest;
	private PromoCodeRequest promoCodeRequest;

	private TextView taxesText;
	private TextView totalText;
	private TextView subtotalText;
	private EditText promoCodeInput;
	private TextView appliedCreditText;
	private View taxContainer;
	private TextView taxIncludedText;
	private TextView appliedCreditLabel;
	private Button applyPromoButton;
	private Button creditToggleButton;

	/**
	 * Its callback is attached only between onResume and onPause; saveState and restoreState carry
	 * the task across recreation.
	 */
	private CheckoutTask checkoutController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments, services stays null and refreshTotals only zeroes the tax and
			// total texts.
			services = (ArrayList<Service>) bundle.getSerializable(ARG_SERVICES);
			classData = (ClassData) bundle.getSerializable(ARG_CLASS);
			isForWaitlist = bundle
					.getBoolean("GetClassesFragment.ARG_IS_FOR_WAITLIST");
			appointment = (Appointment) bundle.getSerializable(ARG_APPOINTMENT);
			enrollment = (ClassSchedule) bundle
					.getSerializable(ARG_ENROLLMENT);
		}

		session = getApp().getDataManager();

		LocationMBOSettings settings = session.getMboSettings();
		// Every amount shown in the cart is formatted with this studio-locale currency format.
		currencyFormat = CurrencyFormats.getCurrencyFormat(settings.getStudioLocale(),
				settings.getUseRegionCurrency());

		checkoutController = new CheckoutTask();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shoppingcart,
				container, false);

		taxContainer = rootView
				.findViewById(R.id.shoppingcart_taxcontainer);
		taxesText = (TextView) rootView.findViewById(R.id.shoppingcart_taxes);
		totalText = (TextView) rootView.findViewById(R.id.shoppingcart_total);
		taxIncludedText = (TextView) rootView.findViewById(R.id.shoppingcart_tax_included);
		appliedCreditText = (TextView) rootView
				.findViewById(R.id.shoppingcart_appliedcredit);
		subtotalText = (TextView) rootView
				.findViewById(R.id.shoppingcart_subtotal);
		appliedCreditLabel = (TextView)rootView.findViewById(R.id.shoppingcart_appliedcredit_label);
		promoCodeInput = (EditText) rootView
				.findViewById(R.id.shoppingcart_promo_code);

		applyPromoButton = (Button) rootView.findViewById(R.id.apply_promo_button);
		// The same button cancels: while a promo is applied it sends an empty code, which
		// applyPromoCode turns into clearing all promos.
		applyPromoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String promoCode;
				if (promoApplied) {
					promoCode = "";
				} else {
					promoCode = promoCodeInput.getText().toString();
				}

				applyPromoCode(promoCode);
			}
		});

		Button btnCheckout = (Button) rootView
				.findViewById(R.id.checkout_button);
		btnCheckout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkout();
			}
		});

		creditToggleButton = (Button) rootView.findViewById(R.id.remove_button);
		ButtonStyler.applyButtonTheme(creditToggleButton, ContextCompat.getColor(getContext(), R.color.cancelAction));
		// Flips the credit flag and redraws; the button is only visible when the client's balance
		// is above zero.
		creditToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				useAccountBalance = !useAccountBalance;
				refreshTotals();
			}
		});

		ButtonStyler.applyButtonTheme(btnCheckout, ContextCompat.getColor(getContext(), R.color.successAction));

		// Saved values overwrite whatever onCreate read from the arguments, so restored flags and
		// cart win after recreation.
		if (savedInstanceState != null) {

			accountBalanceRetrieved = savedInstanceState
					.getBoolean(SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED);
			useAccountBalance = savedInstanceState
					.getBoolean(SAVED_INSTANCE_USE_ACCOUNT_BALANCE);
			promoApplied = savedInstanceState
					.getBoolean(SAVED_INSTANCE_APPLY_PROMO);
			isForWaitlist = savedInstanceState
					.getBoolean("GetClassesFragment.ARG_IS_FOR_WAITLIST");
			services = (ArrayList<Service>) savedInstanceState
					.getSerializable(ARG_SERVICES);
			classData = (ClassData) savedInstanceState
					.getSerializable(ARG_CLASS);
			enrollment = (ClassSchedule) savedInstanceState
					.getSerializable(ARG_ENROLLMENT);
			appointment = (Appointment) savedInstanceState
					.getSerializable(ARG_APPOINTMENT);
		}

		promoCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;

				// Pressing Done applies the typed code; handled stays false, so the event is
				// reported as not consumed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					applyPromoCode(v.getText().toString());
				}

				return handled;

			}
		});

		return rootView;
	}

	/**
	 * Promos are cleared before the lookup, so a failed or unmatched code leaves no service with a
	 * stale promo.
	 */
	protected void applyPromoCode(String promoCode) {
		clearPromoState();

		// An empty code leads to applyPromo(null), which redraws the totals with promoApplied
		// recomputed.
		if (promoCode.length() > 0) {
			lookupPromoCode(promoCode);
		} else {
			this.applyPromo(null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stores the flags and cart under the keys onCreateView reads back.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean(
				SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED,
				accountBalanceRetrieved);
		savedInstanceState.putBoolean(SAVED_INSTANCE_USE_ACCOUNT_BALANCE,
				useAccountBalance);
		savedInstanceState.putBoolean(SAVED_INSTANCE_APPLY_PROMO, promoApplied);
		savedInstanceState.putBoolean("GetClassesFragment.ARG_IS_FOR_WAITLIST",
				isForWaitlist);
		savedInstanceState.putSerializable(ARG_SERVICES, services);
		savedInstanceState.putSerializable(ARG_CLASS, classData);
		savedInstanceState.putSerializable(ARG_APPOINTMENT, appointment);
		savedInstanceState.putSerializable(ARG_ENROLLMENT, enrollment);
	}

	/**
	 * Checks run in order: an anonymous session goes to sign-in and returns through
	 * onActivityResult; a zero total checks out free; a total the balance covers, with credit
	 * switched on, pays from the balance; anything else opens the card checkout screen, or shows
	 * an error when card payments are disabled. Example: total 20.00, balance 25.00 and
	 * useAccountBalance true take the balance branch.
	 */
	private void checkout() {
		// True when credit card payments are disabled for the gym.
		boolean payAtLocation = ((com.weldaza.fma.Application) getActivity().getApplication())
				.getDataManager().getGymInfo().getSettings()
				.getDisableCCPayments();

		if (session.isAnonymous()) {
			Navigator.openAuthenticationForFragmentResult(this, REQUEST_CODE_SIGNIN);
		} else if (isTotalZero()) {
			checkoutFree();
		} else if (isCoveredByAccountBalance() && useAccountBalance) {
			checkoutWithAccountBalance();
		} else {
			if (!payAtLocation) {
				((MainNavigationActivity) getActivity())
						.replaceContentFragment(Navigator.newCheckoutFragment(services,
								useAccountBalance, classData, appointment, enrollment));
			} else {
				getDialogHelper().showErrorDialog(
						new UserMessageException(
								getString(R.string.shoppingcart_account_balance_not_enough)));
			}
		}
	}

	/**
	 * Passing false takes the submitCheckout branch that sends the cart total as the amount.
	 */
	private void checkoutWithAccountBalance() {
		checkoutWithPayment(false);
	}

	/**
	 * Passing true takes the submitCheckout branch that sends no amount.
	 */
	private void checkoutFree() {
		checkoutWithPayment(true);
	}

	/**
	 * Recomputes the cart and restyles both buttons on every call. Example: subtotal 30.00, tax
	 * 2.40 and balance 50.00 with credit on give credit 32.40 after clipping, a total of 0.00 and
	 * applied credit shown as -32.40.
	 */
	private void refreshTotals() {
		if (services != null) {
			// A fresh adapter each time lets rows show prices after a promo change.
			ServiceListAdapter adapter = new ServiceListAdapter(
					getActivity(), session, services);
			setListAdapter(adapter);
			BigDecimal tax = getTaxTotal();
			BigDecimal subtotal = getSubtotal();
			BigDecimal total = subtotal.add(tax);
			final BigDecimal zero = BigDecimal.ZERO;
			BigDecimal appliedCredit = zero;
			BigDecimal taxIncluded = getTaxIncludedTotal();

			// Credit applies only when a client is loaded and the user chose to use it.
			if (session.getClient() != null) {
				if (useAccountBalance) {
					appliedCredit = BigDecimal.valueOf(session.getClient()
							.getAccountBalance());
				}
			}

			if (taxIncluded.compareTo(zero) > 0) {
				String text = String.format("%1$s  %2$s", getString(R.string.shoppingcart_subtotal), getString(R.string.shoppingcart_taxes_included, currencyFormat.format(taxIncluded)));
				taxIncludedText.setText(text);
			} else {
				taxIncludedText.setText(R.string.shoppingcart_subtotal);
			}

			// Credit is clipped so the shown total never drops below zero.
			if (appliedCredit.compareTo(total) > 0) {
				appliedCredit = total;
			}

			// INVISIBLE keeps the tax row's space in the layout when there is no tax.
			taxContainer.setVisibility(tax.compareTo(zero) > 0 ? View.VISIBLE : View.INVISIBLE);
			taxesText.setText(currencyFormat.format(tax));
			subtotalText.setText(currencyFormat.format(subtotal));
			totalText
					.setText(currencyFormat.format(total.subtract(appliedCredit)));

			creditToggleButton.setVisibility(session.getClient() != null && session.getClient().getAccountBalance() > 0 ? View.VISIBLE : View.INVISIBLE);

			int successColor = ContextCompat.getColor(getContext(), R.color.successAction);
			int cancelColor = ContextCompat.getColor(getContext(), R.color.cancelAction);
			String removeLabel = String.format("{%1$s} %2$s", FontAwesomeIcons.fa_times_circle.key(), getString(R.string.shoppingcart_remove_applied_credit));
			String applyLabel = String.format("{%1$s} %2$s", FontAwesomeIcons.fa_plus_circle.key(), getString(R.string.shoppingcart_apply_credit));
			if (useAccountBalance) {
				ButtonStyler.applyButtonTheme(creditToggleButton, cancelColor);
				creditToggleButton.setText(removeLabel);
				appliedCreditLabel.setTextColor(successColor);
				appliedCreditText.setTextColor(successColor);
			} else {
				int normalColor = ContextCompat.getColor(getContext(), R.color.serviceLabelNormal);
				ButtonStyler.applyButtonTheme(creditToggleButton, successColor);
				creditToggleButton.setText(applyLabel);
				appliedCreditLabel.setTextColor(normalColor);
				appliedCreditText.setTextColor(normalColor);
			}

			if (appliedCredit.compareTo(zero) == 0) {
				appliedCreditText.setText(currencyFormat.format(appliedCredit));
			} else {
				// Show the applied credit as a negative amount.
				appliedCreditText.setText(currencyFormat.format(appliedCredit
						.negate()));
			}

			// Clearing the input when no promo is applied also wipes a code whose lookup failed or
			// matched nothing.
			if (promoApplied) {
				ButtonStyler.applyButtonTheme(applyPromoButton, cancelColor);
				applyPromoButton.setText(String.format("{%1$s} %2$s", FontAwesomeIcons.fa_times_circle.key(), getString(android.R.string.cancel)));
			} else {
				ButtonStyler.applyButtonTheme(applyPromoButton, successColor);
				applyPromoButton.setText(String.format("{%1$s} %2$s", FontAwesomeIcons.fa_plus_circle.key(), getString(R.string.apply)));
				promoCodeInput.setText("");
			}
		} else {
			taxesText.setText(currencyFormat.format(0));
			totalText.setText(currencyFormat.format(0));
		}
	}

	/**
	 * Sums each service's included tax and rounds once to cents, half-even; services must be
	 * non-null.
	 */
	private BigDecimal getTaxIncludedTotal() {
		BigDecimal taxIncludedTotal = BigDecimal.ZERO;

		for (Service s : services) {
			BigDecimal taxIncluded = BigDecimal.valueOf(s.getTaxIncluded());
			taxIncludedTotal = taxIncludedTotal.add(taxIncluded);
		}

		return taxIncludedTotal.setScale(2, RoundingMode.HALF_EVEN);
	}

	/**
	 * compareTo ignores scale, so a total of 0.00 counts as zero.
	 */
	private boolean isTotalZero() {
		BigDecimal subtotal = getSubtotal();
		BigDecimal tax = getTaxTotal();
		BigDecimal total = subtotal.add(tax);
		return total.compareTo(BigDecimal.ZERO) == 0;
	}

	/**
	 * Clips the balance to the total and checks that nothing remains. Example: total 12.50 with
	 * balance 10.00 leaves 2.50, so false; balance 15.00 clips to 12.50, so true. A zero total is
	 * always covered.
	 */
	private boolean isCoveredByAccountBalance() {
		BigDecimal subtotal = getSubtotal();
		BigDecimal tax = getTaxTotal();
		BigDecimal total = subtotal.add(tax);

		BigDecimal availableCredit = BigDecimal.ZERO;
		if (session.getClient() != null) {
			availableCredit = BigDecimal.valueOf(session.getClient()
					.getAccountBalance());
		}

		if (availableCredit.compareTo(total) > 0) {
			availableCredit = total;
		}

		BigDecimal totalIncludingCredit = total.subtract(availableCredit);
		return totalIncludingCredit.compareTo(BigDecimal.ZERO) == 0;
	}

	/**
	 * Uses the promo price when a promo is applied and multiplies by the rate, so 0.0825 means
	 * 8.25 percent. Rounding happens once on the sum: two services at 9.99 give 0.824175 each,
	 * 1.64835 in all, which becomes 1.65, where rounding each line would give 1.64.
	 */
	private BigDecimal getTaxTotal() {
		BigDecimal tax = BigDecimal.ZERO;
		for (Service s : services) {
			BigDecimal price = BigDecimal.valueOf(s.getOnlinePrice());
			if (s.getAppliedPromo() != null) {
				price = BigDecimal.valueOf(s.getPriceWithPromo());
			}
			BigDecimal taxRate = BigDecimal.valueOf(s.getTaxRate());
			tax = tax.add(price.multiply(taxRate));
		}
		return tax.setScale(2, RoundingMode.HALF_EVEN);
	}

	/**
	 * Uses promo prices where applied and is left unrounded, unlike the tax total.
	 */
	private BigDecimal getSubtotal() {
		BigDecimal subtotal = BigDecimal.ZERO;
		for (Service s : services) {
			BigDecimal price = BigDecimal.valueOf(s.getOnlinePrice());
			if (s.getAppliedPromo() != null) {
				price = BigDecimal.valueOf(s.getPriceWithPromo());
			}
			subtotal = subtotal.add(price);
		}
		return subtotal;
	}

	/**
	 * Redraws before loading the balance, fetches it only once and only for a paid cart, and shows
	 * progress again if a checkout started before a pause is still pending.
	 */
	@Override
	public void onResume() {
		super.onResume();

		checkoutController.setCallback(this);

		refreshTotals();

		if (!accountBalanceRetrieved
				&& getSubtotal().compareTo(BigDecimal.ZERO) > 0) {
			loadAccountBalance();
		}
		if (checkoutController.hasPending()) {
			getDialogHelper().showProgressDialog();
		}
	}

	/**
	 * Cancelled requests are nulled so the next call starts fresh; the progress dialog is
	 * dismissed here and reshown by onResume when a checkout is still pending.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (accountBalanceRequest != null) {
			accountBalanceRequest.cancel();
			accountBalanceRequest = null;
		}
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
		if (promoCodeRequest != null) {
			promoCodeRequest.cancel();
			promoCodeRequest = null;
		}

		checkoutController.clearCallback();
		getDialogHelper().dismissProgressDialog();
	}

	/**
	 * Only a successful return from sign-in is handled: the drawer is refreshed for the signed-in
	 * user and checkout is retried, now past the anonymous check.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MainNavigationActivity navActivity = (MainNavigationActivity) getActivity();
		if (requestCode == REQUEST_CODE_SIGNIN
				&& resultCode == Activity.RESULT_OK) {
			navActivity.refreshDrawerMenu();
			checkout();
		}
	}

	/**
	 * On success the balance is written into the session client, or the response client is adopted
	 * when none is loaded. A positive balance prompts the user to apply it, and the answer sets
	 * useAccountBalance and redraws. A zero balance switches credit off. A non-success response
	 * leaves accountBalanceRetrieved false, so the next resume asks again.
	 */
	private void loadAccountBalance() {

		if (accountBalanceRequest != null) {
			accountBalanceRequest.cancel();
		}

		accountBalanceRequest = new GetClientAccountBalancesRequest(
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isDetached()) {
							return;
						}
						accountBalanceRetrieved = false;
						accountBalanceRequest = null;
						getDialogHelper().dismissProgressDialog();
						getDialogHelper().showErrorDialog();
					}
				},
				new Response.Listener<GetClientAccountBalancesResponse>() {
					@Override
					public void onResponse(
							GetClientAccountBalancesResponse response) {
						getDialogHelper().dismissProgressDialog();
						accountBalanceRequest = null;

						if (response.isSuccess()) {
							Client client = session.getClient();
							Double accntBalance = response.getClient()
									.getAccountBalance();
							String formatted = currencyFormat
									.format(accntBalance);

							accountBalanceRetrieved = true;
							if (client != null) {
								client.setAccountBalance(accntBalance);
							} else {
								session.setClient(response.getClient());
							}

							if (accntBalance > 0) {

								String title = getString(R.string.shoppingcart_account_balance_available_title);
								String alertMsg = getString(
										R.string.shoppingcart_account_balance_available_alert,
										formatted);

								if (!isDetached()) {
									getDialogHelper().showConfirmationDialog(title,
											alertMsg, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int whichBtn) {
													// Only the positive button turns credit on; any
													// other button turns it off.
													useAccountBalance = whichBtn == DialogInterface.BUTTON_POSITIVE;
													refreshTotals();
												}
											});
								}
							} else {
								useAccountBalance = false;
							}
						} else {
							accountBalanceRetrieved = false;
						}
					}
				});

		// Progress is shown before sending; the success callback dismisses it, and the error
		// callback does so unless the fragment is detached.
		getDialogHelper().showProgressDialog(
				R.string.getclasses_retrieving_account_balance);
		accountBalanceRequest.send();
	}

	/**
	 * A zero remainder makes submitCheckout fall back to the cart total when it sends an amount.
	 */
	protected void checkoutWithPayment(boolean isNotEnoughBalance) {
		getDialogHelper().showProgressDialog(R.string.progress_dialog_loading_message);
		BigDecimal remain = BigDecimal.ZERO;
		submitCheckout(isNotEnoughBalance, remain);
	}

	/**
	 * Reads the location-ID setting and the email-confirmation preference, which defaults to true,
	 * and takes the funds from the session client, or 0.0 without one. With true no amount is
	 * sent; with false the amount is notEnoughAR when positive, else the cart total. Example:
	 * total 32.40 with notEnoughAR 0 sends "32.40"; notEnoughAR 0.01 sends "0.01".
	 */
	protected void submitCheckout(boolean isNotEnoughBalance, BigDecimal notEnoughAR) {
		com.weldaza.fma.Application app = ((com.weldaza.fma.Application) getActivity()
				.getApplication());
		boolean sendLocationID = app.getDataManager().getGymInfo()
				.getSettings().getSendLocationIDOnCheckout();
		boolean sendEmail = PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getBoolean(
						getString(R.string.preference_key_email_confirmation), true);

		Client client = app.getDataManager().getClient();
		Double fundsAvailable = 0.0;
		if (client != null) {
			fundsAvailable = client.getAccountBalance();
		}

		if (isNotEnoughBalance) {
			checkoutController.checkout(services, sendLocationID, sendEmail,
					fundsAvailable);
		} else {
			BigDecimal tax = getTaxTotal();
			BigDecimal subtotal = getSubtotal();
			BigDecimal total = subtotal.add(tax);
			BigDecimal use = notEnoughAR.compareTo(BigDecimal.ZERO) > 0 ? notEnoughAR : total;
			checkoutController.checkout(services, String.valueOf(use),
					sendLocationID, sendEmail, fundsAvailable);
		}
	}

	/**
	 * Does not redraw; the caller follows with applyPromo or a lookup whose callbacks redraw.
	 */
	private void clearPromoState() {
		// A new code replaces the applied one: no service keeps the old promo meanwhile.
		promoApplied = false;
		if (services != null) {
			for (Service s : services) {
				s.applyPromo(null);
			}
		}
	}

	/**
	 * Returns true if at least one promotion was applied to the services in
	 * this class.
	 *
	 * @param promo
	 *            The promo to apply.
	 * @return True if at least one promo was applied, false otherwise.
	 */
	private boolean applyPromo(MBOPromo promo) {
		promoApplied = false;
		if (services != null) {
			for (Service s : services) {
				// applyPromo is called before the OR so every service gets the promo even after
				// one matched; swapping the operands would short-circuit and skip the rest.
				promoApplied = s.applyPromo(promo) || promoApplied;
			}
		}

		refreshTotals();
		return promoApplied;
	}

	/**
	 * Look up a promo code and apply it
	 *
	 * @param promoCode
	 *            The promo code to apply.
	 */
	private void lookupPromoCode(String promoCode) {
		// Only the latest code's response should apply, so an earlier lookup is cancelled.
		if (promoCodeRequest != null) {
			promoCodeRequest.cancel();
		}

		String clientId = session.getClientId();
		promoCodeRequest = new PromoCodeRequest(clientId, promoCode,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isDetached()) {
							return;
						}

						getDialogHelper().dismissProgressDialog();
						promoCodeRequest = null;

						// After the error dialog, promos are cleared and the totals redrawn so the
						// buttons show the apply state.
						getDialogHelper().showErrorDialog(error);
						applyPromo(null);
					}
				}, new Response.Listener<GetPromoForClientWithPromoCodeResponse>() {
					@Override
					public void onResponse(
							GetPromoForClientWithPromoCodeResponse response) {
						if (isDetached()) {
							return;
						}

						getDialogHelper().dismissProgressDialog();
						promoCodeRequest = null;

						if (response.isSuccess()
								&& response.getMBOPromos().size() > 0) {
							// Apply the first promo that matches any service.
							boolean anyApplied = false;
							for (MBOPromo promo : response.getMBOPromos()) {
								// Short-circuits once a promo has matched, so later promos are
								// never applied. Each applyPromo call resets promoApplied and
								// redraws the totals.
								if (anyApplied || applyPromo(promo)) {
									anyApplied = true;
								}
							}
							// Each failed attempt has already redrawn the totals, so only the
							// message remains to show.
							if (!anyApplied) {
								UserMessageException exception = new UserMessageException(
										getString(R.string.shoppingcart_promo_code_no_matched));
								getDialogHelper().showErrorDialog(exception);
							}
						} else {
							// A failed response and an empty promo list are treated alike: not
							// found, then promos cleared.
							UserMessageException exception = new UserMessageException(
									getString(R.string.shoppingcart_promo_code_not_found));
							getDialogHelper().showErrorDialog(exception);
							applyPromo(null);
						}
					}
				});

		// Either callback dismisses this dialog, unless the fragment is detached.
		getDialogHelper().showProgressDialog();

		promoCodeRequest.send();
	}

	/**
	 * Hands the CheckoutTask back in a map rather than the Bundle, so the recreated fragment gets
	 * the same task object.
	 */
	@Override
	public Map<String, Object> saveState() {
		Map<String, Object> savedObjects = new HashMap<>();
		// The key is the task's simple class name, which restoreState looks up.
		savedObjects.put(checkoutController.getClass().getSimpleName(),
				checkoutController);
		return savedObjects;
	}

	/**
	 * The field becomes null if the map holds no entry under the task's simple name.
	 */
	@Override
	public void restoreState(@NonNull Map<String, Object> savedObjects) {
		checkoutController = (CheckoutTask) savedObjects.get(CheckoutTask.class
				.getSimpleName());
	}

	/**
	 * Chooses where to go after a successful purchase: the class first, then the appointment, then
	 * the enrollment, else the home screen. Analytics are logged before the detached check, so
	 * every response is logged. A success shows a message; a humanized error shows that text; a
	 * positive penny difference resubmits with that amount; anything else shows the raw message.
	 */
	@Override
	public void onSuccess(CheckoutShoppingCartResponse response) {

		// Worked out again from the cart at response time; true means the free checkout path was
		// taken.
		final boolean successFreePurchase = isTotalZero();
		Runnable onSuccessRunnable = null;
		if (classData != null) {
			onSuccessRunnable = new Runnable() {

				@Override
				public void run() {
					MainNavigationActivity navActivity = (MainNavigationActivity) getActivity();
					navActivity.popToRoot();
					navActivity
							.replaceContentFragment(Navigator.newAutoBookClassDetailFragment(classData, true));
				}
			};
		} else if (appointment != null) {
			onSuccessRunnable = new Runnable() {

				@Override
				public void run() {
					MainNavigationActivity navActivity = (MainNavigationActivity) getActivity();
					navActivity.popToRoot();
					navActivity.replaceContentFragment(Navigator
							.newAppointmentDetailForAppointment(appointment));
				}
			};

		} else if (enrollment != null) {
			onSuccessRunnable = new Runnable() {

				@Override
				public void run() {
					MainNavigationActivity navActivity = (MainNavigationActivity) getActivity();
					navActivity.popToRoot();

					navActivity.replaceContentFragment(Navigator
							.newEnrollmentDetailFragment(enrollment, true));
				}
			};
		}

		Map<String, String> data = new HashMap<>();
		data.put("API response Status", response.getStatus());
		// Both analytics flags come from one value, so they are always opposites.
		data.put("UseAccountBalance", String.valueOf(!successFreePurchase));
		data.put("isComp-a-Sale", String.valueOf(successFreePurchase));
		Analytics.getInstance().logEvent("CheckoutShoppingCartWithClient", data);

		if (isDetached()) {
			return;
		}
		if (response.isSuccess()) {
			// Show success message.
			getDialogHelper().dismissProgressDialog();
			final Runnable pendingAction = onSuccessRunnable;
			getDialogHelper().showMessageDialog(getString(R.string.checkout_success),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int whichButton) {
							// Only the neutral button navigates; the success dialog's other
							// buttons just close it.
							if (whichButton == DialogInterface.BUTTON_NEUTRAL) {
								if (pendingAction != null) {
									pendingAction.run();
								} else {
									// Open home screen.
									MainNavigationActivity activity = (MainNavigationActivity) getActivity();
									activity.openDefaultScreen();
								}
							}
						}
					});
		} else if (response.getHumanizedMessageResource() != R.string.empty_message) {
			getDialogHelper().dismissProgressDialog();
			getDialogHelper().showErrorDialog(
					new UserMessageException(
							getString(response.getHumanizedMessageResource())));
		} else if (response.getPennyDiff().compareTo(BigDecimal.ZERO) > 0) {
			// The progress dialog stays up because this starts another checkout round. With
			// successFreePurchase true, the difference is not sent as an amount.
			submitCheckout(successFreePurchase, response.getPennyDiff());
		} else {
			getDialogHelper().dismissProgressDialog();
			getDialogHelper().showErrorDialog(
					new UserMessageException(response.getMessage()));
		}
	}

	@Override
	public void onError(Exception error) {
		// A detached fragment has no dialogs to show, so the error is dropped.
		if (isDetached()) {
			return;
		}
		getDialogHelper().dismissProgressDialog();
		getDialogHelper().showErrorDialog();
	}
}
