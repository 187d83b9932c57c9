/*
 * Builds one of two dialog kinds from integer arguments kept in a Bundle, and reports the user's
 * button choice back to the hosting activity. Both static factories write the same keys. "type" is
 * 1 for a two-button confirm and 2 for a one-button alert. onCreateDialog reads the keys back
 * whenever the fragment builds its dialog, so the settings come from the fragment arguments rather
 * than from fields. Every listener passes the caller's id to the activity's onDialogConfirm or
 * onDialogCancel, so the host must be a DBFragmentActivity.
 */
package com.obdelia.mipa;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.common.ui.dialog.DialogUtils;

public class AlertDialogFragment extends DialogFragment {
    public static final String TAG = AlertDialogFragment.class.getSimpleName();

    /**
     * Confirm variant. The int values go unchanged to DialogUtils, and id comes back to the
     * activity so it can tell which dialog was answered.
     */
    public static AlertDialogFragment newConfirmInstance(int id, int icon, int title,
            int positText, int negText, int content) {
        AlertDialogFragment newFragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", 1); // Dialog type for action
        args.putInt("id", id);
        args.putInt("title", title);
        args.putInt("message", content);
        args.putInt("icon", icon);
        args.putInt("positive", positText);
        args.putInt("negative", negText);

        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * Alert variant. It stores no "negative" key, and onCreateDialog reads that key only for type
     * 1.
     */
    public static AlertDialogFragment newAlertInstance(int id, int icon, int title,
            int positText, int content) {
        AlertDialogFragment newFragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", 2); // Dialog type for alert
        args.putInt("id", id);
        args.putInt("title", title);
        args.putInt("message", content);
        args.putInt("icon", icon);
        args.putInt("positive", positText);

        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;

        Bundle args = getArguments();
        int type = args.getInt("type");
        int title = args.getInt("title");
        int message = args.getInt("message");
        int icon = args.getInt("icon");
        int positive = args.getInt("positive");
        final int id = args.getInt("id");

        // The cast throws ClassCastException if the fragment is shown from any other activity
        // class.
        final DBFragmentActivity activity = (DBFragmentActivity) getActivity();

        // A type other than 1 or 2 falls back to the base DialogFragment dialog.
        switch (type) {
            case 1: // Confirmation
                int negative = args.getInt("negative");
                dialog = DialogUtils.createConfirmDialog(activity, icon, title, positive, negative, message,
                        new DialogUtils.OnDialogListener() {
                            @Override
                            public void onPositive() {
                                activity.onDialogConfirm(id);
                            }

                            @Override
                            public void onNegative() {
                                activity.onDialogCancel(id);
                            }
                        });
                break;
            case 2: // Alert
                // The alert listener matches the confirm one, so the activity gets the same
                // callbacks with the same id for either type.
                dialog = DialogUtils.createAlertDialog(activity, icon, title, positive, message,
                        new DialogUtils.OnDialogListener() {
                            @Override
                            public void onPositive() {
                                activity.onDialogConfirm(id);
                            }

                            @Override
                            public void onNegative() {
                                activity.onDialogCancel(id);
                            }
                        });
                break;
            default:
                dialog = super.onCreateDialog(savedInstanceState);
                break;
        }
        return dialog;
    }
}
