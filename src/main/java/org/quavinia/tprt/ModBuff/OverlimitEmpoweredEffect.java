package org.quavinia.tprt.ModBuff;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 超速增幅效果类
 */
public final class OverlimitEmpoweredEffect extends MobEffect {
    /**
     * 构造函数
     * 创建超速增幅效果
     */
    public OverlimitEmpoweredEffect() {
        // 设置为有益效果，颜色(#FF583C)
        super(MobEffectCategory.BENEFICIAL, 0xFF583C);
    }
}
