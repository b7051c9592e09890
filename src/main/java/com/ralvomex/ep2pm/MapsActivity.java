/*
 * Gets one GPS location and loads a clocking page for it into a full-screen WebView. The location
 * permission is checked on create and asked for when missing: a grant starts updates, and a
 * refusal shows a toast and closes the screen. The first location stops the updates and builds the
 * URL from the session's root, the "ot" path and "clock_type" taken from the launching Intent,
 * plus latitude and longitude.
 */
package com.ralvomex.ep2pm;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

public class MapsActivity extends AppCompatActivity implements LocationListener {
    public ServerClient session = new ServerClient();
    public WebView webView;
    public LocationManager locationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        } else {
            // Request code 1 is not checked in the result callback; a result is judged only by its
            // first grant value.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        } else {
            Toast.makeText(this, "Location permission is needed to clock", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public void requestLocation() {
        // Minimum time 0 and distance 0 ask for every update, though only the first is used.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Removing the listener first keeps a second update from reloading the page.
        locationManager.removeUpdates(this);
        webView.loadUrl(session.getRootUrl() + getIntent().getStringExtra("ot")
                + "?clock_type=" + Uri.encode(getIntent().getStringExtra("clock_type"))
                + "&lat=" + location.getLatitude() + "&lng=" + location.getLongitude());
    }

    @Override
    protected void onDestroy() {
        // Needed when the screen closes before any location arrives, so the listener does not
        // outlive the activity.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }
}
