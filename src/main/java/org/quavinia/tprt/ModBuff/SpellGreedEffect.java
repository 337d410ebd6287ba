package org.quavinia.tprt.ModBuff;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

import org.quavinia.tprt.compat.IronsSpellBooks.Modifiers.SpellGreed;

/**
 * 法术贪婪效果类
 * 每刻调用SpellGreed的tick方法
 */
public class SpellGreedEffect extends MobEffect {
    /**
     * 构造函数
     * 创建法术贪婪效果
     */
    public SpellGreedEffect() {
        // 设置为有益效果，颜色(#C8A542)
        super(MobEffectCategory.BENEFICIAL, 0xC8A542);
    }

    /**
     * 判断效果是否应该在当前时间点应用
     *
     * @param duration 效果剩余持续时间（以刻为单位）
     * @param amplifier 效果强度
     * @return 始终返回true，每刻都应用此效果
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returning true for every duration and amplifier means m_6742_ is called on each tick
        // while the effect is active.
        return true;
    }

    /**
     * 当效果应用于实体时调用
     * 调用SpellGreed的tick方法
     *
     * @param entity 接收效果的实体
     * @param amplifier 效果强度
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // The amplifier is not passed on, so SpellGreed.tick behaves the same at every level of
        // the effect.
        SpellGreed.tick(entity);
    }
}
