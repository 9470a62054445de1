// Stand-in for Minecraft's Player (host API): only what spiral_abyss calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    /**
     * A plain unbounded list replaces the slotted inventory, so adding never fails or merges
     * stacks.
     */
    public final List<ItemStack> inventory = new ArrayList<>();

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
    }

    public abstract boolean m_7500_();

    public FoodData m_36324_() {
        return foodData;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public boolean m_5803_() {
        return false;
    }

    public void m_6145_(boolean wakeImmediately, boolean updateLevel) {
    }

    public void m_5661_(Component message, boolean actionBar) {
        m_213846_(message);
    }

    public void m_213846_(Component message) {
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    @Override
    public String m_6302_() {
        return name;
    }
}
