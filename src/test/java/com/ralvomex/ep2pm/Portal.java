/*
 * Shared test helper. The first use of Portal starts the local portal server once, on a free port,
 * and sets up Picasso's content provider. signIn puts a session into ServerClient's static state
 * and opens the portal screen, prefs gives the app's default preferences, and await polls a
 * condition while running the main looper.
 */
package com.ralvomex.ep2pm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

final class Portal {
    static final String HOST = "localhost:" + start();

    private static int start() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        try {
            // Port 0 takes a free port, and the real one is read back from the bound address.
            return PortalServer.start(0).getAddress().getPort();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static UIWebView signIn(String user, String password) {
        // Fails the test at once if the server rejects the credentials.
        assertTrue(new ServerClient().signIn("http", HOST, user, password));
        return Robolectric.setupActivity(UIWebView.class);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until done holds, for 5 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms looper time plus 20 ms real sleep: the sleep lets background
        // threads such as sign-in progress, and idling runs their posted runOnUiThread callbacks.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more, so a timeout fails with an assertion.
        assertTrue(done.getAsBoolean());
    }
}
