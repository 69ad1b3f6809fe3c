/*
 * Prints what a user sees instead of asserting anything. It shows the picker intent the launcher
 * sends, then opens a 64×48 four-colour image and prints the shown width. Last comes every visible
 * view that has an id or text. print walks the view tree depth first and skips a hidden view
 * together with all its children.
 */
package com.talderex.photocrafter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talderex.photocrafter.Activity.GeneratingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start command (README): mvn -q test -Dtest=ShowLauncher — starts the launcher and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class ShowLauncher {

    @Test
    public void show() throws Exception {
        Intent pick = shadowOf(Robolectric.buildActivity(GeneratingActivity.class).setup().get()).getNextStartedActivity();
        System.out.println("The launcher opens the system picker: " + pick.getAction() + " " + pick.getType());
        GeneratingActivity screen = PhotoScreens.open(PhotoScreens.writeImage(64, 48, Color.RED, Color.YELLOW, Color.WHITE, Color.GREEN));
        System.out.println("Picked a 64x48 image; shown " + GeneratingActivityTest.shownWidth(screen) + " pixels wide. The screen:");
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        // getResourceEntryName gives the id's name without the package part, such as "toolbar" for
        // R.id.toolbar.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Containers with neither id nor text print nothing, but their children are still visited.
        if (!id.isEmpty() || !text.isEmpty())
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
