// Stand-in for Minecraft's FormattedText (host API): only what spiral_abyss calls.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder out = new StringBuilder();
        m_7451_((style, text) -> { out.append(text); return Optional.empty(); }, Style.f_131099_);
        return out.toString();
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
