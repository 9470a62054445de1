// Stand-in for GeckoLib's GeoBone (host API): only what spiral_abyss calls.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;
import software.bernie.geckolib.core.state.BoneSnapshot;

public class GeoBone {
    private final String name;
    private final boolean dontRender;
    private final List<GeoBone> children = new ArrayList<>();
    private final BoneSnapshot initialSnapshot;
    private float rotX, rotY, rotZ, posX, posY, posZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden;
    private boolean positionChanged, rotationChanged, scaleChanged;

    public GeoBone(String name, boolean dontRender) {
        this.name = name;
        this.dontRender = dontRender;
        this.hidden = dontRender;
        // The snapshot is taken here, while rotation and position are zero and scale is one,
        // rather than saved later as GeckoLib does.
        this.initialSnapshot = new BoneSnapshot(this);
    }

    public String getName() {
        return name;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public BoneSnapshot getInitialSnapshot() {
        return initialSnapshot;
    }

    public boolean shouldNeverRender() {
        return dontRender;
    }

    /**
     * Hides only this bone; GeckoLib's setHidden also sets its children's hidden state.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void resetStateChanges() {
        positionChanged = rotationChanged = scaleChanged = false;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getPosZ() {
        return posZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public void setRotX(float value) {
        rotX = value;
        rotationChanged = true;
    }

    public void setRotY(float value) {
        rotY = value;
        rotationChanged = true;
    }

    public void setRotZ(float value) {
        rotZ = value;
        rotationChanged = true;
    }

    public void setPosX(float value) {
        posX = value;
        positionChanged = true;
    }

    public void setPosY(float value) {
        posY = value;
        positionChanged = true;
    }

    public void setPosZ(float value) {
        posZ = value;
        positionChanged = true;
    }

    public void setScaleX(float value) {
        scaleX = value;
        scaleChanged = true;
    }

    public void setScaleY(float value) {
        scaleY = value;
        scaleChanged = true;
    }

    public void setScaleZ(float value) {
        scaleZ = value;
        scaleChanged = true;
    }
}
