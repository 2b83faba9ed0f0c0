package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;

import com.weldaza.fma.Application;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.util.IntentUtil;
import com.weldaza.fma.util.PushRegistration;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.myfirstgym.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat {

	/**
	 * Request code sent with the ringtone picker and matched in onActivityResult.
	 */
	private static final int RESULT_RINGTONE = 1337;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

		((Application) getActivity().getApplication()).applyStoredLanguage();

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.activity_settings);

		// Display the current notification sound to the user.
		Preference ringtonePreference = findPreference(getString(R.string.preference_key_notification_sound));
		// The stored sound has three states: null means never chosen, so the system default is
		// shown; an empty string means the user picked Silent; anything else is a ringtone URI
		// string.
		String savedPrefString = ringtonePreference.getSharedPreferences().getString(getString(R.string.preference_key_notification_sound), null);
		if (savedPrefString == null) {
			// There is no stored value, so use the default notification.
			Ringtone defaultRington = RingtoneManager.getRingtone(getActivity(), Settings.System.DEFAULT_NOTIFICATION_URI);
			if (defaultRington == null) {
				// Couldn't get the default notification so try the default system ringtone. At worst it is null and
				// the setSoundSummary
				// method will handle that accordingly.
				defaultRington = RingtoneManager.getRingtone(getActivity(), Settings.System.DEFAULT_RINGTONE_URI);
			}
			setSoundSummary(ringtonePreference, defaultRington);
		}
		else {
			// There is already a value stored so honor that.
			updateSoundSummary(ringtonePreference, savedPrefString);
		}

		// Set the availability of push notification settings
		Resources resources = getResources();
		int gpsStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		CheckBoxPreference notificationPreference = (CheckBoxPreference) findPreference(getString(R.string.preference_key_notification));
		// The push checkbox stays enabled only when Play Services reports SUCCESS. Any other
		// status disables it.
		if (gpsStatus != ConnectionResult.SUCCESS) {
			// Disable the checkbox, because Google Play Services is not available
			notificationPreference.setEnabled(false);
		}

		// version
		findPreference(getString(R.string.preference_key_version)).setSummary(getVersionSummary());

		// Set the privacy policy when data is available.
		final String PREF_KEY_PRIVACY = getString(R.string.preference_key_studio_policy);
		Preference privacyPreference = findPreference(PREF_KEY_PRIVACY);
		Intent privacyIntent = getPrivacyPolicyIntent();
		// With no gym contact the studio privacy entry stays visible but disabled, unlike FAQ and
		// feedback, which are removed.
		if (privacyIntent != null) {
			privacyPreference.setTitle(getString(R.string.preference_studio_privacy_policy, getString(R.string.app_name)));
			privacyPreference.setIntent(privacyIntent);
			privacyPreference.setEnabled(true);
		}
		else {
			// Disable as the data needed to set the intent was not available.
			privacyPreference.setEnabled(false);
		}

		// register the callback for when the user clicks on notification or not.
		notificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A null or non-Boolean value counts as unchecked, so it unregisters.
				boolean mustUpdate = Boolean.TRUE.equals(newValue);
				if (mustUpdate) {
					// Get user
					String userId = "";
					if (GymSessionManager.getInstance().getClient() != null) {
						userId = GymSessionManager.getInstance().getClient().getId();
					}
					PushRegistration.registerDevice(getActivity(), userId, true);
				}
				else {
					PushRegistration.unregisterDevice(getActivity());
				}
				// Returning true lets the checkbox save the new value.
				return true;
			}
		});

		// ---- Modification to the Preferences by customization options

		// remove FAQ preference when the value is empty

		PreferenceCategory supportCategory = (PreferenceCategory) findPreference(getString(R.string.preference_key_support_category));
		Preference faqPreference = findPreference(getString(R.string.preference_key_faq));
		// When the FAQ URL is not configured, the preference is dropped from the support category
		// instead of being disabled.
		if (!StringUtils.isBlank(AppSettings.faqUrl)) {
			faqPreference.setIntent(IntentUtil.getViewUrlIntent(getActivity(), AppSettings.faqUrl));
		}
		else {
			supportCategory.removePreference(faqPreference);
		}

		Preference privacyPolicy = findPreference(getString(R.string.preference_key_privacy));
		privacyPolicy.setIntent(IntentUtil.getViewUrlIntent(getActivity(), AppSettings.loginTosUrl));

		Preference support = findPreference(getString(R.string.preference_key_support));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppSettings.serviceCloudUrl));
		// The support link opens through a chooser titled with the app name.
		support.setIntent(Intent.createChooser(intent, getString(R.string.app_name)));

		// remove feedback if not configured

		Preference feedbackPreference = findPreference(getString(R.string.preference_key_feedback));

		Intent feedbackIntent = getFeedbackIntent();
		if (feedbackIntent != null) {
			feedbackPreference.setEnabled(true);
			feedbackPreference.setIntent(feedbackIntent);
		}
		else {
			// remove the preference from the category. doesn't make sense to show it if it was not configured
			supportCategory.removePreference(feedbackPreference);
		}

		// register listener for language
		ListPreference languagePreference = (ListPreference) findPreference(getString(R.string.preference_key_language));
		languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String languageCode = (String) newValue;
				Application.getInstance().setLanguage(languageCode);
				// Relaunches the app so the new language is applied beyond this screen. Returning
				// true still saves the chosen code.
				refreshLanguage();
				return true;
			}
		});

		ListPreference calendarPreference = (ListPreference) findPreference(getString(R.string.preference_key_calendar_reminder));
		String[] calenderReminders = resources.getStringArray(R.array.settings_calendar_reminder);
		String[] newReminders = new String[calenderReminders.length];
		// Assumes the array has at least one entry. Slot 0 is always shown as the "none" label,
		// and every later entry is treated as a minute count and formatted into a label.
		newReminders[0] = resources.getString(R.string.preference_calendar_reminder_none);
		for (int i = 1; i < calenderReminders.length; i++) {
			newReminders[i] = resources.getString(R.string.preference_calendar_reminder_min, calenderReminders[i]);
		}
		calendarPreference.setEntries(newReminders);

		Preference geofencePreference = findPreference(getString(R.string.preference_key_geofence));
		GymSessionManager sessionManager = GymSessionManager.getInstance();
		// Without a session manager, geofence visibility is left as declared in the XML.
		if (sessionManager != null) {
			geofencePreference.setVisible(sessionManager.isGpsSignInEnabled());
		}
	}

	@Override
	public boolean onPreferenceTreeClick(Preference preference) {
		if (preference.getKey().equals(getString(R.string.preference_key_notification_sound))) {
			Intent ringtonePickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			// Set the option to show notification sounds as the only choices.
			ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
			ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
			ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);

			// Set the intent to open with the currently selected tone, if any.
			String existingValue = findPreference(getString(R.string.preference_key_notification_sound)).getSharedPreferences().getString(getString(R.string.preference_key_notification_sound), null);
			if (existingValue != null) {
				// An empty stored value is how Silent is saved in onActivityResult, and a null
				// existing URI makes the picker preselect Silent.
				if (existingValue.length() == 0) {
					// Select "Silent"
					ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
				}
				else {
					ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingValue));
				}
			}
			else {
				// No ringtone has been selected, set to the default
				ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
			}

			startActivityForResult(ringtonePickerIntent, RESULT_RINGTONE);
			return true;
		}
		return super.onPreferenceTreeClick(preference);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the ringtone picker that carry data are handled here. The result code
		// is not checked, and any other request goes to the superclass.
		if (requestCode == RESULT_RINGTONE && data != null) {
			// A notification sound was picked, so store the value.
			Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			String stringValue;
			// A null picked URI is saved as an empty string rather than removed, so it stays
			// distinct from "never chosen" and is read back as Silent.
			if (ringtone != null) {
				stringValue = ringtone.toString();
			}
			else {
				// User selected the 'Silent' option
				stringValue = "";
			}

			// Save this attribute in the shared preferences
			Preference ringtonePreference = findPreference(getString(R.string.preference_key_notification_sound));
			SharedPreferences.Editor editor = ringtonePreference.getSharedPreferences().edit();
			editor.putString(getString(R.string.preference_key_notification_sound), stringValue);
			// apply() writes in the background, so the summary is built from stringValue instead
			// of being read back from the preferences.
			editor.apply();

			updateSoundSummary(ringtonePreference, stringValue);
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * An empty or null value leaves ringtone null, which setSoundSummary shows as "no sound".
	 */
	private void updateSoundSummary(Preference ringtonePreference, @Nullable String savedPrefString) {
		Ringtone ringtone = null;
		// Handle what the user selected
		if (!TextUtils.isEmpty(savedPrefString)) {
			// getRingtone can return null for a URI it cannot resolve. The summary then also reads
			// "no sound".
			ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(savedPrefString));
		}
		setSoundSummary(ringtonePreference, ringtone);
	}

	private void setSoundSummary(Preference ringtonePreference, @Nullable Ringtone ringtone) {
		String summaryValue;

		// Choose what summary to display
		if (ringtone != null) {
			summaryValue = ringtone.getTitle(getActivity());
		}
		else {
			// Must be the silent option.
			summaryValue = getString(R.string.preference_notification_no_sound);
		}
		ringtonePreference.setSummary(summaryValue);
	}

	@Nullable
	private Intent getPrivacyPolicyIntent() {
		Intent privacyIntent = null;
		GymInfo gymInfo = Application.getInstance().getDataManager().getGymInfo();
		if (gymInfo != null && gymInfo.getContact() != null) {
			// First see if we can create the link directly if the contact has a website.
			// Note: The website could be pointing to a different domain than hosts their studio scheduling site.
			String eula = null;
			// The contact website is used when present. Otherwise a link is built from the
			// contact's site id.
			if (!StringUtils.isBlank(gymInfo.getContact().getWebsite())) {
				eula = gymInfo.getContact().getWebsite();
			}
			else {
				eula = String.format(Locale.US, "https://clients.galrelor.com/ws.asp?studioid=%1$s", gymInfo.getContact().getSiteid());
			}
			privacyIntent = IntentUtil.getViewUrlIntent(getActivity(), eula);
		}
		return privacyIntent;
	}

	private Intent getFeedbackIntent() {
		GymInfo gymInfo = Application.getInstance().getDataManager().getGymInfo();
		GymSettings settings = gymInfo != null? gymInfo.getSettings() : null;
		String feedbackEmailAddress = null;
		// A null or empty feedback email both leave the address null, so no intent is made and the
		// preference is removed.
		if (settings != null && !"".equals(settings.getFeedbackEmail())) {
			feedbackEmailAddress = settings.getFeedbackEmail();
		}

		if (feedbackEmailAddress != null) {
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmailAddress));
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.preference_feedback_subject));
			return Intent.createChooser(emailIntent, "Send Email");
		}

		return null;
	}

	private void refreshLanguage() {
		IntentUtil.relaunchApp((Context)getActivity(), null);
	}

	/**
	 * Formats the version name, then the code in parentheses, e.g. versionName "2.4.1" and
	 * versionCode 57 give "2.4.1 (57)".
	 */
	private String getVersionSummary() {
		// version name followed by the version code
		return String.format(Locale.US, "%1$s (%2$d)", Application.versionName, Application.versionCode);
	}
}
