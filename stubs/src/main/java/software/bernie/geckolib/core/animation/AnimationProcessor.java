// Stand-in for GeckoLib's AnimationProcessor (host API): only what spiral_abyss calls.
package software.bernie.geckolib.core.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();
    public boolean reloadAnimations;

    public Collection<GeoBone> getRegisteredBones() {
        return bones.values();
    }

    public void setActiveModel(BakedGeoModel model) {
        bones.clear();
        model.topLevelBones().forEach(this::register);
    }

    private void register(GeoBone bone) {
        bones.put(bone.getName(), bone);
        bone.getChildBones().forEach(this::register);
    }

    public void preAnimationSetup(T animatable, double animTime) {
    }

    public void tickAnimation(T animatable, GeoModel<T> model, AnimatableManager<T> manager, double animTime,
            AnimationState<T> state, boolean crashWhenCantFindBone) {
        // Only hands the state to each controller in this stub, whereas GeckoLib's processor also
        // applies the resulting keyframes to the registered bones.
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.handleAnimationState(state);
        }
    }
}
