/*
 * Plays a short client-side camera move before floor selection when a player enters through an
 * active portal in the Overworld. open picks the path: straight to FloorSelectionScreen, an
 * immediate selection request, or a new EntryScreen stored in the static current. While active()
 * holds, the HUD, hand and block outlines are cancelled, camera() supplies a pose and intensity()
 * a glow level for the entry portal. The screen ends through finish (after the timeout or on
 * Space/Enter), which hands off to the floor screen. Otherwise it is closed, and the close hook
 * sends a plain selection unless handedOff was set; closeForReset sets handedOff first.
 */
package com.elrevan.spiral_abyss.client.portal;

import com.elrevan.spiral_abyss.block.entity.AbyssPortalBlockEntity;
import com.elrevan.spiral_abyss.client.screen.FloorSelectionScreen;
import com.elrevan.spiral_abyss.init.BlockInit;
import com.elrevan.spiral_abyss.init.SoundInit;
import com.elrevan.spiral_abyss.network.AbyssNetwork;

import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "spiral_abyss", value = Dist.CLIENT)
public final class PortalEntryAnimation {
    /**
     * Phases in milliseconds from the screen's start: bars 0–350, camera recovery 0–650, travel
     * 650–3850, fade-out 3850–4200, portal glow 0–850.
     */
    private static final long DURATION_MILLIS = 4200L;
    private static EntryScreen current;

    private PortalEntryAnimation() {
    }

    public static void open(AbyssNetwork.OpenFloors state) {
        var minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }
        // Players already inside, or with no entry portal, skip the animation entirely.
        if (state.inside() || state.entryPortal() == null) {
            FloorSelectionScreen.open(state);
            return;
        }
        // The entry ceremony only plays in the Overworld; elsewhere the selection is sent at once.
        if (!minecraft.f_91073_.m_46472_().equals(Level.f_46428_)) {
            AbyssNetwork.select(state.token(), 0);
            return;
        }
        // The block entity at the entry portal must be an AbyssPortalBlockEntity whose frame is
        // active; otherwise the selection is sent at once.
        if (!(minecraft.f_91073_.m_7702_(state.entryPortal()) instanceof AbyssPortalBlockEntity portal)
                || !portal.frame().active(minecraft.f_91073_)) {
            AbyssNetwork.select(state.token(), 0);
            return;
        }

        var screen = new EntryScreen(state, portal);
        minecraft.m_91152_(screen);
        current = screen;
        // The sound is started after current is set, so stopSound on any later exit path can stop
        // it.
        screen.playSound();
    }

    /**
     * Also checks that the screen is still displayed and that the level and player objects are
     * unchanged, so a stale current reads as inactive after a world change.
     */
    public static boolean active() {
        return current != null && Minecraft.m_91087_().f_91080_ == current
                && Minecraft.m_91087_().f_91073_ == current.level
                && Minecraft.m_91087_().f_91074_ == current.player;
    }

    public static float intensity(AbyssPortalBlockEntity portal, float partialTick) {
        if (!active() || !portal.m_58899_().equals(current.state.entryPortal())) {
            return 0.0F;
        }
        // Ramps 0→1 over 850 ms; at 425 ms smooth gives 0.5. Every other portal gets 0.
        return smooth((current.elapsed() / 850.0F));
    }

    public static CameraPose camera() {
        // Null while inactive, so callers keep their normal camera.
        return active() ? current.cameraPose() : null;
    }

    public static void closeForReset() {
        var screen = current;
        if (screen == null) {
            return;
        }
        // handedOff stops the close hook from sending a selection when the screen is taken down
        // here.
        screen.handedOff = true;
        screen.stopSound();
        current = null;
        if (Minecraft.m_91087_().f_91080_ == screen) {
            Minecraft.m_91087_().m_91152_(null);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        closeForReset();
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Pre event) {
        if (active()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        if (active()) {
            event.setCanceled(true);
        }
    }

    /** Hides every block outline during the animation and always on the portal block. */
    @SubscribeEvent
    public static void outline(RenderHighlightEvent.Block event) {
        var minecraft = Minecraft.m_91087_();
        // Reads as active() || (level present && target block is the portal block).
        if (active() || minecraft.f_91073_ != null
                && minecraft.f_91073_.m_8055_(event.getTarget().m_82425_())
                .m_60713_(BlockInit.ABYSS_PORTAL.get())) {
            event.setCanceled(true);
        }
    }

    public record CameraPose(Vec3 position, float yaw, float pitch) {
    }

    /**
     * Captures the camera, eye, target and outward direction once at construction; the pose is
     * recomputed from these on each call.
     */
    private static final class EntryScreen extends Screen {
        private final AbyssNetwork.OpenFloors state;
        private final ClientLevel level;
        private final LocalPlayer player;
        private final UUID portalId;
        private final long started = Util.m_137550_();
        private final Vec3 initialCamera;
        private final Vec3 eye;
        private final Vec3 target;
        private final Vec3 outward;
        private final float initialYaw;
        private final float initialPitch;
        private boolean handedOff;
        private SoundInstance entrySound;

        private EntryScreen(AbyssNetwork.OpenFloors state, AbyssPortalBlockEntity portal) {
            super(Component.m_237115_("screen.spiral_abyss.entering"));
            this.state = state;
            var minecraft = Minecraft.m_91087_();
            level = minecraft.f_91073_;
            player = minecraft.f_91074_;
            portalId = portal.portalId();
            var camera = minecraft.f_91063_.m_109153_();
            initialCamera = camera.m_90583_();
            initialYaw = camera.m_90590_();
            initialPitch = camera.m_90589_();
            eye = player.m_146892_();
            // Aims at a point 2.8 blocks above the centre of the frame's base block.
            target = Vec3.m_82528_(portal.frame().base()).m_82520_(0.5, 2.8, 0.5);

            var frontNormal = Vec3.m_82528_(portal.frame().front().m_122436_());
            // Picks the side of the frame the camera moves out on. If the look vector is nearly
            // parallel to the frame (|dot| < 0.35), the player's position relative to the target
            // decides instead. Looking straight in along -normal gives facing 1, so outward is
            // +normal, behind the player.
            double facing = -player.m_20154_().m_82526_(frontNormal);
            if (Math.abs(facing) < 0.35D) {
                facing = player.m_20182_().m_82546_(target).m_82526_(frontNormal);
            }
            outward = frontNormal.m_82490_(facing < 0.0D ? -1.0D : 1.0D);
        }

        private long elapsed() {
            // Clamped so a clock step backwards cannot give negative progress.
            return Math.max(0L, Util.m_137550_() - started);
        }

        private void playSound() {
            // Non-attenuated, so the volume does not depend on where the player stands.
            entrySound = new SimpleSoundInstance(
                    SoundInit.PORTAL_ENTRY.get().m_11660_(),
                    SoundSource.BLOCKS,
                    0.8F,
                    1.0F,
                    SoundInstance.m_235150_(),
                    false,
                    0,
                    SoundInstance.Attenuation.NONE,
                    0.0D,
                    0.0D,
                    0.0D,
                    true);
            Minecraft.m_91087_().m_91106_().m_120367_(entrySound);
        }

        private void stopSound() {
            if (entrySound == null) {
                return;
            }
            Minecraft.m_91087_().m_91106_().m_120399_(entrySound);
            entrySound = null;
        }

        /**
         * Besides the same-session checks, the block entity must still carry the stored portalId
         * and an active frame, so a portal rebuilt at the same position fails.
         */
        private boolean valid() {
            var minecraft = Minecraft.m_91087_();
            return minecraft.f_91073_ == level
                    && minecraft.f_91074_ == player
                    && player.m_6084_()
                    && !player.m_5833_()
                    && player.f_20916_ == 0
                    && player.m_20238_(Vec3.m_82512_(state.entryPortal())) <= 100.0D
                    && level.m_46805_(state.entryPortal())
                    && level.m_7702_(state.entryPortal()) instanceof AbyssPortalBlockEntity portal
                    && portal.portalId().equals(portalId)
                    && portal.frame().active(level);
        }

        @Override
        public void m_86600_() {
            // Invalid state closes the screen, which sends the fallback selection; reaching the
            // duration hands off.
            if (!valid()) {
                m_7379_();
                return;
            }
            if (elapsed() >= DURATION_MILLIS) {
                finish();
            }
        }

        private CameraPose cameraPose() {
            // recovery goes 0→1 over the first 650 ms and travel 0→1 over the next 3200 ms.
            // Distance narrows from 8 to 3.8 and height from 0.55 to 0.15.
            float recovery = smooth(elapsed() / 650.0F);
            float travel = smooth((elapsed() - 650L) / 3200.0F);
            double distance = Mth.m_14139_(travel, 8.0D, 3.8D);
            // (x, z) → (z, -x) turns outward 90° in the horizontal plane, giving a 0.35-block side
            // offset.
            var shoulder = new Vec3(outward.f_82481_, 0.0D, -outward.f_82479_).m_82490_(0.35D);
            var desired = eye.m_82549_(outward.m_82490_(distance)).m_82549_(shoulder)
                    .m_82520_(0.0D, Mth.m_14139_(travel, 0.55D, 0.15D), 0.0D);
            // The camera is blended from where it started toward the goal, then pulled in so it
            // does not end up inside blocks.
            desired = initialCamera.m_165921_(desired, recovery);
            desired = clipCamera(desired);

            var look = target.m_82546_(desired);
            // Yaw comes from atan2(z, x) - 90 and pitch from the negative angle of the vertical
            // over the horizontal distance. Both are blended from the start values by recovery.
            float yaw = (float) (Math.toDegrees(Math.atan2(look.f_82481_, look.f_82479_)) - 90.0D);
            float pitch = (float) -Math.toDegrees(Math.atan2(look.f_82480_, look.m_165924_()));
            return new CameraPose(
                    desired,
                    initialYaw + Mth.m_14177_(yaw - initialYaw) * recovery,
                    Mth.m_14179_(recovery, initialPitch, pitch));
        }

        /**
         * Keeps the camera from passing through blocks between the eye and
         * the desired camera position.
         */
        private Vec3 clipCamera(Vec3 desired) {
            // Shortens the eye-to-desired vector to the nearest hit, minus a 0.2 margin, over
            // eight rays from the corners of a 0.3 cube. A distance of 8 with a hit at 3 allows
            // 2.8, putting the camera 35% along.
            var direction = desired.m_82546_(eye);
            double distance = direction.m_82553_();
            // A near-zero vector returns the eye, avoiding division by zero.
            if (distance < 0.001D) {
                return eye;
            }

            double allowed = distance;
            for (int i = 0; i < 8; i++) {
                // Cast from each corner of a small box around the eye rather
                // than a single zero-width ray.
                var offset = new Vec3((i & 1) == 0 ? -0.15D : 0.15D,
                        (i & 2) == 0 ? -0.15D : 0.15D,
                        (i & 4) == 0 ? -0.15D : 0.15D);
                var result = level.m_45547_(new ClipContext(eye.m_82549_(offset), desired.m_82549_(offset),
                        ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
                if (result.m_6662_() != HitResult.Type.MISS) {
                    allowed = Math.min(allowed,
                            Math.max(0.0D, result.m_82450_().m_82554_(eye.m_82549_(offset)) - 0.2D));
                }
            }
            return eye.m_82549_(direction.m_82490_(allowed / distance));
        }

        private void finish() {
            // Revalidated because Space/Enter can call this at any moment.
            if (!valid()) {
                m_7379_();
                return;
            }
            // handedOff is set before the screen is replaced, so the close hook does not send the
            // fallback selection.
            handedOff = true;
            stopSound();
            current = null;
            // A negative value is kept as is; otherwise the animation time is subtracted and
            // floored at 0, so 10000 becomes 5800 after 4200 ms.
            long remaining = state.resetRemainingMillis() < 0
                    ? state.resetRemainingMillis()
                    : Math.max(0L, state.resetRemainingMillis() - elapsed());
            // Same fields in order, except the entry portal becomes null and the countdown is the
            // adjusted value.
            FloorSelectionScreen.open(new AbyssNetwork.OpenFloors(
                    state.token(), state.claimed(), state.unlocked(), state.selectable(),
                    state.visible(), state.inside(), remaining, state.floors(), null,
                    state.endlessWave()));
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // Space or Enter skips straight to the hand-off and consumes the key.
            if (keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                finish();
                return true;
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }

        @Override
        public void m_7379_() {
            // Clears the displayed screen.
            f_96541_.m_91152_(null);
        }

        @Override
        public void m_7861_() {
            stopSound();
            // current is only cleared if it still points here, so a newer screen's entry survives.
            if (current == this) {
                current = null;
            }
            // Closed without handing off to the floor screen: fall back to a
            // plain selection request while still connected.
            if (!handedOff && Minecraft.m_91087_().m_91403_() != null) {
                AbyssNetwork.select(state.token(), 0);
            }
        }

        @Override
        public boolean m_7043_() {
            return false;
        }

        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Letterbox bars each grow to 8.5% of the height over 350 ms (41 px on a 480 px
            // screen); the hint stays at least 12 px above the bottom.
            int bar = Math.round(f_96544_ * 0.085F * smooth(elapsed() / 350.0F));
            graphics.m_280509_(0, 0, f_96543_, bar, 0xFF050B18);
            graphics.m_280509_(0, f_96544_ - bar, f_96543_, f_96544_, 0xFF050B18);
            graphics.m_280653_(f_96547_, Component.m_237115_("screen.spiral_abyss.entry_controls"),
                    f_96543_ / 2, f_96544_ - Math.max(12, bar / 2 + 4), 0xB7CEE3);

            // Negative before 3850 ms, so smooth clamps it to 0; it then rises to full opacity by
            // 4200 ms.
            int fade = Math.round(255.0F * smooth((elapsed() - 3850L) / 350.0F));
            if (fade > 0) {
                graphics.m_280509_(0, 0, f_96543_, f_96544_, (fade << 24) | 0x030817);
            }
        }
    }

    /**
     * Smoothstep 3t² - 2t³ on the clamped input: 0.25 maps to about 0.156 and 0.5 to 0.5.
     */
    private static float smooth(float value) {
        float t = Mth.m_14036_(value, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }
}
