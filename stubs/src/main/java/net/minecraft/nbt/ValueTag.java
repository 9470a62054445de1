// Stand-in for Minecraft's ValueTag (host API): only what spiral_abyss calls.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Copies return this instance, so array values stay shared; Minecraft's array tags copy their
 * arrays.
 */
final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(int id, Object value) { this.id = (byte) id; this.value = value; }

    Number number() { return value instanceof Number n ? n : 0; }

    @Override public byte getId() { return id; }
    @Override public String m_7916_() {
        if (value instanceof int[] a) return Arrays.toString(a);
        if (value instanceof long[] a) return Arrays.toString(a);
        if (value instanceof byte[] a) return Arrays.toString(a);
        return String.valueOf(value);
    }
    @Override public boolean equals(Object o) { return o instanceof ValueTag t && t.id == id && Arrays.deepEquals(new Object[]{value}, new Object[]{t.value}); }
    @Override public int hashCode() { return Arrays.deepHashCode(new Object[]{value}); }
    @Override public String toString() { return m_7916_(); }
}
