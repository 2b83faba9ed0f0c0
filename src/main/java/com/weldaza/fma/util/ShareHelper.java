/*
 * Builds plain-text share intents for a class or a scheduled enrollment. The message holds the
 * class name plus either gym contact details or the duration and start time. createShareIntent
 * then wraps it in an ACTION_SEND intent. Building that intent also copies the text to the
 * clipboard, shows a toast and logs a Share analytics event, so all three happen when the intent
 * is created, whether or not the user completes the share.
 */
package com.weldaza.fma.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Contact;
import com.weldaza.myfirstgym.R;

import java.util.HashMap;
import java.util.Map;

public class ShareHelper {
    public static Intent createShareIntentForClass(Activity activity,
                                                   GymSessionManager gymSessionManager,
                                                   ClassData classData) {
        long startDateL = 0;
        long endDateL = 0;

        // Share message
        String shareText = null;

        // fromHtml turns the stored name into plain text, so markup tags and entities do not reach
        // the message.
        String title = Html.fromHtml(classData.getClassDescription().getName()).toString();

        // if custom message listed show.
        if (AppSettings.useCustomShareMessage) {
            Contact mContact = gymSessionManager.getGymInfo().getContact();
            // The same share_text resource gets the gym's title and website here but the duration
            // and date in the other branch, so its placeholders take a different meaning in each
            // branch.
            shareText = activity.getString(R.string.share_text, title, mContact.getTitle(), mContact.getWebsite());
        }

        // else show default message
        else {
            startDateL = classData.getStartDateTime().getTime();
            endDateL = classData.getEndDateTime().getTime();
            // Dividing milliseconds by 60000 gives whole minutes and drops any remainder; a 9:00
            // to 10:30 class gives 90.
            long duration = (endDateL - startDateL) / 60000;
            String durationString = activity.getString(R.string.class_duration_min, duration);
            String modifiedStartDate = DateFormat.format("EEE MMM dd, yyyy h:mm a", classData.getStartDateTime()).toString();

            shareText = activity.getString(R.string.share_text, title, durationString, modifiedStartDate);
        }

        return createShareIntent(activity, gymSessionManager, shareText);
    }

    public static Intent createShareIntentForSchedule(Activity activity,
                                               GymSessionManager gymSessionManager,
                                               ClassSchedule schedule) {

        String title = Html.fromHtml(schedule.getClassDescription().getName()).toString();

        // A null time becomes 0; when both are null the duration reads 0 minutes.
        long startTimeL = schedule.getStartTime() != null ? schedule.getStartTime().getTime() : 0;
        long endTimeL = schedule.getEndTime() != null ? schedule.getEndTime().getTime() : 0;
        long duration = (endTimeL - startTimeL) / 60000;

        // The weekday, month and day come from getStartDate, while the year and clock time come
        // from the start time, so the two lines of the message can draw on different fields.
        String shareText = String.format("%s - %s\n%s, %s", title, activity.getString(R.string.class_duration_min,
                                                duration), DateFormat.format("EEE MMM dd", schedule.getStartDate()).toString(),
                DateFormat.format("yyyy h:mm a", startTimeL).toString());

        return createShareIntent(activity, gymSessionManager, shareText);
    }

    @SuppressLint("ServiceCast")
    public static Intent createShareIntent(Activity activity,
                                            GymSessionManager gymSessionManager,
                                            String shareText) {

        // Create intent for share feature
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));

        // Copy the share text to the clipboard
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(shareText);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", shareText);
            clipboard.setPrimaryClip(clip);
        }

        Toast.makeText(activity, R.string.share_text_copied_to_clipboard, Toast.LENGTH_SHORT).show();

        Map<String, String> map = new HashMap<String, String>();
        map.put("Message", shareText);
        // The full message text is sent as the "Message" parameter of the Share event.
        Analytics.getInstance().logEvent("Share", map);

        return share;
    }
}
