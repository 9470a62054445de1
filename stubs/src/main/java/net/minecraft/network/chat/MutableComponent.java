// Stand-in for Minecraft's MutableComponent (host API): only what spiral_abyss calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    final String literal, key;
    final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String literal, String key, Object[] args) { this.literal = literal; this.key = key; this.args = args; }

    public MutableComponent m_6270_(Style style) { this.style = style; return this; }
    public MutableComponent m_130938_(UnaryOperator<Style> change) { return m_6270_(change.apply(style)); }
    public MutableComponent m_130940_(ChatFormatting format) {
        return m_6270_(switch (format) {
            case BOLD -> style.withBold(true);
            case ITALIC -> style.m_131136_(true);
            case RESET -> Style.f_131099_;
            default -> style.m_131140_(format);
        });
    }
    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting format : formats) m_130940_(format);
        return this;
    }
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    @Override public List<Component> m_7360_() { return siblings; }

    @Override public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(literal, key, args).m_6270_(style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    /**
     * A translated piece shows its key followed by its arguments in brackets: key "k" with 1 and 2
     * gives "k[1, 2]". Minecraft looks the key up in the language table instead.
     */
    private String content() {
        if (key == null) return literal;
        if (args.length == 0) return key;
        return key + Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a))
                .collect(Collectors.joining(", ", "[", "]"));
    }

    @Override public <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style parent) {
        Style merged = style.applyTo(parent);
        Optional<T> result = consumer.accept(merged, content());
        for (int i = 0; result.isEmpty() && i < siblings.size(); i++) result = siblings.get(i).m_7451_(consumer, merged);
        return result;
    }

    /**
     * Style is not compared here, unlike Minecraft's equals.
     */
    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(c.literal, literal) && java.util.Objects.equals(c.key, key)
                && Arrays.equals(c.args, args) && c.siblings.equals(siblings);
    }
    @Override public int hashCode() { return java.util.Objects.hash(literal, key, siblings); }
    @Override public String toString() { return getString(); }
}
