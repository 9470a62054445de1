// Stand-in for GeckoLib's PlayState (host API): only what spiral_abyss calls.
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE, STOP
}
