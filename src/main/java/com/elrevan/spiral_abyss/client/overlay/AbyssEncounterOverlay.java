/*
 * Draws the abyss encounter HUD from the last EncounterStatus received through update. While
 * preparing, only the floor, wave and challenge list appear. In combat, a clock takes over once a
 * large countdown ends, and a defeated counter and boss rejection panel are added. The hidden
 * toggle and the stored status are client-only state, reset on logout so a new session starts
 * visible and hidden-state-free. The HUD lambda is called each frame with the screen size. It
 * draws the list in a scaled pose, so its widths and heights are converted into scaled units.
 */
package com.elrevan.spiral_abyss.client.overlay;

import com.elrevan.spiral_abyss.network.AbyssNetwork;
import com.elrevan.spiral_abyss.world.AbyssDimension;
import com.elrevan.spiral_abyss.world.AbyssParties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;

@net.minecraftforge.fml.common.Mod.EventBusSubscriber(modid = "spiral_abyss", value = Dist.CLIENT)
public final class AbyssEncounterOverlay {
	/**
	 * Item rendered as the star icon beside each challenge.
	 */
	private static final ItemStack STAR = new ItemStack(Items.f_42686_);
	private static final float HUD_SCALE = 0.882F;
	private static final float TIMER_SCALE = 1.5F;
	private static final float COUNTDOWN_SCALE = 4.0F;
	private static AbyssNetwork.EncounterStatus state = AbyssNetwork.EncounterStatus.HIDDEN;
	private static boolean hidden;
	private AbyssEncounterOverlay() {}
	/** Client-local HUD visibility toggle; no persistence or server state. */
	public static void toggleVisibility() { hidden = !hidden; }
	public static void update(AbyssNetwork.EncounterStatus status) { state = status; }
	/**
	 * Clears the status and the toggle so nothing from a previous session stays on screen.
	 */
	@SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { state = AbyssNetwork.EncounterStatus.HIDDEN; hidden = false; }
	public static final IGuiOverlay HUD = (gui, graphics, partialTick, width, height) -> {
		Minecraft client = Minecraft.m_91087_();
		// Returns before drawing anything when the HUD is toggled off, the status is inactive, a
		// client option hides it, or the player or level is missing or not in
		// AbyssDimension.LEVEL.
		if (hidden || !state.active() || client.f_91066_.f_92062_ || client.f_91074_ == null || client.f_91073_ == null || !client.f_91073_.m_46472_().equals(AbyssDimension.LEVEL)) return;
		Font font = client.f_91062_;
		// In combat the clock shows only once the countdown reaches zero; a positive countdown is
		// drawn as a large number instead, and preparation shows neither.
		if (!state.preparing() && state.countdownSeconds() <= 0) AbyssClockRenderer.combat(graphics, font, width / 2, 36, state.seconds(), TIMER_SCALE);
		else if (!state.preparing()) {
			graphics.m_280168_().m_85836_();
			graphics.m_280168_().m_252880_(width / 2.0F, 12, 0);
			graphics.m_280168_().m_85841_(COUNTDOWN_SCALE, COUNTDOWN_SCALE, 1);
			graphics.m_280137_(font, Integer.toString(state.countdownSeconds()), 0, 0, -1);
			graphics.m_280168_().m_85849_();
		}
		// The panel starts 12 pixels from the left and at a quarter of the screen height, but
		// never above 44.
		int left = 12, y = Math.max(44, height / 4);
		graphics.m_280168_().m_85836_();
		graphics.m_280168_().m_252880_(left, y, 0);
		graphics.m_280168_().m_85841_(HUD_SCALE, HUD_SCALE, 1);
		// Converts the remaining space, less an 8 pixel margin, to scaled units; width 480 gives
		// (480 - 12 - 8) / 0.882, about 521.
		int scaledWidth = (int) ((width - left - 8) / HUD_SCALE);
		int scaledHeight = (int) ((height - y - 8) / HUD_SCALE);
		int originX = 0;
		int topY = 0;
		int column = originX;
		if (!state.preparing()) {
			graphics.m_280614_(font, Component.m_237110_("hud.spiral_abyss.defeated", state.defeated(), state.total()), column, topY, 0xFFFFFFFF, true);
		}
		// Without the defeated line while preparing, the floor line moves up to the top.
		int floorWaveY = state.preparing() ? topY : topY + font.f_92710_ + 6;
		graphics.m_280614_(font, state.floor() == AbyssParties.ENDLESS_FLOOR ? Component.m_237110_("hud.spiral_abyss.endless_wave", state.wave()) : Component.m_237110_("hud.spiral_abyss.floor_wave", state.floor(),state.wave()), column, floorWaveY, 0xFFFFFFFF, true);
		// The endless floor has no challenges, so the pose is popped before returning to keep the
		// pose stack balanced.
		if (state.floor() == AbyssParties.ENDLESS_FLOOR) { graphics.m_280168_().m_85849_(); return; }
		int challengeY = floorWaveY + font.f_92710_ + 6;
		// Objective text leaves 21 pixels for the star and gap, and its wrap width is held between
		// 40 and 240.
		graphics.m_280614_(font, Component.m_237115_("screen.spiral_abyss.challenge"), column, challengeY, 0xFFFFFFFF, true);challengeY += font.f_92710_ + 4; int objectiveWidth = Math.max(40, Math.min(240, scaledWidth - 21));
		for (AbyssNetwork.ChallengeView challenge : state.challenges()) {
			// While preparing, only a failed challenge is greyed; in combat it must also be
			// satisfied.
			boolean success = state.preparing() ? !challenge.failed() : challenge.satisfied() && !challenge.failed(); int color = success ? 0xFFFFFFFF : 0xFF888888;
			graphics.m_280480_(STAR, column, challengeY - 3);
			// Greys out the star with a translucent box the size of the item icon.
			if (!success) graphics.m_280509_(column, challengeY - 3, column + 16, challengeY + 13, 0x99505050);
			// Challenges with a positive target show progress against it; others show the plain
			// description.
			Component description = challenge.target() > 0 ? Component.m_237110_("challenge.spiral_abyss.progress", challenge.description(), challenge.progress(), challenge.target()) : challenge.description();
			int starY = challengeY;
			for (FormattedCharSequence line : font.m_92923_(description, objectiveWidth)) { graphics.m_280649_(font, line, column + 21, challengeY, color, true); challengeY += font.f_92710_ + 2; }
			// Each row is at least 18 pixels tall so stars never overlap. After the list, the
			// rejection panel uses the remaining scaled height in combat only, and the pose is
			// popped last.
			challengeY = Math.max(starY + 18, challengeY + 4);
		}if (!state.preparing()) AbyssRejectionNotice.panel(graphics, font, originX - 4, challengeY + 4, scaledWidth, scaledHeight - challengeY - 4, state.rejectedBosses());  graphics.m_280168_().m_85849_();
	};
}
