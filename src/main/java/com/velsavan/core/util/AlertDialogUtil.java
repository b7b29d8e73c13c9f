/*
 * Shows a message as a long-duration toast on the given context.
 */
package com.velsavan.core.util;

import android.content.Context;
import android.widget.Toast;

public final class AlertDialogUtil {
    private AlertDialogUtil() {}

    public static void toastMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
