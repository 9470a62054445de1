// Stand-in for GeckoLib's EntityModelData (host API): only what spiral_abyss calls.
package software.bernie.geckolib.model.data;

public record EntityModelData(boolean isSitting, boolean isChild, float netHeadYaw, float headPitch) {
}
