/*
 * Adds no behaviour to Toolbar; both constructors pass straight through, and the one with
 * attributes is what layout inflation calls.
 */
package com.talderex.photocrafter.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The generating screen's bottom toolbar that carries the action menu.
 */
public class SplitToolbar extends Toolbar {

    public SplitToolbar(Context context) {
        super(context);
    }

    public SplitToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
