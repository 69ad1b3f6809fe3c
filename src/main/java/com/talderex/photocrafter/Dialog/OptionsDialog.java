/*
 * Holds two text fields for the largest picture width and height in blocks. The getters turn the
 * typed text into ints of at least 1. getSize uses those limits to choose how many pixels of the
 * source image each block covers.
 */
package com.talderex.photocrafter.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.talderex.photocrafter.R;

public class OptionsDialog extends Dialog {

    private EditText maxWidthText;
    private EditText maxHeightText;
    private Context mContext;

    public OptionsDialog(Context context) {
        super(context);
        mContext = context;

        setTitle(context.getResources().getString(R.string.optionsStr));
        setContentView(R.layout.options_dialog);

        initGUI();
    }

    public String getMaxWidthString() {
        return maxWidthText.getText().toString();
    }

    public void setMaxWidthText(String text) {
        maxWidthText.setText(text);
    }

    public String getMaxHeightString() {
        return maxHeightText.getText().toString();
    }

    public void setMaxHeightText(String text) {
        maxHeightText.setText(text);
    }

    private void initGUI() {
        maxWidthText = findViewById(R.id.maxWidth);
        maxHeightText = findViewById(R.id.maxHeight);
    }

    /**
     * The max width in blocks: the digits typed, the default from the strings when none, at least 1.
     */
    public int getMaxWidthInBlocks() {

        int maxWidthInBlocks;

        // Max Width text processing
        String maxWidth = maxWidthText.getText().toString().replaceAll(
                "\\D+", "");
        if (maxWidth.trim().length() == 0) {
            // Empty input falls back to the maxWidthNumber string resource, which must parse as an
            // int.
            maxWidthInBlocks = Integer.parseInt(mContext.getResources()
                    .getString(R.string.maxWidthNumber));
        } else {
            // A digit string beyond int range means no limit.
            try {
                maxWidthInBlocks = Integer.parseInt(maxWidth);
            } catch (NumberFormatException e) {
                maxWidthInBlocks = Integer.MAX_VALUE;
            }
            // 0 is raised to 1, so getSize never divides by zero.
            if (maxWidthInBlocks == 0) {
                maxWidthInBlocks = 1;
            }
        }
        return maxWidthInBlocks;
    }

    /**
     * The max height in blocks, by the same rules as the width.
     */
    public int getMaxHeightInBlocks() {

        int maxHeightInBlocks;

        // Max Height EditText Processing
        String maxHeight = maxHeightText.getText().toString().replaceAll(
                "\\D+", "");
        if (maxHeight.trim().length() == 0) {
            maxHeightInBlocks = Integer.parseInt(mContext.getResources()
                    .getString(R.string.maxHeightNumber));
        } else {
            try {
                maxHeightInBlocks = Integer.parseInt(maxHeight);
            } catch (NumberFormatException e) {
                maxHeightInBlocks = Integer.MAX_VALUE;
            }
            if (maxHeightInBlocks == 0) {
                maxHeightInBlocks = 1;
            }
        }
        return maxHeightInBlocks;
    }

    /**
     * Pixels per block side: the larger of image width over max width and height over max height,
     * so both limits are kept. For example, 1000x500 with limits of 100 and 100 gives max(10, 5) =
     * 10. Any result under 2 becomes 2, so a 100x100 image under the same limits uses 2.
     */
    public int getSize(Bitmap imageBitmap) {

        int size;

        size = Math.max(imageBitmap.getWidth() / getMaxWidthInBlocks(),
                imageBitmap.getHeight() / getMaxHeightInBlocks());
        if (size < 2) {
            size = 2;
        }

        return size;
    }
}
