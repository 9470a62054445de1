// Stand-in for Minecraft's StructurePlaceSettings (host API): only what spiral_abyss calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
    private boolean ignoreEntities;

    public StructurePlaceSettings m_74392_(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public boolean ignoreEntities() {
        return ignoreEntities;
    }
}
