/*
 * Replaces AndroidGraphics.checkGL20 under Robolectric with an implementation that always answers
 * true, so the libGDX Android backend keeps to its GLES 2.0 path when it builds its view.
 */
package com.talderex.isometricviewer;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no EGL: pretend GLES 2.0 is there so AndroidGraphics builds its GLSurfaceView. */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
