// Stand-in for Minecraft's PreparableReloadListener (host API): only what spiral_abyss calls.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
