// Stand-in for Minecraft's ItemStack (host API): only what spiral_abyss calls.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public static ItemStack m_41712_(CompoundTag tag) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(tag.m_128461_("id")));
        ItemStack stack = new ItemStack(item, tag.m_128451_("Count"));
        if (tag.m_128441_("tag")) stack.tag = tag.m_128469_("tag");
        return stack;
    }

    /**
     * The count is written as an int, where Minecraft saves it as a byte.
     */
    public CompoundTag m_41739_(CompoundTag tag) {
        tag.m_128359_("id", String.valueOf(ForgeRegistries.ITEMS.getKey(m_41720_())));
        tag.m_128405_("Count", count);
        if (this.tag != null) tag.m_128365_("tag", this.tag);
        return tag;
    }

    public boolean m_41619_() {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public boolean m_150930_(Item item) {
        return m_41720_() == item;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public int m_41741_() {
        return m_41720_().maxStackSize();
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public ItemStack m_255036_(int count) {
        ItemStack copy = m_41777_();
        if (!copy.m_41619_()) copy.count = count;
        return copy;
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41700_(String key, Tag value) {
        m_41784_().m_128365_(key, value);
    }

    public void m_41663_(Enchantment enchantment, int level) {
        CompoundTag root = m_41784_();
        if (!root.m_128441_("Enchantments")) root.m_128365_("Enchantments", new ListTag());
        root.m_128437_("Enchantments", 10).add(EnchantmentHelper.m_182443_(ForgeRegistries.ENCHANTMENTS.getKey(enchantment), level));
    }

    /**
     * Any custom name under display in the tag is ignored, unlike Minecraft, which shows it first.
     */
    public Component m_41786_() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        String kind = m_41720_() instanceof BlockItem ? "block." : "item.";
        return Component.m_237115_(id == null ? "item.minecraft.air" : kind + id.m_135827_() + "." + id.m_135815_());
    }

    /**
     * Only the name is returned; Minecraft adds lines such as enchantments and attribute
     * modifiers.
     */
    public List<Component> m_41651_(Player player, TooltipFlag flag) {
        return List.of(m_41786_());
    }

    public boolean canPerformAction(ToolAction action) {
        return action == ToolActions.SHIELD_BLOCK && m_41720_() == ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("minecraft", "shield"));
    }

    /**
     * Fixed at 6000 here; Forge asks the item, so items can change it.
     */
    public int getEntityLifespan(Level level) {
        return 6000;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + ForgeRegistries.ITEMS.getKey(m_41720_());
    }
}
