/*
 * Shows a title-less confirmation dialog with a button and a check box, and reports the result to
 * the hosting activity. The activity becomes the listener when the fragment attaches. Pressing the
 * button passes the check box state to onConfirm and then dismisses the dialog. Cancelling the
 * dialog calls cancel instead. If the activity does not implement the listener interface, neither
 * callback is made.
 */
package com.talderex.isometricviewer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Confirm exit dialog
 */
public class CloseWorldDialog extends DialogFragment {

    public static final String TAG = "CloseTheWorldDialog";

    /**
     * Callbacks the hosting activity implements; onConfirm receives the check box state at the
     * moment of the click.
     */
    interface CloseListener {
        void onConfirm(boolean checked);
        void cancel();
    }

    /**
     * Stays null when the activity does not implement CloseListener, so every use checks for null
     * first.
     */
    private CloseListener listener;

    private void onConfirmClicked(CheckBox choice, View view) {
        if (listener != null) {
            listener.onConfirm(choice.isChecked());
        }
        // Dismissing through the button does not go through onCancel, so only onConfirm is
        // reported on this path; the state-loss variant lets the dismissal proceed even after the
        // activity has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throws ClassCastException when the activity lacks the interface; it is logged and
            // the listener stays null.
            listener = (CloseListener) getActivity();
        }
        catch (ClassCastException e) {
            Log.e("tester", e.getMessage());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is built, which is why it is done in onCreate
        // and not later.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.Layout.closeWorldDialog, container, false);
        Button closeButton = view.findViewById(ResourceIds.Id.closeWorldButton);
        // The check box is read only when the button is clicked, so its latest state is the one
        // reported.
        CheckBox exitChoice = view.findViewById(ResourceIds.Id.closeWorldCheckBox);

        closeButton.setOnClickListener(v -> {
            onConfirmClicked(exitChoice, v);
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // keep a retained dialog from being dismissed along with its view
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }
}
