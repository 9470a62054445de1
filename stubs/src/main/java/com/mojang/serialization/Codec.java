// Stand-in for DataFixerUpper's Codec (host API): only what spiral_abyss calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    A decode(JsonElement input);
}
