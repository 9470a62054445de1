// Stand-in for Minecraft's Entity (host API): only what spiral_abyss calls.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean noGravity;
    private boolean invisible;
    private boolean onGround;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    public int f_19797_;
    private int portalCooldown;
    public int f_19802_;
    public float f_19789_;
    public float f_19859_;
    public float f_19860_;
    protected final SynchedEntityData f_19804_ = new SynchedEntityData();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.m_8097_();
    }

    protected void m_8097_() {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /**
     * Only counts ticks and the portal cooldown; Minecraft's tick also runs base ticking such as
     * fire, fluid and void checks.
     */
    public void m_8119_() {
        f_19797_++;
        if (portalCooldown > 0) portalCooldown--;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position);
    }

    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public AABB m_20191_() {
        float w = type.width() / 2.0F;
        return new AABB(position.f_82479_ - w, position.f_82480_, position.f_82481_ - w,
                position.f_82479_ + w, position.f_82480_ + type.height(), position.f_82481_ + w);
    }

    public AABB m_6921_() {
        return m_20191_();
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.position);
    }

    public double m_20238_(Vec3 pos) {
        double dx = pos.f_82479_ - position.f_82479_, dy = pos.f_82480_ - position.f_82480_, dz = pos.f_82481_ - position.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 m_20154_() {
        double yaw = Math.toRadians(-yRot), pitch = Math.toRadians(-xRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /**
     * Sets only the yaw, unwrapped, and ignores the anchor; Minecraft also sets the pitch from the
     * anchor's height and wraps both angles to -180..180.
     */
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        double dx = target.f_82479_ - position.f_82479_;
        double dz = target.f_82481_ - position.f_82481_;
        this.yRot = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /**
     * Always false because this stub tracks no fire; m_20072_ and m_20077_ likewise always report
     * not in water or lava.
     */
    public boolean m_6060_() {
        return false;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6084_() {
        return removalReason == null;
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public RemovalReason m_146911_() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void m_146870_() {
        remove(RemovalReason.DISCARDED);
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public void m_146884_(Vec3 pos) {
        this.position = pos;
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public Vec3 m_146892_() {
        return position.m_82520_(0, type.height() * 0.85, 0);
    }

    /**
     * Returns the current position, whereas Minecraft interpolates between the previous and
     * current tick by partialTick.
     */
    public Vec3 m_20318_(float partialTick) {
        return position;
    }

    public ChunkPos m_146902_() {
        return new ChunkPos(m_20183_());
    }

    public float m_20205_() {
        return type.width();
    }

    public float m_20206_() {
        return type.height();
    }

    public boolean m_20159_() {
        return false;
    }

    public boolean m_20160_() {
        return false;
    }

    public List<Entity> m_20197_() {
        return List.of();
    }

    public void m_8127_() {
    }

    public void m_20153_() {
    }

    public void m_20095_() {
    }

    public void m_20091_() {
        // Minecraft sets the cooldown from its dimension-changing delay, 300 ticks by default, not
        // 10.
        portalCooldown = 10;
    }

    public boolean m_20092_() {
        return portalCooldown > 0;
    }

    public void m_146917_(int ticks) {
    }

    public void m_20301_(int air) {
    }

    public int m_6062_() {
        return 300;
    }

    public boolean m_20072_() {
        return false;
    }

    public boolean m_20077_() {
        return false;
    }

    public boolean m_6072_() {
        return true;
    }

    public Component m_7755_() {
        return type.m_20676_();
    }

    public Component m_5446_() {
        return m_7755_();
    }

    public String m_6302_() {
        return uuid.toString();
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /**
     * Only removed entities are invulnerable here; Minecraft also honours the invulnerable flag
     * and fire immunity against fire damage.
     */
    public boolean m_6673_(DamageSource source) {
        return m_213877_();
    }

    public boolean m_6097_() {
        return false;
    }

    public boolean m_271807_() {
        return true;
    }

    public boolean m_6094_() {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return null;
    }
}
