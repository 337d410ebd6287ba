/*
 * Ranged version of kindled_rebirth: it swaps the tooltip key and passes every launched
 * projectile, together with its tool and shooter, to BlazeforgedFireEvents.snapshot.
 * Inventory-tick and tooltip handling come from the parent class.
 */
package org.quavinia.tprt.Modifiers.ranged;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;

import org.quavinia.tprt.Modifiers.melee.kindled_rebirth;
import org.quavinia.tprt.common.BlazeforgedFireEvents;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.ranged.ProjectileLaunchModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;

public class ranged_kindled_rebirth extends kindled_rebirth implements ProjectileLaunchModifierHook {
    @Override
    protected String tooltipKey() {
        return "modifier.tprt.ranged_kindled_rebirth.tooltip";
    }

    @Override
    protected void registerHooks(ModuleHookMap.Builder builder) {
        // Does not call the parent's registerHooks, so exactly these three hooks are registered
        // here.
        builder.addHook(this, ModifierHooks.PROJECTILE_LAUNCH, ModifierHooks.INVENTORY_TICK, ModifierHooks.TOOLTIP);
    }

    @Override
    public void onProjectileLaunch(IToolStackView tool,
                                   ModifierEntry modifier,
                                   LivingEntity shooter,
                                   Projectile projectile,
                                   AbstractArrow arrow,
                                   ModDataNBT persistentData,
                                   boolean primary) {
        // Runs for every launch, whether or not it is primary and whether or not arrow is null.
        BlazeforgedFireEvents.snapshot(tool, shooter, projectile, arrow);
    }
}
