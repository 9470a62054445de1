/*
 * Draws a fixed-position help card showing a crafting arrangement as 3D models: a full block with
 * a smaller block centred on top and four item models placed by diamond around it, an arrow, and
 * the activated gate block. Each model group is drawn under its own pushed pose and flushed before
 * the pose is popped. The try/finally blocks restore the pose and the lighting even if drawing
 * throws. The coordinates are absolute, so the card sits inside a panel laid out for them.
 */
package com.elrevan.spiral_abyss.client.screen;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.elrevan.spiral_abyss.init.BlockInit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

final class ActivationRecipePreview {
   private ActivationRecipePreview() {
   }

   static void render(GuiGraphics graphics) {
      Minecraft client = Minecraft.m_91087_();
      graphics.m_280509_(470, 88, 696, 330, -300342212);
      graphics.m_280637_(470, 88, 226, 242, -7478048);
      // 583 is the centre of the 226-wide panel starting at 470.
      graphics.m_280653_(client.f_91062_, Component.m_237115_("ui.spiral_abyss.help.recipe"), 583, 102, -793403);
      // Flushes the text and panel already buffered before the lighting is changed for the models.
      graphics.m_280262_();
      Lighting.m_84931_();
      RenderSystem.setShaderLights((new Vector3f(-0.2F, -1.0F, 1.0F)).normalize(), (new Vector3f(0.2F, -1.0F, 1.0F)).normalize());
      PoseStack pose = graphics.m_280168_();
      pose.m_85836_();

      try {
         pose.m_252880_(559.0F, 252.0F, 60.0F);
         // Negative y scale flips the model upright, since screen y grows downward.
         pose.m_85841_(86.0F, -86.0F, 86.0F);
         pose.m_252781_(Axis.f_252529_.m_252977_(40.0F));
         pose.m_252781_(Axis.f_252436_.m_252977_(-35.0F));
         block(graphics, Blocks.f_50091_.m_49966_(), -0.5, 0.0, -0.5, 1.0F);
         // 0.22 wide and offset by -0.11 to centre it; it sits at 1.01, just above the lower
         // block's top face.
         block(graphics, Blocks.f_50729_.m_49966_(), -0.11, 1.01, -0.11, 0.22F);
         diamond(graphics, -0.31F, 0.0F);
         diamond(graphics, 0.31F, 0.0F);
         diamond(graphics, 0.0F, -0.31F);
         diamond(graphics, 0.0F, 0.31F);
         // Flushed inside the pushed pose so the buffered models draw before lighting is reset.
         graphics.m_280262_();
      } finally {
         pose.m_85849_();
         Lighting.m_84931_();
      }

      graphics.m_280056_(client.f_91062_, "→", 624, 216, -7478048, false);
      pose.m_85836_();

      try {
         pose.m_252880_(658.0F, 240.0F, 75.0F);
         pose.m_85841_(35.0F, -35.0F, 35.0F);
         pose.m_252781_(Axis.f_252529_.m_252977_(15.0F));
         pose.m_252781_(Axis.f_252436_.m_252977_(155.0F));
         block(graphics, BlockInit.ABYSS_GATE_ACTIVATE_BLOCK.get().m_49966_(), -0.5, -0.5, -0.5, 1.0F);
         graphics.m_280262_();
      } finally {
         pose.m_85849_();
         Lighting.m_84931_();
      }

      graphics.m_280653_(client.f_91062_, Component.m_237115_("ui.spiral_abyss.help.recipe.ingredients"), 583, 291, -1976083);
      graphics.m_280653_(client.f_91062_, Component.m_237115_("ui.spiral_abyss.help.recipe.result"), 583, 307, -7478048);
   }

   private static void block(GuiGraphics graphics, BlockState state, double x, double y, double z, float size) {
      PoseStack pose = graphics.m_280168_();
      pose.m_85836_();
      pose.m_85837_(x, y, z);
      pose.m_85841_(size, size, size);
      Minecraft.m_91087_().m_91289_().m_110912_(state, pose, graphics.m_280091_(), 15728880, OverlayTexture.f_118083_);
      pose.m_85849_();
   }

   private static void diamond(GuiGraphics graphics, float x, float z) {
      Minecraft client = Minecraft.m_91087_();
      PoseStack pose = graphics.m_280168_();
      pose.m_85836_();
      // Lifted to 1.035, over the top face; rotated 90 degrees about x so the item lies flat on
      // it.
      pose.m_85837_(x, 1.035, z);
      pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
      pose.m_85841_(0.3F, 0.3F, 0.3F);
      client.m_91291_().m_269128_(new ItemStack(Items.f_42415_), ItemDisplayContext.NONE, 15728880, OverlayTexture.f_118083_, pose, graphics.m_280091_(), client.f_91073_, 0);
      pose.m_85849_();
   }
}
