package com.talretor.youforinformation.wareed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.talretor.youforinformation.wareed.activities.ActivityLogin;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers for tests that reach the stand-in server: waiting for Volley's answers on the main
 * looper, reading the stand-in's SMS outbox, and signing in through the real login screen.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline. Idling the looper runs Volley's posted callbacks, and the short
        // sleep gives its network threads time to answer.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** A GET to the stand-in server, as the test JVM sees it. */
    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // "\\A" matches only at the start of input, so next() returns the whole body as one
            // token. An empty body throws NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** The activation code in the newest SMS that the stand-in "sent" to this mobile. */
    public static String smsCode(String mobile) throws Exception {
        final String[] text = new String[1];
        waitFor(() -> {
            JSONArray sms = new JSONObject(get("https://blood-app.example/api/v1/sms?mobile=" + mobile)).getJSONArray("data");
            // Entry 0 is taken as the newest message. An empty array keeps the wait going.
            text[0] = sms.length() > 0 ? sms.getJSONObject(0).getString("text") : null;
            return text[0] != null;
        });
        // Every non-digit is removed, so "Your code is 4821." gives "4821". Any other digits in
        // the text would be joined in as well.
        return text[0].replaceAll("\\D", "");
    }

    /** Signs in on the real login screen and returns it once its answer has been handled. */
    public static ActivityLogin signIn(String user, String mobile, String password) throws Exception {
        // The "[USER]" extra picks the account kind, "DONOR" or "HOSPITAL", just as the entry
        // screen sends it.
        final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class,
                new Intent().putExtra("[USER]", user)).setup().get();
        ((EditText) login.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The fields must be filled before this click, because the click sends the request.
        login.findViewById(R.id.mobile_sign_in_button).performClick();
        // the progress dialog closes when the answer has been handled
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return login;
    }
}
