/*
 * The maximum travels in the arguments set by newInstance, and the latest progress is kept in a
 * field so a dialog created later starts from it. Back and outside touches are turned off, leaving
 * the negative button, which calls the listener's cancel.
 */
package com.talderex.photocrafter.View.Dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.talderex.photocrafter.R;

/**
 * Shows the generation's progress out of its maximum; its cancel button reaches the listener.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String MAX_ARG = "max";

    private ProgressDialog progressDialog;
    private ProgressDialogListener listener;
    /**
     * Volatile because setProgress writes it from the generator's thread while onCreateDialog
     * reads it on the main thread.
     */
    private volatile int progress;

    public static ProgressDialogFragment newInstance(int max) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MAX_ARG, max);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setProgressListener(ProgressDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Called from the generator's thread; ProgressDialog hands the value on to the main thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // Reads the field once, so the null check and the call use the same dialog.
        ProgressDialog dialog = progressDialog;
        if (dialog != null)
            dialog.setProgress(progress);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(requireActivity());
        progressDialog.setTitle(R.string.generating_title);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(requireArguments().getInt(MAX_ARG));
        // E.g. setProgress(40) before the dialog exists makes it open at 40 of the maximum instead
        // of 0.
        progressDialog.setProgress(progress);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                (dialog, which) -> listener.cancel());
        setCancelable(false);
        return progressDialog;
    }

    public interface ProgressDialogListener {
        void cancel();
    }
}
