// Stand-in for blaze3d's InputConstants (host API): only what spiral_abyss calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }
}
