/*
 * Tests the settings screen. save opens it, checks that both switches start opposite to the state
 * about to be set, flips them, taps save and expects the screen to close. The main test turns
 * remembered login and notifications on, checks that the form is prefilled and that the portal
 * received the push token, then turns both off and expects the preferences to be empty. The other
 * test checks that the up button closes the screen.
 */
package com.ralvomex.ep2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class UISettingTest {
    private UISetting save(boolean rememberLogin, boolean notifications) {
        UISetting setting = Robolectric.setupActivity(UISetting.class);
        // The opposite starting state makes each call a real change: off before turning on, on
        // before turning off.
        assertEquals(!rememberLogin, setting.fgAuthSwitch.isChecked());
        assertEquals(!notifications, setting.notiSwitch.isChecked());
        setting.fgAuthSwitch.setChecked(rememberLogin);
        setting.notiSwitch.setChecked(notifications);
        setting.saveButton.performClick();
        assertTrue(setting.isFinishing());
        return setting;
    }

    @Test
    public void savingRemembersTheLoginForTheFormAndRegistersThePushTokenAndOffRemovesThem() throws Exception {
        Portal.signIn("carol", "carol123");
        save(true, true);
        assertEquals(1, Portal.prefs().getInt("PREFS_PROPERTY_NOTIAUTH", 0));
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The remembered login fills all three fields, with the address rebuilt from the stored
        // protocol and host.
        assertEquals("http://" + Portal.HOST + " carol carol123",
                login.addressField.getText() + " " + login.usernameField.getText() + " " + login.passwordField.getText());
        // The token is read here and awaited in the server's tokens map, since the app sends it
        // from a background thread.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Portal.await(() -> token.equals(PortalServer.tokens.get("carol")));
        save(false, false);
        // Turning both off leaves no preferences at all, the login name included.
        assertTrue(Portal.prefs().getAll().isEmpty());
    }

    @Test
    public void upClosesTheScreen() {
        UISetting setting = Robolectric.setupActivity(UISetting.class);
        shadowOf(setting).clickMenuItem(android.R.id.home);
        assertTrue(setting.isFinishing());
    }
}
