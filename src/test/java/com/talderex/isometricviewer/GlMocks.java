/*
 * Returns a Mockito GL20 for JVM tests without a GPU. Every shader, program, texture and buffer
 * gets a fresh id, and shader compile and program link report success. The integer and string
 * queries that libGDX reads during setup get fixed answers, and all other calls return Mockito's
 * defaults.
 */
package com.talderex.isometricviewer;

import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.graphics.GL20;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/** A GL20 that "compiles" and "links" everything. */
public final class GlMocks {
    private GlMocks() {}

    public static GL20 gl20() {
        GL20 gl = mock(GL20.class);
        // One counter serves all four kinds and starts at 1, since GL reserves 0 for no object, so
        // no two objects share an id.
        AtomicInteger ids = new AtomicInteger(1);
        when(gl.glCreateShader(anyInt())).thenAnswer(i -> ids.getAndIncrement());
        when(gl.glCreateProgram()).thenAnswer(i -> ids.getAndIncrement());
        when(gl.glGenTexture()).thenAnswer(i -> ids.getAndIncrement());
        when(gl.glGenBuffer()).thenAnswer(i -> ids.getAndIncrement());
        // Only COMPILE/LINK status answer 1: ACTIVE_ATTRIBUTES/ACTIVE_UNIFORMS must stay 0, else
        // ShaderProgram.fetchAttributes() asks glGetActiveAttrib() for a name, gets null and throws.
        doAnswer(i -> {
            int pname = i.getArgument(1);
            ((IntBuffer) i.getArgument(2)).put(0, pname == GL20.GL_COMPILE_STATUS ? 1 : 0);
            return null;
        }).when(gl).glGetShaderiv(anyInt(), anyInt(), any(IntBuffer.class));
        doAnswer(i -> {
            int pname = i.getArgument(1);
            ((IntBuffer) i.getArgument(2)).put(0, pname == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        }).when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
        // ModelBatch's DefaultTextureBinder needs texture units; other integer queries answer 0.
        doAnswer(i -> {
            // Other names leave the buffer as the caller filled it.
            if ((int) i.getArgument(0) == GL20.GL_MAX_TEXTURE_IMAGE_UNITS) ((IntBuffer) i.getArgument(1)).put(0, 16);
            return null;
        }).when(gl).glGetIntegerv(anyInt(), any(IntBuffer.class));
        // AndroidGraphics.supportsExtension() reads glGetString(GL_EXTENSIONS) lazily (Texture anisotropy check)
        when(gl.glGetString(anyInt())).thenReturn("");
        // Stubbed after the anyInt() answer, since Mockito uses the last matching stubbing:
        // GL_VERSION gets this string, every other name the non-null one above.
        when(gl.glGetString(GL20.GL_VERSION)).thenReturn("OpenGL ES 2.0 mock");
        // Info logs come back non-null for every shader and program.
        when(gl.glGetShaderInfoLog(anyInt())).thenReturn("");
        when(gl.glGetProgramInfoLog(anyInt())).thenReturn("");
        return gl;
    }
}
