/*
 * Builds the intents and fragments used to move between screens. The activity helpers set the
 * target class and any flags, then start it. The fragment factories create a fragment and attach a
 * Bundle under fixed string keys that the receiving fragment reads back. Several factories hand
 * off to a fuller variant with defaults, as the three appointment detail shortcuts do with
 * newFullAppointmentDetailFragment. No method keeps state, so they can be called in any order.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.views.AuthenticationActivity;
import com.weldaza.fma.views.BrowserActivity;
import com.weldaza.fma.views.ForgotPasswordFragment;
import com.weldaza.fma.views.InitLocationActivity;
import com.weldaza.fma.views.LoginFragment;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.SplashActivity;
import com.weldaza.fma.views.TutorialActivity;
import com.weldaza.fma.views.fragments.AppointmentDetailFragment;
import com.weldaza.fma.views.fragments.BuyServicesFragment;
import com.weldaza.fma.views.fragments.CheckoutFragment;
import com.weldaza.fma.views.fragments.ClassDetailFragment;
import com.weldaza.fma.views.fragments.ClassSignupFragment;
import com.weldaza.fma.views.fragments.CreateAccountFragment;
import com.weldaza.fma.views.fragments.PerkvilleFragment;
import com.weldaza.fma.views.fragments.PerkvilleInviteFragment;
import com.weldaza.fma.views.fragments.PerkvillePerksFragment;
import com.weldaza.fma.views.fragments.PerkvilleRedeemFragment;
import com.weldaza.fma.views.fragments.ProfileFragment;
import com.weldaza.fma.views.fragments.ProfileUpdateCcFragment;
import com.weldaza.fma.views.fragments.ScheduleEnrollmentDetailFragment;
import com.weldaza.fma.views.fragments.ScheduleListFragment;
import com.weldaza.fma.views.fragments.ShoppingCartFragment;
import com.weldaza.fma.views.fragments.StaffInfoFragment;
import com.weldaza.fma.views.fragments.WebPaymentsFragment;

import java.util.ArrayList;

public class Navigator {
	protected static final String TAG = "k";

	/**
	 * Starts the given activity class through an explicit intent with no flags or extras;
	 * openInitLocation and openSplash reuse it.
	 */
	public static void startActivity(Context context, Class<?> clazz) {
		Intent intent = new Intent();
		intent.setClass(context, clazz);
		context.startActivity(intent);
	}
	
	/**
	 * The caller's onActivityResult receives the outcome under requestCode once the authentication
	 * activity finishes.
	 */
	public static void openAuthenticationForResult(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, AuthenticationActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Starting through the fragment, not its activity, routes the result to the fragment's own
	 * onActivityResult; getActivity must be non-null, so the fragment has to be attached.
	 */
	public static void openAuthenticationForFragmentResult(Fragment fragment, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(), AuthenticationActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * NO_HISTORY keeps the tutorial off the back stack once the user leaves it, and NEW_TASK lets
	 * a non-activity context start it.
	 */
	public static void openTutorial(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, TutorialActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Passes a fresh empty Bundle, so only the tab id travels with the intent.
	 */
	public static void openMainNavigation(Context context, String id){
		openMainNavigationTab(context, id, new Bundle());
	}

	/**
	 * Writes the tab id into the caller's Bundle under "tabIndex", changing that Bundle. CLEAR_TOP
	 * with NEW_TASK closes the activities above an existing main navigation activity in its task
	 * instead of stacking another copy.
	 */
	public static void openMainNavigationTab(Context context, String id, Bundle args) {
		args.putString("tabIndex", id);
		Intent in = new Intent();
		in.setClass(context, MainNavigationActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		in.putExtras(args);
		context.startActivity(in);
	}
	
	/**
	 * Only returns the intent, so the caller decides how to launch it; the URL travels under
	 * "BrowserActivity.EXTRA_URL".
	 */
	public static Intent createBrowserIntent(Context context, String url) {
		Intent intent = new Intent();
		intent.setClass(context, BrowserActivity.class);
		intent.putExtra("BrowserActivity.EXTRA_URL", url);
		return intent;
	}

	public static void openInitLocation(Context context) {
		startActivity(context, InitLocationActivity.class);
	}

	/**
	 * Same as the auto-book variant with autoBook set to false.
	 */
	public static Fragment newClassDetailFragment(ClassData classData) {
		return newAutoBookClassDetailFragment(classData, false);
	}

	/**
	 * Stores the class and the auto-book flag in the fragment's arguments; a true flag is the only
	 * difference from newClassDetailFragment.
	 */
	public static Fragment newAutoBookClassDetailFragment(ClassData classData, boolean autoBook) {
		ClassDetailFragment fragment = new ClassDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("ScheduleClassDetail.ARGS_CLASS", classData);
		args.putBoolean("ScheduleClassDetail.ARGS_AUTO_BOOK", autoBook);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The card flag picks the fragment. True gives a WebPaymentsFragment with no arguments, so
	 * args is not passed on. False gives a BuyServicesFragment that carries args.
	 */
	public static Fragment newFragmentForArguments(Bundle args, boolean hasCC) {
		Fragment fragment;
				
		if (hasCC) {
			fragment = new WebPaymentsFragment();
		} else {
			fragment = new BuyServicesFragment();
			fragment.setArguments(args);
		}
		return fragment;
	}
	
	/**
	 * Wraps the staff record as the only argument of a StaffInfoFragment, under
	 * "ScheduleStaffInfo.ARGS_STAFF_DATA".
	 */
	public static Fragment newStaffInfoFragment(Context context, Staff staff) {
		Fragment fragment = new StaffInfoFragment();
		Bundle args = new Bundle();
		args.putSerializable("ScheduleStaffInfo.ARGS_STAFF_DATA", staff);
		fragment.setArguments(args);
		return fragment;
	}

	public static Fragment newClassSignupFragment(Context context, ClassData classData) {
		Fragment fragment = new ClassSignupFragment();
		Bundle args = new Bundle();
		args.putSerializable("ScheduleClassSignupFragment.ARG_CLASS", classData);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * With a null schedule the fragment still gets an empty Bundle, so neither the enrollment nor
	 * the auto-sign-up flag is set. The schedule goes in as a Parcelable, while the other
	 * factories store Serializable values.
	 */
	public static Fragment newEnrollmentDetailFragment(ClassSchedule classSchedule, boolean autoSignUp) {
		Fragment fragment = new ScheduleEnrollmentDetailFragment();
		Bundle args = new Bundle();
		if (classSchedule != null) {
			args.putBoolean("ScheduleEnrollmentDetail.ARG_AUTO_SIGN_UP", autoSignUp);
			args.putParcelable("ScheduleEnrollmentDetail.ARG_ENROLLMENT", classSchedule);
		}
		fragment.setArguments(args);
		return fragment;
	}
	
	public static Fragment newSessionTypeFragment(SessionType sessionType) {
		Fragment fragment = new ScheduleListFragment();
		Bundle args = new Bundle();
		args.putSerializable("ScheduleClassDetail.ARGS_SESSION_TYPE", sessionType);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * This shortcut and the two below each fill one or two of the appointment detail inputs and
	 * pass null for the rest.
	 */
	public static Fragment newAppointmentDetailFragment(ScheduleItem scheduleItem) {
		return newFullAppointmentDetailFragment(scheduleItem, null, null);
	}

	public static Fragment newAppointmentDetailForVisit(ScheduleItem scheduleItem, Visit visit) {
		return newFullAppointmentDetailFragment(scheduleItem, visit, null);
	}

	public static Fragment newAppointmentDetailForAppointment(Appointment appointment) {
		return newFullAppointmentDetailFragment(null, null, appointment);
	}

	/**
	 * Only non-null inputs are written, so the fragment can tell which of schedule item, visit or
	 * appointment it got by which keys are present. For example,
	 * newAppointmentDetailForAppointment yields a Bundle holding only the appointment key.
	 */
	public static Fragment newFullAppointmentDetailFragment(ScheduleItem scheduleItem, Visit visit, Appointment appointment) {
		Fragment fragment = new AppointmentDetailFragment();
		Bundle args = new Bundle();
		if (scheduleItem != null) {
			args.putSerializable("ScheduleAppointmentDetailFragment.ARGS_SCHEDULE_ITEM", scheduleItem);
		}
		if (visit != null) {
			args.putSerializable("ScheduleAppointmentDetailFragment.ARGS_VISIT_ITEM", visit);
		}
		if (appointment != null) {
			args.putSerializable("ScheduleAppointmentDetailFragment.ARGS_APPOINTMENT", appointment);
		}
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Every value is stored even when null, so all five keys are present. The waitlist flag uses a
	 * GetClassesFragment key, not a ShoppingCart one.
	 */
	public static Fragment newShoppingCartFragment(ArrayList<Service> services, ClassData classData,
												   Appointment appointment, ClassSchedule classSchedule, boolean isForWaitlist) {
		Fragment fragment = new ShoppingCartFragment();
		Bundle args = new Bundle();
		args.putSerializable("ShoppingCart.ARG_SERVICES", services);
		args.putSerializable("ShoppingCart.ARG_CLASS", classData);
		args.putBoolean("GetClassesFragment.ARG_IS_FOR_WAITLIST", isForWaitlist);
		args.putSerializable("ShoppingCart.ARG_APPOINTMENT", appointment);
		args.putSerializable("ShoppingCart.ARG_ENROLLMENT", classSchedule);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * useExisting is stored under the account-balance key; the services list and the three booking
	 * targets are written even when null.
	 */
	public static Fragment newCheckoutFragment(ArrayList<Service> services, boolean useExisting,
											   ClassData classData, Appointment appointment,
											   ClassSchedule classSchedule) {
		Fragment fragment = new CheckoutFragment();
		Bundle args = new Bundle();
		args.putSerializable("CheckoutFragment.ARG_SERVICES", services);
		args.putSerializable("CheckoutFragment.ARG_CLASS", classData);
		args.putSerializable("CheckoutFragment.ARG_APPOINTMENT", appointment);
		args.putSerializable("CheckoutFragment.ARG_CLASS_SCHEDULE", classSchedule);
		args.putBoolean("CheckoutFragment.ARG_USE_ACCOUNT_BALANCE", useExisting);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Perkville flow
	 */
	public static Fragment newPerkGridFragment(ArrayList<Perk> perks) { 
		// The Perkville factories pass the perks, and for redeem the selected entity, straight to
		// each fragment's newInstance.
		return PerkvillePerksFragment.newInstance(perks);
	}
	
	public static Fragment newPerkListFragment(ArrayList<Perk> perks) {
		return PerkvilleInviteFragment.newInstance(perks);
	}

	public static Fragment newPerkEntityFragment(ArrayList<Perk> perks, PKVEntity selected) {
		return PerkvilleRedeemFragment.newInstance(perks, selected);
	}

	public static Fragment newHomeFragment() {
		return new PerkvilleFragment();
	}

	public static Fragment newContactFragment() {
		return new ProfileUpdateCcFragment();
	}

	public static Fragment newProfileFragment() {
		return new ProfileFragment();
	}

	public static Fragment newScheduleFragment() {
		return new CreateAccountFragment();
	}

	public static Fragment newSecondaryFragment() {
		return new LoginFragment();
	}

	public static Fragment newPrimaryFragment() {
		return new ForgotPasswordFragment();
	}

	public static void openSplash(Context context) { startActivity(context, SplashActivity.class); }
	
}
