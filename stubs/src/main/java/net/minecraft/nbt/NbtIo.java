// Stand-in for Minecraft's NbtIo (host API): only what spiral_abyss calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag readCompressed(InputStream in) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
    }
    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        write(tag, data);
        data.close();
    }

    public static CompoundTag read(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) payload(id, in);
    }
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        payload(tag, out);
    }

    /**
     * No nesting-depth check here; Minecraft's reader throws once compounds or lists nest deeper
     * than 512 levels.
     */
    private static Tag payload(byte id, DataInput in) throws IOException {
        switch (id) {
            case 1: return new ValueTag(1, in.readByte());
            case 2: return new ValueTag(2, in.readShort());
            case 3: return new ValueTag(3, in.readInt());
            case 4: return new ValueTag(4, in.readLong());
            case 5: return new ValueTag(5, in.readFloat());
            case 6: return new ValueTag(6, in.readDouble());
            case 7: { byte[] a = new byte[in.readInt()]; in.readFully(a); return new ValueTag(7, a); }
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                // The element type is read only to decode elements, so an empty list comes back
                // with type 0, whereas Minecraft keeps the stored type.
                byte type = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) list.add(payload(type, in));
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) tag.tags.put(in.readUTF(), payload(t, in));
                return tag;
            }
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new ValueTag(11, a); }
            case 12: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new ValueTag(12, a); }
            default: throw new IOException("Invalid tag id " + id);
        }
    }

    private static void payload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof StringTag) out.writeUTF(tag.m_7916_());
        else if (tag instanceof ListTag list) {
            out.writeByte(list.type);
            out.writeInt(list.size());
            for (Tag element : list) payload(element, out);
        } else if (tag instanceof CompoundTag compound) {
            for (Map.Entry<String, Tag> e : compound.tags.entrySet()) {
                out.writeByte(e.getValue().getId());
                out.writeUTF(e.getKey());
                payload(e.getValue(), out);
            }
            out.writeByte(0);
        } else {
            ValueTag v = (ValueTag) tag;
            switch (v.id) {
                case 1 -> out.writeByte(v.number().byteValue());
                case 2 -> out.writeShort(v.number().shortValue());
                case 3 -> out.writeInt(v.number().intValue());
                case 4 -> out.writeLong(v.number().longValue());
                case 5 -> out.writeFloat(v.number().floatValue());
                case 6 -> out.writeDouble(v.number().doubleValue());
                case 7 -> { byte[] a = (byte[]) v.value; out.writeInt(a.length); out.write(a); }
                case 11 -> { int[] a = (int[]) v.value; out.writeInt(a.length); for (int i : a) out.writeInt(i); }
                default -> { long[] a = (long[]) v.value; out.writeInt(a.length); for (long l : a) out.writeLong(l); }
            }
        }
    }
}
