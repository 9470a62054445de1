// Stand-in for Minecraft's CompoundTag (host API): only what spiral_abyss calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, so keys iterate and serialize in the order they were put; Minecraft's
     * compound uses a HashMap with no such order.
     */
    final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    public void m_128379_(String key, boolean value) { tags.put(key, new ValueTag(1, (byte) (value ? 1 : 0))); }
    public void m_128405_(String key, int value) { tags.put(key, new ValueTag(3, value)); }
    public void m_128356_(String key, long value) { tags.put(key, new ValueTag(4, value)); }
    public void m_128350_(String key, float value) { tags.put(key, new ValueTag(5, value)); }
    public void m_128347_(String key, double value) { tags.put(key, new ValueTag(6, value)); }
    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }
    public void m_128385_(String key, int[] value) { tags.put(key, new ValueTag(11, value)); }
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        m_128385_(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.m_6426_()));
        return copy;
    }

    public boolean m_128441_(String key) { return tags.containsKey(key); }
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && (tag.getId() == type || type == 99 && tag.getId() >= 1 && tag.getId() <= 6);
    }
    public boolean m_128403_(String key) { return m_128465_(key).length == 4; }
    public Set<String> m_128431_() { return tags.keySet(); }
    public boolean m_128456_() { return tags.isEmpty(); }
    public void m_128473_(String key) { tags.remove(key); }

    private Number number(String key) { return m_128425_(key, 99) ? ((ValueTag) tags.get(key)).number() : 0; }
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    public int m_128451_(String key) { return number(key).intValue(); }
    public long m_128454_(String key) { return number(key).longValue(); }
    public float m_128457_(String key) { return number(key).floatValue(); }
    public double m_128459_(String key) { return number(key).doubleValue(); }
    public String m_128461_(String key) { return m_128425_(key, 8) ? tags.get(key).m_7916_() : ""; }
    /**
     * Returns a copy; Minecraft returns the tag's own array, so edits to the result change the tag
     * there.
     */
    public int[] m_128465_(String key) { return m_128425_(key, 11) ? ((int[]) ((ValueTag) tags.get(key)).value).clone() : new int[0]; }
    public CompoundTag m_128469_(String key) { return m_128425_(key, 10) ? (CompoundTag) tags.get(key) : new CompoundTag(); }
    public ListTag m_128437_(String key, int type) {
        if (!m_128425_(key, 9)) return new ListTag();
        ListTag list = (ListTag) tags.get(key);
        return list.isEmpty() || list.type == type ? list : new ListTag();
    }
    public UUID m_128342_(String key) {
        int[] a = m_128465_(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    @Override public byte getId() { return 10; }
    /**
     * Map-style text like {a=1}, not Minecraft's SNBT form.
     */
    @Override public String m_7916_() { return tags.toString(); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && t.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() { return m_7916_(); }
}
