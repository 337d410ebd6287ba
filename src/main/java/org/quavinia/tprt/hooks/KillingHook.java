package org.quavinia.tprt.hooks;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

/**
 * 击杀钩子：持有者击杀生物时，对其手持工具的词条调用（见 TprtHookEvents）。
 */
public interface KillingHook {
    /**
     * @param level 词条等级
     */
    void onKillLivingTarget(IToolStackView tool, LivingDeathEvent event, LivingEntity attacker, LivingEntity target, int level);
}
