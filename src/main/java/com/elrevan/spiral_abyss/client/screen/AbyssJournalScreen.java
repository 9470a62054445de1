/*
 * Shows the Spiral Abyss journal as two tabs: a banner page and a help page, toggled by the arrow
 * buttons, the top navigation or the left and right keys. The banner page draws up to three
 * featured bosses picked from the received journal state, a reset countdown, rules text and a
 * paged row of rare reward models. Layout fields x, y, w and h are recomputed on every layout
 * pass, and the render helpers read them. Tooltips are gathered into hoveredTooltip while drawing
 * and shown after the widgets so they sit on top.
 */
package com.elrevan.spiral_abyss.client.screen;

import com.elrevan.spiral_abyss.network.AbyssNetwork;
import com.elrevan.spiral_abyss.world.AbyssCycle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.lwjgl.glfw.GLFW;

public final class AbyssJournalScreen extends Screen {
   private final JournalWorldBackdrop backdrop = new JournalWorldBackdrop();
   /**
    * May be null; every reader checks this and falls back to no bosses, no rewards and a disabled
    * countdown.
    */
   private final AbyssNetwork.OpenJournal state;
   private final BannerBossRenderer bosses;
   private final AbyssHelpPanel help = new AbyssHelpPanel();
   /**
    * Reference time for the countdown, so the remaining time keeps falling while the screen stays
    * open.
    */
   private final long openedAt = Util.m_137550_();
   private boolean helpPage;
   /**
    * Index of the visible group of three rewards; clamped when drawn and wrapped when scrolled.
    */
   private int rewardPage;
   private int x;
   private int y;
   private int w;
   private int h;
   private static final int REWARDS_PER_VIEW = 3;
   private final BannerRewardRenderer rewardModels = new BannerRewardRenderer();
   private Button previous;
   private Button next;
   private final List<RewardGroup> rewardGroups = new ArrayList();
   /**
    * Cleared at the start of each frame and set by whichever hovered element is drawn last.
    */
   private List<FormattedCharSequence> hoveredTooltip;

   public AbyssJournalScreen(AbyssNetwork.OpenJournal state) {
      super(Component.m_237115_("screen.spiral_abyss.floors"));
      this.state = state;
      this.bosses = new BannerBossRenderer(state == null ? 0L : state.poseSeed());
   }

   /**
    * Fits the banner to the screen at no more than 2:1. At 640x360: w = min(900, max(160, 584)) =
    * 584, h = min(292, max(100, 264)) = 264, w = min(584, 528) = 528, x = 56, y = 44 + (360 - 78 -
    * 264) / 2 = 53. changeTab runs this again after clearing the widgets, so the arrow positions
    * follow the current tab.
    */
   protected void m_7856_() {
      this.w = Math.min(900, Math.max(160, this.f_96543_ - 56));
      this.h = Math.min(this.w / 2, Math.max(100, this.f_96544_ - 96));
      this.w = Math.min(this.w, this.h * 2);
      this.x = (this.f_96543_ - this.w) / 2;
      this.y = 44 + (this.f_96544_ - 78 - this.h) / 2;
      JournalNavigation.add((widget) -> {
         this.m_142416_(widget);
      }, this.f_96543_, this.helpPage ? 1 : 0, () -> {
         this.changeTab(false);
      }, () -> {
         this.changeTab(true);
      }, () -> {
         this.f_96541_.m_91152_(null);
      });
      // On the help page the arrows move to the screen edges, because the help panel spans nearly
      // the full width.
      this.previous = this.m_142416_(this.arrow(this.helpPage ? 2 : this.x - 23, this.y + this.h / 2 - 15, false));
      this.next = this.m_142416_(this.arrow(this.helpPage ? this.f_96543_ - 22 : this.x + this.w + 3, this.y + this.h / 2 - 15, true));
      this.rebuildRewards();
   }

   /**
    * Widgets must be cleared before layout runs again, or a second set of navigation and arrow
    * buttons would stack on the first.
    */
   private void changeTab(boolean help) {
      this.helpPage = help;
      this.m_169413_();
      this.m_7856_();
   }

   private Button arrow(int left, int top, boolean forward) {
      // Both arrows only switch tabs, whatever their direction, so the label and tooltip name the
      // tab they lead to.
      Button button = new Button(left, top, 20, 30, Component.m_237115_(this.helpPage ? "screen.spiral_abyss.journal.banner" : "screen.spiral_abyss.journal.help"), (b) -> {
         this.changeTab(!this.helpPage);
      }, (n) -> {
         return n.get();
      }) {
         protected void m_87963_(GuiGraphics g, int mx, int my, float tick) {
            int color = this.m_198029_() ? -8296 : -988707;

            // Draws a chevron from eight one-pixel columns; column i spans rows 7+i to 23-i, so it
            // narrows toward the tip. forward mirrors it to point right.
            for(int i = 0; i < 8; ++i) {
               int dx = forward ? i : 7 - i;
               g.m_280509_(this.m_252754_() + 5 + dx, this.m_252907_() + 7 + i, this.m_252754_() + 6 + dx, this.m_252907_() + 23 - i, color);
            }

         }
      };
      button.m_257544_(Tooltip.m_257550_(button.m_6035_()));
      return button;
   }

   /**
    * Picks the first floor 5 wave 3 boss, up to two floor 6 wave 3 bosses, and a floor 6 wave 2
    * boss only when fewer than two of those exist. That gives at most three, in the order floor 5,
    * wave 2 filler, finals. Ids are then made unique, keeping each one's last place.
    */
   private List<AbyssNetwork.BannerBoss> featured() {
      if (this.state != null && !this.state.bosses().isEmpty()) {
         List<AbyssNetwork.BannerBoss> result = new ArrayList();
         this.state.bosses().stream().filter((b) -> {
            return b.floor() == 5 && b.wave() == 3;
         }).findFirst().ifPresent(result::add);
         List<AbyssNetwork.BannerBoss> finals = this.state.bosses().stream().filter((b) -> {
            return b.floor() == 6 && b.wave() == 3;
         }).toList();
         if (finals.size() < 2) {
            this.state.bosses().stream().filter((b) -> {
               return b.floor() == 6 && b.wave() == 2;
            }).findFirst().ifPresent(result::add);
         }

         result.addAll(finals.stream().limit(2L).toList());
         Map<ResourceLocation, AbyssNetwork.BannerBoss> unique = new LinkedHashMap();

         // Re-inserting moves a repeated boss to its latest position.
         for(AbyssNetwork.BannerBoss boss : result) {
            unique.remove(boss.id());
            unique.put(boss.id(), boss);
         }

         return List.copyOf(unique.values());
      } else {
         return List.of();
      }
   }

   /**
    * Groups rewards by reward id across featured bosses only, keeping rare, non-table rewards with
    * a non-empty icon. A reward shared by two featured bosses becomes one group with two sources.
    * Groups keep first-seen order.
    */
   private void rebuildRewards() {
      this.rewardGroups.clear();
      Map<ResourceLocation, RewardGroup> unique = new LinkedHashMap();
      Set<ResourceLocation> displayed = new HashSet();

      for(AbyssNetwork.BannerBoss boss : this.featured()) {
         displayed.add(boss.id());
      }

      for(AbyssNetwork.BannerBoss boss : this.state == null ? List.<AbyssNetwork.BannerBoss>of() : this.state.bosses()) {
         for(AbyssNetwork.RewardPreview reward : boss.rewards()) {
            if (displayed.contains(boss.id()) && reward.rare() && !reward.table() && !reward.icon().m_41619_()) {
               unique.computeIfAbsent(reward.id(), (id) -> {
                  return new RewardGroup(reward.icon().m_41777_(), new ArrayList());
               }).sources().add(new RewardSource(boss, reward.icon().m_41777_()));
            }
         }
      }

      this.rewardGroups.addAll(unique.values());
   }

   public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
      // Reset here so a tooltip from the last frame never outlives the hover.
      this.hoveredTooltip = null;
      this.backdrop.render(g, this.f_96543_, this.f_96544_, partialTick);
      if (this.helpPage) {
         this.help.render(g, 26, 42, this.f_96543_ - 52, this.f_96544_ - 52, mouseX, mouseY);
      } else {
         this.renderBanner(g, mouseX, mouseY);
      }

      // Widgets draw after the page and before the tooltip, so the tooltip covers the buttons.
      super.m_88315_(g, mouseX, mouseY, partialTick);
      if (this.hoveredTooltip != null) {
         g.m_280245_(this.f_96547_, this.hoveredTooltip, mouseX, mouseY);
      }

   }

   private void renderBanner(GuiGraphics g, int mouseX, int mouseY) {
      // Scale against an 800-pixel-wide reference banner; at w = 528 this is 0.66.
      float unit = this.w / 800.0F;
      BannerArtwork.render(g, this.x, this.y, this.w, this.h);
      int tx = this.x + Math.round(this.w * 0.035F);
      int tw = Math.round(this.w * 0.33F);
      // A negative remaining time from the state means resets are off. Otherwise elapsed time is
      // subtracted and the result floored at zero.
      long remaining = this.state != null && this.state.resetRemainingMillis() >= 0L ? Math.max(0L, this.state.resetRemainingMillis() - (Util.m_137550_() - this.openedAt)) : -1L;
      // Days round up: 1.5 days gives (1.5D + D - 1) / D = 2. Anything under one day shows the
      // same-day text.
      Component countdown = remaining < 0L ? this.tr("reset_disabled") : (remaining < AbyssCycle.DAY_MILLIS ? this.tr("journal.reset_today") : this.tr("journal.reset_days", (remaining + (AbyssCycle.DAY_MILLIS - 1L)) / AbyssCycle.DAY_MILLIS));
      this.text(g, this.tr("journal.cycle"), tx, this.y + this.h * 0.06F, tw, -12429961, 1.0F * unit);
      this.wrapped(g, countdown, tx, this.y + this.h * 0.14F, tw, 2.8F * unit, -14271131);
      // The bottom of the rules text is kept so the rewards heading can be pushed below long
      // rules.
      float rulesBottom = this.wrapped(g, this.tr("journal.rules"), tx, this.y + this.h * 0.37F, tw, 1.03F * unit, -13349780);
      List<AbyssNetwork.BannerBoss> featured = this.featured();
      List<BossLabel> labels = new ArrayList();
      // Clips boss and reward drawing to inside the banner's one-pixel border until the matching
      // call at the end of this method.
      g.m_280588_(this.x + 1, this.y + 1, this.x + this.w - 1, this.y + this.h - 1);
      // Layouts cover zero to three bosses, the most featured can return; the final branch is the
      // three-boss case.
      if (featured.isEmpty()) {
         this.text(g, this.tr("preview_unavailable"), this.x + this.w * 0.43F, this.y + this.h * 0.46F, this.w * 0.52F, -1, unit);
      } else if (featured.size() == 1) {
         labels.add(this.renderBoss(g, featured.get(0), 0.4F, 0.08F, 0.54F, 0.8F));
      } else if (featured.size() == 2) {
         labels.add(this.renderBoss(g, featured.get(0), 0.55F, 0.1F, 0.34F, 0.34F));
         labels.add(this.renderBoss(g, featured.get(1), 0.36F, 0.38F, 0.6F, 0.55F));
      } else {
         labels.add(this.renderBoss(g, featured.get(0), 0.68F, 0.09F, 0.28F, 0.39F));
         labels.add(this.renderBoss(g, featured.get(1), 0.68F, 0.49F, 0.28F, 0.39F));
         labels.add(this.renderBoss(g, featured.get(2), 0.4F, 0.12F, 0.34F, 0.71F));
      }

      for(BossLabel label : labels) {
         BannerBossRenderer.Bounds bounds = label.bounds();
         Component name = this.bosses.name(label.boss().id()).m_6881_().m_130940_(ChatFormatting.BOLD);
         // The scale is the larger of 0.55 and the slot's scale times unit, then capped so the
         // name fits the model width. Example: unit 0.66 and slot scale 1.6 give 1.056; a
         // 100-pixel name in a 150-pixel slot allows 1.5, so 1.056 is used.
         float scale = Math.min(Math.max(0.55F, label.nameScale() * unit), label.nameWidth() / Math.max(1, this.f_96547_.m_92852_(name)));
         float labelWidth = this.f_96547_.m_92852_(name) * scale;
         float labelX = bounds.x() + (bounds.width() - labelWidth) / 2.0F;
         // The name is placed near the bottom of the model's content bounds, not its slot, so it
         // follows the visible model.
         float labelY = bounds.y() + bounds.height() * 0.88F;
         this.text(g, name, labelX, labelY, labelWidth + 1.0F, -1, scale);
         // Hit testing uses the model's content bounds, so only the drawn boss shows the tooltip.
         if (mouseX >= bounds.x() && mouseX < bounds.x() + bounds.width() && mouseY >= bounds.y() && mouseY < bounds.y() + bounds.height()) {
            this.hoveredTooltip = List.of(this.bosses.name(label.boss().id()).m_7532_());
         }
      }

      this.renderRewards(g, mouseX, mouseY, unit, rulesBottom);
      Component bossFooter = this.tr("journal.featured");
      float footerScale = Math.max(0.55F, 1.0F * unit);
      float footerWidth = Math.min(this.w * 0.54F, this.f_96547_.m_92852_(bossFooter) * footerScale);
      this.text(g, bossFooter, this.x + this.w * 0.965F - footerWidth, this.y + this.h * 0.9F, footerWidth, -1708557, footerScale);
      g.m_280618_();
   }

   private BossLabel renderBoss(GuiGraphics g, AbyssNetwork.BannerBoss boss, float bx, float by, float bw, float bh) {
      int left = this.x + Math.round(this.w * bx);
      int top = this.y + Math.round(this.h * by);
      int modelWidth = Math.round(this.w * bw);
      int modelHeight = Math.round(this.h * bh);
      this.bosses.render(g, boss.id(), left, top, modelWidth, modelHeight);
      // Slots narrower than 0.3 of the width, the small pair in the three-boss layout, get smaller
      // names.
      return new BossLabel(boss, this.bosses.contentBounds(boss.id(), left, top, modelWidth, modelHeight), modelWidth, bw < 0.3F ? 1.15F : 1.6F);
   }

   private void renderRewards(GuiGraphics g, int mx, int my, float unit, float rulesBottom) {
      // Ceiling division with at least one page: 7 groups give 3 pages, and the last page has
      // count min(3, 7 - 6) = 1. With no groups count is 0 and the empty-rewards text is shown.
      int pages = Math.max(1, (this.rewardGroups.size() + REWARDS_PER_VIEW - 1) / REWARDS_PER_VIEW);
      // Clamping here protects the index below if the groups shrink after scrolling.
      this.rewardPage = Math.min(this.rewardPage, pages - 1);
      int count = Math.min(REWARDS_PER_VIEW, this.rewardGroups.size() - this.rewardPage * REWARDS_PER_VIEW);
      float areaLeft = this.x + this.w * 0.04F;
      float areaWidth = this.w * 0.285F;
      float headingY = Math.max(this.y + this.h * 0.575F, rulesBottom + 5.0F * unit);
      float top = headingY + this.f_96547_.f_92710_ * Math.max(0.55F, 1.15F * unit) + 5.0F * unit;
      // The height comes from the top before it is clamped below, so the clamp moves models down
      // without growing them.
      float modelHeight = 0.7F * Math.max(10.0F, this.y + this.h * 0.845F - top);
      top = Math.max(top, this.y + this.h * 0.69F);
      float gap = Math.max(1.0F, 6.0F * unit);
      // Each model gets at most 70% of its even share of the area after gaps.
      int maxWidth = Math.max(1, (int)(0.7F * (areaWidth - gap * Math.max(0, count - 1)) / Math.max(1, count)));
      int[] itemWidths = new int[count];
      float groupWidth = gap * Math.max(0, count - 1);

      for(int i = 0; i < count; ++i) {
         RewardGroup reward = this.rewardGroups.get(this.rewardPage * REWARDS_PER_VIEW + i);
         // Fans the models: with three, tilts are 10, 0 and -10 degrees; a single model stays at
         // 0.
         float tilt = (i - (count - 1) / 2.0F) * -10.0F;
         itemWidths[i] = this.rewardModels.fittedWidth(g, reward.icon(), maxWidth, Math.round(modelHeight), tilt);
         groupWidth += itemWidths[i];
      }

      // A first pass measures the fitted widths so the second can centre the whole row.
      float cursor = areaLeft + (areaWidth - groupWidth) / 2.0F;

      for(int i = 0; i < count; ++i) {
         RewardGroup reward = this.rewardGroups.get(this.rewardPage * REWARDS_PER_VIEW + i);
         float left = cursor;
         cursor += itemWidths[i] + gap;
         this.rewardModels.render(g, reward.icon(), Math.round(left), Math.round(top), itemWidths[i], Math.round(modelHeight), (i - (count - 1) / 2.0F) * -10.0F);
         if (mx >= left && mx < left + itemWidths[i] && my >= top && my < top + modelHeight) {
            List<Component> lines = new ArrayList();
            lines.add(reward.icon().m_41786_());
            Set<String> seen = new HashSet();

            for(RewardSource source : reward.sources()) {
               // Sources with the same boss and stack tag add their lines only once.
               String key = source.boss().id() + ":" + source.stack().m_41783_();
               if (seen.add(key)) {
                  lines.add(this.bosses.name(source.boss().id()).m_6881_().m_130940_(ChatFormatting.GOLD));
                  List<Component> details = source.stack().m_41651_(this.f_96541_.f_91074_, TooltipFlag.Default.f_256752_);

                  // Starts at 1 to skip the item's own name, already added as the header.
                  for(int j = 1; j < details.size(); ++j) {
                     lines.add(details.get(j));
                  }
               }
            }

            if (pages > 1) {
               lines.add(this.tr("journal.scroll_rewards", this.rewardPage + 1, pages));
            }

            this.hoveredTooltip = lines.stream().flatMap((c) -> {
               // Wraps each line to 260 pixels or the screen width less 24, whichever is smaller.
               return this.f_96547_.m_92923_(c, Math.min(260, this.f_96543_ - 24)).stream();
            }).toList();
         }
      }

      int left = Math.round(areaLeft);
      int available = Math.round(areaWidth);
      this.wrapped(g, this.tr(count == 0 ? "no_rewards" : "journal.rare").m_6881_().m_130940_(ChatFormatting.BOLD), this.x + this.w * 0.035F, this.y + this.h * 0.9F, available, 1.0F * unit, -13349780);
      if (pages > 1) {
         this.text(g, this.tr("journal.scroll_rewards", this.rewardPage + 1, pages), left, this.y + this.h * 0.855F, available, -12429961, 0.65F * unit);
      }

   }

   private static Component tr(String key, Object... args) {
      return Component.m_237110_("screen.spiral_abyss." + key, args);
   }

   private void text(GuiGraphics g, Component text, float left, float top, float available, int color, float desiredScale) {
      // The floor of 0.55 comes before the fit cap, so text too wide for its space can still go
      // below 0.55.
      float scale = Math.min(Math.max(0.55F, desiredScale), available / Math.max(1, this.f_96547_.m_92852_(text)));
      g.m_280168_().m_85836_();
      g.m_280168_().m_252880_(left, top, 0.0F);
      g.m_280168_().m_85841_(scale, scale, 1.0F);
      // The colour mask keeps the red byte; shadow is drawn only when it is above 0x80.
      g.m_280614_(this.f_96547_, text, 0, 0, color, (color & 16711680) > 8388608);
      g.m_280168_().m_85849_();
   }

   /**
    * Wraps at available/scale unscaled pixels, in 11-pixel rows. It returns the bottom in screen
    * space: three rows at scale 0.5 end at top + 16.5.
    */
   private float wrapped(GuiGraphics g, Component text, float left, float top, float available, float scale, int color) {
      scale = Math.max(0.55F, scale);
      g.m_280168_().m_85836_();
      g.m_280168_().m_252880_(left, top, 0.0F);
      g.m_280168_().m_85841_(scale, scale, 1.0F);
      int row = 0;

      for(FormattedCharSequence line : this.f_96547_.m_92923_(text, Math.max(1, (int)(available / scale)))) {
         g.m_280649_(this.f_96547_, line, 0, row, color, (color & 16711680) > 8388608);
         row += 11;
      }

      g.m_280168_().m_85849_();
      return top + row * scale;
   }

   public boolean m_6050_(double mx, double my, double amount) {
      // The hit area roughly matches the reward column. Scrolling down moves forward and wraps by
      // floorMod: with 3 pages, scrolling up from page 0 gives page 2.
      if (!this.helpPage && mx >= this.x + this.w * 0.035 && mx < this.x + this.w * 0.335 && my >= this.y + this.h * 0.57 && my < this.y + this.h * 0.89) {
         int pages = Math.max(1, (this.rewardGroups.size() + REWARDS_PER_VIEW - 1) / REWARDS_PER_VIEW);
         this.rewardPage = Math.floorMod(this.rewardPage + (amount < 0.0 ? 1 : -1), pages);
         return true;
      } else {
         return super.m_6050_(mx, my, amount);
      }
   }

   public boolean m_7933_(int key, int scan, int modifiers) {
      // Left and right both toggle the tab; neither picks a fixed side.
      if (key != GLFW.GLFW_KEY_LEFT && key != GLFW.GLFW_KEY_RIGHT) {
         return super.m_7933_(key, scan, modifiers);
      } else {
         this.changeTab(!this.helpPage);
         return true;
      }
   }

   /**
    * Frees the cached boss and reward renderers and closes the backdrop when the screen is left.
    */
   public void m_7861_() {
      this.bosses.clear();
      this.rewardModels.clear();
      this.backdrop.close();
   }

   public boolean m_7043_() {
      return false;
   }

   private record RewardSource(AbyssNetwork.BannerBoss boss, ItemStack stack) {
   }

   private record RewardGroup(ItemStack icon, List<RewardSource> sources) {
   }

   private record BossLabel(AbyssNetwork.BannerBoss boss, BannerBossRenderer.Bounds bounds, float nameWidth, float nameScale) {
   }
}
