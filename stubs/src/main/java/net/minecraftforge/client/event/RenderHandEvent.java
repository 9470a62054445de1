// Stand-in for Forge's RenderHandEvent (host API): only what spiral_abyss calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderHandEvent extends Event {
}
