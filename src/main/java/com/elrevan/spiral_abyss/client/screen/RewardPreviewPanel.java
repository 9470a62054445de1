/*
 * Draws a scrollable grid of reward tiles for a list of reward previews, plus a popup listing a
 * loot table's item ids page by page. Each frame, render finds the tile under the mouse with
 * iconAt and places the popup beside that tile. It then draws the visible tiles with chance labels
 * and a scrollbar, and finally either an item tooltip or the contents popup. The fields hovered,
 * inspecting, page and the popup rectangle are shared state: render writes them, and scroll and
 * popupContains read whatever the last render left. While inspecting is true, hovered stays fixed
 * so the mouse can travel into the popup.
 */
package com.elrevan.spiral_abyss.client.screen;

import com.elrevan.spiral_abyss.network.AbyssNetwork;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** The compact preview grid plus its loot-table contents popup. */
final class RewardPreviewPanel {
    /**
     * Preferred tile edge in pixels; the constructor shrinks it to fit the panel but never below
     * 20.
     */
    private static final int TILE_SIZE = 40;
    private static final int GAP = 6;
    /**
     * Popup slots per page, laid out as 8 columns by 4 rows at a 26 by 22 pixel pitch.
     */
    private static final int PER_PAGE = 32;
    private final List<AbyssNetwork.RewardPreview> rewards;
    private final int x;

    private final int y;

    private final int width;
    private final int height;
    private final int tileSize;
    private final int cellSize;
    /**
     * scroll is the grid's pixel offset, kept within 0..maxScroll(); hovered is a reward index or
     * -1; page is clamped again in renderContents.
     */
    private int scroll, hovered = -1, page;
    /**
     * Only recomputed by render while a tile is hovered, so popupContains checks hovered before
     * trusting it.
     */
    private int popupX, popupY, popupWidth, popupHeight;
    private boolean inspecting;

    RewardPreviewPanel(List<AbyssNetwork.RewardPreview> rewards, int x, int y, int width, int height) {
        this.rewards = rewards;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Example: width 100 and height 30 give min(40, min(94, 30)) = 30; a height of 14 would be
        // raised to 20.
        this.tileSize = Math.max(20, Math.min(TILE_SIZE, Math.min(width - GAP, height)));
        this.cellSize = tileSize + GAP;
    }

    private int columns() {
        // The expression reduces to width / cellSize, at least 1; width 200 with cellSize 46 gives
        // 4 columns.
        return Math.max(1, (width - GAP + GAP) / cellSize);
    }

    private int maxScroll() {
        int rows = (rewards.size() + columns() - 1) / columns();
        // Content height drops the gap after the last row; 9 rewards in 4 columns make 3 rows,
        // 3*46-6 = 132, so a 100 px panel scrolls at most 32.
        return Math.max(0, rows * cellSize - GAP - height);
    }

    boolean popupContains(double mouseX, double mouseY) {
        // Requires the same locked state render uses for in-popup tooltips, so it is false
        // whenever hovered is not a table reward.
        return inspecting && Screen.m_96638_() && hovered >= 0 && rewards.get(hovered).table()
                && within(mouseX, mouseY, popupX, popupY, popupWidth, popupHeight);
    }

    private int iconAt(double mouseX, double mouseY) {
        // The hit box covers only the occupied columns, not the whole panel width.
        if (!within(mouseX, mouseY, x, y, columns() * cellSize - GAP, height)) {
            return -1;
        }
        // Adding scroll maps the mouse into content coordinates.
        int localX = (int) mouseX - x, localY = (int) mouseY - y + scroll;
        // Points in the gap strips between tiles hit nothing.
        if (localX % cellSize >= tileSize || localY % cellSize >= tileSize) {
            return -1;
        }
        int index = (localY / cellSize) * columns() + localX / cellSize;
        // A partial last row leaves trailing cells that map past the list and return -1.
        return index < rewards.size() ? index : -1;
    }

    private static boolean within(double px, double py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    private static ItemStack stack(ResourceLocation id) {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        return item == null ? ItemStack.f_41583_ : new ItemStack(item);
    }

    private static ItemStack iconStack(AbyssNetwork.RewardPreview reward) {
        // Falls back to the registry item for the reward id when reward.icon().m_41619_() holds.
        return reward.icon().m_41619_() ? stack(reward.id()) : reward.icon();
    }

    private static Component tableName(ResourceLocation id) {
        // Keeps the segment after the last slash with underscores as spaces, so
        // "chests/ancient_city" becomes "ancient city" and then "Ancient City".
        String path = id.m_135815_().substring(id.m_135815_().lastIndexOf('/') + 1).replace('_', ' ');
        StringBuilder name = new StringBuilder();
        // Empty pieces from repeated underscores are skipped, so no double spaces appear.
        for (String word : path.split(" ")) if (!word.isEmpty()) {
            if (!name.isEmpty()) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_237110_("screen.spiral_abyss.chest_loot", name.toString());
    }

    void render(GuiGraphics graphics, int mouseX, int mouseY, int screenWidth, int screenHeight) {
        Font font = Minecraft.m_91087_().f_91062_;
        graphics.m_280614_(font, Component.m_237115_("screen.spiral_abyss.rewards"), x, y - 13, 0xFFFFFFFF, false);
        // The lock lasts only while Screen.m_96638_() holds.
        if (!Screen.m_96638_()) inspecting = false;
        int hit = iconAt(mouseX, mouseY);
        if (!inspecting) {
            // Moving to another tile restarts its popup at the first page.
            if (hit != hovered) page = 0;
            hovered = hit;
            // Only table rewards can lock the hover.
            inspecting = hit >= 0 && rewards.get(hit).table() && Screen.m_96638_();
        }

        if (hovered >= 0) {
            popupWidth = Math.min(232, screenWidth - 12);
            // The note wraps to the popup's inner width; each line adds one font line height, plus
            // 4 px padding.
            int noteHeight = font.m_92923_(Component.m_237115_("screen.spiral_abyss.loot_chance_basis"), popupWidth - 16).size() * font.f_92710_ + 4;
            popupHeight = Math.min(146 + noteHeight, screenHeight - 12);
            // Screen position of the hovered tile's top-left corner, with the scroll offset
            // applied.
            int anchorX = x + (hovered % columns()) * cellSize, anchorY = y + (hovered / columns()) * cellSize - scroll;
            // The popup sits one cell to the right of the tile and 8 px above it, clamped to keep
            // a 6 px screen margin.
            popupX = Mth.m_14045_(anchorX + cellSize, 6, screenWidth - popupWidth - 6);
            popupY = Mth.m_14045_(anchorY - 8, 6, screenHeight - popupHeight - 6);
        }

        graphics.m_280588_(x, y, x + width, y + height);
        for (int i = 0; i < rewards.size(); i++) {
            int sx = x + (i % columns()) * cellSize, sy = y + (i / columns()) * cellSize - scroll;
            // Tiles entirely above or below the panel are skipped; partly visible ones are still
            // drawn.
            if (sy + tileSize <= y || sy >= y + height) continue;
            AbyssNetwork.RewardPreview reward = rewards.get(i);
            // Purple marks the locked tile, gold marks rare rewards, and cyan marks the rest.
            int color = inspecting && i == hovered ? 0xBD78FF : reward.rare() ? 0xFFDD49 : 0x32E7F4;
            boolean showChance = reward.table() || reward.rare();
            // Table rewards always show the fixed Items.f_42009_ stack instead of their own icon.
            icon(graphics, reward.table() ? new ItemStack(Items.f_42009_) : iconStack(reward), sx, sy, color);
            if (showChance) percentage(graphics, reward.displayChance(), sx, sy);
        }
        graphics.m_280618_();
        if (rewards.isEmpty()) graphics.m_280614_(font, Component.m_237115_("screen.spiral_abyss.no_rewards"), x + 2, y + 6, 0xB8C7DA, false);
        if (maxScroll() > 0) {
            // Thumb length follows the visible fraction, at least 8 px; height 100 with maxScroll
            // 32 gives 100*100/132 = 75, and its top moves across the remaining 25 px.
            int thumb = Math.max(8, height * height / (height + maxScroll())), top = y + (height - thumb) * scroll / maxScroll();
            graphics.m_280509_(x + width - 3, y, x + width, y + height, 0xFF35455B);
            graphics.m_280509_(x + width - 3, top, x + width, top + thumb, 0xFF9BD7E6);
        }

        if (hovered < 0) return;
        AbyssNetwork.RewardPreview reward = rewards.get(hovered);
        // Plain rewards get an item tooltip; table rewards get the popup even before the lock
        // engages.
        if (!reward.table()) { graphics.m_280153_(font, iconStack(reward), mouseX, mouseY); return; }
        renderContents(graphics, reward, mouseX, mouseY);
    }

    private void renderContents(GuiGraphics graphics, AbyssNetwork.RewardPreview reward, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Ceiling division with at least one page, so empty contents still render; 70 ids give 3
        // pages.
        int pages = Math.max(1, (reward.contents().size() + PER_PAGE - 1) / PER_PAGE);
        // page may be left over from another table, so it is clamped here.
        page = Mth.m_14045_(page, 0, pages - 1);
        graphics.m_280168_().m_85836_();
        // Depth 450 puts the popup above tile borders at 200 and chance labels at 250.
        graphics.m_280168_().m_252880_(0F, 0F, 450F);
        graphics.m_280509_(popupX, popupY, popupX + popupWidth, popupY + popupHeight, 0xF5101420);
        graphics.m_280637_(popupX, popupY, popupWidth, popupHeight, 0xFF47DBEB);
        Component title = tableName(reward.id());
        // The title shrinks to fit the inner width but is never enlarged.
        float scale = Math.min(1F, (popupWidth - 16F) / Math.max(1, font.m_92852_(title)));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(popupX + 8, popupY + 7, 0F);
        graphics.m_280168_().m_85841_(scale, scale, 1F);
        graphics.m_280614_(font, title, 0, 0, 0xFFFFFFFF, false);
        graphics.m_280168_().m_85849_();
        graphics.m_280614_(font, Component.m_237115_(reward.incomplete() ? "screen.spiral_abyss.known_loot" : "screen.spiral_abyss.possible_loot"), popupX + 8, popupY + 21, 0xAEBED2, false);
        List<FormattedCharSequence> chanceNote = font.m_92923_(Component.m_237115_("screen.spiral_abyss.loot_chance_basis"), popupWidth - 16);
        for (int index = 0; index < chanceNote.size(); index++) graphics.m_280649_(font, chanceNote.get(index), popupX + 8, popupY + 33 + index * font.f_92710_, 0xAEBED2, false);
        int noteHeight = chanceNote.size() * font.f_92710_ + 4;

        ItemStack underMouse = ItemStack.f_41583_;
        int end = Math.min(reward.contents().size(), (page + 1) * PER_PAGE);
        for (int i = page * PER_PAGE; i < end; i++) {
            int index = i % PER_PAGE;
            int sx = popupX + 8 + (index % 8) * 26, sy = popupY + 36 + noteHeight + (index / 8) * 22;
            ItemStack item = stack(reward.contents().get(i));
            graphics.m_280480_(item, sx, sy);
            // Item tooltips inside the popup need the lock, because otherwise leaving the tile
            // would change hovered.
            if (inspecting && within(mouseX, mouseY, sx - 1, sy - 1, 18, 18)) underMouse = item;
        }
        if (reward.contents().isEmpty()) graphics.m_280614_(font, Component.m_237115_("screen.spiral_abyss.loot_contents_unavailable"), popupX + 8, popupY + 40 + noteHeight, 0xB8C7DA, false);
        Component footer = pages > 1 ? Component.m_237110_("screen.spiral_abyss.loot_page", page + 1, pages)
                : Component.m_237115_(reward.incomplete() ? "screen.spiral_abyss.loot_partial" : "screen.spiral_abyss.loot_varies");
        graphics.m_280614_(font, footer, popupX + 8, popupY + popupHeight - 15, 0xAEBED2, false);
        graphics.m_280168_().m_85849_();
        if (!underMouse.m_41619_()) {
            // Depth 600 lifts the item tooltip above the popup background.
            graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(0F, 0F, 600F);
            graphics.m_280153_(font, underMouse, mouseX, mouseY); graphics.m_280168_().m_85849_();
        }
    }

    private void percentage(GuiGraphics graphics, double chance, int x, int y) {
        // Nonzero chances under 0.1% read "<0.1%"; otherwise the value is rounded half-up to one
        // decimal and trailing zeros are dropped, so 0.125 gives "12.5%" and 0.5 gives "50%".
        String label = chance > 0 && chance < 0.001 ? "<0.1%"
                : BigDecimal.valueOf(chance * 100.0).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + "%";
        Font font = Minecraft.m_91087_().f_91062_;
        // The label shrinks to fit the tile width minus 6 and is anchored 3 px inside the
        // bottom-right corner.
        float scale = Math.min(1F, (tileSize - 6F) / Math.max(1, font.m_92895_(label)));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x + tileSize - 3 - font.m_92895_(label) * scale, y + tileSize - 3 - font.f_92710_ * scale, 250F);
        graphics.m_280168_().m_85841_(scale, scale, 1F);
        graphics.m_280056_(font, label, 0, 0, 0xFFFFFFFF, true);
        graphics.m_280168_().m_85849_();
    }

    private void icon(GuiGraphics graphics, ItemStack stack, int x, int y, int rgb) {
        graphics.m_280509_(x, y, x + tileSize, y + tileSize, 0x99212D3C);
        // Item art is scaled from its 16 px base to at most 24 px and centred in the tile.
        int iconSize = Math.min(24, tileSize - 8);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x + (tileSize - iconSize) / 2F, y + (tileSize - iconSize) / 2F, 0F);
        graphics.m_280168_().m_85841_(iconSize / 16F, iconSize / 16F, 1F);
        graphics.m_280480_(stack, 0, 0);
        graphics.m_280168_().m_85849_();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0F, 0F, 200F);
        // Side edges run from alpha 0x22 to opaque in the tile colour; a solid bottom line and a
        // low band follow.
        graphics.m_280024_(x, y + 1, x + 1, y + tileSize - 1, 0x22000000 | rgb, 0xFF000000 | rgb);
        graphics.m_280024_(x + tileSize - 1, y + 1, x + tileSize, y + tileSize - 1, 0x22000000 | rgb, 0xFF000000 | rgb);
        graphics.m_280509_(x + 1, y + tileSize - 1, x + tileSize - 1, y + tileSize, 0xFF000000 | rgb);
        graphics.m_280024_(x + 1, y + tileSize - 6, x + tileSize - 1, y + tileSize - 1, rgb, 0x55000000 | rgb);
        graphics.m_280168_().m_85849_();
    }

    boolean scroll(double mouseX, double mouseY, double amount) {
        if (!Screen.m_96638_()) inspecting = false;
        // Over the locked popup or the hovered table tile, the wheel pages the contents instead of
        // scrolling the grid.
        if (hovered >= 0 && rewards.get(hovered).table() && (popupContains(mouseX, mouseY) || iconAt(mouseX, mouseY) == hovered)) {
            int pages = Math.max(1, (rewards.get(hovered).contents().size() + PER_PAGE - 1) / PER_PAGE);
            // A negative amount moves forward; floorMod wraps, so page 0 of 3 with a positive
            // amount goes to page 2.
            if (pages > 1) { page = Math.floorMod(page + (amount < 0 ? 1 : -1), pages); return true; }
        }
        if (!within(mouseX, mouseY, x, y, width, height)) return false;
        // Consumes the wheel without scrolling, so the popup stays beside its locked tile.
        if (inspecting) return true;
        // One wheel unit moves one cell, clamped to the scroll range.
        scroll = Mth.m_14045_(scroll - (int) (amount * cellSize), 0, maxScroll());
        // The tile under the mouse has moved, so hovered is cleared until the next render
        // recomputes it.
        hovered = -1;
        return true;
    }
}
