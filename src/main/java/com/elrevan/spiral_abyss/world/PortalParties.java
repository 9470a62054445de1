package com.elrevan.spiral_abyss.world;

import com.elrevan.spiral_abyss.block.entity.AbyssPortalBlockEntity;
import com.elrevan.spiral_abyss.encounter.data.FloorCatalog;
import com.elrevan.spiral_abyss.network.AbyssNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Gates and the floor menu. A gate is bound to one host: touching it while its host runs a session
 * lets the toucher in after the host, and otherwise binds it to the toucher and opens their floor
 * menu. Every menu gets a fresh token, a choice counts only for a pending token, and a token
 * lapses unless the client keeps it open.
 */
public final class PortalParties {
    /**
     * Ticks a token lives without a keep-open. The client sends one on the screen's first tick and
     * every 200 ticks after, and the entry ceremony before the screen lasts 84 ticks.
     */
    private static final int KEEP_OPEN_TICKS = 400;
    private final AbyssParties parties;
    private final MinecraftServer server;
    private final Map<UUID, Menu> menus = new HashMap<>();

    /**
     * frame and returnPosition are null for a menu opened without a gate. expires is a server
     * tick.
     */
    private record Menu(UUID player, AbyssPortalFrame frame, Vec3 returnPosition, int expires) {}

    public PortalParties(AbyssParties parties, MinecraftServer server) {
        this.parties = parties;
        this.server = server;
    }

    /**
     * The gate's block entity sits at the frame's anchor. The return spot beside the gate is
     * worked out first, while the player still stands in the opening.
     */
    public void touch(ServerPlayer player, AbyssPortalFrame frame) {
        if (!(player.m_9236_().m_7702_(frame.anchor()) instanceof AbyssPortalBlockEntity portal)) {
            return;
        }
        var returnPosition = frame.returnPosition(player);
        var session = boundSession(portal);
        if (session != null) {
            parties.enterPortalGuest(player, session.host(), returnPosition);
            return;
        }
        var id = player.m_20148_();
        if (!id.equals(portal.host()) || !portal.portalId().equals(parties.profile(id).portal)) {
            portal.bindHost(id);
            parties.bindPortal(id, portal.portalId());
        }
        open(player, frame, returnPosition);
    }

    /**
     * Refused only for a dead player. Inside the Abyss the menu also offers the way out.
     */
    public boolean openArenaMenu(ServerPlayer player) {
        if (!player.m_6084_()) {
            return false;
        }
        open(player, null, null);
        return true;
    }

    /**
     * -1 leaves the Abyss, 0 closes the menu, 1 to 6 pick a floor and 7 the endless floor. A menu
     * from a gate still needs that gate active and the player within 10 blocks of its anchor, and
     * after entering, the player returns beside the gate rather than into its opening.
     */
    public void choose(ServerPlayer player, UUID token, int floor) {
        var menu = menus.get(token);
        if (menu == null || !menu.player().equals(player.m_20148_())) {
            // Closing a lapsed menu stays silent.
            if (floor != 0) {
                expired(player);
            }
            return;
        }
        menus.remove(token);
        if (floor == 0) {
            return;
        }
        if (floor == -1) {
            parties.leave(player);
            return;
        }
        if (menu.frame() != null && (!menu.frame().active(player.m_9236_())
                || player.m_20238_(Vec3.m_82512_(menu.frame().anchor())) > 100.0D)) {
            expired(player);
            return;
        }
        if (parties.enterFloor(player, floor) && menu.returnPosition() != null) {
            parties.rememberPortalReturn(player, menu.returnPosition());
        }
    }

    public void keepOpen(ServerPlayer player, UUID token) {
        var menu = menus.get(token);
        if (menu != null && menu.player().equals(player.m_20148_())) {
            menus.put(token, new Menu(menu.player(), menu.frame(), menu.returnPosition(),
                    server.m_129921_() + KEEP_OPEN_TICKS));
        }
    }

    public void tick() {
        var now = server.m_129921_();
        menus.values().removeIf(menu -> menu.expires() < now);
    }

    /**
     * The binding holds only while the host's profile still names this gate, which a global reset
     * clears, and while the host's arena stands: a pending reset makes placed() false.
     */
    public ArenaSession boundSession(AbyssPortalBlockEntity portal) {
        var session = portal.host() == null ? null : parties.hostedBy(portal.host());
        return session != null && portal.portalId().equals(session.profile().portal)
                && session.profile().placed() ? session : null;
    }

    /**
     * Callers send CloseFloors themselves.
     */
    public void invalidate(ServerPlayer player) {
        menus.values().removeIf(menu -> menu.player().equals(player.m_20148_()));
    }

    public void invalidateAll() {
        menus.clear();
    }

    /**
     * A player has at most one menu, so any older token is dropped first.
     */
    private void open(ServerPlayer player, AbyssPortalFrame frame, Vec3 returnPosition) {
        invalidate(player);
        var token = UUID.randomUUID();
        menus.put(token, new Menu(player.m_20148_(), frame, returnPosition,
                server.m_129921_() + KEEP_OPEN_TICKS));
        var visible = visible();
        AbyssNetwork.openFloors(player, token, parties.profile(player.m_20148_()).progress.claimedMask(),
                selectable(player, visible), visible, player.m_9236_().m_46472_().equals(AbyssDimension.LEVEL),
                frame == null ? null : frame.anchor());
    }

    /**
     * One bit per floor number: the catalog's floors 1 to 6 and the endless floor.
     */
    private static int visible() {
        var mask = 1 << AbyssParties.ENDLESS_FLOOR;
        for (var floor : FloorCatalog.snapshot().floors().keySet()) {
            if (floor >= 1 && floor <= 6) {
                mask |= 1 << floor;
            }
        }
        return mask;
    }

    /**
     * The floors enterFloor would accept. None while a run is active in the player's session or
     * their own, or while they may not move on. Someone following a host gets only the floor
     * guestDestination names. Anyone else gets the endless floor and every visible floor they may
     * select; outside a session, chests waiting on a floor allow only that floor.
     */
    private int selectable(ServerPlayer player, int visible) {
        var current = parties.sessionFor(player);
        var own = parties.hostedBy(player.m_20148_());
        if (current != null && (current.controller().active() || !current.canNavigate(player))
                || own != null && own.controller().active()) {
            return 0;
        }
        if (parties.followedHost(player) != null) {
            var destination = parties.guestDestination(player);
            return destination == 0 ? 0 : 1 << destination;
        }
        var progress = parties.profile(player.m_20148_()).progress;
        var pending = progress.pendingFloor();
        var mask = 1 << AbyssParties.ENDLESS_FLOOR;
        for (var floor = 1; floor <= 6; floor++) {
            if ((visible & 1 << floor) != 0 && progress.canSelectFloor(floor, current != null)
                    && (current != null || pending == 0 || floor == pending)) {
                mask |= 1 << floor;
            }
        }
        return mask;
    }

    private static void expired(ServerPlayer player) {
        player.m_5661_(Component.m_237115_("message.spiral_abyss.selection_expired"), true);
    }
}
