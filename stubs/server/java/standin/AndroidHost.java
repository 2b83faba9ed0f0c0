// Stand-in for the Android device that hosts the app. Robolectric is the host here: this class does
// the device's part and no more. Each test is a fresh app process; it launches the manifest's launcher
// intent, runs the main looper while requests are in flight, starts each activity the app asks for
// (delivering results back), runs each service it starts, and reads what is on the screen: texts,
// dialogs, a PNG of the window.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.TutorialActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.internal.ClassTracker;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

public final class AndroidHost {

    /** The app's process-wide singletons: a new process starts without them. */
    private static final String[][] PROCESS_STATE = {
            {"com.weldaza.fma.core.GymSessionManager", "instance"},
            {"com.weldaza.fma.session.TokenManager", "token"},
            {"com.weldaza.fma.session.TokenManager", "logoutListener"},
            {"com.weldaza.fma.util.Analytics", "instance"},
            {"com.weldaza.fma.geofence.GeofenceManager", "instance"},
            {"com.galrelor.network.auth.AuthRequestManager", "instance"},
            {"com.galrelor.network.auth.AuthRequestManager", "refreshRunning"},
            {"com.galrelor.network.auth.AuthRequestManager", "currentActivity"},
            {"com.weldaza.fma.soap.request.SoapRequestBuilder$RequestSingleton", "instance"},
    };

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent startIntent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent startIntent, int requestCode) {
            this.controller = controller;
            this.startIntent = startIntent;
            this.requestCode = requestCode;
        }
    }

    static {
        // A device's spinner reports a selection once it is laid out, and only one that changed;
        // Robolectric's also reports each setSelection at once unless this leaves it to the spinner.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Screen> screens = new ArrayDeque<>();
    /** Intents for other apps (browser, store, share, dialer): the device would leave the app. */
    private final List<Intent> outside = new ArrayList<>();
    /** Services the app started that have not stopped themselves yet. */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private int startId;

    private AndroidHost() {
    }

    /**
     * Each test is a new app process: before Robolectric creates the application, the app's
     * singletons left by an earlier test in the same sandbox are dropped (registered in
     * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).
     */
    public static final class NewProcess implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
            for (String[] member : PROCESS_STATE) {
                // A class the sandbox has not loaded yet holds no state (and must not be
                // initialized before the application exists).
                if (!((ClassTracker) sandbox).isClassLoaded(member[0])) {
                    continue;
                }
                try {
                    Field field = Class.forName(member[0], true, sandbox).getDeclaredField(member[1]);
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot reset " + member[0] + "." + member[1], e);
                }
            }
        }
    }

    /** Launches the manifest's launcher intent, as the home screen does. */
    public static AndroidHost launch() {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Launches the app and, as a member does on a first start, answers the notification prompt
     * with Yes and taps the tutorial away; returns once the main navigation is in front.
     */
    public static AndroidHost launchToMain() {
        AndroidHost host = launch();
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        host.pastTutorial();
        return host;
    }

    /** Waits for the tutorial, taps it away and returns once the main navigation is in front. */
    public void pastTutorial() {
        await(TutorialActivity.class, 20_000);
        tap("Tap anywhere");
        await(MainNavigationActivity.class, 5_000);
    }

    /** Launches the app with the given intent (a tapped notification, say) on a device with its calendar. */
    public static AndroidHost launch(Intent intent) {
        CalendarProvider.install();
        AndroidHost host = new AndroidHost();
        host.start(intent, -1);
        host.pump(500);
        return host;
    }

    /**
     * The device ends the app's process, keeping what the app stored, and the member starts the app
     * again from the launcher: the screens go, the app's singletons and the application's own
     * fields start empty, and the application is created again.
     */
    public AndroidHost restart() {
        for (boolean top = true; !screens.isEmpty(); top = false) {
            ActivityController<? extends Activity> controller = screens.pop().controller;
            (top ? controller.pause().stop() : controller).destroy();
        }
        new NewProcess().onSetupApplicationState();
        try {
            for (Class<?> type = app.getClass(); type != Application.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(app, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot reset the application", e);
        }
        app.onCreate();
        return launch();
    }

    /** The member leaves the app for another and comes back to the same screen. */
    public void leaveAndComeBack() {
        screens.peek().controller.pause().stop().restart().resume();
        pump(500);
    }

    /** The member turns the device: the screen in front is made again from its saved state. */
    public void turn() {
        screens.peek().controller.recreate();
        pump(500);
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    /** Intents the app sent to other apps, oldest first. */
    public List<Intent> outsideIntents() {
        return outside;
    }

    /** Runs the main looper for about the given time, letting the network threads answer. */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; false if it did not within the timeout. */
    public boolean pumpUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /** Runs until the given activity is in front. */
    public <T extends Activity> T await(Class<T> activity, long timeoutMillis) {
        if (!pumpUntil(() -> activity.isInstance(current()), timeoutMillis)) {
            throw new AssertionError("Expected " + activity.getSimpleName() + " in front, but is "
                    + (current() == null ? "nothing" : current().getClass().getSimpleName()) + ": " + visibleTexts());
        }
        return activity.cast(current());
    }

    /**
     * Sends a request of the app (the call hands it its listener and error listener) and idles the
     * main looper, where Volley delivers, until it is answered; a VolleyError fails.
     */
    @SuppressWarnings("unchecked")
    public static <T> T await(BiConsumer<Response.Listener<T>, Response.ErrorListener> call) {
        Object answer = answer(call);
        if (answer instanceof VolleyError) {
            throw new AssertionError("request failed", (VolleyError) answer);
        }
        return (T) answer;
    }

    /** As await, but returns what came: the answer or the VolleyError. */
    public static <T> Object answer(BiConsumer<Response.Listener<T>, Response.ErrorListener> call) {
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(answer::set, answer::set);
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        if (answer.get() == null) {
            throw new AssertionError("no answer");
        }
        return answer.get();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        followActivities();
        runServices();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void followActivities() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Activity top = current();
            int requestCode = -1;
            if (top != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(top).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == next) {
                    requestCode = shadowOf(top).getNextStartedActivityForResult().requestCode;
                }
            }
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                outside.add(next);
                continue;
            }
            start(next, requestCode);
        }
        while (!screens.isEmpty() && current().isFinishing()) {
            Screen done = screens.pop();
            Activity finished = done.controller.get();
            done.controller.pause().stop().destroy();
            if (!screens.isEmpty()) {
                Activity below = current();
                if (done.requestCode >= 0) {
                    shadowOf(below).receiveResult(done.startIntent,
                            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                screens.peek().controller.restart().resume();
            }
        }
    }

    /** Creates and starts each service the app asked for, and destroys those that stopped themselves. */
    private void runServices() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type;
            try {
                type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("No service " + next.getComponent(), e);
            }
            services.add(Robolectric.buildService(type, next).create().startCommand(0, ++startId));
        }
        services.removeIf(service -> {
            boolean stopped = shadowOf(service.get()).isStoppedBySelf();
            if (stopped) {
                service.destroy();
            }
            return stopped;
        });
    }

    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No activity " + intent.getComponent(), e);
        }
        if (!screens.isEmpty() && !current().isFinishing()) {
            screens.peek().controller.pause().stop();
        }
        screens.push(new Screen(Robolectric.buildActivity(type, intent).setup(), intent, requestCode));
    }

    /** The dialog on top of the screen (the last shown that is still up), or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Presses a button of the dialog on top (DialogInterface.BUTTON_POSITIVE, ...), as the member does. */
    public void answerDialog(int which) {
        Dialog dialog = dialog();
        if (dialog == null) {
            throw new AssertionError("No dialog on screen: " + visibleTexts());
        }
        Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        pump(200);
    }

    /** Presses the positive button of every dialog that comes up, until none is left. */
    public void acceptDialogs() {
        while (dialog() != null) {
            answerDialog(DialogInterface.BUTTON_POSITIVE);
        }
    }

    /** The texts the member sees: the window's, then the dialog's on top. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        if (current() != null) {
            collectTexts(current().getWindow().getDecorView(), texts);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Finds the first view in front whose text contains the given text. */
    public View viewWithText(String text) {
        Dialog dialog = dialog();
        View root = (dialog != null ? dialog.getWindow() : current().getWindow()).getDecorView();
        View found = findText(root, text);
        if (found == null) {
            throw new AssertionError("No \"" + text + "\" on screen: " + visibleTexts());
        }
        return found;
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the view showing the text: its nearest clickable parent, or the row of the list that
     * holds it; then lets the app react.
     */
    public void tap(String text) {
        // As a member does, waits for a loading indicator to go away before tapping.
        pumpUntil(() -> !(dialog() instanceof ProgressDialog), 10_000);
        View view = viewWithText(text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                tapRow(view);
                return;
            }
            view = parent;
        }
        view.performClick();
        pump(300);
    }

    /** Taps a row of its list (the list's direct child) and lets the app react. */
    public void tapRow(View row) {
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        pump(300);
    }

    /** Writes a PNG of the window in front (and the dialog on top) to the given file. */
    public File screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
