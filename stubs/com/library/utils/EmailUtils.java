// Stand-in for the outside utility library com.library.utils: only the members this app calls.
package com.library.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EmailUtils {

    /** Opens a mail composer addressed to {@code to}. */
    public static void sendEmail(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent);
    }
}
