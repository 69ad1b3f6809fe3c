/*
 * Declares two callbacks, each taking a View, for attach and detach.
 */
package app.ui;

import android.view.View;

import annotations.KeepRule;

@KeepRule(KeepRule.Mode.STRICT) public interface ViewListener {

    void onViewAttached(View v);

    void onViewDetached(View v);
}
