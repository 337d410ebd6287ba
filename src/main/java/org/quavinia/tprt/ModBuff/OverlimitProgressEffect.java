package org.quavinia.tprt.ModBuff;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 超速进度效果类
 */
public final class OverlimitProgressEffect extends MobEffect {
    /**
     * 构造函数
     * 创建超速进度效果
     */
    public OverlimitProgressEffect() {
        // 设置为有益效果，颜色(#E6AC48)
        super(MobEffectCategory.BENEFICIAL, 0xE6AC48);
    }
}
