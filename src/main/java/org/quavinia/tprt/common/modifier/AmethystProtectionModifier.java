/*
 * Tinkers' modifier with no levels that gives two effects. While the tool is held in either hand
 * or sits in its correct slot, the server reapplies a blessing effect every 20 ticks. Attacks
 * against entities of two mob types deal 1.25 times damage. Melee hits get this through the melee
 * damage hook. Projectiles get it through a LivingHurtEvent listener, but only when the
 * projectile's entity modifier capability carries this modifier's ID.
 */
package org.quavinia.tprt.common.modifier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.capability.EntityModifierCapability;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class AmethystProtectionModifier extends NoLevelsModifier implements InventoryTickModifierHook, MeleeDamageModifierHook {
    /**
     * The projectile check looks up this ID, so it must match the ID the modifier is registered
     * under.
     */
    private static final ModifierId ID = new ModifierId("tprt", "amethyst_protection");
    /**
     * The effect is looked up by name on each application; the null check below skips it when no
     * effect is registered under this name.
     */
    private static final ResourceLocation BLESSING = new ResourceLocation("cataclysm", "blessing_of_amethyst");

    public AmethystProtectionModifier() {
        // The projectile listener is added to the Forge bus when the modifier is constructed, not
        // through annotation scanning.
        MinecraftForge.EVENT_BUS.addListener(AmethystProtectionModifier::onProjectileDamage);
    }

    @Override
    protected void registerHooks(ModuleHookMap.Builder builder){
        builder.addHook(this, ModifierHooks.INVENTORY_TICK, ModifierHooks.MELEE_DAMAGE);
    }

    @Override
    public void onInventoryTick(IToolStackView tool, ModifierEntry modifier, Level world, LivingEntity holder, int itemSlot, boolean isSelected, boolean isCorrectSlot, ItemStack stack) {
        // Since && binds tighter than ||, this returns on the client, on a broken tool, when the
        // tool is neither in its correct slot nor in either hand, or when the tick count is not a
        // multiple of 20.
        if (world.f_46443_ || tool.isBroken() ||
                !isCorrectSlot && holder.m_21205_() != stack && holder.m_21206_() != stack || holder.f_19797_ % 20 != 0) return;
        MobEffect blessing = ForgeRegistries.MOB_EFFECTS.getValue(BLESSING);
        if (blessing != null) {
            // A 40-tick effect renewed every 20 ticks never runs out while the conditions hold; it
            // has no ambient flag or particles but shows its icon.
            holder.m_7292_(new MobEffectInstance(blessing, 40, 0, false, false, true));
        }
    }

    @Override
    public float getMeleeDamage(IToolStackView tool, ModifierEntry modifier, ToolAttackContext context, float baseDamage, float damage) {
        // Scales the damage left by earlier hooks, not the base damage; e.g. 8 becomes 10 against
        // a matching target.
        return isProtectedTarget(context.getLivingTarget()) ? damage * 1.25f : damage;
    }

    private static boolean isProtectedTarget(LivingEntity target) {
        // A non-living target gives a null here, so only living entities of the two listed mob
        // types qualify.
        return target != null && (target.m_6336_() == MobType.f_21641_ || target.m_6336_() == MobType.f_21644_);
    }

    @SubscribeEvent
    public static void onProjectileDamage(LivingHurtEvent event) {
        // Server only, and only when the direct source of the damage is a projectile.
        if (event.getEntity().m_9236_().f_46443_ || !(event.getSource().m_7640_() instanceof Projectile projectile)) return;
        // A projectile without the capability reads level 0, so it gets no bonus.
        if (EntityModifierCapability.getOrEmpty(projectile).getLevel(ID) > 0 && isProtectedTarget(event.getEntity())) {
            // E.g. a 6-damage projectile hit on a matching target becomes 7.5.
            event.setAmount(event.getAmount() * 1.25f);
        }
    }
}
