// Stand-in for blaze3d's RenderSystem (host API): only what spiral_abyss calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class RenderSystem {
    private static Supplier<ShaderInstance> shader = () -> null;
    private static final int[] shaderTextures = new int[12];
    private static final float[] shaderColor = {1, 1, 1, 1};
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static Matrix4f textureMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.f_276633_;
    private static final PoseStack modelViewStack = new PoseStack();

    /**
     * These state calls have empty bodies here; RenderSystem passes them on to OpenGL through
     * GlStateManager.
     */
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
    }

    public static void enableScissor(int x, int y, int width, int height) {
    }

    public static void disableScissor() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean mask) {
    }

    public static void depthFunc(int function) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void clearDepth(double depth) {
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
    }

    public static void clear(int mask, boolean onOsx) {
    }

    public static void viewport(int x, int y, int width, int height) {
    }

    public static void activeTexture(int unit) {
    }

    public static void bindTexture(int texture) {
    }

    public static void setShaderLights(Vector3f light0, Vector3f light1) {
    }

    /**
     * Runs the action directly; RenderSystem drops fabulous graphics to fancy while it runs.
     */
    public static void runAsFancy(Runnable action) {
        action.run();
    }

    public static void applyModelViewMatrix() {
    }

    public static PoseStack getModelViewStack() {
        return modelViewStack;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        // The supplier is kept and called on each getShader; RenderSystem calls it once when set
        // and keeps that shader.
        shader = supplier;
    }

    public static ShaderInstance getShader() {
        return shader.get();
    }

    public static void setShaderTexture(int unit, int texture) {
        // A unit outside 0..11 throws here, whereas RenderSystem ignores it.
        shaderTextures[unit] = texture;
    }

    public static int getShaderTexture(int unit) {
        return shaderTextures[unit];
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static VertexSorting getVertexSorting() {
        return vertexSorting;
    }

    public static void setTextureMatrix(Matrix4f matrix) {
        textureMatrix = new Matrix4f(matrix);
    }

    public static Matrix4f getTextureMatrix() {
        return textureMatrix;
    }
}
