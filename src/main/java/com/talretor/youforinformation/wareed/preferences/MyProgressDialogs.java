/*
 * Shows and hides a non-cancelable spinner progress dialog whose message is drawn in a custom
 * font. showProgDialog creates a fresh dialog and keeps it in a field, and cancelProgDialog
 * cancels that stored one. Each show must therefore come before its cancel, and a second show
 * replaces the reference to the first.
 */
package com.talretor.youforinformation.wareed.preferences;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public class MyProgressDialogs
{
    private Context cntx;
    private ProgressDialog progressDialog;

    /**
     * this constructor have context
     */
    public MyProgressDialogs(Context context)
    {
        this.cntx = context;
    }

    /**
     * show spinner(progressDialog) with loading dialog
     */
    public void showProgDialog(String message)
    {
        progressDialog = new ProgressDialog(cntx);

        progressDialog.setMessage(setFontProgressDialog(message));

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    /**
     * hide loading dialog with spinner(progressDialog)
     */
    public void cancelProgDialog()
    {
        // Precondition: showProgDialog has run, otherwise the field is null.
        progressDialog.cancel();
    }

    /**
     * set typeface of progress dialog
     */
    private SpannableString setFontProgressDialog(String message)
    {

        Typeface typeface = Typeface.createFromAsset(cntx.getResources().getAssets(), "fonts/GE_SS_Text_Light_Regular.otf");

        SpannableString spannableString = new SpannableString(message);

        CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(typeface);

        // The span covers the whole text, from 0 to its length; with exclusive ends, text later
        // inserted at either edge would not take the font.
        spannableString.setSpan(typefaceSpan, 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;

    }

}
