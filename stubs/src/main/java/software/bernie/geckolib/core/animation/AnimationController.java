// Stand-in for GeckoLib's AnimationController (host API): only what spiral_abyss calls.
package software.bernie.geckolib.core.animation;

import java.util.function.Consumer;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final int transitionLength;
    protected final AnimationStateHandler<T> stateHandler;
    protected RawAnimation currentRawAnimation;
    protected Consumer<Object> soundKeyframeHandler;
    protected Consumer<Object> particleKeyframeHandler;
    protected Consumer<Object> customKeyframeHandler;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> setSoundKeyframeHandler(Consumer<Object> handler) {
        soundKeyframeHandler = handler;
        return this;
    }

    public AnimationController<T> setParticleKeyframeHandler(Consumer<Object> handler) {
        particleKeyframeHandler = handler;
        return this;
    }

    public AnimationController<T> setCustomInstructionKeyframeHandler(Consumer<Object> handler) {
        customKeyframeHandler = handler;
        return this;
    }

    /**
     * Just stores the animation; GeckoLib stops on a null or empty one and queues a transition
     * when it differs from the current one.
     */
    public void setAnimation(RawAnimation animation) {
        currentRawAnimation = animation;
    }

    PlayState handleAnimationState(AnimationState<T> state) {
        state.controller = this;
        return stateHandler.handle(state);
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
