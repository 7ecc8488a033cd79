/*
 * Signs in through ActivityLogin using signIn, then checks what follows: the started intent, the
 * account written by SqliteHandler, or the toast shown. Hospital sign-in branches on the server's
 * answer, going either to ActivityMain or to the document upload container. Other tests cover the
 * mobile check done before any request, sign-up through ActivityRegPolicyTerms, and the password
 * reset page in ActivityWebview with its error and offline handling.
 */
package com.talretor.youforinformation.wareed.activities;

import static com.talretor.youforinformation.wareed.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import com.talretor.youforinformation.wareed.R;
import com.talretor.youforinformation.wareed.SqliteHandler;
import com.talretor.youforinformation.wareed.entities.EntityDonor;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Donor and hospital sign-in against the stand-in, the way to sign-up, and the password reset
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void donorSignInStoresAccountAndOpensMainWithReminder() throws Exception {
        // signIn returns the login screen once the sign-in has been answered; the started intent
        // is read from its shadow.
        ActivityLogin login = signIn("DONOR", "0500000001", "secret1");
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertEquals("ALERT", main.getStringExtra("[ALERT_USER_LOGIN]"));
        // The stored token is what later account edits send; AccountDonorTest swaps it to change
        // the server's answer.
        EntityDonor donor = new SqliteHandler(login).getDonorAccount();
        assertEquals("Ahmed Salem", donor.getDonorName());
        assertEquals("Olaya", donor.getAddress());
        assertEquals("donor-token-1", donor.getToken());
    }

    @Test
    public void hospitalSignIn() throws Exception {
        ActivityLogin login = signIn("HOSPITAL", "0110000001", "hospital1");
        assertEquals(ActivityMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Hospital accounts are read through getHospitalAccount, apart from the donor account.
        assertEquals("hospital-token-1", new SqliteHandler(login).getHospitalAccount().getToken());

        // code 3: documents not yet in
        login = signIn("HOSPITAL", "0110000002", "hospital2");
        // Instead of ActivityMain, this hospital is sent to the upload container with id "51", the
        // same id the file-chooser test uses.
        Intent upload = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), upload.getComponent().getClassName());
        assertEquals("UPLOAD_FILE_HOS", upload.getStringExtra("TYPE"));
        assertEquals("51", upload.getStringExtra("USER_ID"));
    }

    @Test
    public void wrongPasswordUnknownMobileAndWrongScreen() throws Exception {
        // An unknown mobile and a wrong password both produce this same message.
        String wrong = RuntimeEnvironment.getApplication().getString(R.string.password_user_wrong);
        // A failed sign-in starts no screen.
        assertNull(shadowOf(signIn("DONOR", "0500000001", "nope-nope")).getNextStartedActivity());
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        signIn("DONOR", "0599999999", "secret1");
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        // a hospital's account on the donor screen
        signIn("DONOR", "0110000001", "hospital1");
        // Valid hospital credentials on the donor screen give their own message rather than the
        // wrong-password one.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_donor_account), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortMobileShowsErrorAndSendsNothing() {
        // The login screen takes the account kind from the "[USER]" extra.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class,
                new Intent().putExtra("[USER]", "DONOR")).setup().get();
        EditText mobile = (EditText) login.findViewById(R.id.mobile);
        mobile.setText("12345");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.mobile_sign_in_button).performClick();
        assertEquals(login.getString(R.string.number_less_than_9), mobile.getError().toString());
        // The mobile error is set before any request, so no progress dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void createAccountGoesThroughTermsToTheForm() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class,
                new Intent().putExtra("[USER]", "HOSPITAL")).setup().get();
        // The create link goes first to the terms screen, and the kind is passed along to the
        // form.
        login.findViewById(R.id.txt_create_account).performClick();
        Intent terms = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityRegPolicyTerms.class.getName(), terms.getComponent().getClassName());

        ActivityRegPolicyTerms policy = Robolectric.buildActivity(ActivityRegPolicyTerms.class, terms).setup().get();
        policy.findViewById(R.id.btn_agree).performClick();
        Intent form = shadowOf(policy).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), form.getComponent().getClassName());
        assertEquals("HOSPITAL", form.getStringExtra("TYPE"));
        // Agreeing finishes the terms screen, so going back from the form returns to login.
        assertTrue(policy.isFinishing());
    }

    @Test
    public void forgotPasswordLoadsResetPageOrOfflinePage() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class,
                new Intent().putExtra("[USER]", "DONOR")).setup().get();
        login.findViewById(R.id.txt_forgot_password).performClick();
        Intent reset = shadowOf(login).getNextStartedActivity();
        assertEquals("RESET_PASS", reset.getStringExtra("[TYPE]"));

        ActivityWebview page = Robolectric.buildActivity(ActivityWebview.class, reset).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webview);
        assertEquals("https://bloodapp.example/password/mobile", shadowOf(webView).getLastLoadedUrl());
        // a failed image leaves the working page
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        // The proxy answers false for every boolean method, including isForMainFrame, so the error
        // is treated as a failed sub-resource and the reset page stays loaded.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, image, null);
        assertEquals("https://bloodapp.example/password/mobile", shadowOf(webView).getLastLoadedUrl());

        ConnectivityManager manager = (ConnectivityManager) page.getSystemService(ConnectivityManager.class);
        // With no active network, the refresh menu item loads the bundled offline page instead of
        // the remote URL.
        shadowOf(manager).setActiveNetworkInfo(null);
        shadowOf(page).clickMenuItem(R.id.actionbar_icon);
        assertEquals("file:///android_asset/no_internet.html", shadowOf(webView).getLastLoadedUrl());
    }
}
