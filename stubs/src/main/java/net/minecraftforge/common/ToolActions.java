// Stand-in for Forge's ToolActions (host API): only what spiral_abyss calls.
package net.minecraftforge.common;

public class ToolActions {
    public static final ToolAction SHIELD_BLOCK = ToolAction.get("shield_block");
}
