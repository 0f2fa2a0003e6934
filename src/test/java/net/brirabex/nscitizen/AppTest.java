/*
 * Base class for the app's Robolectric tests. Before each test it starts an AppServer with port
 * argument 0, points Consts.SERVER_URL at it and constructs Consts, so the static context is the
 * test application. After each test it stops the server. The helpers drive the main looper, read
 * started intents, fetch raw server answers and write a logged-in state into cache_set.
 */
package net.brirabex.nscitizen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.brirabex.nscitizen.Common.Consts;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppServer;

/** Starts the stand-in server for each test and points Consts.SERVER_URL at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new AppServer(0);
        Consts.SERVER_URL = server.url();
        app = RuntimeEnvironment.getApplication();
        new Consts(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: background requests post their results to it. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Gives up after ten seconds of real time. Each round runs 50 ms of main-looper time, then
        // sleeps 20 ms so that background threads can finish and post their results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs anything posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What the stand-in server answers to this path now. */
    protected static String serverAnswer(String path) {
        try (java.io.InputStream in = new java.net.URL(Consts.SERVER_URL + path).openStream()) {
            // Any IOException, such as a refused connection, becomes an AssertionError and fails
            // the test.
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    protected void login(String guestCode) {
        // commit is synchronous, so the logged-in state is stored before the caller builds the
        // next screen.
        app.getSharedPreferences("cache_set", 0).edit().putString("guest_code", guestCode)
                .putBoolean("isFirst", false).putBoolean("isLogined", true).commit();
    }
}
