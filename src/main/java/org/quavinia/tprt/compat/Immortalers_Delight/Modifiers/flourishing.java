/*
 * Grows plants around an entity walking in armor with this modifier, and each qualifying walk step
 * costs the boots one durability. onWalk builds a box around the wearer and keeps the positions
 * within a horizontal radius set by the expanded modifier. It passes each kept position to walkOn,
 * which checks the ground under it and applies bonemealable growth there. walkOn always returns
 * false, so the loop visits every position instead of stopping early.
 */
package org.quavinia.tprt.compat.Immortalers_Delight.Modifiers;

import java.util.Iterator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.modifiers.modules.armor.ArmorWalkRadiusModule;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.helper.ToolDamageUtil;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.tools.TinkerModifiers;

public class flourishing extends NoLevelsModifier implements ArmorWalkRadiusModule<Void> {

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        super.registerHooks(hookBuilder);
        hookBuilder.addModule(this);
    }

    public flourishing() {
    }

    /**
     * Radius is 2.5 plus the square of the expanded level: level 0 gives 2.5, level 2 gives 6.5,
     * and level 4 gives 18.5, which onWalk clamps to 16.
     */
    public float getRadius(IToolStackView tool, ModifierEntry modifier) {
        return 2.5F+(tool.getModifierLevel(TinkerModifiers.expanded.getId())*tool.getModifierLevel(TinkerModifiers.expanded.getId()));
    }

    @Override
    public boolean walkOn(IToolStackView tool, ModifierEntry entry, LivingEntity living, Level world, BlockPos target, BlockPos.MutableBlockPos mutable, Void context) {
        BlockState upblock = world.m_8055_(target);
        BlockState downblock = world.m_8055_(target.m_7495_());
        Block block = upblock.m_60734_();
        if (block instanceof BonemealableBlock bonemealableBlock) {
            boolean validGround = false;
            block = downblock.m_60734_();

            // Ground counts as valid when it is farmland passing m_7898_, another bonemealable
            // block, or air; each check only sets the flag, so any one is enough.
            if(block instanceof FarmBlock farmBlock && farmBlock.m_7898_(downblock, world, target.m_7495_()) ) {
                validGround = true;
            }
            block = downblock.m_60734_();
            if (block instanceof BonemealableBlock)
            {validGround = true;}
            if (downblock.m_60734_() instanceof AirBlock) {
                validGround = true;
            }
            // When called from onWalk, world.f_46443_ is false here, and the ServerLevel cast on
            // the next line depends on that same check in onWalk.
            if (validGround && bonemealableBlock.m_7370_(world, target, upblock, world.f_46443_) && bonemealableBlock.m_214167_(world, living.m_217043_(), target, upblock)) {
                bonemealableBlock.m_214148_((ServerLevel) world, living.m_217043_(), target, upblock);
                world.m_46796_(2005, target, 0);
            }

            // Returning false tells the loop in onWalk to keep going.
            return false;
        } else {
            return false;
        }
    }
    public void onWalk(IToolStackView tool, ModifierEntry modifier, LivingEntity living, BlockPos prevPos, BlockPos newPos) {
        Level world = living.m_9236_();
        // Requires m_20096_ to be true, an unbroken tool and world.f_46443_ false; the boots then
        // lose 1 durability whether or not anything grows.
        if(living.m_20096_() && !tool.isBroken() && !world.f_46443_) {
            ToolDamageUtil.damageAnimated(tool, 1, living, EquipmentSlot.FEET);
            Void context = this.getContext(tool, modifier, living, prevPos, newPos);
            float trueRadius = Math.min(16.0F, this.getRadius(tool, modifier));
            // Example: a radius of 6.5 floors to 6, so the box spans 13 blocks on each horizontal
            // axis and three layers, from one below the center to one above.
            int radius = Mth.m_14143_(trueRadius);
            BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
            Vec3 posVec = living.m_20182_();
            BlockPos center = BlockPos.m_274561_(posVec.f_82479_, posVec.f_82480_ + 0.5D, posVec.f_82481_);
            Iterator iterator = BlockPos.m_121940_(center.m_7918_(-radius, -1, -radius), center.m_7918_(radius, 1, radius)).iterator();

            while(iterator.hasNext()) {
                BlockPos pos = (BlockPos)iterator.next();
                // Distance is measured to a point with the wearer's x and z but the candidate's
                // own y, so the filter is a horizontal circle of trueRadius on each layer.
                if (pos.m_203195_(new Vec3(living.m_20182_().f_82479_, pos.m_123342_(), living.m_20182_().f_82481_), trueRadius) && this.walkOn(tool, modifier, living, world, pos, mutable, context)) {
                    return;
                }
            }

        }
    }
}
