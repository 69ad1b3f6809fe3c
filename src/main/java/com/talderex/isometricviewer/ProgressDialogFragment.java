/*
 * Shows a non-cancelable spinner dialog whose title depends on the edit mode. setMode must be
 * called before the dialog is created, because onCreateDialog reads the field once.
 */
package com.talderex.isometricviewer;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = "dialog";

    private ViewerConstants.EditMode mode;

    private ProgressDialog progressDialog;

    public void setMode(ViewerConstants.EditMode mode) {
        this.mode = mode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity(), this.getTheme());

        // Any other mode, or null, leaves the dialog without a title. mode is not kept in the
        // fragment's saved state, so a recreated fragment also shows no title.
        if(mode == ViewerConstants.EditMode.RESTORING) {
            progressDialog.setTitle(getString(ResourceIds.StringIds.restoringTitle));
        } else if(mode == ViewerConstants.EditMode.PLACING) {
            progressDialog.setTitle(getString(ResourceIds.StringIds.placingTitle));
        }

        progressDialog.setMessage(getString(ResourceIds.StringIds.loadingMessage));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        this.setCancelable(false);

        // The fragment shows the returned dialog itself once the activity's window is ready.
        return progressDialog;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is torn down on a configuration change.
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }
}
