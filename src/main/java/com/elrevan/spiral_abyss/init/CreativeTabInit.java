/*
 * Builds the mod's single creative tab on a deferred register, with a translated title, an icon
 * stack and a fixed list of items supplied when the tab's contents are generated.
 */
package com.elrevan.spiral_abyss.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class CreativeTabInit {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "spiral_abyss");

    /** Creative tab with the gate and architecture blocks. */
    public static final RegistryObject<CreativeModeTab> SPIRAL_ABYSS =
            TABS.register("spiral_abyss", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.spiral_abyss"))
                    .m_257737_(() -> {
                        // The icon is the activation block item with CustomModelData set to 1 in
                        // its tag, so the icon can pick a model override keyed on that value.
                        ItemStack stack = new ItemStack(ItemInit.ABYSS_GATE_ACTIVATE_BLOCK_ITEM.get());
                        stack.m_41784_().m_128405_("CustomModelData", 1);
                        return stack;
                    })
                    .m_257501_((parameters, output) -> {
                        // Items appear in the tab in this call order: the four gate pieces first,
                        // then the eight architecture blocks. The portal and SPINNING_BLOCK get no
                        // entry here.
                        output.m_246326_(ItemInit.ABYSS_GATE_VERTICAL_ITEM.get());
                        output.m_246326_(ItemInit.ABYSS_GATE_HORIZONTAL_ITEM.get());
                        output.m_246326_(ItemInit.ABYSS_GATE_CURVE_ITEM.get());
                        // The activation item listed here carries no CustomModelData, unlike the
                        // icon stack built above.
                        output.m_246326_(ItemInit.ABYSS_GATE_ACTIVATE_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.ABYSS_BASE_BLOCK_ITEM.get());
                        output.m_246326_(ItemInit.ABYSS_PILLAR_ITEM.get());
                        output.m_246326_(ItemInit.ABYSS_RUNE_1_ITEM.get());
                        output.m_246326_(ItemInit.ABYSS_RUNE_2_ITEM.get());
                        output.m_246326_(ItemInit.ABYSS_RUNE_3_ITEM.get());
                        output.m_246326_(ItemInit.ABYSS_RUNE_4_ITEM.get());
                        output.m_246326_(ItemInit.ABYSS_BORDER_MIDDLE_ITEM.get());
                        output.m_246326_(ItemInit.ABYSS_BORDER_OUTSIDE_ITEM.get());
                    })
                    .m_257652_());

    private CreativeTabInit() {}
}
