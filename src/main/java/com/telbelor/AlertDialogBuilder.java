/*
 * Builds and shows a one-button message dialog over the given activity in one call; the dialog it
 * returns is already on screen.
 */
package com.telbelor;

import android.app.Activity;
import android.app.AlertDialog;

public class AlertDialogBuilder {
    /**
     * Shows a dialog with the title, the message and one button that closes it.
     */
    public static AlertDialog operationFailedDialog(Activity activity, String title, String message, String button) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }
}
