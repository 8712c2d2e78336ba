// Stand-in for Minecraft 1.21.1's GlStateManager: only the scissor state (framebuffer pixels, origin
// bottom-left as in OpenGL) and the blend factor names; the stand-in renderer always alpha-blends.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private static boolean scissorTest;
    private static final int[] SCISSOR_BOX = new int[4];

    private GlStateManager() {}

    public static void _enableScissorTest() { scissorTest = true; }

    public static void _disableScissorTest() { scissorTest = false; }

    public static void _scissorBox(int x, int y, int width, int height) {
        SCISSOR_BOX[0] = x;
        SCISSOR_BOX[1] = y;
        SCISSOR_BOX[2] = width;
        SCISSOR_BOX[3] = height;
    }

    /** The active scissor box {x, y, w, h}, or null while the test is off. */
    public static int[] scissorBox() { return scissorTest ? SCISSOR_BOX.clone() : null; }

    public enum SourceFactor { ZERO, ONE, SRC_COLOR, SRC_ALPHA, ONE_MINUS_SRC_ALPHA }

    public enum DestFactor { ZERO, ONE, SRC_COLOR, ONE_MINUS_SRC_ALPHA }
}
