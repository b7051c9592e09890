/*
 * Holds the signed-in portal session in static fields and talks to the portal with HTTP GET
 * requests. signIn fetches the user's labels from /labels and, only on a 200 answer, stores
 * protocol, host, user, password and labels and sets code to 0; the getters and URL builders then
 * read that stored state. fetchFirebaseToken sends the device's push token for the stored user to
 * /token on its own thread. get returns a 200 answer's body split into lines, or null for any
 * other status.
 */
package com.ralvomex.ep2pm;

import android.net.Uri;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/** The portal session. Every screen makes its own instance, so the signed-in state is shared by all. */
public class ServerClient {
    /**
     * Static, so all instances share one session; these stay null until the first successful
     * signIn.
     */
    private static String protocol, serverHost, user, password;
    private static List<String> labels = Collections.emptyList();
    /**
     * Starts at 1, and signIn sets it to 0; the logout test expects 1 again after signing out.
     */
    static int code = 1;

    public String getProtocol() {
        return protocol;
    }

    public String getServerHost() {
        return serverHost;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getRootUrl() {
        return protocol + "://" + serverHost + "/";
    }

    /**
     * Credentials go in the query string, percent-encoded: password "a b" becomes
     * "password=a%20b".
     */
    public String buildLoginUrl() {
        return getRootUrl() + "login?user=" + Uri.encode(user) + "&password=" + Uri.encode(password);
    }

    /** App name, version, employee name, job/department info, department image path, user type. */
    public List<String> getLabels() {
        return labels;
    }

    public void setCode(int code) {
        ServerClient.code = code;
    }

    /** Blocks: call it off the main thread. On failure the session stays as it was. */
    public boolean signIn(String protocol, String serverHost, String user, String password) {
        try {
            // The labels request doubles as the credential check: a non-200 answer such as 401
            // gives null and a false result.
            List<String> answer = get(protocol + "://" + serverHost + "/labels?user=" + Uri.encode(user)
                    + "&password=" + Uri.encode(password));
            if (answer == null) {
                return false;
            }
            // Fields are written only after an answer arrives, so a failed attempt leaves the
            // previous session in place, which the refused-form test relies on.
            ServerClient.protocol = protocol;
            ServerClient.serverHost = serverHost;
            ServerClient.user = user;
            ServerClient.password = password;
            labels = answer;
            setCode(0);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void fetchFirebaseToken() {
        new Thread(() -> {
            try {
                // Tasks.await blocks until the token task completes, hence the separate thread; a
                // failure here or in the request is only printed.
                String token = Tasks.await(FirebaseMessaging.getInstance().getToken());
                get(getRootUrl() + "token?user=" + Uri.encode(user) + "&token=" + Uri.encode(token));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** The lines of a 200 answer, else null. */
    private static List<String> get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The "\A" delimiter makes next() return the whole body as one token; an empty body
            // has none and gives an empty list, and splitting on "\n" leaves any "\r" on the
            // lines.
            try (Scanner answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return answer.hasNext() ? Arrays.asList(answer.next().split("\n")) : Collections.emptyList();
            }
        } finally {
            // Runs on every path, including the early null return and a thrown IOException.
            connection.disconnect();
        }
    }
}
