// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.context;

import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.entity.PartEntity;
import slimeknights.tconstruct.library.tools.helper.ToolAttackUtil;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class ToolAttackContext {
    private final LivingEntity attacker;
    private final InteractionHand hand;
    private final Entity target;
    private final float cooldown;
    /**
     * This is stored but never exposed here, while Tinkers' Construct offers it through
     * isExtraAttack.
     */
    private final boolean extraAttack;
    private final float baseDamage;
    private final float baseKnockback;
    private ToolAttackContext(Builder builder) {
        attacker = builder.attacker;
        hand = builder.hand;
        target = builder.target;
        cooldown = builder.cooldown;
        extraAttack = builder.extraAttack;
        baseDamage = builder.baseDamage;
        baseKnockback = builder.baseKnockback;
    }
    public static Builder attacker(LivingEntity attacker) { return new Builder(attacker); }
    public LivingEntity getAttacker() { return attacker; }
    @Nullable public Player getPlayerAttacker() { return attacker instanceof Player player ? player : null; }
    public EquipmentSlot getSlotType() { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }
    public Entity getTarget() { return target; }
    @Nullable
    public LivingEntity getLivingTarget() {
        if (target instanceof LivingEntity living) return living;
        return target instanceof PartEntity<?> part && part.getParent() instanceof LivingEntity parent ? parent : null;
    }
    public float getCooldown() { return cooldown; }
    public float getBaseDamage() { return baseDamage; }
    public float getBaseKnockback() { return baseKnockback; }
    public static class Builder {
        private final LivingEntity attacker;
        private InteractionHand hand = InteractionHand.MAIN_HAND;
        private Entity target;
        private float cooldown = 1.0F;
        private boolean extraAttack;
        private float baseDamage;
        private float baseKnockback;
        private Builder(LivingEntity attacker) { this.attacker = attacker; }
        public Builder target(Entity target) { this.target = target; return this; }
        public Builder hand(InteractionHand hand) { this.hand = hand; return this; }
        public Builder baseDamage(float baseDamage) { this.baseDamage = baseDamage; return this; }
        public Builder baseKnockback(float baseKnockback) { this.baseKnockback = baseKnockback; return this; }
        public Builder cooldown(float cooldown) { this.cooldown = cooldown; return this; }
        public Builder extraAttack() { this.extraAttack = true; return this; }
        public Builder toolAttributes(IToolStackView tool) {
            baseDamage = ToolAttackUtil.getAttributeAttackDamage(tool, attacker, EquipmentSlot.MAINHAND);
            baseKnockback = ToolAttackUtil.getToolAttribute(tool, attacker, Attributes.f_22282_, 0.0F);
            return this;
        }
        public ToolAttackContext build() {
            if (target == null) throw new IllegalStateException("Attack context needs a target");
            return new ToolAttackContext(this);
        }
    }
}
