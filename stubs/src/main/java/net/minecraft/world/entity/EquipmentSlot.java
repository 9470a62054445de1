// Stand-in for Minecraft's EquipmentSlot (host API): only what spiral_abyss calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(Type.HAND, "mainhand"), OFFHAND(Type.HAND, "offhand"), FEET(Type.ARMOR, "feet"), LEGS(Type.ARMOR, "legs"),
    CHEST(Type.ARMOR, "chest"), HEAD(Type.ARMOR, "head");

    private final Type type;
    private final String name;

    /**
     * Stores only type and name; Minecraft's slots also carry indexes that this stub leaves out.
     */
    EquipmentSlot(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    public static EquipmentSlot m_20747_(String name) {
        for (EquipmentSlot slot : values()) if (slot.name.equals(name)) return slot;
        throw new IllegalArgumentException("Invalid slot '" + name + "'");
    }

    public String m_20751_() {
        return name;
    }

    public Type m_20743_() {
        return type;
    }

    public enum Type {
        HAND, ARMOR
    }
}
