/*
 * Queues rare-reward announcements and shows them one at a time as an animated HUD banner. enqueue
 * turns each reward into a one-item icon and a single-line description, then appends it to a
 * static FIFO. The END-phase client tick counts ticks for the reward on screen and takes the next
 * one once DURATION is reached. The HUD overlay draws that reward using ticks plus partialTicks,
 * so the animation moves smoothly between ticks. Logging out, or having no level or player, clears
 * the queue, the current reward and the counter.
 */
package com.elrevan.spiral_abyss.client.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiral_abyss", value = Dist.CLIENT)
public final class RareRewardOverlay {
    /**
     * Every drawn piece comes from one 256x256 sheet: strip rows at v 40 and 68, each 162 wide,
     * the 26x26 badge at u 52 v 82, and a 9x14 piece at v 108.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("spiral_abyss", "textures/gui/toast/terracraft.png");
    private static final Component TITLE =
            Component.m_237115_("toast.spiral_abyss.rare_reward.title");

    /**
     * Presentation length in client ticks.
     * <ul>
     *   <li>0-40: the badge bursts in; the side strips follow from tick 31.</li>
     *   <li>40-60: the title and item description fade in.</li>
     *   <li>110-150: the whole container slides up off the screen.</li>
     * </ul>
     */
    private static final int DURATION = 150;

    /**
     * Rewards waiting their turn, in arrival order; equal rewards queue separately, and only tick
     * or clear removes entries.
     */
    private static final Deque<Reward> QUEUE = new ArrayDeque<>();
    /**
     * Null while nothing is showing; ticks counts END-phase ticks since this reward was taken from
     * the queue.
     */
    private static Reward current;
    private static int ticks;

    private RareRewardOverlay() {
    }

    public static void enqueue(Component player, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }

        // Only a single-item copy is kept for the icon; all text is
        // flattened to one line before it is shown.
        var icon = stack.m_255036_(1);
        var item = Component.m_237113_("[")
                .m_7220_(singleLine(icon.m_41786_(), ChatFormatting.GOLD))
                .m_130946_("]")
                .m_130940_(ChatFormatting.GOLD);
        // Only the player name and the bracketed item are recoloured; the null colour keeps the
        // translation's own styles.
        var description = singleLine(Component.m_237110_(
                "toast.spiral_abyss.rare_reward.description",
                singleLine(player, ChatFormatting.AQUA),
                item), null);
        QUEUE.addLast(new Reward(icon, description));
    }

    /**
     * Visits every styled segment and copies it into a fresh component with CR and LF replaced by
     * spaces, so "a\nb" becomes "a b". If forcedColor is given it is applied over each segment's
     * style. Returning an empty Optional makes the visit continue through all segments.
     */
    private static Component singleLine(Component text, ChatFormatting forcedColor) {
        var result = Component.m_237119_();
        text.m_7451_((style, value) -> {
            result.m_7220_(Component.m_237113_(value.replace('\n', ' ').replace('\r', ' '))
                    .m_6270_(forcedColor == null ? style : style.m_131140_(forcedColor)));
            return java.util.Optional.empty();
        }, Style.f_131099_);
        return result;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only END is handled, so the counter advances once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        var minecraft = Minecraft.m_91087_();
        // Without a level or player, rewards from the old session are discarded rather than shown
        // later.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            clear();
            return;
        }
        // The timer freezes while either check holds, and the banner resumes where it stopped; the
        // HUD lambda also skips drawing on the second flag.
        if (minecraft.m_91104_() || minecraft.f_91066_.f_92062_) {
            return;
        }

        // Expiry is checked before dequeuing, so the next reward starts on the same tick with no
        // gap: on the 150th tick current becomes null and the next reward is taken with ticks
        // reset to 0.
        if (current != null && ++ticks >= DURATION) {
            current = null;
        }
        if (current == null && !QUEUE.isEmpty()) {
            current = QUEUE.removeFirst();
            ticks = 0;
        }
    }

    private static void clear() {
        QUEUE.clear();
        current = null;
        ticks = 0;
    }

    /**
     * Draws only the current reward, with elapsed = ticks + partialTicks; for example, ticks 40
     * and partialTicks 0.5 give 40.5.
     */
    public static final IGuiOverlay HUD = (gui, graphics, partialTicks, width, height) -> {
        var minecraft = Minecraft.m_91087_();
        if (current == null || minecraft.f_91066_.f_92062_ || minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }

        render(graphics, minecraft.f_91062_, width, height, ticks + partialTicks, current);
    };

    private static void render(GuiGraphics graphics, Font font, int screenWidth,
                               int screenHeight, float elapsed, Reward reward) {
        // Width is the description width plus 24, clamped to 240..360: a 300 px description gives
        // 324, and a 100 px one gives 240.
        int width = Mth.m_14045_(font.m_92852_(reward.description()) + 24, 240, 360);
        // Shrink the whole container to fit narrow screens.
        float containerScale = Math.min(1.0F, Math.max(1, screenWidth - 16) / (float) width);
        float anchorY = screenHeight * 0.15F;

        // retract stays 0 until tick 110 and reaches 1 at 150, which lifts the top from anchorY to
        // -80 * scale: with a 480 px screen, y goes from 72 to -80.
        float retract = easeIn(progress(elapsed, 110, 40));
        float containerY = anchorY - retract * (anchorY + 80 * containerScale);

        var pose = graphics.m_280168_();
        pose.m_85836_();
        // Centres the scaled container horizontally and moves it forward in depth before the scale
        // is applied.
        pose.m_252880_((screenWidth - width * containerScale) / 2.0F, containerY, 200.0F);
        pose.m_85841_(containerScale, containerScale, 1.0F);

        RenderSystem.enableBlend();
        // The finally block resets the colour, disables blend and pops the pose even if a draw
        // throws, keeping the pose stack balanced.
        try {
            // Side strips: the lower one drops in from above, the upper one
            // widens out from the centre line.
            if (elapsed > 31) {
                pose.m_85836_();
                // The lower strip starts 200 px above its place at tick 31 and settles over 20
                // ticks; the 9x14 piece is drawn inside the same push, so it moves with the strip.
                pose.m_252880_(0.0F, -200.0F * (1.0F - easeOut(progress(elapsed, 31, 20))), 0.0F);
                strip(graphics, width, 20, 40, 0, 5);
                graphics.m_280163_(TEXTURE, width - 18, 54, 0.0F, 108.0F, 9, 14, 256, 256);
                pose.m_85849_();
            }
            if (elapsed > 32) {
                pose.m_85836_();
                // Horizontal scale grows from 0 to 1 around the centre x between ticks 32 and 46.
                scaleAround(graphics, easeOut(progress(elapsed, 32, 14)), 1.0F, width / 2.0F, 0.0F);
                strip(graphics, width, 5, 14, 68, 24);
                pose.m_85849_();
            }

            // Icon badge: grows in with a springy drop, then bobs gently.
            float burst = progress(elapsed, 0, 40);
            float badgeScale = easeOut(burst);
            // Near-zero scales are skipped; at elapsed 0 the scale is exactly 0.
            if (badgeScale > 0.001F) {
                pose.m_85836_();
                scaleAround(graphics, badgeScale, badgeScale, width / 2.0F, 13.0F);
                // elasticOut starts at 0, which gives a 40 px lift, overshoots once, then settles
                // at 0 by tick 40.
                float entryOffset = -40.0F * (1.0F - elasticOut(burst));
                // The bob never stops: ±1.5 px with a period of about 63 ticks (2π / 0.1).
                float pulse = (float) Math.sin(elapsed * 0.1F) * 1.5F;
                pose.m_252880_(0.0F, entryOffset + pulse - 5.0F, 0.0F);
                graphics.m_280163_(TEXTURE, width / 2 - 13, 0, 52.0F, 82.0F, 26, 26, 256, 256);
                // The icon sits 5 px in from the badge's left and top edges.
                graphics.m_280203_(reward.icon(), width / 2 - 8, 5);
                pose.m_85849_();
            }

            // Title and description fade in together.
            if (elapsed > 40) {
                // Alpha rises linearly from 0 to 255 between ticks 40 and 60; very small alphas
                // are not drawn.
                int alpha = Math.round(progress(elapsed, 40, 20) * 255.0F);
                if (alpha > 3) {
                    // alpha << 24 | rgb packs ARGB, so the colour keeps its RGB while fading.
                    fittedLine(graphics, font, TITLE, width, 25, alpha << 24 | 0xFFAA00);
                    description(graphics, font, reward.description(), width, alpha << 24 | 0xFFFFFF);
                }
            }
        } finally {
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableBlend();
            pose.m_85849_();
        }
    }

    /**
     * Three-slice draw: side-wide caps at each end, and a middle taken from a (162 - 2*side)-wide
     * source stretched to width - 2*side. For width 300 and side 5, the 152-wide centre is
     * stretched to 290.
     */
    private static void strip(GuiGraphics graphics, int width, int y, int height, int textureY, int side) {
        graphics.m_280163_(TEXTURE, 0, y, 0.0F, textureY, side, height, 256, 256);
        graphics.m_280411_(TEXTURE, side, y, width - side * 2, height,
                side, textureY, 162 - side * 2, height, 256, 256);
        graphics.m_280163_(TEXTURE, width - side, y, 162 - side, textureY, side, height, 256, 256);
    }

    private static void fittedLine(GuiGraphics graphics, Font font, Component text,
                                   int width, int y, int color) {
        // Only shrinks text, never enlarges it, and Math.max(1, …) stops empty text from dividing
        // by zero. A 400 px title at width 240 is scaled to 220/400 = 0.55 and centred on width/2.
        float scale = Math.min(1.0F, (width - 20.0F) / Math.max(1, font.m_92852_(text)));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(width / 2.0F, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280653_(font, text, 0, 0, color);
        graphics.m_280168_().m_85849_();
    }

    private static void description(GuiGraphics graphics, Font font, Component text,
                                    int width, int color) {
        float scale = 1.0F;
        // Wraps at width - 20. While there are more than two lines, it shrinks by 10% and re-wraps
        // at the wider unscaled width, up to 12 times, so the scale can fall to about 0.28.
        var lines = font.m_92923_(text, width - 20);
        for (int attempt = 0; lines.size() > 2 && attempt < 12; attempt++) {
            scale *= 0.90F;
            lines = font.m_92923_(text, (int) ((width - 20) / scale));
        }
        // If it still does not fit in two lines, the text is drawn as one shrunk line instead.
        if (lines.size() > 2) {
            fittedLine(graphics, font, text, width, 42, color);
            return;
        }

        graphics.m_280168_().m_85836_();
        // One line sits at y 42; a pair starts 4 px higher so the two lines stay near the same
        // spot.
        graphics.m_280168_().m_252880_(width / 2.0F, lines.size() == 1 ? 42.0F : 38.0F, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        for (int i = 0; i < lines.size(); i++) {
            graphics.m_280364_(font, lines.get(i), 0, i * font.f_92710_, color);
        }
        graphics.m_280168_().m_85849_();
    }

    /**
     * Translate to the pivot, scale, then translate back, so the pivot point stays fixed on
     * screen.
     */
    private static void scaleAround(GuiGraphics graphics, float x, float y, float cx, float cy) {
        graphics.m_280168_().m_252880_(cx, cy, 0.0F);
        graphics.m_280168_().m_85841_(x, y, 1.0F);
        graphics.m_280168_().m_252880_(-cx, -cy, 0.0F);
    }

    /**
     * Linear 0..1 over [start, start + duration], clamped: elapsed 120 with start 110 and duration
     * 40 gives 0.25.
     */
    private static float progress(float elapsed, int start, int duration) {
        return Mth.m_14036_((elapsed - start) / duration, 0.0F, 1.0F);
    }

    /**
     * Returns t^8, so 0.5 maps to about 0.0039 and almost all the motion happens at the end.
     */
    private static float easeIn(float value) {
        float squared = value * value;
        float fourth = squared * squared;
        return fourth * fourth;
    }

    /**
     * Mirror of easeIn, 1 - (1 - t)^8: 0.5 maps to about 0.996, front-loading the motion.
     */
    private static float easeOut(float value) {
        return 1.0F - easeIn(1.0F - value);
    }

    /** A restrained spring: one decorative overscoot, no perpetual oscillation. */
    private static float elasticOut(float value) {
        // The formula alone gives about 0.293 at 0 and about 0.99975 at 1, so the endpoints are
        // returned exactly.
        if (value == 0.0F || value == 1.0F) {
            return value;
        }
        return (float) (Math.pow(2.0D, -10.0F * value)
                * Math.sin((value * 10.0F - 0.75F) * Math.PI / 3.0D) + 1.0D);
    }

    private record Reward(ItemStack icon, Component description) {
    }
}
