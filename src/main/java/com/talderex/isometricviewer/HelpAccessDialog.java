/*
 * Shows a title-less dialog that cannot be cancelled and offers two choices, grant access or exit,
 * forwarding each to the hosting activity. The activity becomes the listener on attach and is
 * cleared on detach, so clicks after detach do nothing. The dialog never dismisses itself on a
 * click, which leaves closing it to the listener.
 */
package com.talderex.isometricviewer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Help options dialog
 */
public class HelpAccessDialog extends DialogFragment {

    public static final String TAG = "HelpAccessDialog";

    public interface HelpListener {
        void grantAccess();
        void exit();
    }

    /**
     * Null when the activity does not implement HelpListener, or after onDetach.
     */
    private HelpListener listener;

    private void onRestartClicked(View view) {
        if (listener != null) {
            listener.grantAccess();
        }
    }

    private void onExitClicked(View view) {
        if (listener != null) {
            listener.exit();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A ClassCastException is logged and the listener stays null, which turns every button
            // into a no-op.
            listener = (HelpListener) getActivity();
        }
        catch (ClassCastException e) {
            Log.e("tester", e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());

        // Back presses and outside touches do not close the dialog, so the user must pick one of
        // its buttons.
        setCancelable(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.Layout.helpAccessDialog, container, false);

        ImageView closeButton = view.findViewById(ResourceIds.Id.helpAccessImage);
        Button restartButton = view.findViewById(ResourceIds.Id.helpAccessButton);
        Button exitButton = view.findViewById(ResourceIds.Id.helpExitButton);

        // The image and the access button share this one action, so both call grantAccess.
        View.OnClickListener restartAction = this::onRestartClicked;
        closeButton.setOnClickListener(restartAction);
        restartButton.setOnClickListener(restartAction);
        exitButton.setOnClickListener(this::onExitClicked);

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

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field drops the reference to the detached activity.
        listener = null;
    }
}
