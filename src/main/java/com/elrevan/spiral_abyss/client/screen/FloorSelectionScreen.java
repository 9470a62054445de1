/*
 * Shows the floor picker for one server-sent AbyssNetwork.OpenFloors snapshot and sends back at
 * most one AbyssNetwork.select reply, which the replied flag guards. selectedFloor and
 * selectedWave pick the view. Floor 0 is the overview of floor art, ENDLESS_FLOOR is the endless
 * panel, a normal floor with wave 0 shows its wave list and rewards, and a nonzero wave shows its
 * challenges and enemy grid. navigate rebuilds the widgets through m_7856_, whose init method also
 * stores the layout fields that the matching render method and mouse handlers read. While no reply
 * has gone out, ticks send keepFloorsOpen with the snapshot token.
 */
package com.elrevan.spiral_abyss.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.elrevan.spiral_abyss.client.overlay.AbyssClockRenderer;
import com.elrevan.spiral_abyss.client.overlay.AbyssRejectionNotice;
import com.elrevan.spiral_abyss.client.portal.PortalEntryAnimation;
import com.elrevan.spiral_abyss.network.AbyssNetwork;
import com.elrevan.spiral_abyss.world.AbyssParties;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Floor picker with overview, floor, wave and endless views. */
public final class FloorSelectionScreen extends Screen {
    private static final ResourceLocation BACKGROUND = texture("background");
    private static final ResourceLocation EARTH = texture("earth_image");
    private static final ItemStack STAR = new ItemStack(Items.f_42686_);
    /**
     * Share of half the floor view's right column given to the fight button before it is fitted to
     * its artwork.
     */
    private static final float ARTWORK_BUTTON_SCALE = 0.5F;
    /**
     * Scales both the wave tab height and its width; for example a 36-pixel height bound becomes
     * Math.round(28.8) = 29.
     */
    private static final float WAVE_BUTTON_SCALE = 0.8F;
    /**
     * Bit n of the visible, unlocked, selectable and claimed masks stands for floor n, and every
     * reply carries this snapshot's token.
     */
    private final AbyssNetwork.OpenFloors state;
    private final EnemyPreviewRenderer previews = new EnemyPreviewRenderer();
    /**
     * Clock reading taken at open, so the reset countdown can be advanced locally without new
     * packets.
     */
    private final long openedAt = Util.m_137550_();
    /**
     * Set once a select is sent or closeForReset runs; after that, ticks, submit and m_7861_ send
     * nothing more.
     */
    private boolean replied;
    /**
     * Starts at 0, so the first tick sends a keepalive at once.
     */
    private int keepOpenTicks;
    private int selectedFloor;
    private int selectedWave;
    /**
     * Written by the init methods for the current view. scroll is the enemy grid offset in pixels
     * and is reclamped to maxScroll on every wave render.
     */
    private int resetRowY, panelX, panelY, panelWidth, panelHeight, gridTop, gridBottom, scroll, maxScroll, waveContentY, maxChallengeLines;
    /**
     * Only initFloor builds this; while it is null, scrolling and clicks skip the popup checks.
     */
    private RewardPreviewPanel rewardPanel;

    /**
     * Marking replied before closing stops m_7861_ from sending its floor-0 reply. A journal
     * screen that is open instead is closed as well.
     */
    public static void closeForReset() {
        PortalEntryAnimation.closeForReset();
        if (Minecraft.m_91087_().f_91080_ instanceof FloorSelectionScreen screen) {
            screen.replied = true;
            screen.f_96541_.m_91152_(null);
        } else if (Minecraft.m_91087_().f_91080_ instanceof AbyssJournalScreen) { Minecraft.m_91087_().m_91152_(null); }
    }

    public FloorSelectionScreen(AbyssNetwork.OpenFloors state) {
        super(Component.m_237115_("screen.spiral_abyss.floors")); this.state = state;
    }
    public static void open(AbyssNetwork.OpenFloors state) { Minecraft.m_91087_().m_91152_(new FloorSelectionScreen(state)); }
    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("spiral_abyss", "textures/gui/floors/" + name + ".png");
    }
    /**
     * Tests bit n of the selectable mask; floor 3 tests 0b1000.
     */
    private boolean selectable(int floor) { return (state.selectable() & (1 << floor)) != 0; }
    /**
     * Claimed is checked before unlocked, so a claimed floor always shows _looted. For example,
     * floor 2 unlocked and unclaimed gives floor_2.png, and with neither bit set it gives
     * floor_2_locked.png.
     */
    private ResourceLocation floorTexture(int floor) {
        int bit = 1 << floor; String suffix = (state.claimed() & bit) != 0 ? "_looted" :
                (state.unlocked() & bit) != 0 ? "" : "_locked";
        return texture("floor_" + floor + suffix);
    }
    /**
     * Linear search of the snapshot's floors; null when the server sent no preview for
     * selectedFloor, which callers treat as empty.
     */
    private AbyssNetwork.FloorPreview floor() {
        return state.floors().stream().filter(f -> f.floor() == selectedFloor).findFirst().orElse(null);
    }
    private AbyssNetwork.WavePreview wave(int number) {
        AbyssNetwork.FloorPreview floor = floor();
        return floor == null ? null : floor.waves().stream().filter(w -> w.wave() == number).findFirst().orElse(null);
    }
    /**
     * Every view change goes through here, so scroll and focus are reset and the old view's
     * buttons and layout values are replaced.
     */
    private void navigate(int floor, int wave) {
        selectedFloor = floor; selectedWave = wave; scroll = 0; m_7522_(null); m_169413_(); m_7856_();
    }

    /**
     * ENDLESS_FLOOR is tested before selectedWave, so the endless view ignores the wave.
     * rewardPanel is cleared first because only initFloor recreates it.
     */
    @Override protected void m_7856_() {
        rewardPanel = null;
        if (selectedFloor == 0) initOverview();
        else if (selectedFloor == AbyssParties.ENDLESS_FLOOR) initEndless();
        else if (selectedWave == 0) initFloor();
        else initWave();
    }
    /**
     * The post-decrement test passes at 0 and the counter then restarts at 199, so a keepalive
     * goes out on the first tick and then every 200 ticks until replied is set.
     */
    @Override public void m_86600_() { super.m_86600_(); if (!replied && keepOpenTicks-- <= 0) {
        AbyssNetwork.keepFloorsOpen(state.token()); keepOpenTicks = 199; } }

    private void initOverview() {
        // Lays the visible floors 1 to 7 in one centred row of art buttons with a 256:455 aspect.
        // The width always reserves seven slots and six gaps, and it is capped so the height
        // leaves 132 pixels. For example, a 480 by 270 screen gives gap 6, width min(420/7=60,
        // 138*256/455=77) = 60 and height 106.
        int gap = Math.max(2, Math.min(12, f_96543_ / 80));
        // Bit 0 is masked out because floor 0 is the overview itself; only the visible floors are
        // centred.
        int count = Integer.bitCount(state.visible() & 0b1111_1110);
        int width = Math.max(1, Math.min((f_96543_ - 24 - gap * 6) / 7,
                Math.max(1, f_96544_ - 132) * 256 / 455));
        int height = width * 455 / 256;
        int left = (f_96543_ - width * count - gap * Math.max(0, count - 1)) / 2;
        // Keeps at least 48 pixels above the row for the title.
        int top = Math.max(48, (f_96544_ - height) / 2 - 12);
        int slot = 0;
        for (int floor = 1; floor <= 7; floor++) {
            if ((state.visible() & (1 << floor)) == 0) continue;
            // x comes from slot, not floor, so hidden floors leave no holes in the row.
            int finalFloor = floor, x = left + slot++ * (width + gap);
            MutableComponent tip = Component.m_237110_(floor == AbyssParties.ENDLESS_FLOOR ? "screen.spiral_abyss.endless" :
                    "screen.spiral_abyss.floor", floor);
            // The endless floor has no state texture and draws EndlessArtwork with a gold outline
            // on hover instead.
            Button button = floor == AbyssParties.ENDLESS_FLOOR ? m_142416_(new Button(x, top, width, height, tip,
                    b -> navigate(AbyssParties.ENDLESS_FLOOR, 0), Button.f_168484_) {
                @Override protected void m_87963_(GuiGraphics graphics, int mx, int my, float partial) {
                    EndlessArtwork.render(graphics, m_252754_(), m_252907_(), m_5711_(), m_93694_());
                    if (m_198029_()) graphics.m_280637_(m_252754_(), m_252907_(), m_5711_(), m_93694_(), 0xFFF2D58C);
                }
            }) : imageButton(x, top, width, height, tip, floorTexture(floor), 256, 455, () -> navigate(finalFloor, 0));
            button.m_257544_(Tooltip.m_257550_(floor == AbyssParties.ENDLESS_FLOOR ? tip : Component.m_237110_(
                    "screen.spiral_abyss.view_floor", floor)));
        }
        // The exit row sits 15 pixels below the art, but never lower than 60 pixels above the
        // screen bottom; renderOverview draws the reset clock 37 pixels below it.
        int exitY = Math.min(f_96544_ - 60, top + height + 15);
        resetRowY = exitY + 37;
        Component exit = Component.m_237115_(state.inside() ? "screen.spiral_abyss.return_overworld" : "screen.spiral_abyss.close");
        // Inside the abyss this sends -1 to return to the overworld; outside it sends 0, the same
        // reply that closing without a choice sends.
        imageButton(f_96543_ / 2 - 16, exitY, 32, 27, exit, EARTH, 564, 468,
                () -> submit(state.inside() ? -1 : 0)).m_257544_(Tooltip.m_257550_(exit));
    }
    private void layoutPanel() {
        // Centres a panel of at most 660 by 360 with a 12-pixel margin; on very small screens the
        // 120 by 140 minimum wins and the panel spills past the edges.
        panelWidth = Math.min(660, Math.max(120, f_96543_ - 24));
        panelHeight = Math.min(360, Math.max(140, f_96544_ - 24));
        panelX = (f_96543_ - panelWidth) / 2;
        panelY = (f_96544_ - panelHeight) / 2;
    }
    private void initEndless() {
        layoutPanel();
        int right = panelX + panelWidth / 3;
        artworkButton(right, panelY + panelHeight - 29, 30, 15,
                Component.m_237115_("gui.back"), ButtonArtwork.BACK, false, () -> navigate(0, 0));
        Button fight = artworkButton(panelX + panelWidth - 100, panelY + panelHeight - 29,
                80, 15, Component.m_237115_("screen.spiral_abyss.fight"),
                ButtonArtwork.FIGHT, false, () -> submit(AbyssParties.ENDLESS_FLOOR));
        // Fight follows the endless selectable bit, and a disabled fight button gets an
        // unavailable tooltip instead of its label.
        fight.f_93623_ = selectable(AbyssParties.ENDLESS_FLOOR);
        if (!fight.f_93623_) fight.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("screen.spiral_abyss.unavailable")));
    }
    private void renderEndless(GuiGraphics g) {
        // The artwork keeps a 128:228 ratio inside the left third. For a 660 by 360 panel, h =
        // min(328, 196*228/128 = 349) = 328 and w = 184.
        int h = Math.min(panelHeight - 32, (panelWidth / 3 - 24) * 228 / 128), w = h * 128 / 228;
        EndlessArtwork.render(g, panelX + 12, panelY + 12, w, h);
        int right = panelX + panelWidth / 3, tw = panelWidth * 2 / 3 - 20, y = panelY + 18;
        g.m_280614_(f_96547_, Component.m_237115_("screen.spiral_abyss.endless"), right, y, 0xFFF3D7, false);
        y += 22; g.m_280614_(f_96547_, Component.m_237110_("hud.spiral_abyss.endless_wave", state.endlessWave()), right, y, -1, false);
        y += 22;
        for (var line : f_96547_.m_92923_(Component.m_237115_("screen.spiral_abyss.endless_description"), tw)) {
            // Wrapping stops before a line would pass 44 pixels above the panel bottom, which
            // keeps clear of the buttons.
            if (y + f_96547_.f_92710_ > panelY + panelHeight - 44) break;
            g.m_280649_(f_96547_, line, right, y, 0xFFD8E9FA, false);
            y += f_96547_.f_92710_ + 3;
        }
    }
    private void initFloor() {
        layoutPanel();
        // Uses the same h formula as renderFloor, so the right column starts 32 pixels after the
        // drawn art. For a 660 by 360 panel: h = 293, left = panelX + 196, w = 448, rowH = min(38,
        // 212/3) = 38.
        int h = Math.min(panelHeight - 48, panelWidth / 4 * 455 / 256), left = panelX + h * 256 / 455 + 32;
        int w = panelWidth - (left - panelX) - 16, rowH = Math.max(18, Math.min(38, (panelHeight - 148) / 3));
        int gap = 4, y = panelY + 32;
        for (int wave = 1; wave <= 3; wave++) {
            int finalWave = wave; Button b = new Button(left, y + (wave - 1) * (rowH + gap), w, rowH,
                    Component.m_237110_("screen.spiral_abyss.wave", wave),
                    ignored -> navigate(selectedFloor, finalWave), Button.f_168484_) {
                    @Override protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
                        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(),
                                m_198029_() ? 0xEE526680 : 0xDD394B62);
                        g.m_280637_(m_252754_(), m_252907_(), m_5711_(), m_93694_(),
                                m_198029_() ? 0xFFF2D58C : 0xFF8B9AAD);
                        g.m_280614_(f_96547_, m_6035_(), m_252754_() + 12,
                                m_252907_() + (m_93694_() - f_96547_.f_92710_) / 2, -1, false);
                        // Looked up on every frame; a missing wave shows zero stars.
                        var preview = wave(finalWave);
                        stars(g, m_252754_() + m_5711_() - 62, m_252907_() + (m_93694_() - 16) / 2, preview == null ? 0 : preview.stars());
                    }
                };
            var preview = wave(wave);
            b.m_257544_(Tooltip.m_257550_(Component.m_237110_("screen.spiral_abyss.wave_stars",
                    preview == null ? 0 : preview.stars())));
            m_142416_(b);
        }
        int rewardTop = y + 3 * rowH + 2 * gap + 20;
        // An empty list stands in when the floor has no preview. The height is floored at 22 even
        // if that runs past the 40-pixel button strip.
        rewardPanel = new RewardPreviewPanel(floor() == null ? List.of() : floor().rewards(),
                left, rewardTop, w, Math.max(22, panelY + panelHeight - 40 - rewardTop));
        int actionY = panelY + panelHeight - 29, buttonH = 15;
        artworkButton(left, actionY, Math.max(20, w / 4), buttonH,
                Component.m_237115_("gui.back"), ButtonArtwork.BACK, false, () -> navigate(0, 0));
        // Half the column scaled by ARTWORK_BUTTON_SCALE, for example 448 becomes 112, is fitted
        // to the fight artwork at 15 pixels high and right-aligned in the column.
        int fightW = ButtonArtwork.FIGHT.fittedWidth(
                Math.max(1, Math.round(w / 2.0F * ARTWORK_BUTTON_SCALE)), buttonH);
        Button fight = artworkButton(left + w - fightW, actionY, fightW, buttonH,
                Component.m_237115_("screen.spiral_abyss.fight"), ButtonArtwork.FIGHT,
                false, () -> submit(selectedFloor));
        fight.f_93623_ = selectable(selectedFloor);
        if (!fight.f_93623_) fight.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.spiral_abyss.unavailable")));
    }
    private void initWave() {
        layoutPanel();
        // For a 660 by 360 panel, tabW = 209 and tabH = round(0.8 * 36) = 29; each tab is centred
        // within its third.
        int tabW = (panelWidth - 32) / 3, tabH = Math.round(WAVE_BUTTON_SCALE
                * Math.max(18, Math.min(36, (panelHeight - 120) / 4)));
        for (int wave = 1; wave <= 3; wave++) {
            int finalWave = wave, buttonW = ButtonArtwork.WAVE.fittedWidth(
                    Math.max(1, Math.round(tabW * WAVE_BUTTON_SCALE)), tabH),
                    x = panelX + 12 + (wave - 1) * (tabW + 4) + (tabW - buttonW) / 2;
            Button b = artworkButton(x, panelY + 10, buttonW, tabH,
                    Component.m_237110_("screen.spiral_abyss.wave", wave),
                    ButtonArtwork.WAVE, wave == selectedWave, () -> navigate(selectedFloor, finalWave));
            // The current tab is drawn pressed and made inactive, so it cannot be clicked again.
            b.f_93623_ = wave != selectedWave;
        }
        waveContentY = panelY + 20 + tabH;
        int challengeH = Math.max(16, Math.min(34, (panelHeight - tabH - 94) / 3));
        // Must be set before challengeRowHeight is called below. For example, with a 9-pixel line
        // height and challengeH 34, three lines fit.
        maxChallengeLines = Math.max(1, (challengeH - 4) / f_96547_.f_92710_);
        gridTop = waveContentY + f_96547_.f_92710_ * 2 + 22;
        var preview = wave(selectedWave);
        // gridTop adds the same challengeRowHeight values that renderWave steps through, so the
        // enemy grid starts right under the last challenge row; both sums must change together.
        if (preview != null) for (var challenge : preview.challenges()) gridTop += challengeRowHeight(challenge);
        gridBottom = panelY + panelHeight - 44;
        int buttonH = 15;
        // Back here returns to the floor view of the same floor, not to the overview.
        artworkButton(panelX + 14, panelY + panelHeight - 38 + (30 - buttonH) / 2,
                12, buttonH, Component.m_237115_("gui.back"),
                ButtonArtwork.BACK, false, () -> navigate(selectedFloor, 0));
    }
    private Button artworkButton(int x, int y, int width, int height, Component label,
                                 ButtonArtwork artwork, boolean pressed, Runnable action) {
        // Shrinks the requested box to the artwork's aspect and centres it vertically only. x is
        // not recentred, which is why initWave fits and centres the width itself.
        int w = artwork.fittedWidth(width, height), h = artwork.fittedHeight(w);
        Button button = m_142416_(new Button(x, y + (height - h) / 2, w, h, label, b -> action.run(), Button.f_168484_) {
            @Override protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
                artwork.render(g, m_252754_(), m_252907_(), m_5711_(), m_93694_(), m_198029_(), pressed, f_93623_);
                // Only WAVE and FIGHT artwork carry text. It is scaled down, never up, to 76% of
                // the width and 65% of the height, then drawn centred around the translated
                // origin.
                if (artwork == ButtonArtwork.WAVE || artwork == ButtonArtwork.FIGHT) {
                    int tw = f_96547_.m_92852_(m_6035_());
                    float fit = Math.min(m_5711_() * 0.76F / Math.max(1, tw), m_93694_() * 0.65F / f_96547_.f_92710_);
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(m_252754_() + m_5711_() / 2f, m_252907_() + m_93694_() / 2f, 0);
                    g.m_280168_().m_85841_(Math.min(1f, fit), Math.min(1f, fit), 1f);
                    // Grey text marks an inactive button, but the pressed wave tab keeps dark text
                    // even though it is inactive.
                    g.m_280614_(f_96547_, m_6035_(), -tw / 2, -f_96547_.f_92710_ / 2, !f_93623_ && !pressed ?
                            0xFFAAAAAA : 0xFF1D2633, false);
                    g.m_280168_().m_85849_();
                }
            }
        });
        // Every artwork button shows its label as a tooltip until a caller replaces it.
        button.m_257544_(Tooltip.m_257550_(label));
        return button;
    }
    private Button imageButton(int x, int y, int width, int height, Component name, ResourceLocation texture,
                               int texWidth, int texHeight, Runnable action) {
        return m_142416_(new Button(x, y, width, height, name, button -> action.run(), Button.f_168484_) {
            @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
                RenderSystem.enableBlend();
                // texWidth and texHeight are the full texture size, so the whole image is
                // stretched onto the button.
                g.m_280411_(texture, m_252754_(), m_252907_(), m_5711_(), m_93694_(), 0, 0,
                        texWidth, texHeight, texWidth, texHeight);
                if (m_198029_()) g.m_280637_(m_252754_(), m_252907_(), m_5711_(), m_93694_(), 0xFFF2D58C);
                RenderSystem.disableBlend();
            }
        });
    }
    private void stars(GuiGraphics g, int x, int y, int earned) {
        for (int i = 0; i < 3; i++) {
            // Always draws three stars 19 pixels apart. Those at index earned and above get a dark
            // square raised to z 200 so it covers the icon; for example, earned 1 dims the second
            // and third stars.
            g.m_280480_(STAR, x + i * 19, y);
            if (i >= earned) {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0, 0, 200);
                g.m_280509_(x + i * 19, y, x + i * 19 + 16, y + 16, 0xCC29384D);
                g.m_280168_().m_85849_();
            }
        }
    }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // Scales the 2560 by 1440 background to cover the screen and crops the overflow. For
        // example, a 1000 by 500 screen gives scale 0.390625 and a 1000 by 563 image drawn from y
        // -31.
        float scale = Math.max(f_96543_ / 2560F, f_96544_ / 1440F);
        int backgroundWidth = (int) Math.ceil(2560 * scale), backgroundHeight = (int) Math.ceil(1440 * scale);
        g.m_280411_(BACKGROUND, (f_96543_ - backgroundWidth) / 2, (f_96544_ - backgroundHeight) / 2,
                backgroundWidth, backgroundHeight, 0, 0, 2560, 1440, 2560, 1440);
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x55081529);
        if (selectedFloor == 0) renderOverview(g);
        else {
            g.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xEE25354D);
            g.m_280637_(panelX, panelY, panelWidth, panelHeight, 0xFF738297);
            if (selectedFloor == AbyssParties.ENDLESS_FLOOR) renderEndless(g);
            else if (selectedWave == 0) renderFloor(g);
            else renderWave(g, mx, my);
        }
        // While the mouse is over the reward popup, the widgets get -1, -1 so nothing under it
        // shows hover. The panel is drawn last so it sits on top.
        boolean reward = rewardPanel != null && rewardPanel.popupContains(mx, my);
        super.m_88315_(g, reward ? -1 : mx, reward ? -1 : my, partial);
        if (rewardPanel != null) rewardPanel.render(g, mx, my, f_96543_, f_96544_);
    }
    private void renderOverview(GuiGraphics g) {
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0xFFF3D7);
        // A negative value means no reset timer and is passed on as -1; otherwise the time since
        // opening is subtracted, floored at 0.
        long remaining = state.resetRemainingMillis() < 0 ? -1 : Math.max(0,
                state.resetRemainingMillis() - (Util.m_137550_() - openedAt));
        AbyssClockRenderer.reset(g, f_96547_, f_96543_ / 2, resetRowY, f_96543_ - 24, remaining);
    }
    private void renderFloor(GuiGraphics g) {
        int h = Math.min(panelHeight - 48, panelWidth / 4 * 455 / 256), w = h * 256 / 455;
        RenderSystem.enableBlend();
        g.m_280411_(floorTexture(selectedFloor), panelX + 12, panelY + 12, w, h, 0, 0, 256, 455, 256, 455);
        RenderSystem.disableBlend();
        // Placed at the same panelX + w + 32 column that initFloor uses for the wave buttons.
        g.m_280614_(f_96547_, Component.m_237110_("screen.spiral_abyss.floor", selectedFloor),
                panelX + w + 32, panelY + 17, -1, false);
    }
    private int challengeRowHeight(Component text) {
        // Wraps at panelWidth - 52 and caps the lines at maxChallengeLines, with a 16-pixel
        // minimum row. For example, 2 lines at a 9-pixel line height give max(16, 21) = 21.
        int lines = Math.min(maxChallengeLines,
                f_96547_.m_92923_(text, Math.max(1, panelWidth - 52)).size());
        return Math.max(16, lines * f_96547_.f_92710_ + 3);
    }
    private void renderWave(GuiGraphics g, int mx, int my) {
        g.m_280614_(f_96547_, Component.m_237115_("screen.spiral_abyss.challenge"), panelX + 15, waveContentY, -1, false);
        var preview = wave(selectedWave);
        var challenges = preview == null ? List.<Component>of() : preview.challenges();
        Component hoveredChallenge = null;
        int y = waveContentY + f_96547_.f_92710_ * 2;
        for (var challenge : challenges) {
            int rowH = challengeRowHeight(challenge);
            g.m_280480_(STAR, panelX + 14, y - 3);
            var lines = f_96547_.m_92923_(challenge, Math.max(1, panelWidth - 52));
            // When only one line is allowed, the challenge is scaled to fit rather than wrapped
            // and cut.
            if (maxChallengeLines == 1) drawFitted(g, challenge, panelX + 36, y, panelWidth - 50, -1);
            else for (int i = 0; i < Math.min(maxChallengeLines, lines.size()); i++)
                g.m_280649_(f_96547_, lines.get(i), panelX + 36, y + i * f_96547_.f_92710_, -1, false);
            // The hover band is shifted up 3 pixels to match the star icon drawn at y - 3.
            if (mx >= panelX + 14 && mx < panelX + panelWidth - 14 &&
                    my >= y - 3 && my < y + rowH - 3) hoveredChallenge = challenge;
            y += rowH;
        }
        g.m_280614_(f_96547_, Component.m_237115_("screen.spiral_abyss.enemies"), panelX + 15, gridTop - 15, -1, false);
        var enemies = preview == null ? List.<AbyssNetwork.EnemyPreview>of() : preview.enemies();
        // Columns are at least 86 pixels wide and share the leftover width; a 660 panel gives
        // 630/86 = 7 columns of 90. The cell height fills the grid area within 36 to 88.
        int columns = Math.max(1, (panelWidth - 30) / 86), cellW = (panelWidth - 30) / columns;
        int cellH = Math.max(36, Math.min(88, gridBottom - gridTop));
        int rows = (enemies.size() + columns - 1) / columns;
        // Recomputed every frame and scroll is reclamped, so a shorter list or a resize cannot
        // leave the grid scrolled past its end.
        maxScroll = Math.max(0, rows * cellH - Math.max(1, gridBottom - gridTop));
        scroll = Math.min(scroll, maxScroll);
        Component hovered = hoveredChallenge; boolean hoveredRejectionNotice = false;
        // m_280588_ and m_280618_ bracket the grid drawing with a clip region. Math.max keeps its
        // bottom from rising above its top.
        g.m_280588_(panelX + 10, gridTop, panelX + panelWidth - 10, Math.max(gridTop, gridBottom));
        for (int i = 0; i < enemies.size(); i++) {
            int col = i % columns, row = i / columns, x = panelX + 14 + col * cellW,
                    cy = gridTop + row * cellH - scroll;
            if (cy + cellH < gridTop || cy > gridBottom) continue;
            var enemy = enemies.get(i);
            g.m_280509_(x, cy, x + cellW - 4, cy + cellH - 5, 0x6034455E);
            previews.render(g, enemy.id(), x + 4, cy + 3, cellW - 12, cellH - 24);
            g.m_280653_(f_96547_, Component.m_237110_("screen.spiral_abyss.enemy_count", enemy.count()),
                    x + (cellW - 4) / 2, cy + cellH - 18, -1);
            // Hover is also bounded by the grid, so the clipped parts of a cell do not trigger it.
            if (mx >= x && mx < x + cellW - 4 && my >= Math.max(cy, gridTop) && my < Math.min(cy + cellH - 5, gridBottom))
                hovered = previews.name(enemy.id());
            // The notice is drawn at z 200 over the preview. Its hover replaces the enemy name,
            // giving the order challenge, then enemy, then notice, with the last one winning.
            if (enemy.rejected()) {
                int noticeX = x + cellW - 19, noticeY = cy + 4;
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0, 0, 200);
                g.m_280509_(noticeX - 2, noticeY - 2, noticeX + 13, noticeY + 13, 0xE610101B);
                AbyssRejectionNotice.icon(g, noticeX, noticeY);
                g.m_280168_().m_85849_();
                if (mx >= noticeX - 2 && mx < noticeX + 13 && my >= Math.max(noticeY - 2, gridTop) &&
                        my < Math.min(noticeY + 13, gridBottom)) {
                    hovered = AbyssRejectionNotice.tooltip(previews.name(enemy.id()));
                    hoveredRejectionNotice = true;
                }
            }
        }
        g.m_280618_();
        if (enemies.isEmpty()) g.m_280653_(f_96547_, Component.m_237115_("screen.spiral_abyss.preview_unavailable"),
                f_96543_ / 2, gridTop + 12, 0xD8E9FA);
        if (maxScroll > 0) {
            // The thumb is proportional to the visible share, with a 12-pixel minimum. For
            // example, a 100-pixel track over 200 pixels of content gives a 50-pixel thumb, which
            // sits 50 pixels down at maxScroll.
            int trackH = Math.max(1, gridBottom - gridTop), thumb = Math.max(12, trackH * trackH / Math.max(1, rows * cellH));
            int thumbY = gridTop + (trackH - thumb) * scroll / maxScroll;
            g.m_280509_(panelX + panelWidth - 7, gridTop, panelX + panelWidth - 4, gridBottom, 0xFF35455B);
            g.m_280509_(panelX + panelWidth - 7, thumbY, panelX + panelWidth - 4, thumbY + thumb, 0xFFB2C1D3);
        }
        if (hovered != null) if (hoveredRejectionNotice) {
            // The rejection tooltip is wrapped to a width between 40 and 280 pixels; other hovers
            // draw as a single component.
            g.m_280245_(f_96547_, f_96547_.m_92923_(hovered,
                    Math.max(40, Math.min(280, f_96543_ - 24))), mx, my);
        } else g.m_280557_(f_96547_, hovered, mx, my);
    }
    private void drawFitted(GuiGraphics g, Component text, int x, int y, int maxWidth, int color) {
        // Shrinks only, never enlarges, so text narrower than maxWidth keeps its normal size.
        float fit = Math.min(1F, maxWidth / (float) Math.max(1, f_96547_.m_92852_(text)));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(fit, fit, 1F);
        g.m_280614_(f_96547_, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }
    @Override public boolean m_6050_(double x, double y, double amount) {
        // The reward panel gets the first claim. Otherwise, in a wave view, scrolling over the
        // grid moves 30 pixels per unit within 0 to maxScroll.
        if (rewardPanel != null && rewardPanel.scroll(x, y, amount)) return true;
        if (selectedWave != 0 && x >= panelX && x < panelX + panelWidth && y >= gridTop && y < gridBottom) {
            scroll = Math.max(0, Math.min(maxScroll, scroll - (int) (amount * 30)));
            return true;
        }
        return super.m_6050_(x, y, amount);
    }
    @Override public boolean m_6375_(double x, double y, int button) {
        // Clicks inside the reward popup are swallowed so buttons underneath are not pressed.
        if (rewardPanel != null && rewardPanel.popupContains(x, y)) return true;
        return super.m_6375_(x, y, button);
    }
    private void submit(int floor) {
        // The replied guard means repeated clicks send one select, and the later close skips the
        // floor-0 reply in m_7861_.
        if (replied) return; replied = true; AbyssNetwork.select(state.token(), floor); f_96541_.m_91152_(null);
    }
    @Override public void m_7379_() {
        // Backs out one level: wave to floor, floor or endless to overview, and the overview
        // closes the screen.
        if (selectedWave != 0) navigate(selectedFloor, 0);
        else if (selectedFloor != 0) navigate(0, 0);
        else f_96541_.m_91152_(null);
    }

    @Override public void m_7861_() {
        // Replies with floor 0 when no reply has gone out yet, then clears the enemy preview
        // renderer.
        if (!replied) { replied = true; AbyssNetwork.select(state.token(), 0); }
        previews.clear();
    }
    @Override public boolean m_7043_() { return false; }
}
