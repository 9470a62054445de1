// Stand-in for Minecraft's EntityDataAccessor (host API): only what spiral_abyss calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(EntityDataSerializer<T> serializer) {
        this.serializer = serializer;
    }
}
