/*
 * A dialog fragment whose only input is the tag it is shown with; onCreateDialog maps that tag to
 * a string resource and builds a one-button AlertDialog.
 */
package ru.pelvaFen.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.pelvaFen.R;

/**
 * Help text chosen by the tag the dialog is shown with: "not_work", "interval" or "service".
 */
public class HelpDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any tag other than the two checked below, null included, keeps this message.
        int message = R.string.help_not_work;
        if ("interval".equals(getTag())) {
            message = R.string.help_interval;
        } else if ("service".equals(getTag())) {
            message = R.string.help_service;
        }
        // The OK button has no listener, so pressing it just dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
