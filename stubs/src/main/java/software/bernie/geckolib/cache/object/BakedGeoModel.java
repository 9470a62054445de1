// Stand-in for GeckoLib's BakedGeoModel (host API): only what spiral_abyss calls.
package software.bernie.geckolib.cache.object;

import java.util.List;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
}
