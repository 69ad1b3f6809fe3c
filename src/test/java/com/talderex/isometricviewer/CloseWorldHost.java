/*
 * Records the last callbacks. confirmed is a boxed Boolean left null until onConfirm, so a test
 * can tell no confirm from a confirm with false; cancelled only ever turns true.
 */
package com.talderex.isometricviewer;

import androidx.fragment.app.FragmentActivity;

/** A host activity for CloseWorldDialog (its listener interface is package-private): records what it hears. */
public class CloseWorldHost extends FragmentActivity implements CloseWorldDialog.CloseListener {
    public Boolean confirmed;
    public boolean cancelled;

    @Override
    public void onConfirm(boolean checked) {
        confirmed = checked;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
