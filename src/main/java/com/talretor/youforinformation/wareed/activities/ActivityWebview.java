/*
 * Shows one of two remote web pages in a WebView and connects the page's file inputs to the system
 * content picker. The TYPE intent extra decides both the analytics screen name and the url, then
 * onCreate configures the WebView and its two clients and calls loadUrl, which shows a bundled
 * offline page when no connection is found. Every file chooser request, whether from a page input
 * or from the JavaScript interface, starts a picker under the same request code. onActivityResult
 * then gives the chosen Uri to whichever callbacks are stored and passes the file path to the
 * page's myFun function. The refresh menu item runs loadUrl again.
 */
package com.talretor.youforinformation.wareed.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.talretor.youforinformation.wareed.AnalyticsApplication;
import com.talretor.youforinformation.wareed.FilePath;
import com.talretor.youforinformation.wareed.HelperFunctions;
import com.talretor.youforinformation.wareed.R;

public class ActivityWebview extends AppCompatActivity {
    /**
     * Intent extra keys: the starting intent carries the user id and the page type under these
     * strings.
     */
    final static String USER_ID = "[USER_ID]";
    final static String TYPE = "[TYPE]";
    ProgressBar progressBar;
    WebView webView;
    /**
     * Set in onCreate for the two known TYPE values only; for any other value it stays null.
     */
    String url;
    private Tracker mTracker;

    /**
     * Callback from the older single-Uri openFileChooser variants; onActivityResult answers it and
     * then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private Uri mCapturedImageURI = null;

    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;
    /**
     * Callback from onShowFileChooser; onActivityResult answers it with a one-element array, or
     * null when nothing was picked, then clears it.
     */
    ValueCallback<Uri[]> valueCallback;
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Request code used by every picker started here, and the only code onActivityResult handles.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    @SuppressLint({"SetJavaScriptEnabled", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        /** Using the helper to bind all the TextViews fonts **/
        TypefaceHelper.typeface(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.wbvw_toolbar);
        setSupportActionBar(toolbar);
        HelperFunctions.forceRTLIfSupported(this);

        // type is compared with equals below, so the starting intent must carry a TYPE extra or
        // onCreate throws.
        String type = getIntent().getStringExtra(TYPE);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // For any type other than these two, no screen name is set before the hit is sent.
        if (type.equals("UPLOAD_FILE_HOS")) {
            mTracker.setScreenName(getString(R.string.screen) + " " + getString(R.string.file_upload));
        } else if (type.equals("RESET_PASS")) {
            mTracker.setScreenName(getString(R.string.screen) + " " + getString(R.string.reset_password));
        }
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.pr);
        if (type.equals("UPLOAD_FILE_HOS")) {
            String user_id = getIntent().getStringExtra(USER_ID);
            // The user id is the last path segment; a missing USER_ID extra gives the text "null"
            // there through string concatenation.
            url = "https://bloodapp.example/hospitals/activation/" + user_id;
        } else if (type.equals("RESET_PASS")) {
            url = "https://bloodapp.example/password/mobile";
        }

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for page scripts to reach the Android interface and for the myFun
        // calls made in onActivityResult and uploadFile.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes the JavascriptInterface-annotated methods of WebAppInterface to page scripts as
        // the global object Android.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // Hides the progress bar when any page finishes, including the offline fallback
                // page.
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main page swaps the whole view to the bundled offline page; a
                // failed script or image leaves the working page as it is.
                if (request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/no_internet.html");
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // The three openFileChooser methods have no @Override; only older WebView versions find
        // and call them by signature, while newer ones call onShowFileChooser.
        webView.setWebChromeClient(new WebChromeClient() {
            // Legacy file chooser callbacks

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);

                // Every picker here accepts images only, whatever accept type the page asked for.
                i.setType("image/*");

                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);

                i.setType("image/*");

                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }


            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);

                i.setType("image/*");


                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // onActivityResult answers the callback; the chosen path also reaches the page
                // through myFun.
                valueCallback = filePathCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);

                i.setType("image/*");

                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

                // Returning true tells the WebView that the app will answer filePathCallback
                // itself.
                return true;
            }

        });

        loadUrl();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Checks connectivity on every call and loads either url or the offline asset; used both at
     * start and on refresh.
     */
    private void loadUrl() {
        if (HelperFunctions.isInternetConnAvailable(getApplicationContext())) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl("file:///android_asset/no_internet.html");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        menu.findItem(R.id.actionbar_icon).setIcon(R.mipmap.ic_refresh);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionbar_icon) {
            // Blanks the current content and shows the progress bar again until onPageFinished
            // hides it.
            webView.clearView();
            progressBar.setVisibility(View.VISIBLE);
            loadUrl();
        }
        // Returns the superclass result, so the refresh item is not reported as handled by this
        // method.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Handles results from the WebChromeClient pickers and from openFileManagerIntent alike,
        // since they share request code 1.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
                // A null path reaches the script as the literal text null, because the null String
                // is concatenated into the call.
                final String selectedFilePath = FilePath.getPath(ActivityWebview.this, result);
                // escape the path so it reaches the page as a plain string literal
                final String jsPath = selectedFilePath == null ? null
                        : selectedFilePath.replace("\\", "\\\\").replace("'", "\\'");
                // Example: a path /sdcard/it's.jpg is escaped to /sdcard/it\'s.jpg, so the script
                // run is myFun('/sdcard/it\'s.jpg').
                ActivityWebview.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // evaluateJavascript exists from KitKat on; older versions run the same
                        // script through a javascript: url.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript("javascript:myFun('" + jsPath + "')", null);
                        } else {
                            webView.loadUrl("javascript:myFun('" + jsPath + "')");
                        }
                    }
                });

            }
            // A picked file also triggers a second call, myFun with no argument, through a new
            // WebAppInterface.
            if (result != null) {
                WebAppInterface appInterface = new WebAppInterface(ActivityWebview.this);
                appInterface.uploadFile();
            } else {
                Toast.makeText(ActivityWebview.this, "no file had been chosen", Toast.LENGTH_SHORT).show();
            }

            // Both callbacks get the chosen file, or null when none was chosen, so the page's file
            // input can open the chooser again.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
            }
            if (valueCallback != null) {
                valueCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            }
            // Both fields are cleared so a later result cannot answer a callback that has already
            // been used.
            this.mUploadMessage = null;
            valueCallback = null;
        }
    }


    /**
     * Inner class, so its methods can use the activity's webView and startActivityForResult.
     * Script calls arrive off the UI thread, which is why the methods post their WebView work with
     * runOnUiThread.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Holds the value mUploadMessage had when this object was built; later changes to that
         * field are not seen here.
         */
        ValueCallback<Uri> mUri = mUploadMessage;

        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * The method that when be called from js
         * it opens the file manger for user to choose a file to be uploaded
         */
        @android.webkit.JavascriptInterface
        public void openFileManagerIntent() {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            // Unlike the WebChromeClient pickers, this one accepts any MIME type and stores no
            // callback, so the result reaches the page only through myFun.
            i.setType("*/*");
            Intent fileChooserIntent = Intent.createChooser(i, "File");
            // When no app can handle the chooser, a toast is shown instead of starting an
            // activity.
            if (fileChooserIntent.resolveActivity(getPackageManager()) != null) {

                startActivityForResult(fileChooserIntent,
                        FILECHOOSER_RESULTCODE);
            } else {
                Toast.makeText(ActivityWebview.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
            }
        }

        @android.webkit.JavascriptInterface
        public void uploadFile() {
            ActivityWebview.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:myFun()", null);
                    } else {
                        webView.loadUrl("javascript:myFun()");
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void log(final String s) {
            ActivityWebview.this.runOnUiThread(new Runnable() {
                public void run() {
                    // Logs the page's message at error level under a fixed tag.
                    Log.e("javascript massage", s);
                }
            });
        }
    }

}
