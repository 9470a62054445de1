// Stand-in for Minecraft's EntityAnchorArgument (host API): only what spiral_abyss calls.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor { EYES }
}
