// Stand-in for Forge's IKeyConflictContext (host API): only what spiral_abyss calls.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
}
