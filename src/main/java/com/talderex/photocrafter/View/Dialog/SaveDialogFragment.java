/*
 * Finds GeneratingFragment by the tag GeneratingActivity gave it. The save layout's two buttons
 * are wired to its picture-save and import methods, each closing the dialog after the call.
 */
package com.talderex.photocrafter.View.Dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.talderex.photocrafter.Activity.GeneratingActivity;
import com.talderex.photocrafter.Controller.GeneratingFragment;
import com.talderex.photocrafter.R;

/**
 * Offers saving the result as a picture or importing it into a world (layout of Dialog.SaveDialog).
 */
public class SaveDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(R.layout.save_dialog);
        dialog.setTitle(R.string.save_dialog_title);

        // Looked up once, in the manager this dialog was shown through, so the dialog must be
        // shown where GeneratingFragment was added. Both click lambdas keep this one reference.
        GeneratingFragment generatingFragment = (GeneratingFragment) getParentFragmentManager()
                .findFragmentByTag(GeneratingActivity.GENERATING_TAG);

        dialog.findViewById(R.id.saveAsPictureBtn).setOnClickListener(view -> {
            generatingFragment.saveImage();
            dismiss();
        });
        dialog.findViewById(R.id.importToMinecraftBtn).setOnClickListener(view -> {
            generatingFragment.importToMinecraft();
            dismiss();
        });
        return dialog;
    }
}
