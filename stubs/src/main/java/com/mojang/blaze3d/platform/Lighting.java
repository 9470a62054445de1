// Stand-in for blaze3d's Lighting (host API): only what spiral_abyss calls.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void m_166384_() {
    }

    public static void m_84931_() {
    }

    public static void m_84930_() {
    }
}
