// Stand-in for GeckoLib's GeoAnimatable (host API): only what spiral_abyss calls.
package software.bernie.geckolib.core.animatable;

public interface GeoAnimatable {
}
