/*
 * Turns a player's arrow into an Irons Spellbooks magic arrow at the moment it hits an entity,
 * provided the player holds a tool with this modifier in either hand. The server-side handler
 * computes damage from the arrow and the player's spell power, spawns the magic projectile at the
 * arrow's position and motion, and stacks a source charge effect on the player. It then removes
 * the arrow and skips the arrow's own entity hit. Block hits and tridents keep their normal
 * behaviour.
 */
package org.quavinia.tprt.compat.IronsSpellBooks.Modifiers;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.entity.spells.magic_arrow.MagicArrowProjectile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.quavinia.tprt.compat.IronsSpellBooks.IssCompat;

import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

public class Magic_arrow extends NoLevelsModifier {
    public static final ModifierId ID = new ModifierId("tprt", "magic_arrow");
    static {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ProjectileImpactEvent.class, Magic_arrow::onImpact);
    }

    public static final float EXPLOSION_RADIUS = 3.0f;

    private static void onImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) {
            return;
        }
        if (arrow instanceof ThrownTrident) {
            return;
        }
        // 只处理击中实体的箭 — 命中方块保持原版行为
        if (!(event.getRayTraceResult() instanceof EntityHitResult)) {
            return;
        }
        if (!(arrow.m_19749_() instanceof Player player) || player.m_9236_().f_46443_) {
            return;
        }
        // 只有手持带此修饰符工具的玩家才能触发
        if (!hasTrait(player.m_21205_()) && !hasTrait(player.m_21206_())) {
            return;
        }

        // 按箭的基础伤害与实际运动速度计算伤害
        Vec3 motion = arrow.m_20184_();
        double speed = motion.m_82553_();
        // A nearly stationary arrow would deal almost no damage, so it is left to hit normally.
        if (speed <= 0.001D) {
            return;
        }

        // 法术强度取自玩家属性，按其平方根缩放伤害
        float spellPower = 1.0F;
        AttributeInstance spellPowerAttribute = player.m_21051_(AttributeRegistry.SPELL_POWER.get());
        if (spellPowerAttribute != null) {
            spellPower = (float) spellPowerAttribute.m_22135_();
        }

        MobEffectInstance sourceCharge = player.m_21124_(IssCompat.SOURCE_CHARGE.get());
        // Read before this hit adds a stack, so the shot that first reaches amplifier 4 does not
        // get the bonus itself; only later shots do.
        boolean fullCharge = sourceCharge != null && sourceCharge.m_19564_() >= 4;

        // Example: base damage 2.0 at speed 3.0 with spell power 1.44 gives 2.0 × 3.0 × 1.2 = 7.2,
        // or 10.8 at full charge.
        float damage = (float) (arrow.m_36789_() * speed * Math.sqrt(Math.max(0.0D, spellPower)));
        if (fullCharge) {
            damage *= 1.5F;
        }

        MagicArrowProjectile magic = new MagicArrowProjectile(player.m_9236_(), player);
        magic.setDamage(damage);
        magic.setExplosionRadius(EXPLOSION_RADIUS);

        magic.m_5602_(player);
        magic.m_6034_(arrow.m_20185_(), arrow.m_20186_(), arrow.m_20189_());
        magic.m_20256_(motion);

        player.m_9236_().m_7967_(magic);

        // With no effect active this is -1, so the first hit applies amplifier 0; the effect lasts
        // 600 ticks, which is 30 seconds.
        int stacksBefore = sourceCharge == null ? -1 : sourceCharge.m_19564_();
        // 每支箭叠加一层充能效果，最高放大等级为4，持续30秒
        int newAmplifier = Math.min(4, stacksBefore + 1);
        player.m_7292_(new MobEffectInstance(IssCompat.SOURCE_CHARGE.get(), 600, newAmplifier, false, true, true));
        // The message appears once, on the hit that moves the amplifier to 4, not on hits made
        // while already full.
        if (newAmplifier == 4 && stacksBefore < 4) {
            player.m_5661_(Component.m_237115_("tooltip.tprt.source_charge.full"), true);
        }

        // 移除原有箭，不留剩余
        if (!(arrow instanceof ThrownTrident)) {
            arrow.m_146870_();
        }

        // 跳过原箭对实体的命中，由魔法箭处理伤害
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
    }

    private static boolean hasTrait(ItemStack stack) {
        return !stack.m_41619_()
                && ToolStack.isInitialized(stack)
                && ToolStack.from(stack).getModifierLevel(ID) > 0;
    }
}
