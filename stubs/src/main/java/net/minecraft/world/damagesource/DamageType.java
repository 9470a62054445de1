// Stand-in for Minecraft's DamageType (host API): only what spiral_abyss calls.
package net.minecraft.world.damagesource;

public class DamageType {
}
