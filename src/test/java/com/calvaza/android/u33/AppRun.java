package com.calvaza.android.u33;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** "Start" the app: launch its launcher activity with the server stand-in running, follow it to the home screen
 *  the way it goes there itself, and save a PNG of each screen it reaches under target/screens/.
 *  Not a *Test, so `mvn test` skips it; run with: mvn -B test -Dtest=AppRun */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")   // 1080x1920 px
public class AppRun {

    @AfterClass
    public static void stopServer() {
        // Runs after the class, even if the test fails, so the server does not outlive it.
        SyncServer.stop();
    }

    @Test
    public void start() throws Exception {
        SyncServer.start();
        SyncServer.addGuide(331, 7033, "Calvaza");
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // The launcher activity comes from the manifest, so a change of start screen needs no
        // change here.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity start = Robolectric.buildActivity(cls, launch).setup().get();
        // the map files are unpacked on a worker thread that reports back on the main looper
        Thread.sleep(500);
        // Runs the callbacks the worker posted during the sleep, before the screenshot is taken.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("launched " + cls.getName() + " -> " + Screens.save(start, "1-start").getAbsolutePath());

        // 1.5 s later a thread of the start screen opens the home screen and finishes
        Intent next;
        // Polls until the start screen's thread has started the home screen. There is no timeout,
        // so the test hangs if it never does.
        while ((next = shadowOf(start).getNextStartedActivity()) == null) {
            Thread.sleep(50);
        }
        Class<? extends Activity> home = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Robolectric does not start the next activity itself, so it is built here from the
        // captured intent.
        Activity main = Robolectric.buildActivity(home, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-> " + home.getName() + " -> " + Screens.save(main, "2-home").getAbsolutePath());
    }
}
