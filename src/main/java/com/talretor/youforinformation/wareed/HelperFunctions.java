/*
 * Static helpers that the screens share: right-to-left layout, a connectivity check, setting the
 * action-bar title and popup menu text in the app font loaded from the assets.
 */
package com.talretor.youforinformation.wareed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public class HelperFunctions {

    /**
     * lay the window out right to left where the platform supports it
     */
    public static void forceRTLIfSupported(Activity activity) {
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * whether the active network is connected
     */
    public static boolean isInternetConnAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as not
        // connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The activity must be an AppCompatActivity with a support action bar; otherwise the cast or
     * the call throws.
     */
    public static void setActionBarTitle(Activity activity, String title) {
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(title);
    }

    /**
     * the text in the app font, for popup menu items
     */
    public static SpannableString setFontPopupMenu(Context context, String text) {
        // The font is read from the assets on every call. It is the same file that
        // AnalyticsApplication hands to TypefaceHelper.
        Typeface typeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/GE_SS_Text_Light_Regular.otf");
        SpannableString spannableString = new SpannableString(text);
        // The span covers the whole text, so a popup item shows entirely in that font.
        spannableString.setSpan(new CalligraphyTypefaceSpan(typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
