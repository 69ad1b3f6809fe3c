/*
 * Wraps a framework ProgressDialog that has a horizontal 0–100 bar and a Cancel button; the
 * button's press is forwarded to a callback. The fragment cannot be cancelled and is retained
 * across activity recreation, so the same instance keeps receiving setProgress calls. The callback
 * is cleared whenever the view is destroyed, so the host must call setCallback again after
 * recreation. hideCancelButton switches the title and hides the button.
 */
package com.talderex.isometricviewer;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * Progress dialog
 */
public class InstallProgressDialog extends DialogFragment {

    public static final String PROGRESS_STATE_KEY = "installingProgress";

    interface CancelListener {
        void cancel();
    }

    private ProgressDialog progressDialog;
    private CancelListener callback;

    private void onCancelClicked(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.cancel();
        }
    }

    /**
     * getButton returns null before the dialog is shown, hence the check. INVISIBLE keeps the
     * button's space in the layout.
     */
    public void hideCancelButton() {
        if (progressDialog != null) {
            progressDialog.setTitle(getString(ResourceIds.StringIds.installingFinalTitle));
            if (progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setCallback(CancelListener listener) {
        callback = listener;
    }

    /**
     * Calls made before onCreateDialog has run are dropped. The value is read against the maximum
     * of 100 set below.
     */
    public void setProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelling is turned off, so only the negative button can trigger the callback.
        setCancelable(false);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity(), getTheme());
        progressDialog.setMax(100);
        progressDialog.setTitle(getString(ResourceIds.StringIds.installingTitle));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(ResourceIds.StringIds.cancel), this::onCancelClicked);

        return progressDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is destroyed, a Cancel press cannot reach the old host.
        callback = null;
    }
}
