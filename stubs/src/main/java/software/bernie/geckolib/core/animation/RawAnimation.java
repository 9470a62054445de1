// Stand-in for GeckoLib's RawAnimation (host API): only what spiral_abyss calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }

    /**
     * Holds a plain loop flag in this stub, where GeckoLib keeps a loop type.
     */
    public record Stage(String animationName, boolean loop) {
    }
}
