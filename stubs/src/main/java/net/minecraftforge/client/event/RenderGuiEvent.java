// Stand-in for Forge's RenderGuiEvent (host API): only what spiral_abyss calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderGuiEvent extends Event {
    public static class Pre extends RenderGuiEvent {
    }
}
