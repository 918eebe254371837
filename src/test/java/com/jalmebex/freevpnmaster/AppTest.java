/*
 * Base class for the Robolectric tests. Before each test it checks whether the static singletons
 * still belong to an earlier test's Application, and resets them if so. It then starts a backend
 * and writes that backend's URL into the "api_2" key of the "signallab" preferences. After each
 * test it detaches connection listeners, disconnects the tunnel, stops the backend and waits for
 * the activation thread to end. Subclasses move screens forward with waitFor and idle, and use
 * startMain to get a main screen whose first sync has produced a config.
 */
package com.jalmebex.freevpnmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.MainActivity;
import com.signallab.lib.SignalHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.dalrato.ConnectionStats;
import app.dalrato.NotificationHelper;
import app.net.api.ApiClient;
import app.sync.ActivationThread;
import app.util.TaskExecutor;
import app.vpn.ConnectionState;
import app.vpn.ServerManager;
import com.jalmebex.secure.service.AppService;
import backend.BackendServer;

/**
 * Runs each test against a fresh backend replacement that the app reaches through its api_2
 * setting, as the README's start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public BackendServer backend;
    public Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric hands each test a new Application, so a ServerManager bound to some other
        // context means static state is left over from a previous test.
        if (ServerManager.instance.appContext != app) {
            // An earlier test in this process left its state (and Robolectric's onTerminate shut
            // the task executor down): start from what a new process would have.
            ServerManager.instance = null;
            // The instance is nulled and the state set back to IDLE before
            // getInstance(app).load(), so the manager that loads is tied to this test's app.
            ServerManager.state = ConnectionState.IDLE;
            ServerManager.getInstance(app).load();
            NotificationHelper.instance = null;
            ConnectionStats.instance = null;
            AppService.instance = null;
            TaskExecutor.instance = null;
            ApiClient.servers.clear();
            // With the server list emptied, the index goes back to -1, below any valid position.
            ApiClient.currentIndex = -1;
        }
        // Subclasses reach the backend only through backend.url(), which is written to preferences
        // next.
        backend = BackendServer.start(0);
        // commit writes synchronously, so the first screen a test builds already reads this
        // backend's URL.
        app.getSharedPreferences("signallab", 0).edit().putString("api_2", backend.url()).commit();
    }

    /**
     * Ends the session quietly, so that nothing of this test reaches the next one.
     */
    @After
    public void stopBackend() throws InterruptedException {
        // Listeners are cleared before the disconnect, so the disconnect's callbacks reach no
        // screen of the finished test.
        ServerManager.instance.listeners.clear();
        ServerManager.instance.attempt++;
        SignalHelper.getInstance().disconnect();
        if (backend != null) {
            backend.stop();
        }
        // Polls every 20 ms until the activation thread reports it has stopped, so it cannot touch
        // the state the next test resets.
        while (ActivationThread.isRunning) {
            Thread.sleep(20);
        }
    }

    /**
     * Moves the main looper on, giving background threads real time, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Each of up to 200 rounds gives 50 ms of looper time and a 25 ms sleep: at most 10 s of
        // main-thread time and about 5 s of real time before the AssertionError. The condition is
        // tested first, so one that already holds costs no round.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle(50);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers passing a lambda need not declare
                // InterruptedException.
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not reached in time");
    }

    public static void idle(long ms) {
        // Main-thread tasks that are posted or delayed run only when the main looper is advanced
        // like this, up to ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The main screen after its first sync has loaded the server list.
     */
    public MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The config appears only after the first sync. The 2.5 s of looper time after it lets the
        // screen's delayed main-thread work run before the caller asserts.
        waitFor(() -> ServerManager.instance.config != null);
        idle(2500);
        return main;
    }
}
