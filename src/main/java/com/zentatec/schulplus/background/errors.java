/*
 * Shows modal alert dialogs whose only OK button just dismisses them; print_local_server_error
 * wraps the one fixed German server-failure text that the tests compare against.
 */
package com.zentatec.schulplus.background;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * The error dialogs every screen shows.
 */
public class errors {

    public static void displayDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void print_local_server_error(Context context) {
        displayDialog(context, "Serverfehler", "Der Server ist nicht erreichbar oder hat ungültig geantwortet. Bitte versuche es später noch einmal.");
    }
}
