/*
 * Shows a spinner progress dialog with the loading text that the user cannot cancel; the fragment
 * retains its instance, so the same dialog outlives activity recreation.
 */
package com.talderex.isometricviewer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LoadingDialog extends DialogFragment {
    public static final String LOADING_DIALOG_TAG = "loadingDialog";

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);

        // The retained fragment survives activity recreation, which is why onDestroyView clears
        // the dialog's dismiss message.
        setRetainInstance(true);
    }


    @Override public void onDestroyView() {
        Dialog dialog = getDialog();

        // keep the retained dialog from dismissing itself when its view is destroyed
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog p = new ProgressDialog(getActivity(), getTheme());
        p.setMessage(getString(ResourceIds.StringIds.loading));

        p.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Set on the fragment, so back presses and outside taps do not close the dialog.
        setCancelable(false);
        p.show();

        return p;
    }
}
