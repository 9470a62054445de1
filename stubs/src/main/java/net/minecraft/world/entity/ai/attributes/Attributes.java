// Stand-in for Minecraft's Attributes (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22276_ = new Attribute(20.0, 1.0, 1024.0);
    public static final Attribute f_22279_ = new Attribute(0.7, 0.0, 1024.0);
}
