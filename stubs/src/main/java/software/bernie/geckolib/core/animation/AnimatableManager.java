// Stand-in for GeckoLib's AnimatableManager (host API): only what spiral_abyss calls.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> animationControllers = new LinkedHashMap<>();

    /**
     * Ignores the animatable, whose registerControllers GeckoLib calls to fill this map.
     */
    public AnimatableManager(GeoAnimatable animatable) {
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return animationControllers;
    }

    public void addController(AnimationController<T> controller) {
        animationControllers.put(controller.getName(), controller);
    }
}
