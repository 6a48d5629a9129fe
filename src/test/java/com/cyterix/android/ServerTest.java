package com.cyterix.android;

import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.cyterix.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app's screens against the backend stand-in: a fresh server on a
 * free port for each test, with the app's address setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected Server server;

    @Before
    public void startServer() {
        server = Server.start(0);
        System.setProperty("cyterix.server", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in as the seeded user, as Login stores it. */
    protected static void signIn(String userId, String name) {
        RuntimeEnvironment.getApplication().getSharedPreferences("cyterix", Context.MODE_PRIVATE).edit()
                .putBoolean("is_login", true).putString("user_id", userId).putString("user_name", name).commit();
    }

    /** Runs the main looper until the condition holds (server answers arrive on it), 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
