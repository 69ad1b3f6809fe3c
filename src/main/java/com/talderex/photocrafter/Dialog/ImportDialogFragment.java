/*
 * The message and the outside-touch flag travel in the arguments bundle that Builder fills, so a
 * recreated fragment rebuilds the same dialog in onCreateDialog. The ImportTask, by contrast,
 * lives only in a field set through setTask.
 */
package com.talderex.photocrafter.Dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talderex.photocrafter.Activity.ImportActivity;

/**
 * The progress dialog shown while an import task runs; cancelling it (back) cancels the task.
 */
public class ImportDialogFragment extends DialogFragment {

    private static final String MESSAGE_ARG = "message";
    private static final String CANCELABLE_ON_TOUCH_OUTSIDE_ARG = "cancelableOnTouchOutside";

    /**
     * Not saved with the fragment: after the system recreates it, this is null until setTask runs
     * again, and a cancel reaches no task.
     */
    private ImportActivity.ImportTask task;

    public void setTask(ImportActivity.ImportTask task) {
        this.task = task;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString(MESSAGE_ARG));
        dialog.setIndeterminate(true);
        // Bundle getters give null and false for keys the builder never set.
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean(CANCELABLE_ON_TOUCH_OUTSIDE_ARG));
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (task != null) {
            task.cancel(false);
        }
    }

    /** Dismisses the dialog shown under this one's tag in manager (the activity may have been recreated). */
    public void dismiss(FragmentManager manager) {
        // getTag is the tag this instance was shown with; when no fragment in manager carries it,
        // nothing happens.
        DialogFragment shown = (DialogFragment) manager.findFragmentByTag(getTag());
        if (shown != null) {
            // Allowing state loss keeps the dismiss from throwing after the activity has saved its
            // state.
            shown.dismissAllowingStateLoss();
        }
    }

    public static class Builder {
        /**
         * Each setter writes one key into this bundle and returns the builder for chaining.
         */
        private final Bundle arguments = new Bundle();

        public Builder setMessage(String message) {
            arguments.putString(MESSAGE_ARG, message);
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            arguments.putBoolean(CANCELABLE_ON_TOUCH_OUTSIDE_ARG, cancelable);
            return this;
        }

        public ImportDialogFragment build() {
            ImportDialogFragment fragment = new ImportDialogFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
