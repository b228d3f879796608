/*
 * Replaces GLES20's static calls under Robolectric so libGDX can create shaders, programs,
 * textures and buffers. Each create or generate call returns the next integer from one shared
 * counter, and status queries answer so that compiling and linking succeed.
 */
package com.dornevex.artem.masterpiece;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;

/**
 * Test stand-in for the device's GL: gives out non-zero names, reports every shader compiled and
 * every program linked, and has empty strings and logs. Nothing is drawn.
 */
@Implements(GLES20.class)
public class GlStandIn {
    /**
     * Shared by all four name-giving methods and raised before use, so the first name is 1 and
     * later ones keep rising.
     */
    private static int lastName;

    @Implementation
    protected static int glCreateShader(int type) {
        return ++lastName;
    }

    @Implementation
    protected static int glCreateProgram() {
        return ++lastName;
    }

    @Implementation
    protected static void glGenTextures(int n, int[] names, int offset) {
        names[offset] = ++lastName;
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] names, int offset) {
        names[offset] = ++lastName;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        // Writes at the buffer's current position without moving it: 1 for GL_COMPILE_STATUS, 0
        // for any other query.
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        // Same scheme for programs: only GL_LINK_STATUS reads as 1.
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
    }

    @Implementation
    protected static String glGetString(int name) {
        return "";
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }
}
