// Stand-in for Brigadier's Message (host API): only what spiral_abyss calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
