package com.obdelia.mipa;

import obdelia.com.mipa.R;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the app's screens. It shows the dialogs of AlertDialogFragment, which answer through
 * onDialogConfirm and onDialogCancel with the dialog's id, and asks before Back quits.
 */
public class DBFragmentActivity extends FragmentActivity {
    /** Confirmation: quit the screen. */
    public static final int DIALOG_QUIT = 2;

    /** Shows alert {@code id}: the app has one, 1, telling that there is no network. */
    public void showAlertDialog(int id) {
        AlertDialogFragment.newAlertInstance(id, R.drawable.ic_launcher, R.string.title_no_network,
                R.string.dialog_ok, R.string.msg_no_network).show(getSupportFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void onBackPressed() {
        AlertDialogFragment.newConfirmInstance(DIALOG_QUIT, R.drawable.ic_launcher, R.string.dialog_title,
                R.string.dialog_yes, R.string.dialog_no, R.string.dialog_content)
                .show(getSupportFragmentManager(), AlertDialogFragment.TAG);
    }

    public void onDialogConfirm(int id) {
        if (id == DIALOG_QUIT) {
            onConfirmQuit();
        }
    }

    public void onDialogCancel(int id) {
    }

    public void onConfirmQuit() {
        finish();
    }

    public void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
