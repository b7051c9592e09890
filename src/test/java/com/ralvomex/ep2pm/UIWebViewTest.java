/*
 * Robolectric tests of the main portal screen, each starting from a newly signed-in screen. They
 * cover the drawer menu, logout from three places, the overflow settings item, which links stay in
 * the WebView, the upload chooser, attachments opened by the page, the back button and the loading
 * dialog. started reads the next Intent the screen launched, so each check sees what left the
 * screen.
 */
package com.ralvomex.ep2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebViewClient;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIWebViewTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own signed-in screen.
     */
    private final UIWebView portal = Portal.signIn("bob", "bob123");
    private final String root = "http://" + Portal.HOST + "/";

    private String started() {
        Intent intent = shadowOf(portal).getNextStartedActivity();
        // Null when nothing was started; an explicit component gives a short name such as
        // ".UISetting", and an implicit Intent gives its data, such as a mailto URI.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString();
    }

    /** Runs the drawer's slide, which Robolectric doesn't draw, until it is closed. */
    private void fromOpenDrawer(Runnable action) throws InterruptedException {
        DrawerLayout drawer = portal.binding.drawerLayout;
        // false opens it without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        action.run();
        Portal.await(() -> {
            // computeScroll advances the drawer's closing slide, which otherwise doesn't run here.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void drawerItemsLoadTheirPageOrOpenSettings() throws Exception {
        // performIdentifierAction runs the item as a tap would, including the drawer's listener.
        fromOpenDrawer(() -> portal.binding.navView.getMenu().performIdentifierAction(R.id.nav_claim, 0));
        assertEquals("e-Claim", portal.getTitle().toString());
        assertEquals(portal.getString(R.string.url_claim), shadowOf(portal.webView).getLastLoadedUrl());
        fromOpenDrawer(() -> portal.binding.navView.getMenu().performIdentifierAction(R.id.nav_auth, 0));
        assertEquals(".UISetting", started());
    }

    @Test
    public void logoutFromTheDrawerTheOverflowMenuOrThePageSignsOut() {
        // Way 0 is the drawer item, 1 the overflow menu and 2 the page's logout call; each round
        // uses a new screen and saves the login again so its removal can be checked.
        for (int way = 0; way < 3; way++) {
            UIWebView screen = Portal.signIn("bob", "bob123");
            Portal.prefs().edit().putString("PREFS_PROPERTY_LOGIN", "bob").commit();
            if (way == 0) {
                screen.binding.navView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
            } else if (way == 1) {
                shadowOf(screen).clickMenuItem(R.id.action_logout);
            } else {
                screen.new JsBridge(screen).logoutTriger();
            }
            assertFalse(Portal.prefs().contains("PREFS_PROPERTY_LOGIN"));
            // code returns to 1, the value ServerClient starts with before any sign-in.
            assertEquals(1, ServerClient.code);
            assertEquals(".LoginActivity", shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void theOverflowSettingsEntryTitlesHome() {
        shadowOf(portal).clickMenuItem(R.id.action_settings);
        assertEquals("Home", portal.getTitle().toString());
        assertEquals("Setting", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mailAndOtherHostsOpenOutsideWhilePortalLinksStay() {
        WebViewClient client = shadowOf(portal.webView).getWebViewClient();
        // A mailto link is handed to another app.
        client.shouldOverrideUrlLoading(portal.webView, "mailto:hr@example.com");
        assertEquals("mailto:hr@example.com", started());
        // A link under the portal root loads in the WebView and starts nothing.
        client.shouldOverrideUrlLoading(portal.webView, root + "eleave");
        assertEquals(root + "eleave", shadowOf(portal.webView).getLastLoadedUrl());
        assertNull(started());
        // A link to another host opens outside the app.
        client.shouldOverrideUrlLoading(portal.webView, "https://example.com/policy");
        assertEquals("https://example.com/policy", started());
    }

    @Test
    public void uploadOffersCameraAndFilesAndHandsThePickOrNullToThePage() {
        // A camera activity is registered so the chooser has a capture Intent to offer.
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        shadowOf(portal.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter("android.media.action.IMAGE_CAPTURE");
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(portal.getPackageManager()).addIntentFilterForActivity(camera, capture);
        List<Uri[]> picked = new ArrayList<>();
        // Three rounds: a picked file returns its URI, a canceled pick returns null, and an OK
        // result with no data returns the camera photo path.
        Intent[] answers = {new Intent().setData(Uri.parse("content://files/1")), null, new Intent()};
        for (int i = 0; i < answers.length; i++) {
            // picked::add collects what the page receives each round.
            shadowOf(portal.webView).getWebChromeClient().onShowFileChooser(portal.webView, picked::add, null);
            Intent chooser = shadowOf(portal).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            Intent offered = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            assertEquals("android.media.action.IMAGE_CAPTURE", offered.getAction());
            // Round 1 is the canceled one.
            shadowOf(portal).receiveResult(chooser, i == 1 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answers[i]);
        }
        assertEquals(Uri.parse("content://files/1"), picked.get(0)[0]);
        assertNull(picked.get(1));
        // An OK result without data is taken as a camera shot, so the screen's cameraPhotoPath is
        // handed back.
        assertEquals(Uri.parse(portal.cameraPhotoPath), picked.get(2)[0]);
    }

    @Test
    public void pageCallsOpenAttachments() {
        UIWebView.JsBridge page = portal.new JsBridge(portal);
        // A relative path is resolved against the portal root, while attachAnyURL opens its
        // address as given.
        page.attachURL("files/payslip.pdf");
        assertEquals(root + "files/payslip.pdf", started());
        page.attachAnyURL("https://example.com/form.pdf");
        assertEquals("https://example.com/form.pdf", started());
    }

    @Test
    public void backClosesTheDrawerThenExitsOnASecondPress() throws Exception {
        // The first back press only closes the open drawer.
        fromOpenDrawer(portal::onBackPressed);
        // The next press shows a warning and stays, and the one after exits.
        portal.onBackPressed();
        assertEquals("Tap back button in order to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(portal.isFinishing());
        portal.onBackPressed();
        assertTrue(portal.isFinishing());
        // An extra screen is built and destroyed so the destroy path runs too.
        Robolectric.buildActivity(UIWebView.class).setup().destroy();
    }

    @Test
    public void theLoadingDialogShowsWhileAPageLoads() {
        WebViewClient client = shadowOf(portal.webView).getWebViewClient();
        // onPageStarted shows the shared loading dialog and onPageFinished hides it.
        client.onPageStarted(portal.webView, root, null);
        ProgressDialog dialog = UIWebView.getLoadingDialog();
        assertTrue(dialog.isShowing());
        client.onPageFinished(portal.webView, root);
        assertFalse(dialog.isShowing());
    }
}
