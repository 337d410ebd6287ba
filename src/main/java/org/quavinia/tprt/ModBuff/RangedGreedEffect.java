package org.quavinia.tprt.ModBuff;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 远程贪婪效果类
 */
public class RangedGreedEffect extends MobEffect {
    /**
     * 构造函数
     * 创建远程贪婪效果
     */
    public RangedGreedEffect() {
        // 设置为有害效果，颜色(#0F1F2F)
        super(MobEffectCategory.HARMFUL, 0x0F1F2F);

    }
}
