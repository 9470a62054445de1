// Stand-in for Minecraft's Component (host API): only what spiral_abyss calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText, Message {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent m_237119_() { return m_237113_(""); }

    @Override default String getString() { return FormattedText.super.getString(); }

    List<Component> m_7360_();
    MutableComponent m_6881_();

    default FormattedCharSequence m_7532_() {
        String text = getString();
        return () -> text;
    }

    final class Serializer {
        private Serializer() {}

        public static String toJson(Component component) { return tree(component).toString(); }
        public static MutableComponent fromJson(String json) { return read(JsonParser.parseString(json).getAsJsonObject()); }

        /**
         * Style is never written, and "with" and "extra" are written even when empty, whereas
         * Minecraft writes the style and leaves empty arrays out.
         */
        private static JsonObject tree(Component component) {
            MutableComponent c = (MutableComponent) component;
            JsonObject json = new JsonObject();
            if (c.key == null) json.addProperty("text", c.literal);
            else {
                json.addProperty("translate", c.key);
                JsonArray with = new JsonArray();
                for (Object arg : c.args) {
                    if (arg instanceof Component child) with.add(tree(child));
                    else with.add(String.valueOf(arg));
                }
                json.add("with", with);
            }
            JsonArray extra = new JsonArray();
            c.m_7360_().forEach(sibling -> extra.add(tree(sibling)));
            json.add("extra", extra);
            return json;
        }

        /**
         * The input must be an object with an "extra" array, or this throws; Minecraft also reads
         * bare strings and arrays and treats "extra" as optional.
         */
        private static MutableComponent read(JsonObject json) {
            MutableComponent c;
            if (json.has("text")) c = m_237113_(json.get("text").getAsString());
            else {
                JsonArray with = json.getAsJsonArray("with");
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement arg = with.get(i);
                    args[i] = arg.isJsonObject() ? read(arg.getAsJsonObject()) : arg.getAsString();
                }
                c = m_237110_(json.get("translate").getAsString(), args);
            }
            json.getAsJsonArray("extra").forEach(e -> c.m_7220_(read(e.getAsJsonObject())));
            return c;
        }
    }
}
