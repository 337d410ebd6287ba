// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class BufferBuilder implements VertexConsumer {
    public record Vertex(float x, float y, float z, int argb, float u, float v, int overlay, int light, float nx, float ny, float nz) {}

    /**
     * Vertices are kept here as records with color packed into one ARGB int, unlike Minecraft's
     * BufferBuilder, which writes vertex data into a byte buffer.
     */
    public final List<Vertex> vertices = new ArrayList<>();
    private Vector4f pos = new Vector4f();
    private Vector3f normal = new Vector3f();
    private int argb = -1, overlay, light;
    private float u, v;

    @Override
    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        pos = pose.transform(new Vector4f(x, y, z, 1));
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        argb = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int overlay) {
        this.overlay = overlay;
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int light) {
        this.light = light;
        return this;
    }

    @Override
    public VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        normal = matrix.transform(new Vector3f(x, y, z)).normalize();
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(pos.x, pos.y, pos.z, argb, u, v, overlay, light, normal.x, normal.y, normal.z));
    }
}
