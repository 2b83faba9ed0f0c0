/*
 * Checks DialogHelper.showDismissableDialog, which shows a message dialog with a check box
 * remembered under the given preference key. The dismissals field counts how often the listener
 * fires. The three calls must run in this order, since each depends on the preference state the
 * one before left.
 */
package com.weldaza.fma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;

import com.weldaza.fma.views.Member;
import com.weldaza.myfirstgym.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    /**
     * An instance field so the anonymous listener can increment it; JUnit makes a new test object
     * for each method, so it starts at 0.
     */
    private int dismissals;

    @Test
    public void dismissableDialogStopsShowingOnceDontShowAgainIsTicked() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so the AppCompat dialog can be built.
        controller.get().setTheme(R.style.AppTheme);
        DialogHelper helper = new DialogHelper(controller.setup().get());
        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissals++;
            }
        };

        helper.showDismissableDialog(R.string.sorry, R.string.gcm_disabled_notifications, "Test.PREF", listener);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        close(first);
        assertEquals(1, dismissals);

        helper.showDismissableDialog(R.string.sorry, R.string.gcm_disabled_notifications, "Test.PREF", listener);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        // The box is found by type in the dialog's view tree; ticking it before closing makes
        // later calls skip the dialog.
        Member.find(second.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        close(second);
        assertEquals(2, dismissals);

        // With the preference set, no new dialog appears, the latest is still the second, yet the
        // listener still fires once, so callers go on as if it had been dismissed.
        helper.showDismissableDialog(R.string.sorry, R.string.gcm_disabled_notifications, "Test.PREF", listener);
        assertSame(second, ShadowDialog.getLatestDialog());
        assertEquals(3, dismissals);
    }

    private static void close(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
