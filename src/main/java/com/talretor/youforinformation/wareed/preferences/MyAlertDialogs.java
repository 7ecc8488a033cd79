/*
 * Builds and shows modal alert dialogs whose message and button text use custom typefaces and
 * whose buttons are drawn in black. A confirm dialog takes two steps. createConfirmDialog puts a
 * builder with the message and a "no" button into the shared builder field, and the caller can add
 * more buttons to the returned builder. showConfirmDialog then creates and shows the dialog from
 * that field. showOkDialog does both steps at once with a single neutral button, and both show
 * paths apply typefaces only after show, through the private helper.
 */
package com.talretor.youforinformation.wareed.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norbsoft.typefacehelper.TypefaceHelper;
import com.talretor.youforinformation.wareed.R;

public class MyAlertDialogs
{
    /**
     * Kept so the builders can be made and typefaceAlertDialog can load the font asset from this
     * context's resources.
     */
    private Context cntx;
    private AlertDialog alertDialog;
    /**
     * Shared by createConfirmDialog and showConfirmDialog, but showOkDialog also overwrites it, so
     * a confirm builder must be shown before showOkDialog runs on the same instance.
     */
    AlertDialog.Builder builder;

    /**
     * this constructor have context
     */
    public MyAlertDialogs(Context context)
    {
        cntx = context;
    }

    /**
     * create builder of alert dialog
     */
    public AlertDialog.Builder createConfirmDialog(String message)
    {
        builder = new AlertDialog.Builder(cntx);

        builder.setMessage(message);

        // The listener is empty; clicking an alert dialog button dismisses the dialog, so "no"
        // just closes it.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {

            }
        });

        return builder;
    }

    /**
     * create and show alert dialog with ok and cancel
     */
    public void showConfirmDialog()
    {
        // Precondition: createConfirmDialog has run first, otherwise the builder field is still
        // null.
        alertDialog = builder.create();

        // Not cancelable: the back key and touches outside don't close it, only a button does.
        alertDialog.setCancelable(false);

        //set button text color
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                // The buttons exist only once the dialog is shown, so they are colored in the show
                // listener rather than right after create.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            }
        });

        alertDialog.show();

        //set typeface alert dialog
        typefaceAlertDialog(alertDialog);

    }

    /**
     * create and show alert dialog with only ok
     */
    public void showOkDialog(String message)
    {
        builder = new AlertDialog.Builder(cntx);
        builder.setMessage(message);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
            }
        });
        final AlertDialog dialog = builder.create();

        dialog.setCancelable(false);

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLACK);
            }
        });

        dialog.show();

        //set typeface alert dialog
        typefaceAlertDialog(dialog);
    }

    /**
     * set typeface of alert dialog
     */
    private void typefaceAlertDialog(AlertDialog dialog)
    {

        // The message view is found only after show() has built the layout, which is why both
        // callers run this helper after show.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);

        // The font is loaded from the assets again on every dialog shown.
        Typeface typeface = Typeface.createFromAsset(cntx.getResources().getAssets(), "fonts/GE_SS_Text_Light_Regular.otf");

        textView.setTypeface(typeface);

        TypefaceHelper.typeface(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        TypefaceHelper.typeface(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        TypefaceHelper.typeface(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));

    }
}
