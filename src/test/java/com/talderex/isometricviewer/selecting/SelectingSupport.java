package com.talderex.isometricviewer.selecting;

import android.os.Bundle;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.Screen.SelectingScreen;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.ViewerHarness;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts the viewer on a stand-in world and works its HUD through the touch screen. */
final class SelectingSupport {
    static final int WORLD_TOP = 320;

    private SelectingSupport() {}

    static File world(File root) throws IOException {
        File world = new File(root, "world1");
        new File(world, "db").mkdirs();
        new File(world, "db/CURRENT").createNewFile();
        return world;
    }

    static Bundle extras(File world, ViewerConstants.EditMode mode) {
        Bundle b = new Bundle();
        b.putSerializable(AndroidLauncher.EXTRA_MODE, mode);
        b.putString("pathToMinecraftWorld", world.getAbsolutePath());
        b.putString("worldFolderName", world.getName());
        b.putInt(AndroidLauncher.EXTRA_WORLD_TOP, WORLD_TOP);
        return b;
    }

    static Stage stage() {
        for (InputProcessor p : ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors()) {
            if (p instanceof Stage) return (Stage) p;
        }
        throw new AssertionError("no HUD stage");
    }

    private static void collect(Group group, List<Actor> out) {
        for (Actor a : group.getChildren()) {
            out.add(a);
            if (a instanceof Group) collect((Group) a, out);
        }
    }

    private static List<Actor> actors() {
        List<Actor> all = new ArrayList<>();
        collect(stage().getRoot(), all);
        return all;
    }

    /** The HUD button drawn with the given guiAtlas region. */
    static ImageButton button(String region) {
        for (Actor a : actors()) {
            if (a instanceof ImageButton && ((ImageButton) a).getStyle().up instanceof TextureRegionDrawable) {
                TextureRegionDrawable up = (TextureRegionDrawable) ((ImageButton) a).getStyle().up;
                if (region.equals(((TextureAtlas.AtlasRegion) up.getRegion()).name)) return (ImageButton) a;
            }
        }
        throw new AssertionError("no button " + region);
    }

    static boolean panelShown(String region) {
        return button(region).ascendantsVisible();
    }

    /** Holds the button down for the given frames, then releases it. */
    static void press(ViewerHarness h, String region, int frames) {
        h.frame(); // lays out a panel shown since the last frame
        ImageButton b = button(region);
        Vector2 p = stage().stageToScreenCoordinates(b.localToStageCoordinates(new Vector2(b.getWidth() / 2, b.getHeight() / 2)));
        h.touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        h.frames(frames + 1);
        h.touch(MotionEvent.ACTION_UP, p.x, p.y);
        // a user's gap before the next press: a task a release submits gets time to start, since
        // a cancel that comes before it starts leaves WorldScreen.worldIsUpdating set for good
        h.frameUntil(() -> false, 10);
    }

    /** A long press on the map: held past the gesture detector's 0.4 s. */
    static void longPress(ViewerHarness h, float x, float y) throws InterruptedException {
        h.touch(MotionEvent.ACTION_DOWN, x, y);
        long end = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < end) {
            h.frame();
            Thread.sleep(20);
        }
        h.touch(MotionEvent.ACTION_UP, x, y);
        h.frame();
    }

    static List<String> labels() {
        List<String> texts = new ArrayList<>();
        for (Actor a : actors()) {
            if (a instanceof Label) texts.add(((Label) a).getText().toString());
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    static Array<Vector3> points(Object screen) throws ReflectiveOperationException {
        Field f = SelectingScreen.class.getDeclaredField("inputPoints");
        f.setAccessible(true);
        return (Array<Vector3>) f.get(screen);
    }
}
