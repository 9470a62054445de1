// Stand-in for GeckoLib's Animation (host API): only what spiral_abyss calls.
package software.bernie.geckolib.core.animation;

public record Animation(String name, double length) {
}
