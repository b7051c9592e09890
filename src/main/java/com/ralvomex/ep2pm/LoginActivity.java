/*
 * Shows the sign-in form, fills it from saved preferences, and on a tap checks the input and signs
 * in on a background thread through the shared session; on success it remembers the user name and
 * opens the portal screen. When PREFS_PROPERTY_FGAUTH is 1 the whole stored login fills the form,
 * otherwise only the last user name is restored. The sign-in call blocks on the network, so only
 * its result comes back to the main thread, where toasts, preference writes and the screen switch
 * happen.
 */
package com.ralvomex.ep2pm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public class LoginActivity extends AppCompatActivity {
    /**
     * Every ServerClient keeps its state in static fields, so this instance reads and writes the
     * same session as every other screen.
     */
    public ServerClient session = new ServerClient();
    public EditText addressField, usernameField, passwordField;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        addressField = findViewById(R.id.address);
        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getInt("PREFS_PROPERTY_FGAUTH", 0) == 1) {
            addressField.setText(prefs.getString("PREFS_PROPERTY_PROTOCOLAUTH", "") + "://"
                    + prefs.getString("PREFS_PROPERTY_HOSTNAMEAUTH", ""));
            usernameField.setText(prefs.getString("PREFS_PROPERTY_USERNAMEAUTH", ""));
            passwordField.setText(prefs.getString("PREFS_PROPERTY_PASSSWORDAUTH", ""));
        } else {
            usernameField.setText(prefs.getString("PREFS_PROPERTY_LOGIN", ""));
        }
        findViewById(R.id.btnLogin).setOnClickListener(v -> login());
    }

    public void login() {
        // Input with no scheme, such as "host" alone, parses to a null scheme and host, which the
        // check below rejects; the password is not trimmed, so spaces in it are kept.
        Uri address = Uri.parse(addressField.getText().toString().trim());
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (address.getScheme() == null || address.getHost() == null || username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Enter the portal address (http://host), user and password", Toast.LENGTH_LONG).show();
            return;
        }
        new Thread(() -> {
            boolean signedIn = session.signIn(address.getScheme(), address.getEncodedAuthority(), username, password);
            runOnUiThread(() -> {
                if (!signedIn) {
                    Toast.makeText(this, "Sign-in failed", Toast.LENGTH_LONG).show();
                    return;
                }
                // commit writes synchronously, and the name is saved only after a successful
                // sign-in.
                prefs.edit().putString("PREFS_PROPERTY_LOGIN", username).commit();
                startActivity(new Intent(this, UIWebView.class));
                // Finishing removes the form from the back stack once the portal screen opens.
                finish();
            });
        }).start();
    }
}
