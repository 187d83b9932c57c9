// Stand-in for the dialog of the outside material dialogs library (com.afollestad.materialdialogs):
// a plain android.app.AlertDialog with the calls this app makes.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class f extends AlertDialog {

    /** Answers the positive button. */
    public interface j {
        void onClick(f dialog, b_2 which);
    }

    protected f(Context context) {
        super(context);
    }

    /** The builder: title, content, button texts and colours, the positive callback. */
    public static class a_2 {
        private final Context context;
        private String title;
        private String content;
        private String positiveText;
        private String negativeText;
        private int positiveColor;
        private int negativeColor;
        private j positiveCallback;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(String title) {
            this.title = title;
            return this;
        }

        public a_2 b(String content) {
            this.content = content;
            return this;
        }

        public a_2 c(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public a_2 d(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public a_2 a(int positiveColorRes) {
            this.positiveColor = positiveColorRes;
            return this;
        }

        public a_2 b(int negativeColorRes) {
            this.negativeColor = negativeColorRes;
            return this;
        }

        public a_2 a(j positiveCallback) {
            this.positiveCallback = positiveCallback;
            return this;
        }

        /** Builds and shows the dialog. */
        public f c() {
            final f dialog = new f(context);
            dialog.setTitle(title);
            dialog.setMessage(content);
            dialog.setButton(BUTTON_POSITIVE, positiveText, new OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (positiveCallback != null) {
                        positiveCallback.onClick(dialog, b_2.POSITIVE);
                    }
                }
            });
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, (OnClickListener) null);
            }
            dialog.show();
            if (positiveColor != 0) {
                dialog.getButton(BUTTON_POSITIVE).setTextColor(context.getResources().getColor(positiveColor));
            }
            if (negativeColor != 0 && negativeText != null) {
                dialog.getButton(BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(negativeColor));
            }
            return dialog;
        }
    }
}
