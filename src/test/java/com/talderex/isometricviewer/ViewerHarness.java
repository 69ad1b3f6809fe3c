package com.talderex.isometricviewer;

import static org.mockito.Mockito.mock;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.talderex.photocrafter.Activity.ViewerActivity;

import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts ViewerActivity as the world list does (an intent with extras) and plays the GL thread,
 * which Robolectric doesn't have: surface() = size + MainGame.create() + resize, frame() = posted
 * runnables + queued input + render. The test thread is the UI thread too, so runOnUiThread runs
 * at once. Don't pause the activity: AndroidGraphics.pause() waits for a GL thread.
 */
public final class ViewerHarness {
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;

    public final ActivityController<ViewerActivity> controller;
    public final ViewerActivity activity;
    public final GL20 gl = GlMocks.gl20();
    private final GL10 gl10 = mock(GL10.class);

    private ViewerHarness(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class);
        intent.putExtras(extras);
        controller = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
        activity = controller.get();
        Gdx.gl = Gdx.gl20 = gl;
    }

    /** Creates the activity (onCreate..onResume) without a surface yet. */
    public static ViewerHarness start(Bundle extras) {
        return new ViewerHarness(extras);
    }

    /** Creates the activity and the surface (MainGame.create). */
    public static ViewerHarness startWithSurface(Bundle extras) {
        ViewerHarness h = new ViewerHarness(extras);
        h.surface();
        return h;
    }

    public AndroidGraphics graphics() {
        return (AndroidGraphics) activity.getGraphics();
    }

    public View view() {
        return graphics().getView();
    }

    public MainGame game() {
        return (MainGame) activity.getApplicationListener();
    }

    public void surface() {
        graphics().onSurfaceChanged(gl10, WIDTH, HEIGHT);
    }

    public void frame() {
        graphics().onDrawFrame(gl10);
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** Plays frames (a few ms apart, for the asset loader's thread) until done holds; returns it. */
    public boolean frameUntil(BooleanSupplier done, int maxFrames) {
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) {
            frame();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return done.getAsBoolean();
    }

    /** A touch in screen pixels (y down); the game sees it on the next frame. */
    public void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view().dispatchTouchEvent(e);
        e.recycle();
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** A key press and release (e.g. KeyEvent.KEYCODE_BACK); the game sees it on the next frame. */
    public void key(int keyCode) {
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }
}
