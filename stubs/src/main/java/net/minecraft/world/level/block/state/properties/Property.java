// Stand-in for Minecraft's Property (host API): only what spiral_abyss calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Equality here is identity; Minecraft's Property compares type and name.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String name() {
        return name;
    }

    public List<T> values() {
        return values;
    }

    @Override
    public String toString() {
        return name;
    }
}
