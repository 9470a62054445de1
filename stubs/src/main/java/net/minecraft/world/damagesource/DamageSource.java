// Stand-in for Minecraft's DamageSource (host API): only what spiral_abyss calls.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> TAGS = Map.of(
            DamageTypeTags.f_268415_, Set.of(DamageTypes.EXPLOSION),
            DamageTypeTags.f_268524_, Set.of(DamageTypes.ARROW),
            DamageTypeTags.f_268745_, Set.of(DamageTypes.IN_FIRE, DamageTypes.ON_FIRE));
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Entity m_7639_() {
        return causingEntity;
    }

    public Entity m_7640_() {
        return directEntity;
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.equals(key);
    }

    /**
     * Answers only from the fixed TAGS map, so any other tag is always false; Minecraft reads tag
     * membership from loaded tag data.
     */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return TAGS.getOrDefault(tag, Set.of()).contains(type);
    }
}
