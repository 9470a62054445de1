// Stand-in for Forge's ForgeGui (host API): only what spiral_abyss calls.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
