/*
 * Breaks soft blocks in front of a charging player and slows the player while blocks give way.
 * tick scans a cube around the eye block. It keeps blocks up to three deep ahead, inside a 3x3
 * cross-section, that pass canBreak. These are harvested nearest first through the tool's harvest
 * logic, at most nine per tick. A movement penalty based on mining speed is then applied. Whenever
 * the modifier is missing, the tool is broken, or nothing breaks, the penalty is removed. Every
 * penalty shares one UUID, so at most one is present.
 */
package org.quavinia.tprt.common.modifier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.quavinia.tprt.registries.ModifierRegistry;

import slimeknights.tconstruct.library.modifiers.hook.build.ConditionalStatModifierHook;
import slimeknights.tconstruct.library.tools.context.ToolHarvestContext;
import slimeknights.tconstruct.library.tools.helper.ToolHarvestLogic;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public final class LanceWallBreak {
    /**
     * Blocks harder than this, or with negative hardness, are never broken.
     */
    public static final double MAX_HARDNESS = 5.0;
    private static final int MAX_BLOCKS_PER_TICK = 9;
    private static final int LAYER_HEIGHT = 3;
    private static final int LAYER_DEPTH = 3;
    /**
     * A fixed UUID lets each tick replace the previous penalty instead of stacking another.
     */
    private static final UUID SLOW_ID = UUID.fromString("2b7d64c1-8f2a-4b7e-9d31-6c5a0e4f8b12");
    private static final String SLOW_NAME = "tprt:wall_breaker_slow";
    private static final double PENALTY_REFERENCE = 3.0;
    private static final double MIN_PENALTY = 0.15;
    private static final double MAX_PENALTY = 0.60;

    private LanceWallBreak() {}

    public static void tick(IToolStackView tool, Player player, ItemStack stack, Vec3 look) {
        // Harvesting needs a ServerLevel and a ServerPlayer, so other sides do nothing.
        if (!(player.m_9236_() instanceof ServerLevel level) || !(player instanceof ServerPlayer)) return;
        if (tool.getModifierLevel(ModifierRegistry.WALL_BREAKER.getId()) <= 0 || tool.isBroken()) {
            clear(player);
            return;
        }

        double yaw = Math.toRadians(player.m_146908_());
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 eye = player.m_146892_();
        // The sign of right does not matter, because only absolute projections onto it are used.
        Vec3 right = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        AABB attackerBounds = player.m_20191_().m_82400_(0.05);
        List<BlockPos> candidates = new ArrayList<>(27);

        // collect blocks in a 3x3 layer up to LAYER_DEPTH blocks in front of the eyes
        BlockPos center = BlockPos.m_274446_(eye);
        // Scans an 11x11x11 cube. A block is kept when its center is more than 0 and at most 3
        // blocks ahead of the eye, and within 1.5 blocks sideways and vertically. A center 2
        // ahead, 1 to the side and at eye height qualifies.
        BlockPos start = center.m_7918_(-5, -5, -5);
        BlockPos end = center.m_7918_(5, 5, 5);
        for (BlockPos cursor : BlockPos.m_121940_(start, end)) {
            Vec3 offset = Vec3.m_82512_(cursor).m_82546_(eye);
            double depth = offset.m_82526_(forward);
            if (depth <= 0.0 || depth > LAYER_DEPTH) continue;
            double lateral = Math.abs(offset.m_82526_(right));
            double vertical = Math.abs(offset.m_82526_(up));
            if (lateral > LAYER_HEIGHT * 0.5 || vertical > LAYER_HEIGHT * 0.5) continue;
            BlockPos target = cursor.m_7949_();
            if (canBreak(level, target, attackerBounds)) candidates.add(target);
        }
        // Sorting by depth means the nearest blocks are broken first when the per-tick limit is
        // reached.
        candidates.sort(Comparator.comparingDouble(blockPos -> Vec3.m_82512_(blockPos)
                .m_82546_(eye).m_82526_(forward)));

        if (candidates.isEmpty()) {
            clear(player);
            return;
        }
        int broken = 0;
        for (BlockPos target : candidates) {
            // The limit counts successful breaks, not attempts.
            if (broken >= MAX_BLOCKS_PER_TICK) break;
            BlockState state = level.m_8055_(target);
            // The state is read again because earlier breaks in this loop may have changed the
            // world.
            if (state.m_60795_()) continue;
            ToolHarvestContext context = new ToolHarvestContext(
                    level, (ServerPlayer) player, state, target, Direction.UP, true, true);
            if (ToolHarvestLogic.breakExtraBlock(tool, stack, context)) broken++;
            if (tool.isBroken()) break;
        }
        if (broken <= 0) {
            clear(player);
            return;
        }
        // slower tools get a larger movement penalty
        double speed = ConditionalStatModifierHook.getModifiedStat(tool, player, ToolStats.MINING_SPEED);
        // The penalty is 3 divided by mining speed, clamped to 0.15 to 0.60. Speed 6 gives 0.5,
        // speed 2 gives 0.6, and speed 30 gives 0.15. The 0.1 floor keeps the division finite.
        double penalty = Mth.m_14008_(
                PENALTY_REFERENCE / Math.max(0.1, speed), MIN_PENALTY, MAX_PENALTY);
        applySlow(player, penalty);
    }

    private static boolean canBreak(ServerLevel level, BlockPos pos, AABB attacker) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_155947_()) return false;
        float hardness = state.m_60800_(level, pos);
        if (hardness < 0.0f || hardness > MAX_HARDNESS) return false;
        VoxelShape shape = state.m_60812_(level, pos);
        // A block with an empty collision shape may be broken. Otherwise its shape bounds, placed
        // at pos, must not overlap the player's box inflated by 0.05.
        return shape.m_83281_() || !shape.m_83215_().m_82338_(pos).m_82381_(attacker);
    }

    public static void clear(Player player) {
        applySlow(player, 0.0);
    }

    /**
     * Any old penalty is removed first, so a penalty of 0 simply clears it. MULTIPLY_TOTAL with
     * -penalty scales speed by 1 - penalty.
     */
    private static void applySlow(Player player, double penalty) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        speed.m_22120_(SLOW_ID);
        if (penalty > 0.0) speed.m_22118_(new AttributeModifier(
                SLOW_ID, SLOW_NAME, -penalty, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }
}
