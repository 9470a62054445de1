// Stand-in for Minecraft's SimplePreparableReloadListener (host API): only what spiral_abyss calls.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    private static final ProfilerFiller PROFILER = new ProfilerFiller() {};

    protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler);

    /**
     * Runs prepare then apply at once, unlike Minecraft's staged asynchronous reload.
     */
    @Override public void reload(ResourceManager manager) { m_5787_(m_5944_(manager, PROFILER), manager, PROFILER); }
}
