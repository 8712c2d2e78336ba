// Stand-in for Minecraft 1.21.1's RenderSystem: the model-view stack (applied on
// applyModelViewMatrix), the shader colour, and no-op blend/depth calls (the stand-in renderer always
// alpha-blends and has no depth buffer).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final float[] SHADER_COLOR = { 1, 1, 1, 1 };
    private static Thread renderThread;

    private RenderSystem() {}

    public static void initRenderThread() { renderThread = Thread.currentThread(); }

    public static void assertOnRenderThreadOrInit() {
        if (renderThread != null && Thread.currentThread() != renderThread) throw new IllegalStateException("Rendersystem called from wrong thread");
    }

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW_STACK; }

    public static void applyModelViewMatrix() { MODEL_VIEW.set(MODEL_VIEW_STACK); }

    public static Matrix4f getModelViewMatrix() { return MODEL_VIEW; }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static float[] getShaderColor() { return SHADER_COLOR; }

    public static void enableScissor(int x, int y, int width, int height) {
        GlStateManager._enableScissorTest();
        GlStateManager._scissorBox(x, y, width, height);
    }

    public static void disableScissor() { GlStateManager._disableScissorTest(); }

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor,
                                         GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {}

    /**
     * Clears nothing here, whereas the game clears the masked buffers of the bound framebuffer;
     * RenderTarget.clear does that work.
     */
    public static void clear(int mask, boolean checkError) {}
}
