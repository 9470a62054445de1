// Stand-in for Minecraft's PlayerTeam (host API): only what spiral_abyss calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private boolean allowFriendlyFire = true;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public Collection<String> players() {
        return players;
    }

    /**
     * Only sets the flag; Minecraft also notifies the owning scoreboard.
     */
    public void m_83355_(boolean allowFriendlyFire) {
        this.allowFriendlyFire = allowFriendlyFire;
    }

    public boolean allowFriendlyFire() {
        return allowFriendlyFire;
    }
}
