// The README's start command (mvn test -Dtest=StartApp): starts the app as the device does (see
// AndroidHost) against the stand-in server, which it starts in process unless one already listens on
// its port. For each screen the app reaches it prints the visible texts and, where Robolectric's native
// graphics runs (-Drobolectric.graphicsMode=NATIVE on the command line; its library is built for x86
// only), writes a PNG under target/screens. As a member would, it answers the first-start
// notification prompt with Yes and taps the tutorial away.
package standin;

import android.app.Activity;
import android.content.DialogInterface;

import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = null;
        try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), StandInServer.PORT)) {
            System.out.println("Using the stand-in server on port " + StandInServer.PORT);
        } catch (IOException notRunning) {
            server = StandInServer.start(StandInServer.PORT);
        }
        try {
            AndroidHost host = AndroidHost.launch();
            Object shown = null;
            int screens = 0;
            long end = System.currentTimeMillis() + 60_000;
            while (System.currentTimeMillis() < end) {
                Object front = front(host);
                host.pump(1000);
                if (front != front(host) || front == shown) {
                    continue;
                }
                shown = front;
                show(host, ++screens);
                if (host.dialog() != null) {
                    host.answerDialog(DialogInterface.BUTTON_POSITIVE);
                } else if (host.current() instanceof TutorialActivity) {
                    host.tap(host.visibleTexts().get(0));
                } else if (host.current() instanceof MainNavigationActivity) {
                    return;
                }
            }
            throw new AssertionError("The app did not reach its main screen: " + host.visibleTexts());
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private static Object front(AndroidHost host) {
        return host.dialog() != null ? host.dialog() : host.current();
    }

    private static void show(AndroidHost host, int number) throws IOException {
        Activity activity = host.current();
        String name = host.dialog() != null ? "dialog" : activity.getClass().getSimpleName();
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            File png = host.screenshot(new File("target/screens", String.format("%02d-%s.png", number, name)));
            System.out.println("== " + name + "  (" + png + ")");
        } else {
            System.out.println("== " + name);
        }
        for (String text : host.visibleTexts()) {
            System.out.println("   " + text);
        }
    }
}
