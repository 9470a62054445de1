// Stand-in for Minecraft's KeyMapping (host API): only what spiral_abyss calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final String name;
    private final IKeyConflictContext context;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.context = context;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
    }

    public void click() {
        clickCount++;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /**
     * Here any non-KEYSYM type compares scanCode; the game does so only for an unknown keyCode.
     */
    public boolean m_90832_(int keyCode, int scanCode) {
        return type == InputConstants.Type.KEYSYM ? keyCode == this.keyCode : scanCode == this.keyCode;
    }
}
