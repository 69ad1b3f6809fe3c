/*
 * Shows the blocks of the current picture, each with its name, image and use count, read from the
 * GeneratingActivity that opened the dialog.
 */
package com.talderex.photocrafter.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import com.talderex.photocrafter.Activity.GeneratingActivity;
import com.talderex.photocrafter.R;
import com.talderex.photocrafter.ViewHelper.CustomListAdapter;

public class InfoDialog extends Dialog {

    private GeneratingActivity activity;

    public InfoDialog(Context context) {
        super(context);

        // The context must be a GeneratingActivity; any other type throws ClassCastException.
        activity = (GeneratingActivity) context;
        setTitle(R.string.info);
        setContentView(R.layout.info_dialog);
    }

    /**
     * Builds a new adapter on each call, so calling it again after the blocks change shows current
     * counts.
     */
    public void updateInfo() {
        CustomListAdapter adapter = new CustomListAdapter(activity, activity.getBlocks()
                .getNamesArray(), activity.getBlocks()
                .getBitmapsArray(), activity.getBlocks()
                .getNumOfUses());
        ListView listOfBlocks = findViewById(R.id.list);
        listOfBlocks.setAdapter(adapter);
    }
}
