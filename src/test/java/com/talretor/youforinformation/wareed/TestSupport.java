package com.talretor.youforinformation.wareed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Helpers for tests that reach the stand-in server: waiting for Volley's answers on the main
 * looper, and reading the stand-in's SMS outbox.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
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

    /** The newest text that the stand-in "sent" by SMS to this mobile. */
    public static String latestSms(String mobile) throws Exception {
        URL url = new URL("https://blood-app.example/api/v1/sms?mobile=" + mobile);
        try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            String body = scanner.useDelimiter("\\A").next();
            return new JSONObject(body).getJSONArray("data").getJSONObject(0).getString("text");
        }
    }
}
