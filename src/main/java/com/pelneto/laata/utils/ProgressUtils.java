/*
 * Keeps at most one static progress dialog. show dismisses any previous dialog before creating a
 * new one that cannot be cancelled; setMessage and dismiss do nothing when no dialog is up.
 */
package com.pelneto.laata.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog for the whole app: showing another replaces it.
 */
public class ProgressUtils {
    private static ProgressDialog dialog;

    public static void show(Context context, String message) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void setMessage(String message) {
        if (dialog != null)
            dialog.setMessage(message);
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that a later dismiss or setMessage does nothing.
            dialog = null;
        }
    }
}
