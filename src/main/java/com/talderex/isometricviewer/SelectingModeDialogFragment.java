/*
 * Asks the user to pick a selection mode and reports it to the hosting activity. onAttach takes
 * the activity as the ModeSelectionListener, and onCreateView wires the button to read the radio
 * group when clicked. onResume stretches the dialog to full width. onDetach sends
 * onSelectionDismissed before dropping the listener.
 */
package com.talderex.isometricviewer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SelectingModeDialogFragment extends DialogFragment {

    public static final String TAG = "SelectingModeDialog";

    /**
     * Values passed to onModeSelected. The radio buttons map to them only through
     * onModeButtonClicked.
     */
    public static final int MODE_CONVEX_HULL = 0;
    public static final int MODE_EAR_CLIPPED = 1;

    private ModeSelectionListener listener;

    public SelectingModeDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Does nothing without a listener. Anything other than radioRestore, including no checked
     * button (-1), reports MODE_CONVEX_HULL.
     */
    private void onModeButtonClicked(RadioGroup group, View view) {
        if (listener == null)
            return;
        int selectedId = group.getCheckedRadioButtonId();
        // The ResourceIds fields are not final, so these ids cannot be switch case labels and the
        // comparisons must stay an if chain.
        if (selectedId == ResourceIds.Id.radioPlace) {
            listener.onModeSelected(MODE_CONVEX_HULL);
        } else if (selectedId == ResourceIds.Id.radioRestore) {
            listener.onModeSelected(MODE_EAR_CLIPPED);
        } else {
            listener.onModeSelected(MODE_CONVEX_HULL);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the activity does not implement the interface, the cast throws and only the
            // message is logged. listener then stays null, so clicks on the mode button do
            // nothing.
            listener = (ModeSelectionListener) getActivity();
        } catch (ClassCastException e) {
            Log.e("tester", e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar while keeping the fragment's current theme.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(ResourceIds.Layout.selectModeLayout, container, false);
        final Button modePickButton = view.findViewById(ResourceIds.Id.modeButton);
        final RadioGroup radioGroup = view.findViewById(ResourceIds.Id.modeRadioGroup);

        // The lambda reads the checked button at click time, not when the view is built.
        modePickButton.setOnClickListener(v1 -> onModeButtonClicked(radioGroup, v1));

        return view;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            // Sent on every detach that has a listener, whether or not a mode was picked first.
            listener.onSelectionDismissed();
        }
        this.listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs in onResume because the dialog's window exists by then. getDialog() must be
        // non-null, so the fragment has to be shown as a dialog.
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);
    }

    public interface ModeSelectionListener {
        void onModeSelected(int selectedMode);
        void onSelectionDismissed();
    }
}
