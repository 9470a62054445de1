// Stand-in for Minecraft's EntityDataSerializers (host API): only what spiral_abyss calls.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;

public class EntityDataSerializers {
    /**
     * These serializers cannot read or write anything, unlike Minecraft's network encoders.
     */
    public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.of();
    public static final EntityDataSerializer<Long> f_244073_ = EntityDataSerializer.of();
    public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.of();
    public static final EntityDataSerializer<BlockPos> f_135038_ = EntityDataSerializer.of();
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = EntityDataSerializer.of();
}
