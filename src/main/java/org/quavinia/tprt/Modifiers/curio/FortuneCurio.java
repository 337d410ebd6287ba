/*
 * Raises the fortune and looting values passed through the curio hooks by this modifier's level,
 * adding to the incoming value rather than replacing it.
 */
package org.quavinia.tprt.Modifiers.curio;

import com.ssakura49.sakuratinker.generic.CurioModifier;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

import top.theillusivec4.curios.api.SlotContext;

public class FortuneCurio extends CurioModifier {

    @Override
    public int onCurioGetFortune(IToolStackView curio, SlotContext slotContext, LootContext context, ItemStack tool, int fortune, int level) {
        // Adds the level, so level 2 on an incoming fortune of 1 yields 3.
        return fortune + level;
    }

    @Override
    public int onCurioGetLooting(IToolStackView curio, SlotContext slotContext, DamageSource source, LivingEntity target, ItemStack tool, int looting, int level) {
        // Adds the level in the same way; a level of 0 leaves looting unchanged.
        return looting + level;
    }
}
