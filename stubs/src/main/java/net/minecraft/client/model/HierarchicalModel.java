// Stand-in for Minecraft's HierarchicalModel (host API): only what spiral_abyss calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Optional;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public abstract class HierarchicalModel<E extends Entity> extends EntityModel<E> {
    public abstract ModelPart m_142109_();

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vertices, int light, int overlay, float red, float green,
            float blue, float alpha) {
        m_142109_().m_104306_(pose, vertices, light, overlay, red, green, blue, alpha);
    }

    public Optional<ModelPart> descendant(String name) {
        if (name.equals("root")) return Optional.of(m_142109_());
        return m_142109_().m_171331_().filter(part -> part.hasChild(name)).findFirst()
                .map(part -> part.m_171324_(name));
    }
}
