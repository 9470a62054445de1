// Stand-in for Minecraft's Registry (host API): only what spiral_abyss calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.tags.TagKey;

public interface Registry<T> {
    Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag);
}
