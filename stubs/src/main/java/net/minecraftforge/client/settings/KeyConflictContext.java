// Stand-in for Forge's KeyConflictContext (host API): only what spiral_abyss calls.
package net.minecraftforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext { IN_GAME }
