/*
 * Tests the clocking screen by starting it as the page does, through the JsBridge's callGmap, then
 * driving permission and location by hand. A denied permission must close the screen, and with the
 * permission granted, a simulated GPS location must load the clocking URL with the type and
 * coordinates.
 */
package com.ralvomex.ep2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private MapsActivity clock(String type, String route) {
        UIWebView portal = Portal.signIn("alice", "alice123");
        // callGmap starts MapsActivity from the portal screen; the test takes that Intent so the
        // extras match what the app sends.
        portal.new JsBridge(portal).callGmap(type, route);
        return Robolectric.buildActivity(MapsActivity.class, shadowOf(portal).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aRefusalClosesTheScreenAndALocationLoadsTheClockingRoute() {
        MapsActivity refused = clock("OUT", "clocking/record");
        // Without the permission granted, onCreate asks for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        refused.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());

        // Granted before the second screen is created, so onCreate calls requestLocation directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivity maps = clock("IN", "clocking/record");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(3.139);
        location.setLongitude(101.6869);
        shadowOf(maps.locationManager).simulateLocation(location);
        // Idling the main looper delivers the simulated location to onLocationChanged.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected URL joins the portal root, the route, the type and the coordinates just as
        // onLocationChanged builds them.
        assertEquals("http://" + Portal.HOST + "/clocking/record?clock_type=IN&lat=3.139&lng=101.6869",
                shadowOf(maps.webView).getLastLoadedUrl());
    }
}
