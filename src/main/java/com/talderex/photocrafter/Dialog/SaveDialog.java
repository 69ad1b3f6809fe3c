/*
 * Offers two actions for a finished picture: send its blocks to ImportActivity to be written into
 * a game world, or save it as an image through GeneratingActivity. One click listener serves both
 * buttons and branches on the view id. Each branch logs an analytics event before acting.
 */
package com.talderex.photocrafter.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talderex.photocrafter.Activity.GeneratingActivity;
import com.talderex.photocrafter.Activity.ImportActivity;
import com.talderex.photocrafter.AppSingleton;
import com.talderex.photocrafter.R;
import com.google.android.gms.analytics.HitBuilders;

public class SaveDialog extends Dialog {

    private GeneratingActivity activity;

    public SaveDialog(Context context) {
        super(context);

        // The context must be a GeneratingActivity; the cast throws for any other type.
        activity = (GeneratingActivity) context;

        setContentView(R.layout.save_dialog);
        setTitle(R.string.save_dialog_title);

        initGUI();
    }

    private void initGUI() {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.importToMinecraftBtn:
                        AppSingleton.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("ButtonClick")
                                .setAction("ImportToMinecraft")
                                .build());

                        try {
                            // Checks that the game's package is installed; getPackageInfo throws
                            // NameNotFoundException when it is not.
                            activity.getPackageManager().getPackageInfo("com.mojang.minecraftpe", 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            Toast.makeText(activity, R.string.you_dont_have_mc, Toast.LENGTH_LONG).show();
                            // Breaks before dismiss, so the dialog stays open after this toast.
                            break;
                        }

                        // A null or empty block list means no image has been converted yet.
                        if (activity.getBlocks().getBlocksArray() != null
                                && !activity.getBlocks().getBlocksArray().isEmpty()) {
                            Intent importIntent = new Intent(activity,
                                    ImportActivity.class);
                            // These extra keys must match the ones ImportActivity reads in
                            // onCreate, or the import receives null arrays and zero sizes.
                            importIntent.putIntegerArrayListExtra("blocksArray",
                                    activity.getBlocks().getBlocksArray());
                            importIntent.putIntegerArrayListExtra("damageArray",
                                    activity.getBlocks().getDamageArray());
                            importIntent.putExtra("rows", activity.getRows());
                            importIntent.putExtra("columns",
                                    activity.getColumns());
                            activity.startActivity(importIntent);
                        } else {
                            Toast.makeText(activity, R.string.convert_your_image, Toast.LENGTH_LONG).show();
                        }
                        // Reached whether or not blocks exist, so the dialog closes after either
                        // the launch or the convert_your_image toast.
                        dismiss();
                        break;

                    case R.id.saveAsPictureBtn:

                        AppSingleton.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory("ButtonClick")
                                .setAction("SaveImage")
                                .build());

                        activity.saveImage();
                        dismiss();
                        break;

                    default:
                        break;
                }
            }

        };

        Button saveAsPictureBtn = findViewById(R.id.saveAsPictureBtn);
        saveAsPictureBtn.setOnClickListener(clickListener);

        Button importToMinecraftBtn = findViewById(R.id.importToMinecraftBtn);
        importToMinecraftBtn.setOnClickListener(clickListener);
    }
}
