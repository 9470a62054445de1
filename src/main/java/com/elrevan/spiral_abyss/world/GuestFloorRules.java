package com.elrevan.spiral_abyss.world;

import com.elrevan.spiral_abyss.encounter.FloorProgress;

/**
 * Floor rules for a player who follows a host: where they travel and whether they join the host's
 * session there or run the floor in a personal session. Endless sessions are settled in
 * AbyssParties and never reach these rules.
 */
public final class GuestFloorRules {
    private GuestFloorRules() {}

    /**
     * Entering through the host's gate. A floor whose chests still wait for the guest comes first,
     * then the host's floor if the guest has unlocked it, then the guest's own floor, or floor 1
     * when that is locked.
     */
    public static int portalDestination(FloorProgress progress, int hostFloor) {
        if (progress.pendingFloor() != 0) {
            return progress.pendingFloor();
        }
        if (progress.unlocked(hostFloor)) {
            return hostFloor;
        }
        return progress.unlocked(progress.floor()) ? progress.floor() : 1;
    }

    /**
     * The floor after the session's floor, for a guest who may move on and has claimed the
     * session's floor. 0 means no destination, which includes floor 6, since claimed and unlocked
     * are false for floor 7.
     */
    public static int next(FloorProgress progress, int sessionFloor, boolean canNavigate) {
        return canNavigate && progress.claimed(sessionFloor) && progress.unlocked(sessionFloor + 1)
                ? sessionFloor + 1 : 0;
    }

    /**
     * A guest joins only on the host's floor, while no run is active there, the host hands out no
     * chests and the guest has none waiting. A personal run, as for endless sessions, ends only
     * by entering through the host's gate again. Otherwise the floor runs in a personal session.
     */
    public static boolean joinHost(boolean portalEntry, boolean personalRun, int floor, int hostFloor,
                                   boolean hostActive, boolean pendingOrLooting) {
        return floor == hostFloor && !hostActive && !pendingOrLooting && (portalEntry || !personalRun);
    }
}
