// Stand-in for SakuraTinker, which cannot be had here: only the members this mod calls.
package com.ssakura49.sakuratinker.generic;

import com.ssakura49.sakuratinker.core.tools.modifiers.base.BaseModifier;
import com.ssakura49.tinkercuriolib.hook.TCLibHooks;
import com.ssakura49.tinkercuriolib.hook.interation.CurioInventoryTickModifierHook;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import top.theillusivec4.curios.api.SlotContext;

public abstract class CurioModifier extends BaseModifier {
    @Override
    protected void registerHooks(ModuleHookMap.Builder builder) {
        super.registerHooks(builder);
        if (this instanceof CurioInventoryTickModifierHook) {
            builder.addHook((CurioInventoryTickModifierHook) this, TCLibHooks.CURIO_TICK);
        }
    }

    public int onCurioGetFortune(IToolStackView curio, SlotContext slotContext, LootContext context, ItemStack tool, int fortune, int level) {
        return fortune;
    }

    public int onCurioGetLooting(IToolStackView curio, SlotContext slotContext, DamageSource source, LivingEntity target, ItemStack tool, int looting, int level) {
        return looting;
    }
}
