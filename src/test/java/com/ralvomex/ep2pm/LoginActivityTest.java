/*
 * Robolectric tests of the sign-in form against the local portal server that Portal starts. submit
 * opens a new form, fills the address, a fixed user name and a password, and taps the button.
 * Sign-in runs on a background thread, so the tests wait with Portal.await for the screen to
 * finish or a toast to appear. One test follows a good sign-in into the portal screen; the other
 * checks that bad input and refused or unreachable sign-ins keep the form open and the earlier
 * session.
 */
package com.ralvomex.ep2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity submit(String address, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.addressField.setText(address);
        login.usernameField.setText("alice");
        login.passwordField.setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void signingInOpensThePortalWithTheUsersHeader() throws Exception {
        // HOST is "localhost:" plus the server's port, so this is a complete http address.
        LoginActivity login = submit("http://" + Portal.HOST, "alice123");
        Portal.await(login::isFinishing);
        // A newly created form shows the saved user name, proving the preference was committed.
        assertEquals("alice", Robolectric.setupActivity(LoginActivity.class).usernameField.getText().toString());
        // getNextStartedActivity returns the Intent the form passed to startActivity, so the
        // portal screen starts as it would in the app.
        UIWebView portal = Robolectric.buildActivity(UIWebView.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("Alice Tan, Engineer, IT Department, Expert User",
                portal.empNameView.getText() + ", " + portal.jdpInfoView.getText() + ", " + portal.userTypeView.getText());
        // 0xFF4A73AD is the opaque ARGB color expected for this user's header.
        assertEquals(0xFF4A73AD, ((ColorDrawable) portal.headerContainer.getBackground()).getColor());
        assertEquals("http://" + Portal.HOST + "/login?user=alice&password=alice123", shadowOf(portal.webView).getLastLoadedUrl());
        ImageView department = portal.findViewById(R.id.imageView);
        // The department image loads asynchronously, so the test waits until the view has a
        // drawable.
        Portal.await(() -> department.getDrawable() != null);
    }

    @Test
    public void anIncompleteOrRefusedFormStaysAndKeepsTheSession() throws Exception {
        // A session is set first so the last assertion can show that failed attempts did not
        // replace it.
        Portal.signIn("bob", "bob123");
        String incomplete = "Enter the portal address (http://host), user and password";
        String http = "http://" + Portal.HOST;
        // Three cases: an address without a scheme fails the form check, a wrong password gets 401
        // from the portal, and localhost port 1, where no server is expected, refuses the
        // connection.
        for (String[] form : new String[][]{{Portal.HOST, "alice123", incomplete},
                {http, "wrong", "Sign-in failed"}, {"http://localhost:1", "alice123", "Sign-in failed"}}) {
            LoginActivity login = submit(form[0], form[1]);
            Portal.await(() -> form[2].equals(ShadowToast.getTextOfLatestToast()));
            // Reset so the next case's wait sees only its own toast.
            ShadowToast.reset();
            assertFalse(login.isFinishing());
        }
        assertEquals(http + "/login?user=bob&password=bob123", new ServerClient().buildLoginUrl());
    }
}
