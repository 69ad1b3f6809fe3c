package com.talderex.isometricviewer.placing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.ViewerHarness;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Utils.LevelDB.DatabaseHolder;
import com.talderex.isometricviewer.Utils.ResourceManager;
import com.talderex.isometricviewer.View.GUI.BaseHud;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.util.ReflectionHelpers;

/** A world folder, the building extras the world list sends, and presses on the placing HUDs. */
final class PlacingFixture {
    final File world;
    ViewerHarness h;

    PlacingFixture(File root) throws IOException {
        world = new File(root, "world1");
        new File(world, "db").mkdirs();
        new File(world, "db/CURRENT").createNewFile();
        new File(root, "tempReading").createNewFile();
    }

    /** A building of 2 x 2 chunks and levels 0..20, in a world 320 high. */
    ViewerHarness start() {
        Bundle b = new Bundle();
        b.putSerializable(AndroidLauncher.EXTRA_MODE, ViewerConstants.EditMode.PLACING);
        b.putString("pathToMinecraftWorld", world.getAbsolutePath());
        b.putString("worldFolderName", world.getName());
        b.putString(AndroidLauncher.EXTRA_FILE_PATH, world.getParent());
        b.putString(AndroidLauncher.EXTRA_FILE_NAME, "tempReading");
        b.putInt(AndroidLauncher.EXTRA_BOTTOM_Y, 0);
        b.putInt(AndroidLauncher.EXTRA_TOP_Y, 20);
        b.putInt(AndroidLauncher.EXTRA_CHUNKS_ON_X, 2);
        b.putInt(AndroidLauncher.EXTRA_CHUNKS_ON_Y, 2);
        b.putInt(AndroidLauncher.EXTRA_BUILDING_WORLD_TOP, 320);
        b.putInt(AndroidLauncher.EXTRA_WORLD_TOP, 320);
        DatabaseHolder.getInstance().close(); // a world another test left open would be kept
        h = ViewerHarness.startWithSurface(b);
        return h;
    }

    /** Ends the game as the GL thread does on exit, so the database is closed for the next test. */
    void stop() {
        if (h != null) h.game().dispose();
        DatabaseHolder.getInstance().close();
    }

    PlacingScreen screen() {
        return (PlacingScreen) h.game().getScreen();
    }

    <T> boolean waitFor(Class<T> screen) {
        return h.frameUntil(() -> screen.isInstance(h.game().getScreen()), 1000);
    }

    float field(String name) {
        Object v = ReflectionHelpers.getField(screen(), name);
        return ((Number) v).floatValue();
    }

    /** The screen point of the HUD button whose Up image is the given guiAtlas region. */
    Vector2 button(String up) {
        Stage stage = ((BaseHud) ReflectionHelpers.getField(screen(), "gui")).getStage();
        Drawable d = ResourceManager.getInstance().getDrawable(up);
        ImageButton b = find(stage.getRoot(), d);
        Vector2 p = b.localToStageCoordinates(new Vector2(b.getWidth() / 2, b.getHeight() / 2));
        return stage.stageToScreenCoordinates(p);
    }

    private static ImageButton find(Group g, Drawable up) {
        for (Actor a : g.getChildren()) {
            if (a instanceof ImageButton && ((ImageButton) a).getStyle().up == up) return (ImageButton) a;
            if (a instanceof Group) {
                ImageButton b = find((Group) a, up);
                if (b != null) return b;
            }
        }
        return null;
    }

    void tap(String up) {
        Vector2 p = button(up);
        h.tap(p.x, p.y);
    }

    /** Holds a button down for some frames. */
    void hold(String up, int frames) {
        Vector2 p = button(up);
        h.touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        h.frames(frames);
        h.touch(MotionEvent.ACTION_UP, p.x, p.y);
        h.frame();
    }

    /** Plays frames and the UI thread's queue until the viewer has finished. */
    boolean waitForFinish() {
        return h.frameUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return h.activity.isFinishing();
        }, 1000);
    }

    String puts() throws IOException {
        File f = new File(world, "db/stand-in-puts.txt");
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }
}
