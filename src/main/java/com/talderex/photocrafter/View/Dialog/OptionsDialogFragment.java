/*
 * Keeps one OptionsDialog. getMaxWidth and getMaxHeight create it lazily from the given context
 * when the fragment was never shown. Each onCreateDialog replaces it with one built on the
 * activity and carries the texts over.
 */
package com.talderex.photocrafter.View.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.talderex.photocrafter.Dialog.OptionsDialog;

/**
 * Shows Dialog.OptionsDialog and answers its limits in blocks, also before it was ever shown (then
 * the defaults from the strings).
 */
public class OptionsDialogFragment extends DialogFragment {

    private OptionsDialog optionsDialog;

    public int getMaxWidth(Context context) {
        return getOptionsDialog(context).getMaxWidthInBlocks();
    }

    public int getMaxHeight(Context context) {
        return getOptionsDialog(context).getMaxHeightInBlocks();
    }

    /**
     * Later calls reuse the first dialog and ignore their context.
     */
    private OptionsDialog getOptionsDialog(Context context) {
        if (optionsDialog == null)
            optionsDialog = new OptionsDialog(context);
        return optionsDialog;
    }

    /**
     * A new dialog for the current activity, holding the texts typed before.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        OptionsDialog previous = optionsDialog;
        optionsDialog = new OptionsDialog(requireActivity());
        // On the very first show there is nothing to copy, so the new dialog keeps its own
        // defaults.
        if (previous != null) {
            optionsDialog.setMaxWidthText(previous.getMaxWidthString());
            optionsDialog.setMaxHeightText(previous.getMaxHeightString());
        }
        return optionsDialog;
    }
}
