/*
 * Drives registration through Robolectric activities. A donor or hospital form in
 * ActivityContainer is filled and submitted. The started ActivityActivation is built from the
 * captured intent and given the code that smsCode reports for that mobile. Each test then follows
 * the next started intent, either to ActivityMain or, for a hospital, to the upload container and
 * ActivityWebview. next and activate chain these steps, and each registering test takes its own
 * number from newMobile so registrations in one run do not collide. Other tests cover a refused
 * code, form validation, file-chooser answers and the resend countdown.
 */
package com.talretor.youforinformation.wareed.activities;

import static com.talretor.youforinformation.wareed.TestSupport.smsCode;
import static com.talretor.youforinformation.wareed.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.SqliteHandler;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration of a donor and of a hospital, activation by the code that the stand-in sends by
 * SMS, and the hospital's documents page.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Seeded from the last eight digits of the clock, so runs started at different times begin
     * from different numbers. The counter is shared by all tests in the JVM and incremented
     * atomically.
     */
    private static final AtomicLong mobiles = new AtomicLong(System.currentTimeMillis() % 100000000L);

    private static String newMobile() {
        // Gives "07" plus eight zero-padded digits, ten characters in all. For example, counter
        // 12345 gives "0700012345". The modulo keeps the suffix at eight digits once the counter
        // passes 99999999.
        return String.format("07%08d", mobiles.incrementAndGet() % 100000000L);
    }

    /**
     * The id must name an EditText in the activity's layout: another view type throws
     * ClassCastException, and a missing id fails with a NullPointerException on setText.
     */
    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the screen that the activity starts next. */
    private static Intent next(Activity activity) throws Exception {
        // Peeking leaves the intent queued while waiting. getNextStartedActivity then removes it,
        // so a later call to next waits for a new start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Enters the code from the stand-in's SMS outbox on the activation screen. */
    private static ActivityActivation activate(Intent activation, String mobile) throws Exception {
        // Built from the exact intent the form started, so the screen gets whatever extras
        // registration put there.
        ActivityActivation activity = Robolectric.buildActivity(ActivityActivation.class, activation).setup().get();
        // smsCode returns the code sent for this mobile, which is why activate needs the same
        // number the form registered.
        fill(activity, R.id.edt_activation, smsCode(mobile));
        activity.findViewById(R.id.btn_activate).performClick();
        return activity;
    }

    /**
     * Fills only the fields both forms share, with matching password and confirmation. Each test
     * then fills the type-specific fields, either birth date and blood type or district.
     */
    private static void fillAccount(Activity form, String mobile) {
        fill(form, R.id.edt_name, "New Person");
        fill(form, R.id.edt_mobile, mobile);
        fill(form, R.id.edt_password, "pass12");
        fill(form, R.id.edt_pass_confirm, "pass12");
        fill(form, R.id.edt_city, "Jeddah");
        fill(form, R.id.edt_address, "Rawdah");
    }

    @Test
    public void donorRegistersAndActivatesWithTheSmsCode() throws Exception {
        String mobile = newMobile();
        // The TYPE extra picks which form the container shows: "DONOR" here, "HOSPITAL" in the
        // hospital tests.
        Activity form = Robolectric.buildActivity(ActivityContainer.class, new Intent().putExtra("TYPE", "DONOR")).setup().get();
        fillAccount(form, mobile);
        fill(form, R.id.edt_birth_date, "1995-03-04");
        fill(form, R.id.edt_blood_type, "B+");
        form.findViewById(R.id.btn_register).performClick();
        Intent activation = next(form);
        assertEquals(ActivityActivation.class.getName(), activation.getComponent().getClassName());

        ActivityActivation activity = activate(activation, mobile);
        Intent main = next(activity);
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        SqliteHandler db = new SqliteHandler(activity);
        assertEquals(mobile, db.getDonorAccount().getMobile());
        // The city was typed as "Jeddah" but comes back as "2", so the account keeps a city id,
        // not the typed name.
        assertEquals("2", db.getDonorAccount().getCity());
        assertEquals("Rawdah", db.getDonorAccount().getAddress());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        // Opened with only "[USER_ID]" "7" and no registration before it, so nothing may be stored
        // when the code is refused.
        ActivityActivation activity = Robolectric.buildActivity(ActivityActivation.class,
                new Intent().putExtra("[USER_ID]", "7")).setup().get();
        fill(activity, R.id.edt_activation, "99999");
        activity.findViewById(R.id.btn_activate).performClick();
        String wrong = activity.getString(R.string.wrong_activation_code);
        // The refusal shows as a toast that arrives later, so the test waits for its text. The
        // donor table must then still be empty.
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new SqliteHandler(activity).isDonorAccountEmpty());
    }

    @Test
    public void hospitalRegistersActivatesAndOpensDocumentsPage() throws Exception {
        String mobile = newMobile();
        Activity form = Robolectric.buildActivity(ActivityContainer.class, new Intent().putExtra("TYPE", "HOSPITAL")).setup().get();
        fillAccount(form, mobile);
        fill(form, R.id.edt_district, "Safa");
        form.findViewById(R.id.btn_register).performClick();
        ActivityActivation activity = activate(next(form), mobile);

        // A hospital is not sent to ActivityMain but on to the upload container, with TYPE
        // "UPLOAD_FILE_HOS" and a USER_ID extra.
        Intent upload = next(activity);
        assertEquals("UPLOAD_FILE_HOS", upload.getStringExtra("TYPE"));
        Activity container = Robolectric.buildActivity(ActivityContainer.class, upload).setup().get();
        container.findViewById(R.id.btn_upload).performClick();
        // The upload button starts the page straight away, so no wait is needed. The webview
        // intent uses the key "[TYPE]", where the container used "TYPE".
        Intent page = shadowOf(container).getNextStartedActivity();
        assertEquals("UPLOAD_FILE_HOS", page.getStringExtra("[TYPE]"));

        ActivityWebview webview = Robolectric.buildActivity(ActivityWebview.class, page).setup().get();
        WebView webView = (WebView) webview.findViewById(R.id.webview);
        // The page URL ends with the USER_ID that activation handed to the container.
        assertEquals("https://bloodapp.example/hospitals/activation/" + upload.getStringExtra("USER_ID"),
                shadowOf(webView).getLastLoadedUrl());

        // a picked file's path goes to the page's myFun
        webview.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/license.pdf")));
        // Drains the main looper so work queued by onActivityResult has run before the evaluated
        // script is read. Only the myFun prefix is checked, not the path passed to it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("javascript:myFun("));
    }

    @Test
    public void fileInputsGetTheChosenFileOrNothing() throws Exception {
        // Opened directly with extras, skipping the registration flow.
        ActivityWebview page = Robolectric.buildActivity(ActivityWebview.class, new Intent()
                .putExtra("[TYPE]", "UPLOAD_FILE_HOS").putExtra("[USER_ID]", "51")).setup().get();
        WebChromeClient chrome = shadowOf((WebView) page.findViewById(R.id.webview)).getWebChromeClient();
        List<Object> answers = new ArrayList<>();
        Uri file = Uri.parse("file:///sdcard/license.pdf");
        // The callback adds whatever it receives to answers, so each chooser answer is one entry:
        // a Uri array, or null when cancelled.
        chrome.onShowFileChooser(null, answers::add, null);
        page.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, (Uri[]) answers.get(0));

        // cancelled: the input is answered with nothing
        chrome.onShowFileChooser(null, answers::add, null);
        page.onActivityResult(1, Activity.RESULT_CANCELED, null);
        // A size of two shows that the cancel still answered the pending callback, once.
        assertEquals(2, answers.size());
        assertNull(answers.get(1));

        // the chooser callback of older WebViews
        Method legacy = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
        // getMethod finds only public methods, so the chrome client's class must declare a public
        // openFileChooser(ValueCallback); otherwise this throws NoSuchMethodException.
        legacy.setAccessible(true);
        legacy.invoke(chrome, (ValueCallback<Uri>) answers::add);
        page.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(file));
        // The older callback takes a single Uri rather than an array, so the third answer equals
        // the file itself.
        assertEquals(file, answers.get(2));
    }

    @Test
    public void invalidFieldsSendNothing() {
        // On the hospital form, district is required, and fillAccount leaves it empty.
        Activity form = Robolectric.buildActivity(ActivityContainer.class, new Intent().putExtra("TYPE", "HOSPITAL")).setup().get();
        // The four-digit mobile must trigger the short-number error.
        fillAccount(form, "0123");
        // The confirmation now differs from the "pass12" that fillAccount set.
        fill(form, R.id.edt_pass_confirm, "other1");
        fill(form, R.id.edt_email, "a@b.");
        form.findViewById(R.id.btn_register).performClick();
        assertEquals(form.getString(R.string.number_less_than_9), ((TextView) form.findViewById(R.id.edt_mobile)).getError().toString());
        assertEquals(form.getString(R.string.error_unequal_passwords), ((TextView) form.findViewById(R.id.edt_pass_confirm)).getError().toString());
        assertEquals(form.getString(R.string.error_field_required), ((TextView) form.findViewById(R.id.edt_district)).getError().toString());
        assertEquals(form.getString(R.string.invalid_email_pattern), ((TextView) form.findViewById(R.id.edt_email)).getError().toString());
        // The name is valid, so it has no error; errors are set per failing field, not on every
        // field.
        assertEquals(null, ((TextView) form.findViewById(R.id.edt_name)).getError());
        // Validation stops the submit before any request, so no screen starts.
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void resendCodeCountsDownThenReenablesTheLink() throws Exception {
        ActivityActivation activity = Robolectric.buildActivity(ActivityActivation.class,
                new Intent().putExtra("[USER_ID]", "7")).setup().get();
        TextView resend = (TextView) activity.findViewById(R.id.send_code_again);
        TextView counter = (TextView) activity.findViewById(R.id.txt_counter);
        // Idling 100 ms runs the first tick: the link is disabled and the counter reads 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(resend.isEnabled());
        assertEquals("60", counter.getText().toString());

        // After 61 more seconds the 60-second countdown has ended, the link is enabled again and
        // the counter is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        assertEquals("", counter.getText().toString());

        resend.performClick();
        // The resent code is checked only for its shape, four digits.
        assertTrue(smsCode("0500000007").matches("\\d{4}"));
        // 1.1 seconds later a new countdown is running, so the link is disabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(resend.isEnabled());
    }
}
