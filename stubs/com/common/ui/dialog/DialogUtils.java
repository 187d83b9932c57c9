// Stand-in for the outside dialog helpers of com.common.ui.dialog: only the members this app calls.
package com.common.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    /** Answers the buttons of the dialogs built here. */
    public interface OnDialogListener {
        void onPositive();

        void onNegative();
    }

    public static Dialog createConfirmDialog(Context context, int icon, int title, int positive, int negative,
            int message, final OnDialogListener listener) {
        return builder(context, icon, title, positive, message, listener)
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegative();
                    }
                }).create();
    }

    public static Dialog createAlertDialog(Context context, int icon, int title, int positive, int message,
            OnDialogListener listener) {
        return builder(context, icon, title, positive, message, listener).create();
    }

    private static AlertDialog.Builder builder(Context context, int icon, int title, int positive, int message,
            final OnDialogListener listener) {
        return new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositive();
                    }
                });
    }
}
