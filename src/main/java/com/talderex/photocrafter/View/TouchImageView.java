/*
 * Adds no behaviour to AppCompatImageView; both constructors pass straight through, and the one
 * with attributes is what layout inflation uses.
 */
package com.talderex.photocrafter.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The fallback image view that shows a sampled bitmap when the tiled view can't load the image.
 */
public class TouchImageView extends AppCompatImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
