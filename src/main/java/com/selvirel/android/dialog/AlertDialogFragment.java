/*
 * Builds and shows platform AlertDialogs from one shared instance: a title-and-message dialog
 * whose OK button only closes it, and a two-button dialog whose clicks are forwarded to an
 * InfoDialogListener. Each call needs a live Activity, because the builder uses it as the dialog's
 * context.
 */
package com.selvirel.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selvirel.android.listener.InfoDialogListener;

public class AlertDialogFragment {

    private static AlertDialogFragment mInstance;
    public static final String mDialogTag = "Dialog";
    private InfoDialogListener infoDialogListener;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static AlertDialogFragment getInstance() {
        if (mInstance == null)
            mInstance = new AlertDialogFragment();
        return mInstance;
    }

    public void showNetWorkAlertDialog(Activity activity,String mTitle,String mMsg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(mTitle);
        builder.setMessage(mMsg);
        // The handler is empty because the platform dismisses an AlertDialog on any button click,
        // so OK just closes it.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    public void showAlertDialog(final Activity activity, final InfoDialogListener infoDialogListener, final String mTitle, final String mMsg, final String mPositiveBtnText, final String mNegativeBtnText){
        // The click handlers below capture the final parameter directly rather than reading this
        // field.
        this.infoDialogListener = infoDialogListener;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(mTitle);
        builder.setMessage(mMsg);
        // The positive button always maps to the download callback, whatever label the caller
        // passes.
        builder.setPositiveButton(mPositiveBtnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                infoDialogListener.OnDialogDownloadBtnClickListener();
            }
        });
        builder.setNegativeButton(mNegativeBtnText, new  DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                infoDialogListener.OnCancelBtnClickListener();
            }
        });
        builder.show();
    }
}
