/*
 * Draws the drill vehicle entity, a tracked hull with a cab and lamps plus a spinning drill head.
 * The constructor builds the main mesh and a separate lens mesh once, and rewrites the UVs of the
 * large painted panels a single time. extractRenderState copies each frame's vehicle data,
 * interpolated by partialTick, into a State. The hull model's setupAnim reads that State to show
 * or hide the lamps and to place every tread link. submit turns and flips the pose, then submits
 * the hull, the full-bright lenses and the tinted drill head with its optional glint and outline
 * passes.
 */
package de.zenlatec.tunnelcraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.zenlatec.tunnelcraft.DrillVehicle;
import de.zenlatec.tunnelcraft.TunnelCraft;
import de.zenlatec.tunnelcraft.core.TrackMotion;

import java.util.Set;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Renders the drill vehicle: a tracked hull with cab, roof and lamps built from vanilla's
 * layer-definition DSL, plus a spinning drill head at the front.
 */
public final class VehicleRenderer extends EntityRenderer<DrillVehicle, VehicleRenderer.State> {
    /**
     * Main hull model, baked from the 128x128 mesh after the panel UV rewrite; its setupAnim runs
     * against the same baked root.
     */
    private final Model<State> model;
    /**
     * Lens model, baked at a 16x16 texture size because it is drawn with the sea lantern block
     * texture; it has no animation of its own.
     */
    private final Model<State> lenses;

    /**
     * Per-frame snapshot filled only by extractRenderState and read by setupAnim and submit. spin
     * is in radians about Z, the track values are fed to TrackMotion.link, and tier picks the
     * drill tint.
     */
    public static final class State extends EntityRenderState {
        public float yaw;
        public float spin;
        public double leftTrack;
        public double rightTrack;
        public boolean hasDrill;
        public boolean foil;
        public boolean hasLight;
        public boolean largeDrill;
        public int tier;
    }

    /**
     * One drill head instance serves every frame; it is drawn inside submitCustomGeometry
     * callbacks with whatever pose is current at submission.
     */
    private final DrillHeadModel head = new DrillHeadModel();

    /**
     * Glint pipeline using the mod's glint texture with the entity glint scrolling; used only for
     * the second, foil pass over the drill head.
     */
    private static final RenderType BLUE_GLINT = RenderType.create(
            "tunnelcraft_blue_drill_glint",
            RenderSetup.builder(RenderPipelines.GLINT)
                    .withTexture("Sampler0", TunnelCraft.id("textures/misc/drill_glint.png"))
                    .setTextureTransform(TextureTransform.ENTITY_GLINT_TEXTURING)
                    .createRenderSetup());
    /**
     * Plain white texture for the drill head so the per-tier ink colour passed to head.render
     * decides its look.
     */
    private static final Identifier METAL = Identifier.withDefaultNamespace("textures/block/white_concrete.png");

    public VehicleRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        shadowRadius = 1f;

        // Coordinates are model pixels, 1/16 block. Negative Y lies above the origin once submit
        // flips Y, so the roof at -40 sits over the body at -14 to -5.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-10f, -14f, -11f, 20f, 9f, 22f), PartPose.ZERO);
        for (int s : new int[] { -1, 1 }) {
            // Tracks sit at x = -13 and 13. Each roller is four boxes rotated 0, 45, 90 and 135
            // degrees; each box is 0.05 narrower than the last and shifted 0.025, so it stays
            // centred on x. Tread names such as "tread-1_17" must match the lookup in setupAnim.
            float side = s * 13f;
            root.addOrReplaceChild("track" + s, CubeListBuilder.create().texOffs(0, 32)
                    .addBox(side - 1.7f, -7.2f, -8f, 3.4f, 6.4f, 16f), PartPose.ZERO);
            // Front and rear rollers, each built from four rotated boxes.
            for (int z : new int[] { -10, 10 })
                for (int i = 0; i < 4; i++)
                root.addOrReplaceChild("roller" + s + "_" + z + "_" + i, CubeListBuilder.create()
                        .texOffs(70, 32).addBox(-1.9f + i * 0.025f, -3.3f, -1.35f,
                                3.8f - i * 0.05f, 6.6f, 2.7f),
                        PartPose.offsetAndRotation(side, -4f, z, (float) (i * Math.PI / 4), 0f, 0f));
            // Tread links; their position along the track is set each frame in setupAnim.
            for (int i = 0; i < 18; i++)
                root.addOrReplaceChild("tread" + s + "_" + i,
                        CubeListBuilder.create().texOffs(70, 32)
                                .addBox(-2.8f, -0.4f, -1.3f, 5.6f, 0.8f, 2.6f), PartPose.offset(side, 0f, 0f));
        }
        root.addOrReplaceChild("engine", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-8f, -19f, 3f, 16f, 5f, 8f), PartPose.ZERO);
        root.addOrReplaceChild("seat", CubeListBuilder.create().texOffs(0, 32)
                .addBox(-4f, -17f, -3f, 8f, 3f, 7f)
                .addBox(-4f, -23f, 2f, 8f, 6f, 2f), PartPose.ZERO);
        root.addOrReplaceChild("roof", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-10f, -40f, -9f, 20f, 2f, 20f), PartPose.ZERO);
        // Four corner pillars at x -9/7 and z -8/9, each inset 0.1. They span y -38.1 to -13.9,
        // overlapping the roof underside (-38) and the body top (-14) by 0.1 each.
        for (int x : new int[] { -9, 7 })
            for (int z : new int[] { -8, 9 })
                root.addOrReplaceChild("pillar" + x + "_" + z, CubeListBuilder
                    .create().texOffs(70, 32).addBox(x + 0.1f, -38.1f, z + 0.1f, 1.8f, 24.2f, 1.8f),
                        PartPose.ZERO);
        // Trim pieces: lower frame, deck rim, roof cap and liner, bumper and engine cap.
        root.addOrReplaceChild("lowerFrame", CubeListBuilder.create().texOffs(0, 32)
            .addBox(-10.3f, -6f, -11.5f, 20.6f, 2f, 23f), PartPose.ZERO);
        root.addOrReplaceChild("deckRim", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-10.5f, -14.8f, -11.5f, 21f, 1f, 23f), PartPose.ZERO);
        root.addOrReplaceChild("roofCap", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-10.5f, -40.7f, -9.5f, 21f, 0.8f, 21f), PartPose.ZERO);
        root.addOrReplaceChild("roofLiner", CubeListBuilder.create().texOffs(0, 32)
            .addBox(-9.5f, -38.1f, -8.5f, 19f, 0.5f, 19f), PartPose.ZERO);
        root.addOrReplaceChild("rearBumper", CubeListBuilder.create().texOffs(70, 32)
            .addBox(-9f, -9.5f, 11f, 18f, 2.5f, 1.5f), PartPose.ZERO);
        root.addOrReplaceChild("engineCap", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-8.2f, -19.6f, 4.2f, 16.4f, 0.8f, 7f), PartPose.ZERO);
        // Exhaust stack, rear grille and its vents.
        root.addOrReplaceChild("exhaust", CubeListBuilder.create().texOffs(0, 32)
            .addBox(5.5f, -28f, 7f, 1.4f, 8.5f, 1.4f)
            .addBox(5.2f, -28.8f, 6.7f, 2f, 0.8f, 2f), PartPose.ZERO);
        root.addOrReplaceChild("rearGrille", CubeListBuilder.create().texOffs(0, 32)
            .addBox(-5.5f, -18.2f, 11.05f, 11f, 3.1f, 0.3f), PartPose.ZERO);
        // Six vents at 1.8 spacing start at x -4.8 and end at 4.75, inside the grille's -5.5 to
        // 5.5 width.
        for (int v = 0; v < 6; v++) {
            root.addOrReplaceChild("vent" + v, CubeListBuilder.create().texOffs(70, 32)
                    .addBox(-4.8f + v * 1.8f, -17.9f, 11.4f, 0.55f, 2.5f, 0.25f), PartPose.ZERO);
        }
        // Per-side details: side panel, step, armrest, lever, wheel hubs and axles.
        for (int s : new int[] { -1, 1 }) {
            // Mirrored offsets put the left panel at -10.7 to -10.1 and the right at 10.1 to 10.7,
            // 0.1 clear of the body's ±10 sides.
            float edge = s < 0 ? -10.7f : 10.1f;
            root.addOrReplaceChild("sidePanel" + s, CubeListBuilder.create().texOffs(0, 0)
                    .addBox(edge, -13.4f, -7f, 0.6f, 5.4f, 15f), PartPose.ZERO);
            root.addOrReplaceChild("step" + s, CubeListBuilder.create().texOffs(70, 32)
                    .addBox(s < 0 ? -12.1f : 9.8f, -10f, -7f, 2.3f, 0.6f, 5f), PartPose.ZERO);
            root.addOrReplaceChild("armrest" + s, CubeListBuilder.create().texOffs(0, 32)
                    .addBox(s < 0 ? -5.2f : 4.2f, -20f, -2f, 1f, 1f, 5f), PartPose.ZERO);
            root.addOrReplaceChild("lever" + s, CubeListBuilder.create()
                .texOffs(70, 32).addBox(s < 0 ? -5f : 4.2f, -22f, -2f, 0.8f, 2f, 0.8f),
                PartPose.ZERO);
            for (int z : new int[] { -10, -5, 0, 5, 10 }) {
            // The end hubs at z ±10 line up with the rollers and get radius 2.4; the three middle
            // hubs use 1.8. Each hub is two boxes, the second turned 45 degrees and slightly
            // narrower.
            float radius = z == -10 || z == 10 ? 2.4f : 1.8f;
            for (int i = 0; i < 2; i++)
                root.addOrReplaceChild("hub" + s + "_" + z + "_" + i, CubeListBuilder.create()
                .texOffs(70, 32).addBox(-1.98f + i * 0.03f, -radius, -radius,
                3.96f - i * 0.06f, radius * 2f, radius * 2f),
                PartPose.offsetAndRotation(s * 13, -4f, z, (float) (i * Math.PI / 4), 0f, 0f));
                // The axle is inside the z loop but outside the two-box hub loop, so each side
                // gets one axle per z. It is centred on y -4 and runs 2.04 either side of the
                // track centre.
                root.addOrReplaceChild("axle" + s + "_" + z, CubeListBuilder.create()
                .texOffs(0, 32).addBox(s * 13 - 2.04f, -4.7f, z - 0.7f, 4.08f, 1.4f, 1.4f),
                PartPose.ZERO);
            }
        }
        // Lamp housings belong to the main model; their lenses go into a separate mesh
        // so they can be drawn with a bright texture at full light.
        MeshDefinition lensMesh = new MeshDefinition();
        for (int s : new int[] { -1, 1 }) {
            // Front lamps sit above the roof cap (-40.7) at x ±6.5, yawed by ±0.24 rad in opposite
            // directions. Housing and lens share this pose, so the 0.1-thick lens at z -2.05
            // straddles the housing's front face at -2.
            PartPose lampPose = PartPose.offsetAndRotation(s * 6.5f, -42.2f, -7.5f,
                    0f, s * -0.24f, 0f);
            root.addOrReplaceChild("lamp" + s, CubeListBuilder.create()
                .texOffs(70, 32)
                .addBox(-2f, -1.8f, -2f, 4f, 3.6f, 3.5f)
                .addBox(-0.7f, 1.8f, -0.5f, 1.4f, 1f, 1.4f), lampPose);
            lensMesh.getRoot().addOrReplaceChild("lens" + s, CubeListBuilder
                .create().texOffs(0, 0).addBox(-1.5f, -1.3f, -2.05f,
                    3f, 2.6f, 0.1f), lampPose);
        }
        // Rear lamps, split into housing and lens the same way.
        for (int s : new int[] { -1, 1 }) {
            // The rear housing runs from z 11.15 to 12.05, just past the body's back at 11. Its
            // lens starts at 0.91, 0.01 beyond the housing's back face.
            PartPose rearLampPose = PartPose.offset(s * 7.5f, -12f, 11.15f);
            root.addOrReplaceChild("rearLamp" + s, CubeListBuilder.create()
                    .texOffs(70, 32).addBox(-1.2f, -1.2f, 0f, 2.4f, 2.4f, 0.9f),
                    rearLampPose);
            lensMesh.getRoot().addOrReplaceChild("rearLens" + s, CubeListBuilder
                    .create().texOffs(0, 0).addBox(-0.85f, -0.85f, 0.91f,
                            1.7f, 1.7f, 0.1f), rearLampPose);
        }
        // Anonymous subclass with no overrides, only to instantiate Model.
        lenses = new Model<State>(
                LayerDefinition.create(lensMesh, 16, 16).bakeRoot(), RenderTypes::entityCutout) {
        };
        ModelPart baked = LayerDefinition.create(mesh, 128, 128).bakeRoot();
        // Remap the UVs of the large painted panels so their texture runs along the
        // part's position instead of being stretched per face.
        Set<String> panoramic = Set.of(
            "/body", "/engine", "/roof", "/deckRim", "/roofCap",
            "/engineCap", "/sidePanel-1", "/sidePanel1");
        // Runs once per renderer. Paths are "/" plus the root child name, so the side panels
        // appear as "/sidePanel-1" and "/sidePanel1".
        baked.visit(new PoseStack(), (matrices, path, index, cube) -> {
            if (!panoramic.contains(path)) return;
            for (ModelPart.Polygon polygon : cube.polygons) {
                // A normal with |x| above 0.5 marks a face pointing along ±X.
                boolean side = Math.abs(polygon.normal().x()) > 0.5f;
                ModelPart.Vertex[] vertices = polygon.vertices();
                // Example: a body top-face vertex at x = -10 gets u = 22.5/128 and one at x = 10
                // gets 42.5/128. A body side vertex at z = -11 gets u = 21.5/128, since the body's
                // centre z is 0.
                for (int i = 0; i < vertices.length; i++) {
                    ModelPart.Vertex vertex = vertices[i];
                    // Side faces follow Z relative to the cube's centre, the others follow X.
                    float u = side
                            ? (32.5f + (vertex.z() - (cube.minZ + cube.maxZ) * 0.5f)) / 128f
                            : (32.5f + vertex.x()) / 128f;
                    // Every vertex gets the same v (16.5/128), so each face samples one texture
                    // row that varies only in u. The new vertex is written back into the polygon's
                    // own array.
                    vertices[i] = vertex.remap(u, 0.12890625f);
                }
            }
        });
        model = new Model<State>(baked, RenderTypes::entityCutout) {
            @Override
            public void setupAnim(State state) {
                super.setupAnim(state);
                // Lamp housings are only shown when a light is fitted.
                for (int side : new int[] { -1, 1 }) {
                    // Only the housings are hidden here; the lenses are skipped in submit under
                    // the same hasLight check.
                    baked.getChild("lamp" + side).visible = state.hasLight;
                    baked.getChild("rearLamp" + side).visible = state.hasLight;
                }
                // Place each tread link along its track.
                for (int s : new int[] { -1, 1 }) {
                    for (int i = 0; i < 18; i++) {
                        // Negative-x links follow rightTrack and positive-x links follow
                        // leftTrack. Each of the 18 indices gets its own y, z and pitch from
                        // TrackMotion.
                        TrackMotion.Link link = TrackMotion.link(s < 0 ? state.rightTrack : state.leftTrack, i);
                        ModelPart part = baked.getChild("tread" + s + "_" + i);
                        // y, z and xRot are overwritten every frame; x keeps the side offset from
                        // the part's pose.
                        part.y = link.y();
                        part.z = link.z();
                        part.xRot = link.rotation();
                    }
                }
            }
        };
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(DrillVehicle vehicle, State state, float partialTick) {
        super.extractRenderState(vehicle, state, partialTick);
        // Interpolates along the shorter arc. Example: yRotO 350, yRot 10, partialTick 0.5 gives
        // 360.
        state.yaw = Mth.rotLerp(partialTick, vehicle.yRotO, vehicle.getYRot());
        state.leftTrack = vehicle.trackMotion.left(partialTick);
        state.rightTrack = vehicle.trackMotion.right(partialTick);
        state.hasLight = vehicle.hasLight();
        state.hasDrill = vehicle.hasDrill();
        state.largeDrill = vehicle.largeDrill();
        state.tier = vehicle.drillTier();
        state.foil = vehicle.drillFoil();
        // 0.35 rad per tick is 7 rad per second, about 1.1 turns. When drilling stops or no drill
        // is fitted, spin is 0, so the head snaps back to its rest angle.
        state.spin = state.hasDrill && vehicle.drilling()
                ? (vehicle.tickCount + partialTick) * 0.35f : 0f;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        super.submit(state, pose, nodes, camera);
        pose.pushPose();
        // Turn the model to face the entity's yaw.
        pose.mulPose(Axis.YP.rotationDegrees(180f - state.yaw));
        // Entity models are built Y-flipped; correct it once at the vehicle root.
        pose.scale(-1f, -1f, 1f);
        nodes.submitModel(model, state, pose,
                TunnelCraft.id("textures/entity/drill_vehicle.png"),
                state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor, null);
        // Lenses are drawn at full brightness.
        if (state.hasLight) nodes.submitModel(lenses, state, pose,
                Identifier.withDefaultNamespace("textures/block/sea_lantern.png"),
                15728880, OverlayTexture.NO_OVERLAY,
                state.outlineColor, null);
        if (state.hasDrill) {
            // Tiers 2 and 3 have their own ARGB tints; every other tier value uses the pale
            // default.
            int ink = switch (state.tier) {
                case 2 -> 0xFF46BFEA;
                case 3 -> 0xFF514656;
                default -> 0xFFD9E1E8;
            };
            // Copied into locals for capture by the geometry callbacks below.
            int light = state.lightCoords;
            int color = state.outlineColor;
            pose.pushPose();
            // Large drill heads sit lower and are scaled up about the hub.
            pose.translate(0f, (state.largeDrill ? -16f : -12f) / 16f, -0.75f);
            if (state.largeDrill) pose.scale(5f / 3f, 4f / 3f, 1f);
            // Rotation is applied after the scale in matrix order, so the head spins in its own
            // frame and is then stretched. A large head keeps a fixed 5/3 by 4/3 elliptical
            // outline while it turns.
            pose.mulPose(Axis.ZP.rotation(state.spin));
            nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(METAL), (entry, consumer) ->
                    head.render(entry, consumer, light, OverlayTexture.NO_OVERLAY, ink));
            // Same geometry drawn again with the glint type in submission order 1 and a blue tint.
            if (state.foil) nodes.order(1).submitCustomGeometry(pose, BLUE_GLINT, (entry, consumer) ->
                    head.render(entry, consumer, light, OverlayTexture.NO_OVERLAY, 0xFF609FFF));
            // The outline pass runs only when the state carries a non-zero outline colour, which
            // is used as the tint.
            if (color != 0) nodes.submitCustomGeometry(pose, RenderTypes.outline(METAL), (entry, consumer) ->
                    head.render(entry, consumer, light, OverlayTexture.NO_OVERLAY, color));
            pose.popPose();
        }
        // Matches the push before the yaw turn, restoring the caller's pose after the hull, lens
        // and drill submissions.
        pose.popPose();
    }
}
