// Stand-in for Minecraft's EnderDragon (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public class EnderDragon extends Mob {
    public EndCrystal f_31086_;
    public float f_31081_;
    public float f_31082_;
    public final double[][] f_31092_ = new double[64][3];
    public int f_31093_ = -1;
    private EndDragonFight f_31073_;
    private BlockPos f_286933_ = BlockPos.f_121853_;
    private final Node[] f_31077_ = new Node[24];
    private final int[] f_31078_ = new int[24];
    private final EnderDragonPhaseManager phaseManager;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        this.phaseManager = new EnderDragonPhaseManager(this);
    }

    public EnderDragonPhaseManager m_31157_() {
        return phaseManager;
    }

    public BlockPos m_287165_() {
        return f_286933_;
    }

    public void m_287266_(BlockPos origin) {
        this.f_286933_ = origin;
    }

    public void m_287231_(EndDragonFight fight) {
        this.f_31073_ = fight;
    }

    public int m_31155_() {
        return m_31170_(m_20185_(), m_20186_(), m_20189_());
    }

    /**
     * Nothing fills the node array here, so the result is 0; Minecraft also skips the first twelve
     * nodes once no crystals are left.
     */
    public int m_31170_(double x, double y, double z) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < f_31077_.length; i++) {
            Node node = f_31077_[i];
            if (node == null) continue;
            double dx = node.x - x, dy = node.y - y, dz = node.z - z;
            double distance = dx * dx + dy * dy + dz * dz;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /**
     * Always null; Minecraft searches its node graph for a path.
     */
    public Path m_31104_(int start, int finish, Node end) {
        return null;
    }

    public void m_31124_(EndCrystal crystal, BlockPos pos, DamageSource source) {
        if (f_31086_ == crystal) f_31086_ = null;
    }
}
