// Stand-in for Minecraft's EntityDataSerializer (host API): only what spiral_abyss calls.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    static <T> EntityDataSerializer<T> of() {
        return new EntityDataSerializer<T>() {};
    }
}
