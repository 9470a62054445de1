/*
 * Draws an interactive diagram of the abyss gate: the constructor gathers one Part per expected
 * frame block plus one for the activation block, each tagged with a Kind. render fits a 720 by 405
 * design space into the given rectangle, maps the mouse into that space and lets each Part build,
 * once per model, a pixel mask and outline of its projected model. A hovered part or label picks
 * one Kind, which colours outlines and labels and selects the text in the details box. Masks and
 * drawn models both go through gateTransform, so changing it moves hit testing and drawing
 * together.
 */
package com.elrevan.spiral_abyss.client.screen;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.elrevan.spiral_abyss.block.AbyssGateActivationBlock;
import com.elrevan.spiral_abyss.init.BlockInit;
import com.elrevan.spiral_abyss.world.AbyssPortalFrame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class AbyssHelpPanel {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("spiral_abyss", "textures/gui/journal/help_background.png");
    /**
     * Design-space size; Kind coordinates, the details box and the part masks are all measured in
     * these units.
     */
    private static final int WIDTH = 720;
    private static final int HEIGHT = 405;
    /**
     * Tilt of 12 degrees about X, then -18 about Y, applied by gateTransform to both the drawn
     * models and the projected masks.
     */
    private static final Quaternionf ROTATION = new Quaternionf().rotateX((float) Math.toRadians(12)).rotateY((float) Math.toRadians(-18));
    private final List<Part> parts = new ArrayList<>();

    public AbyssHelpPanel() {
        // Frame cells are probed over x -2..2 and y 0..5; a null state means no block at that
        // cell, so no Part is added.
        var frame = new AbyssPortalFrame(BlockPos.f_121853_, Direction.SOUTH);
        for (int y = 0; y <= 5; y++) for (int x = -2; x <= 2; x++) {
            var state = frame.expectedFrameState(x, y);
            if (state != null) this.parts.add(new Part(state, x, y, 0, kind(state)));
        }
        var controller = frame.anchor();
        // The activation block sits at the frame anchor, using the block's m_49966_ state with
        // f_54117_ set to SOUTH.
        this.parts.add(new Part(BlockInit.ABYSS_GATE_ACTIVATE_BLOCK.get().m_49966_()
                .m_61124_(AbyssGateActivationBlock.f_54117_, Direction.SOUTH), controller.m_123341_(), controller.m_123342_(), controller.m_123343_(), Kind.ACTIVATION));
    }

    public void render(GuiGraphics graphics, int x, int y, int width, int height, int mouseX, int mouseY) {
        // An empty rectangle returns before drawing; otherwise scale would be 0 and the mouse
        // mapping below would divide by it.
        if (width <= 0 || height <= 0) return;
        var minecraft = Minecraft.m_91087_();
        graphics.m_280411_(BACKGROUND, x, y, width, height, 0, 0, 1280, 720, 1280, 720);
        // Uniform fit with centring: a 1000 by 405 area gives scale min(1.39, 1) = 1 and left = x
        // + 140, so the unused width is split evenly.
        float scale = Math.min(width / (float) WIDTH, height / (float) HEIGHT);
        float left = x + (width - WIDTH * scale) / 2;
        float top = y + (height - HEIGHT * scale) / 2;
        // Inverse of the translate and scale applied below, so the mouse is compared with masks
        // and label boxes in design units.
        float px = (mouseX - left) / scale;
        float py = (mouseY - top) / scale;

        graphics.m_280168_().m_85836_();
        try {
            graphics.m_280168_().m_252880_(left, top, 0);
            graphics.m_280168_().m_85841_(scale, scale, scale);
            // Later matches win: among parts the last containing the mouse, then any label box,
            // which overrides a part hit.
            Kind hovered = null;
            for (var part : this.parts) {
                // prepare must run before contains, because the mask is built there; after the
                // first call it returns early unless the model changed.
                part.prepare(minecraft);
                if (part.contains(px, py)) hovered = part.kind;
            }
            for (var kind : Kind.values()) {
                // Label hit box spans 80 units either side of the label anchor and from 5 above it
                // to 19 below.
                if (px >= kind.labelX - 80 && px <= kind.labelX + 80 && py >= kind.labelY - 5 && py <= kind.labelY + 19) hovered = kind;
            }
            for (var part : this.parts) part.outline(graphics, hovered == part.kind);

            graphics.m_280262_();
            Lighting.m_84931_();
            graphics.m_280168_().m_85836_();
            try {
                gateTransform(graphics.m_280168_());
                for (var part : this.parts) {
                    graphics.m_280168_().m_85836_();
                    graphics.m_280168_().m_252880_(part.x, part.y, part.z);
                    minecraft.m_91289_().m_110912_(part.state, graphics.m_280168_(), graphics.m_280091_(), 15728880, OverlayTexture.f_118083_);
                    graphics.m_280168_().m_85849_();
                }
                graphics.m_280262_();
            } finally {
                graphics.m_280168_().m_85849_();
                Lighting.m_84931_();
            }

            // Lifts the labels and details box forward in depth so the models drawn before them do
            // not hide them.
            graphics.m_280168_().m_252880_(0, 0, 250);
            for (var kind : Kind.values()) {
                // While the activation block is hovered the vertical label is skipped and the
                // recipe preview is drawn.
                if (hovered != Kind.ACTIVATION || kind != Kind.VERTICAL) label(graphics, kind, hovered == kind);
            }
            if (hovered == Kind.ACTIVATION) ActivationRecipePreview.render(graphics);
            details(graphics, hovered);
        } finally {
            graphics.m_280168_().m_85849_();
        }
    }

    /**
     * Maps block coordinates into design space: 34 units per block with Y negated because screen Y
     * grows downward, centred at (360, 325). The final half-block shift in X and Z is applied to
     * points first, so the rotation turns about the middle of block column 0.
     */
    private static void gateTransform(PoseStack pose) {
        pose.m_252880_(360, 325, 100);
        pose.m_85841_(34, -34, 34);
        pose.m_252781_(ROTATION);
        pose.m_85837_(-0.5, 0, -0.5);
    }

    /**
     * Anything that is neither the horizontal nor the curve block is classed as vertical.
     */
    private static Kind kind(BlockState state) {
        if (state.m_60713_(BlockInit.ABYSS_GATE_HORIZONTAL.get())) return Kind.HORIZONTAL;
        if (state.m_60713_(BlockInit.ABYSS_GATE_CURVE.get())) return Kind.CURVE;
        return Kind.VERTICAL;
    }

    /**
     * Draws the label text at 1.35 times size, then a dashed leader that drops from 19 to 34 units
     * below the label, runs across to targetX and then to the target, with small squares at both
     * ends.
     */
    private static void label(GuiGraphics graphics, Kind kind, boolean hovered) {
        var font = Minecraft.m_91087_().f_91062_;
        int color = hovered ? kind.color : 0xFFECE5FA;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(kind.labelX, kind.labelY, 0);
        graphics.m_280168_().m_85841_(1.35F, 1.35F, 1);
        graphics.m_280653_(font, Component.m_237115_("ui.spiral_abyss.help." + kind.key), 0, 0, color);
        graphics.m_280168_().m_85849_();
        int elbow = kind.labelY + 34;
        dashed(graphics, kind.labelX, kind.labelY + 19, kind.labelX, elbow, color);
        dashed(graphics, kind.labelX, elbow, kind.targetX, elbow, color);
        dashed(graphics, kind.targetX, elbow, kind.targetX, kind.targetY, color);
        // The label-end square follows the hover colour, while the target square always uses the
        // Kind colour.
        graphics.m_280509_(kind.labelX - 2, kind.labelY + 17, kind.labelX + 3, kind.labelY + 22, color);
        graphics.m_280509_(kind.targetX - 2, kind.targetY - 2, kind.targetX + 3, kind.targetY + 3, kind.color);
    }

    private static void dashed(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        // Dashes are 4 units long every 7, measured along the longer axis. From (168, 91) to (168,
        // 106) length is 15, giving dashes over 0..4, 7..11 and 14..15; a zero length returns to
        // avoid dividing by it.
        int length = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (length == 0) return;
        for (int i = 0; i < length; i += 7) {
            int end = Math.min(i + 4, length);
            int ax = x1 + (x2 - x1) * i / length;
            int ay = y1 + (y2 - y1) * i / length;
            int bx = x1 + (x2 - x1) * end / length;
            int by = y1 + (y2 - y1) * end / length;
            // Each dash is drawn as a filled rectangle two units thick.
            graphics.m_280509_(Math.min(ax, bx), Math.min(ay, by), Math.max(ax, bx) + 2, Math.max(ay, by) + 2, color);
        }
    }

    /**
     * Fills the box from (24, 342) to (696, 397) with a three-unit accent strip; with nothing
     * hovered the overview text is shown.
     */
    private static void details(GuiGraphics graphics, Kind hovered) {
        var font = Minecraft.m_91087_().f_91062_;
        graphics.m_280509_(24, 342, 696, 397, 0xBA171027);
        graphics.m_280509_(24, 342, 27, 397, hovered == null ? 0xFFBFA5D5 : hovered.color);
        String key = hovered == null ? "overview" : hovered.key;
        var title = Component.m_237115_("ui.spiral_abyss.help." + key);
        var description = Component.m_237115_("ui.spiral_abyss.help." + key + ".description");
        // Title shrinks to fit 644 units of width, capped at 1.25; a 700-unit title gets 644 / 700
        // = 0.92. Math.max(1, ...) keeps an empty title from dividing by zero.
        float titleScale = Math.min(1.25F, 644 / (float) Math.max(1, font.m_92852_(title)));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(38, 350, 0);
        graphics.m_280168_().m_85841_(titleScale, titleScale, 1);
        graphics.m_280614_(font, title, 0, 0, 0xFFF3E4C5, false);
        graphics.m_280168_().m_85849_();
        float low = 0, high = 1.25F;
        // font line height plus a two pixel gap
        int spacing = font.f_92710_ + 2;
        // binary search for the largest scale at which the description fits the box height
        for (int i = 0; i < 16; i++) {
            float scale = (low + high) / 2;
            int lineCount = font.m_92923_(description, Math.max(1, (int) (644 / scale))).size();
            if (lineCount * spacing * scale <= 27) low = scale; else high = scale;
        }
        // If even the smallest scale does not fit, low stays 0, so it is clamped above zero before
        // 644 is divided by it below.
        float bodyScale = Math.max(0.00001F, low);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(38, 366, 0);
        graphics.m_280168_().m_85841_(bodyScale, bodyScale, 1);
        int lineY = 0;
        for (var line : font.m_92923_(description, Math.max(1, (int) (644 / bodyScale)))) {
            graphics.m_280649_(font, line, 0, lineY, 0xFFE1D8ED, false);
            lineY += spacing;
        }
        graphics.m_280168_().m_85849_();
    }

    /**
     * Each Kind holds a translation key suffix, an ARGB colour, a label anchor and a leader
     * target, all in design coordinates.
     */
    private enum Kind {
        HORIZONTAL("horizontal", 0xFF91D969, 168, 72, 315, 144),
        ACTIVATION("activation", 0xFF8DE4E0, 528, 45, 367, 117),
        VERTICAL("vertical", 0xFF9B8CFF, 559, 191, 438, 234),
        CURVE("curve", 0xFFF08196, 155, 237, 286, 286);

        final String key;
        final int color;
        final int labelX;
        final int labelY;
        final int targetX;
        final int targetY;

        Kind(String key, int color, int labelX, int labelY, int targetX, int targetY) {
            this.key = key;
            this.color = color;
            this.labelX = labelX;
            this.labelY = labelY;
            this.targetX = targetX;
            this.targetY = targetY;
        }
    }

    private static final class Part {
        final BlockState state;
        final int x;
        final int y;
        final int z;
        final Kind kind;
        /**
         * The model the mask and outline were last built from; prepare rebuilds only when a
         * different model instance is returned.
         */
        BakedModel cachedModel;
        int minX;
        int minY;
        int width;
        int height;
        /**
         * Row-major coverage of the projected model, width by height pixels starting at (minX,
         * minY).
         */
        boolean[] mask;
        /**
         * Each run is {startX, y, endX exclusive} in design coordinates, drawn as a one-unit-high
         * strip.
         */
        final List<int[]> outline = new ArrayList<>();

        Part(BlockState state, int x, int y, int z, Kind kind) {
            this.state = state;
            this.x = x;
            this.y = y;
            this.z = z;
            this.kind = kind;
        }

        void prepare(Minecraft minecraft) {
            var model = minecraft.m_91289_().m_110910_(this.state);
            if (this.cachedModel == model) return;
            this.cachedModel = model;
            this.outline.clear();
            var pose = new PoseStack();
            gateTransform(pose);
            pose.m_252880_(this.x, this.y, this.z);
            var matrix = pose.m_85850_().m_252922_();
            var projected = new ArrayList<float[]>();
            // Bounds start at opposite corners so the first vertex sets them.
            float minScreenX = WIDTH, minScreenY = HEIGHT, maxScreenX = 0, maxScreenY = 0;
            for (int i = 0; i < 7; i++) {
                // Six face directions, then null on the seventh pass for unculled quads, with seed
                // 42 each time.
                for (var quad : model.m_213637_(this.state, i == 6 ? null : Direction.values()[i], RandomSource.m_216335_(42))) {
                    var data = quad.m_111303_();
                    // A quad's data holds four vertices of equal stride; the first three ints of
                    // each are the position floats as raw bits.
                    int stride = data.length / 4;
                    float[] xy = new float[8];
                    for (int vertex = 0; vertex < 4; vertex++) {
                        var point = new Vector3f(
                                Float.intBitsToFloat(data[vertex * stride]),
                                Float.intBitsToFloat(data[vertex * stride + 1]),
                                Float.intBitsToFloat(data[vertex * stride + 2]));
                        matrix.transformPosition(point);
                        xy[vertex * 2] = point.x;
                        xy[vertex * 2 + 1] = point.y;
                        minScreenX = Math.min(minScreenX, point.x);
                        minScreenY = Math.min(minScreenY, point.y);
                        maxScreenX = Math.max(maxScreenX, point.x);
                        maxScreenY = Math.max(maxScreenY, point.y);
                    }
                    projected.add(xy);
                }
            }
            if (projected.isEmpty()) {
                this.mask = new boolean[0];
                this.width = this.height = 0;
                return;
            }
            // Three units of margin before and, with the ceil, at least three after, so the
            // outline drawn up to two units outside the mask still fits. Example: x from 100.4 to
            // 140.2 gives minX 97 and width 141 - 97 + 4 = 48.
            this.minX = (int) Math.floor(minScreenX) - 3;
            this.minY = (int) Math.floor(minScreenY) - 3;
            this.width = (int) Math.ceil(maxScreenX) - this.minX + 4;
            this.height = (int) Math.ceil(maxScreenY) - this.minY + 4;
            this.mask = new boolean[this.width * this.height];
            for (int py = 0; py < this.height; py++) for (int px = 0; px < this.width; px++) {
                // Samples each pixel centre; a pixel inside any quad is set.
                for (var polygon : projected) if (inside(polygon, this.minX + px + 0.5F, this.minY + py + 0.5F)) {
                    this.mask[py * this.width + px] = true;
                    break;
                }
            }
            // An outline pixel lies outside the mask but within two pixels of it; consecutive such
            // pixels merge into one run. px runs to width inclusive so a run touching the last
            // column is still closed.
            for (int py = 0; py < this.height; py++) {
                int start = -1;
                for (int px = 0; px <= this.width; px++) {
                    boolean edge = px < this.width && !pixel(px, py) && nearby(px, py);
                    if (edge && start < 0) start = px;
                    if (!edge && start >= 0) {
                        this.outline.add(new int[]{this.minX + start, this.minY + py, this.minX + px});
                        start = -1;
                    }
                }
            }
        }

        boolean contains(float px, float py) {
            return pixel((int) px - this.minX, (int) py - this.minY);
        }

        boolean pixel(int px, int py) {
            return px >= 0 && py >= 0 && px < this.width && py < this.height && this.mask[py * this.width + px];
        }

        boolean nearby(int px, int py) {
            for (int dy = -2; dy <= 2; dy++) for (int dx = -2; dx <= 2; dx++) if (pixel(px + dx, py + dy)) return true;
            return false;
        }

        void outline(GuiGraphics graphics, boolean selected) {
            // Unselected outlines keep the Kind's RGB at alpha 0xA0; the mask binds before the OR.
            int color = selected ? this.kind.color : 0xA0000000 | this.kind.color & 0xFFFFFF;
            for (var run : this.outline) graphics.m_280509_(run[0], run[1], run[2], run[1] + 1, color);
        }

        /**
         * Even-odd ray test over the four projected vertices, with j trailing i. The division is
         * reached only when the edge crosses py, so iy and jy differ.
         */
        static boolean inside(float[] polygon, float px, float py) {
            boolean result = false;
            for (int i = 0, j = 3; i < 4; j = i++) {
                float iy = polygon[i * 2 + 1], jy = polygon[j * 2 + 1];
                if (iy > py != jy > py && px < (polygon[j * 2] - polygon[i * 2]) * (py - iy) / (jy - iy) + polygon[i * 2]) result = !result;
            }
            return result;
        }
    }
}
