/*
 * Boots the real app the way a launcher would, against a local stub server, and dumps the visible
 * text of its first screen. Each test runs startServer, then start, then stopServer. The
 * ydls.server property is set before the activity is built and cleared afterwards. The BizService
 * is taken off the default EventBus here because this class runs GlobalApp itself rather than
 * TestGlobalApp, whose afterTest would otherwise do that.
 */
package com.xz.ydls;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xz.ydls.stub.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part only. It starts the stub server, points {@code ydls.server} at it, resolves the
 * launcher activity from the manifest, starts it under Robolectric in the manifest's application and prints what its
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApp.class)
public class StartApp {

    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed at once so the
        // stub server can bind that same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        mServer = new StubServer(port);
        mServer.start();
        System.setProperty("ydls.server", "http://127.0.0.1:" + port);
    }

    @After
    public void stopServer() {
        mServer.stop();
        System.clearProperty("ydls.server");
        // the app's process would end here; its BizService leaves the EventBus so later tests are not disturbed
        EventBus.getDefault().unregister(GlobalApp.getBizService());
    }

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that the manifest declares for MAIN and LAUNCHER in this
        // package; get(0) throws if none is declared.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible; idling
        // the main looper then runs any work posted during startup before the screen is read.
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder screen = new StringBuilder();
        print(activity.getWindow().getDecorView(), screen);
        System.out.println("== " + RuntimeEnvironment.getApplication().getClass().getName() + ": "
                + type.getSimpleName() + " ==\n" + screen
                + "toast: " + ShadowToast.getTextOfLatestToast());
        // The launcher is expected to be LocalMusicActivity, and the application to be GlobalApp,
        // as the Config annotation asks.
        assertEquals("com.xz.ydls.ui.activity.LocalMusicActivity", type.getName());
        assertEquals(GlobalApp.class, RuntimeEnvironment.getApplication().getClass());
        assertTrue(screen.length() > 0);
    }

    /**
     * Walks the view tree depth first, in child order; a view that is not VISIBLE is skipped
     * together with everything below it. Each non-empty TextView adds one line, named by its
     * resource entry name, or text when it has no id.
     */
    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.getId() == View.NO_ID ? "text" : view.getResources().getResourceEntryName(view.getId()))
                    .append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
