// Stand-in for Minecraft's ServerChunkCache (host API): only what spiral_abyss calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object key) {
    }

    private final List<Ticket> tickets = new ArrayList<>();
    private int viewDistance = 10;
    private int simulationDistance = 10;

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T key) {
        // Only records the ticket; no chunk is loaded or kept loaded, unlike Minecraft.
        tickets.add(new Ticket(type, pos, distance, key));
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T key) {
        tickets.remove(new Ticket(type, pos, distance, key));
    }

    public List<Ticket> tickets() {
        return List.copyOf(tickets);
    }

    public void m_8354_(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    public void m_184026_(int simulationDistance) {
        this.simulationDistance = simulationDistance;
    }
}
