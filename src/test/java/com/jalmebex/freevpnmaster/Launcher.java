/*
 * Chains screens by building each activity from the intent the previous one started, so it follows
 * real navigation rather than naming screens directly. open advances the looper after each setup,
 * and save draws the window's decor view into an ARGB bitmap. Native graphics mode is what makes
 * that drawing produce real pixels rather than blank output.
 */
package com.jalmebex.freevpnmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.vpn.ServerManager;
import backend.BackendServer;

/**
 * The README's start: runs the app on Robolectric against the backend replacement, from the
 * launcher activity through the start screen to the main screen, and saves each screen as a PNG
 * under target/screens/. Not a test: its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // The try/finally stops the backend even when a screen fails to open or save.
        BackendServer backend = BackendServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Written before the splash opens, so the app's first request already goes to this
            // backend.
            app.getSharedPreferences("signallab", 0).edit().putString("api_2", backend.url()).commit();

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = open(launch);
            save(splash, "1-splash");

            // Seven seconds of looper time let the splash's timer start the start screen, whose
            // intent getNextStartedActivity then returns.
            idle(Duration.ofSeconds(7));
            Activity start = open(shadowOf(splash).getNextStartedActivity());
            save(start, "2-start");

            start.findViewById(R.id.startapp).performClick();
            Activity main = open(shadowOf(start).getNextStartedActivity());
            // the first sync registers the device and fetches and pings the server list
            for (int i = 0; i < 100 && ServerManager.instance.config == null; i++) {
                // Up to 100 rounds of 100 ms of looper time plus a 100 ms sleep, about 10 s in
                // all. The loop goes on to the screenshot even if no config ever arrives.
                idle(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // Three more seconds for delayed UI work that follows the config, so the saved main
            // screen shows the loaded list.
            idle(Duration.ofSeconds(3));
            save(main, "3-main");
            System.out.println("Screens saved under target/screens/");
        } finally {
            backend.stop();
        }
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so any explicit intent works; an intent
        // without a component throws NullPointerException here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Half a second of looper time lets work posted during startup run before the screen is
        // drawn.
        idle(Duration.ofMillis(500));
        return activity;
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The directory is resolved from the working directory; files of the same name are
        // overwritten on every run.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
