// Stand-in for Minecraft's Path (host API): only what spiral_abyss calls.
package net.minecraft.world.level.pathfinder;

import java.util.List;

public class Path {
    private final List<Node> nodes;
    private int nextNodeIndex;

    public Path(List<Node> nodes) {
        this.nodes = List.copyOf(nodes);
    }

    public void m_77374_() {
        ++nextNodeIndex;
    }

    public boolean m_77392_() {
        return nextNodeIndex >= nodes.size();
    }
}
