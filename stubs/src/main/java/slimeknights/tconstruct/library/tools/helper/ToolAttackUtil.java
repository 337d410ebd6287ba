// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.helper;

import java.util.List;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import slimeknights.tconstruct.common.TinkerTags;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public final class ToolAttackUtil {
    private ToolAttackUtil() {}
    public static boolean canPerformAttack(IToolStackView tool) { return !tool.isBroken() && tool.hasTag(TinkerTags.Items.MELEE); }
    public static boolean isAttackable(LivingEntity attacker, Entity target) {
        if (target == attacker || !target.m_6084_() || attacker.m_5833_()) return false;
        return !(attacker instanceof Player player && target instanceof Player other && !player.m_7099_(other));
    }
    public static float getToolAttribute(IToolStackView tool, LivingEntity holder, Attribute attribute, float toolValue) {
        AttributeInstance own = holder.m_21051_(attribute), instance = new AttributeInstance(attribute);
        instance.m_22100_(0);
        if (own != null) instance.m_22102_(own);
        holder.m_21205_().attributeModifiersStandIn(EquipmentSlot.MAINHAND, (type, modifier) -> {
            if (type == attribute) instance.m_22120_(modifier.m_22209_());
        });
        instance.m_22100_(instance.m_22115_() + toolValue);
        for (ModifierEntry entry : tool.getModifierList()) {
            entry.getHook(ModifierHooks.ATTRIBUTES).addAttributes(tool, entry, EquipmentSlot.MAINHAND, (type, modifier) -> {
                if (type == attribute) { instance.m_22120_(modifier.m_22209_()); instance.m_22118_(modifier); }
            });
        }
        return (float) instance.m_22135_();
    }
    public static float getAttributeAttackDamage(IToolStackView tool, LivingEntity holder, EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return (float) holder.m_21133_(Attributes.f_22281_);
        return getToolAttribute(tool, holder, Attributes.f_22281_, tool.getStats().get(ToolStats.ATTACK_DAMAGE));
    }
    public static boolean performAttack(IToolStackView tool, ToolAttackContext context) {
        if (tool.isBroken()) return false;
        LivingEntity attacker = context.getAttacker();
        Player player = context.getPlayerAttacker();
        Entity target = context.getTarget();
        LivingEntity living = context.getLivingTarget();
        List<ModifierEntry> modifiers = tool.getModifierList();
        float baseDamage = context.getBaseDamage();
        float damage = baseDamage;
        for (ModifierEntry entry : modifiers) {
            damage = entry.getHook(ModifierHooks.MELEE_DAMAGE).getMeleeDamage(tool, entry, context, baseDamage, damage);
        }
        float cooldown = context.getCooldown();
        // Only the cooldown scaling is applied here; unlike Tinkers' Construct, this stub computes
        // no critical hit, so a falling player's blow gets no extra damage multiplier.
        damage *= 0.2F + cooldown * cooldown * 0.8F;
        if (damage <= 0) return false;
        float baseKnockback = context.getBaseKnockback();
        float knockback = baseKnockback;
        if (player != null && player.m_20142_() && cooldown > 0.9F) knockback += 1.0F;
        for (ModifierEntry entry : modifiers) {
            knockback = entry.getHook(ModifierHooks.MELEE_HIT).beforeMeleeHit(tool, entry, context, damage, baseKnockback, knockback);
        }
        float oldHealth = living == null ? 0 : living.m_21223_();
        DamageSource source = player != null ? attacker.m_269291_().playerAttack(player) : attacker.m_269291_().mobAttack(attacker);
        if (!target.m_6469_(source, damage)) {
            for (ModifierEntry entry : modifiers) {
                entry.getHook(ModifierHooks.MELEE_HIT).failedMeleeHit(tool, entry, context, damage);
            }
            return false;
        }
        float dealt = living == null ? damage : oldHealth - living.m_21223_();
        if (knockback > 0 && living != null) {
            double yaw = attacker.m_146908_() * Math.PI / 180.0;
            living.m_147240_(knockback * 0.5F, Math.sin(yaw), -Math.cos(yaw));
            Vec3 motion = attacker.m_20184_();
            attacker.m_20256_(new Vec3(motion.f_82479_ * 0.6, motion.f_82480_, motion.f_82481_ * 0.6));
            attacker.m_6858_(false);
        }
        for (ModifierEntry entry : modifiers) {
            entry.getHook(ModifierHooks.MELEE_HIT).afterMeleeHit(tool, entry, context, dealt);
        }
        if (living != null) ToolDamageUtil.damageAnimated(tool, tool.hasTag(TinkerTags.Items.MELEE_PRIMARY) ? 1 : 2, attacker, context.getSlotType());
        return true;
    }
}
