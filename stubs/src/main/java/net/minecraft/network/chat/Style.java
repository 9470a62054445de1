// Stand-in for Minecraft's Style (host API): only what spiral_abyss calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    /**
     * Only colour, bold, italic and hover are kept, and there is no equals, unlike Minecraft's
     * Style.
     */
    public static final Style f_131099_ = new Style(null, null, null, null);
    final ChatFormatting color;
    final Boolean bold, italic;
    final HoverEvent hoverEvent;

    private Style(ChatFormatting color, Boolean bold, Boolean italic, HoverEvent hoverEvent) {
        this.color = color; this.bold = bold; this.italic = italic; this.hoverEvent = hoverEvent;
    }

    public Style m_131140_(ChatFormatting color) { return new Style(color, bold, italic, hoverEvent); }
    public Style m_131136_(Boolean italic) { return new Style(color, bold, italic, hoverEvent); }
    public Style m_131144_(HoverEvent event) { return new Style(color, bold, italic, event); }

    Style withBold(Boolean bold) { return new Style(color, bold, italic, hoverEvent); }

    Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }
}
