/*
 * Settings screen that keeps two on/off flags and a set of connection values in the default shared
 * preferences. On creation it reads the flags and checks each switch whose stored value is 1. The
 * save button writes or removes the connection values and the notification flag according to the
 * switches, then closes the screen. A flag that is on is stored as int 1; one that is off has its
 * key removed, so a later read falls back to the default 0.
 */
package com.ralvomex.ep2pm;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public class UISetting extends AppCompatActivity {
    /**
     * Source of the protocol, host, user and password copied into preferences on save; its
     * fetchFirebaseToken is called when notifications are turned on.
     */
    public ServerClient session = new ServerClient();
    public Button saveButton;
    /**
     * Only the exact value 1 checks the matching switch; an absent key reads as the default 0 and
     * leaves it unchecked.
     */
    public int fgAuth, notiAuth;
    /**
     * Loaded from preferences in onCreate, with an empty string when the key is absent.
     */
    public String usernameAuth, passwordAuth,protocolAuth,hostnameAuth;
    public Switch fgAuthSwitch, notiSwitch;
    public SharedPreferences prefs;
    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen before delegating, so Up returns to whichever activity started it.
        finish();
        return super.onSupportNavigateUp();
    }

    public final void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A window feature must be requested before content is set, so this has to stay ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setupActionBar();
        setContentView(R.layout.settings_activity);
        saveButton = findViewById(R.id.btnSVSetting);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        fgAuth = prefs.getInt("PREFS_PROPERTY_FGAUTH", 0);
        notiAuth = prefs.getInt("PREFS_PROPERTY_NOTIAUTH", 0);
        protocolAuth = prefs.getString("PREFS_PROPERTY_PROTOCOLAUTH", "");
        hostnameAuth = prefs.getString("PREFS_PROPERTY_HOSTNAMEAUTH", "");
        usernameAuth = prefs.getString("PREFS_PROPERTY_USERNAMEAUTH", "");
        // The key's spelling must match the one the save handler writes, or the stored value is
        // never found.
        passwordAuth = prefs.getString("PREFS_PROPERTY_PASSSWORDAUTH", "");
        fgAuthSwitch = findViewById(R.id.fgAuthSw);
        notiSwitch = findViewById(R.id.notiSW);
        // Only the initial state is set here; the save handler reads the switches' live state, not
        // these fields.
        if(fgAuth==1) {
            fgAuthSwitch.setChecked(true);
        }
        if(notiAuth==1) {
            notiSwitch.setChecked(true);
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor;
                // The current checked state decides between writing the connection values and
                // removing them.
                if(getFgAuthSwitch(UISetting.this).isChecked()) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(UISetting.this);
                    editor = prefs.edit();
                    // Each put is committed at once, and the shared commit after the branch
                    // persists anything still pending.
                    editor.putInt("PREFS_PROPERTY_FGAUTH", 1).commit();
                    editor.putString("PREFS_PROPERTY_PROTOCOLAUTH", session.getProtocol()).commit();
                    // The same host value is stored under two keys, PROAUTH and HOSTNAMEAUTH.
                    editor.putString("PREFS_PROPERTY_PROAUTH", session.getServerHost()).commit();
                    editor.putString("PREFS_PROPERTY_HOSTNAMEAUTH", session.getServerHost()).commit();
                    editor.putString("PREFS_PROPERTY_USERNAMEAUTH", session.getUser()).commit();
                    editor.putString("PREFS_PROPERTY_PASSSWORDAUTH", session.getPassword()).commit();
                } else {
                    prefs = PreferenceManager.getDefaultSharedPreferences(UISetting.this);
                    editor = prefs.edit();
                    // The flag is removed rather than set to 0; onCreate's default of 0 then shows
                    // the switch unchecked.
                    editor.remove("PREFS_PROPERTY_FGAUTH");
                    editor.remove("PREFS_PROPERTY_PROTOCOLAUTH");
                    editor.remove("PREFS_PROPERTY_PROAUTH");
                    editor.remove("PREFS_PROPERTY_HOSTNAMEAUTH");
                    editor.remove("PREFS_PROPERTY_USERNAMEAUTH");
                    editor.remove("PREFS_PROPERTY_PASSSWORDAUTH");
                }
                // In the off branch nothing is committed until here, so this commit is what
                // applies the removals.
                editor.commit();
                if(getNotiSwitch(UISetting.this).isChecked()) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(UISetting.this);
                    editor = prefs.edit();
                    editor.putInt("PREFS_PROPERTY_NOTIAUTH", 1).commit();
                    editor.commit();
                    // The token fetch starts only after the notification flag has been committed.
                    session.fetchFirebaseToken();
                } else {
                    prefs = PreferenceManager.getDefaultSharedPreferences(UISetting.this);
                    editor = prefs.edit();
                    editor.remove("PREFS_PROPERTY_NOTIAUTH");
                    editor.commit();
                }
                // Runs after both preference groups are written, so the previous screen sees the
                // saved values when it resumes.
                UISetting.this.finish();
            }
        });
    }
    /**
     * Static accessors that the click listener uses to reach this activity's switches.
     */
    public static Switch getFgAuthSwitch(UISetting setting){
        return setting.fgAuthSwitch;
    }
    public static Switch getNotiSwitch(UISetting setting){
        return setting.notiSwitch;
    }
    
}
