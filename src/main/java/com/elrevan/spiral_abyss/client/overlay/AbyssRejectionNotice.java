/*
 * Draws the shared boss rejection warning as a pixel-drawn icon, a tooltip component and a scaled
 * panel listing the rejected bosses. The panel draws the icon itself and shrinks to fit the space
 * its caller gives it.
 */
package com.elrevan.spiral_abyss.client.overlay;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/** Shared boss rejection warning: icon, tooltip and panel. */
public final class AbyssRejectionNotice {
	/**
	 * Width of the pixel area icon draws into.
	 */
	public static final int ICON_SIZE = 11;
	private static final int RED = 0xFFFF655E;private AbyssRejectionNotice() {}
	public static void icon(GuiGraphics graphics, int x, int y) {
		// Builds the red triangle row by row, widening one pixel per side every two rows. Row 0 is
		// one pixel wide and row 8 spans x+1 to x+10.
		for (int row = 0; row < 9; row++) {
			int half = row / 2;
			graphics.m_280509_(x + 5 - half, y + row + 1, x + 6 + half, y + row + 2, RED);
			// Rows 3 to 7 are refilled dark one pixel narrower on each side, leaving a red
			// outline.
			if (row >= 3 && row < 8) graphics.m_280509_(x + 6 - half, y + row + 1, x + 5 + half, y + row + 2, 0xFF171724);
		}
		// Red bar and dot forming an exclamation mark inside the triangle.
		graphics.m_280509_(x + 5, y + 4, x + 6, y + 6, RED);graphics.m_280509_(x + 5, y + 7, x + 6, y + 8, RED);
	}
	public static Component tooltip(Component boss) {
		// Bold red title, then a line break with formatting reset so the gray body with the boss
		// name does not inherit the title style.
		return Component.m_237115_("rejection.spiral_abyss.title").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD)
				.m_7220_(Component.m_237113_("\n").m_130940_(ChatFormatting.RESET))
				.m_7220_(Component.m_237110_("rejection.spiral_abyss.tooltip", boss).m_130940_(ChatFormatting.GRAY).m_130938_(style -> style.m_131136_(false)));
	}
	public static void panel(GuiGraphics graphics, Font font, int x, int y, int maxWidth, int maxHeight, List<ResourceLocation> bosses) {
		// Draws nothing when no boss is rejected or there is no height left.
		if (bosses.isEmpty() || maxHeight <= 0) return;
		int background = 0x5010101B;
		Component title = Component.m_237115_("rejection.spiral_abyss.title").m_130940_(ChatFormatting.BOLD), quote = Component.m_237115_("rejection.spiral_abyss.quote").m_130940_(ChatFormatting.ITALIC), damage = Component.m_237115_("rejection.spiral_abyss.damage");
		// Joins names with commas. Types missing from the registry fall back to their id string.
		MutableComponent names = Component.m_237119_(); for (ResourceLocation id : bosses) { EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id); if (!names.getString().isEmpty()) names.m_7220_(Component.m_237113_(", ")); names.m_7220_(type == null ? Component.m_237113_(id.toString()) : type.m_20676_()); }
		// The title needs 31 extra pixels for the icon and padding; the other lines need 8 pixels
		// of padding per side.
		int contentWidth = Math.max(font.m_92852_(title) + 31, Math.max(font.m_92852_(quote), Math.max(font.m_92852_(damage), font.m_92852_(names))) + 16);
		// Width is capped at 300 and at maxWidth, so long text wraps instead of widening.
		int width = Math.min(Math.min(300, maxWidth), contentWidth);
		List<FormattedCharSequence> quoteLines = font.m_92923_(quote, width - 16), nameLines = font.m_92923_(names, width - 16);
		// Height is a 28 pixel header plus one row per wrapped line, including the single damage
		// line.
		int height = 28 + (quoteLines.size() + nameLines.size() + 1) * (font.f_92710_ + 2);
		// Scale is at most 0.9 and shrinks to fit maxHeight: a height of 100 with 60 available
		// gives 0.6.
		float scale = Math.min(0.90F, (float) maxHeight / height); graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(x, y, 0); graphics.m_280168_().m_85841_(scale, scale, 1);
		// Three rectangles make the background with 2 pixel notched corners.
		graphics.m_280509_(2, 0, width - 2, 2, background); graphics.m_280509_(0, 2, width, height - 2, background); graphics.m_280509_(2, height - 2, width - 2, height, background);
		icon(graphics, 7, 6); graphics.m_280614_(font, title, 23, 8, RED, false);int textY = 24;
		for (FormattedCharSequence line : quoteLines) { graphics.m_280649_(font, line, 8, textY, 0xFFE1E4F5, false); textY += font.f_92710_ + 2; }
		// The damage line gets 2 extra pixels of gap above and 4 below before the name list.
		graphics.m_280614_(font, damage, 8, textY + 2, 0xFFFFAC87, false);textY += font.f_92710_ + 6;
		for (FormattedCharSequence line : nameLines) { graphics.m_280649_(font, line, 8, textY, 0xFFAAA5B8, false); textY += font.f_92710_ + 2; }graphics.m_280168_().m_85849_();
	}
}
