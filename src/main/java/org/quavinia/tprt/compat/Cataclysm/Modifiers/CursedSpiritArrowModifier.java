/*
 * Turns arrows fired from a tool with this modifier into phantom or cursed sandstorm arrow
 * entities and feeds them to Soul_puncture's tracking. The launch hook marks the arrow with a
 * persistent flag and starts tracking it. When registerEvents has been called, replaceArrow runs
 * as the arrow joins the level: it swaps a flagged arrow for a new entity built from its saved
 * data, and for sandstorm arrows it adds two side arrows. The inventory tick and the entity-hit
 * hook pass work on to Soul_puncture's tick and hit recording.
 */
package org.quavinia.tprt.compat.Cataclysm.Modifiers;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.quavinia.tprt.compat.Cataclysm.CataclysmCompat;
import org.quavinia.tprt.compat.Cataclysm.entity.TprtCursedSandstormArrow;
import org.quavinia.tprt.compat.Cataclysm.entity.TprtPhantomArrow;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.ranged.ProjectileHitModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.ranged.ProjectileLaunchModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.capability.EntityModifierCapability;
import slimeknights.tconstruct.library.tools.capability.PersistentDataCapability;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;
import slimeknights.tconstruct.library.tools.nbt.ModifierNBT;

public class CursedSpiritArrowModifier extends NoLevelsModifier implements ProjectileLaunchModifierHook, ProjectileHitModifierHook, InventoryTickModifierHook {
    private static final String REPLACE = "tprt:replace_with_phantom_arrow";

    /**
     * Nothing is replaced until this is called once. LOWEST priority lets other join listeners see
     * the original arrow first.
     */
    public static void registerEvents() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class, CursedSpiritArrowModifier::replaceArrow);
    }

    @Override
    protected void registerHooks(ModuleHookMap.Builder builder) {
        builder.addHook(this, ModifierHooks.PROJECTILE_LAUNCH, ModifierHooks.PROJECTILE_HIT, ModifierHooks.INVENTORY_TICK);
    }

    @Override
    public void onProjectileLaunch(IToolStackView tool, ModifierEntry modifier, LivingEntity shooter, Projectile projectile, AbstractArrow arrow, ModDataNBT data, boolean primary) {
        if (arrow == null || arrow.m_9236_().f_46443_) return;

        // Raises the arrow's byte value by one and keeps it in 0..127: -3 becomes max(0,-3)+1 = 1,
        // and 127 becomes min(127,128) = 127.
        arrow.m_36767_((byte) Math.min(127, Math.max(0, arrow.m_36796_()) + 1));
        // replaceArrow reads this flag when the arrow joins the level.
        arrow.getPersistentData().m_128379_(REPLACE, true);
        Soul_puncture.trackArrow(shooter, arrow);
    }

    private static void replaceArrow(EntityJoinLevelEvent event) {
        // Sandstorm arrows are assigned to TprtPhantomArrow in spawnSandstormSideArrow, so both
        // kinds of replacement fail the instanceof test here and are not replaced again when they
        // join.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AbstractArrow original) || original instanceof TprtPhantomArrow
                || (!original.getPersistentData().m_128471_(REPLACE) && !original.getPersistentData().m_128471_("tprt:replace_with_cursed_sandstorm"))) return;

        // The replacement is loaded from this tag, so both flags are removed from its ForgeData
        // first; otherwise the replacement would carry them.
        var tag = original.m_20240_(new CompoundTag());
        tag.m_128473_("ForgeCaps");
        tag.m_128469_("ForgeData").m_128473_(REPLACE);
        boolean sandstorm = original.getPersistentData().m_128471_("tprt:replace_with_cursed_sandstorm");
        tag.m_128469_("ForgeData").m_128473_("tprt:replace_with_cursed_sandstorm");
        if (sandstorm) tag.m_128469_("ForgeData").m_128473_("tprt:soul_arrow_visual");
        var replacement = sandstorm ? CataclysmCompat.TPRT_CURSED_SANDSTORM.get().m_20615_(event.getLevel()) : CataclysmCompat.TPRT_PHANTOM_ARROW.get().m_20615_(event.getLevel());
        // If no entity can be made, the event is left alone and the original arrow joins
        // unchanged.
        if (replacement == null) return;

        replacement.m_20258_(tag);
        replacement.m_5602_(original.m_19749_());
        replacement.m_20256_(original.m_20184_());
        replacement.m_36735_(original.m_150123_());
        replacement.m_20242_(original.m_20068_());
        replacement.m_36790_(original.m_36797_());
        replacement.copySpectralEffect(original, tag);
        // Modifier levels and the tool persistent data move to the replacement, so its hit hooks
        // act as the original's would.
        replacement.getCapability(EntityModifierCapability.CAPABILITY).ifPresent(cap -> cap.setModifiers(EntityModifierCapability.getOrEmpty(original)));
        PersistentDataCapability.getOrWarn(replacement).copyFrom(PersistentDataCapability.getOrWarn(original).getCopy());

        if (replacement instanceof TprtCursedSandstormArrow sandstormArrow) {
            sandstormArrow.initializeFlight();
        }

        // Only after the replacement is added does the code move tracking, add side arrows, cancel
        // the event and discard the original. If adding fails, the original arrow joins as usual.
        if (event.getLevel().m_7967_(replacement)) {
            Soul_puncture.transferTracking(original, replacement);
            if (sandstorm) {
                spawnSandstormSideArrow(replacement, -15.0f);
                spawnSandstormSideArrow(replacement, 15.0f);
            }
            event.setCanceled(true);
            original.m_146870_();
        }
    }

    private static void spawnSandstormSideArrow(TprtPhantomArrow center, float yawOffset) {
        TprtPhantomArrow side = CataclysmCompat.TPRT_CURSED_SANDSTORM.get().m_20615_(center.m_9236_());
        if (side == null) return;

        // The side arrow copies the centre arrow's saved data. UUID is removed so the side arrow
        // keeps the id it was created with. The storm keys are reset so it starts its own flight
        // rather than reusing the centre's target.
        var tag = center.m_20240_(new CompoundTag());
        tag.m_128473_("UUID");
        tag.m_128473_("ForgeCaps");
        tag.m_128379_("StormInitialized", false);
        tag.m_128473_("StormTarget");
        tag.m_128469_("ForgeData").m_128473_(REPLACE);
        tag.m_128469_("ForgeData").m_128473_("tprt:replace_with_cursed_sandstorm");

        side.m_20258_(tag);
        side.m_5602_(center.m_19749_());
        // Velocity is turned by -yawOffset in radians while yaw gets +yawOffset: for 15 degrees
        // that is a turn of about -0.2618 rad.
        side.m_20256_(center.m_20184_().m_82524_(-yawOffset * ((float) Math.PI / 180F)));
        side.m_146922_(center.m_146908_() + yawOffset);
        side.f_19859_ = side.m_146908_();
        side.m_36735_(center.m_150123_());
        side.m_20242_(center.m_20068_());
        side.m_36790_(center.m_36797_());
        // Side arrows cannot be picked up.
        side.f_36705_ = AbstractArrow.Pickup.DISALLOWED;

        side.getCapability(EntityModifierCapability.CAPABILITY).ifPresent(cap -> cap.setModifiers(EntityModifierCapability.getOrEmpty(center)));
        PersistentDataCapability.getOrWarn(side).copyFrom(PersistentDataCapability.getOrWarn(center).getCopy());
        ((TprtCursedSandstormArrow) side).initializeFlight();
        // Tracking starts only when the side arrow was added and the owner is a LivingEntity.
        if (center.m_9236_().m_7967_(side)
                && center.m_19749_() instanceof LivingEntity shooter
                && (EntityModifierCapability.getOrEmpty(center).getLevel(CataclysmCompat.Soul_puncture.getId()) > 0
                || EntityModifierCapability.getOrEmpty(center).getLevel(CataclysmCompat.CURSED_SPIRIT_ARROW.getId()) > 0)) {
            Soul_puncture.trackArrow(shooter, side); // 侧箭只在箭矢还携带穿透或自身时进入魂穿追踪
        }
    }

    @Override
    public void onInventoryTick(IToolStackView tool, ModifierEntry modifier, Level level, LivingEntity holder, int slot, boolean selected, boolean correctSlot, ItemStack stack) {
        // Runs on every inventory tick of the holder, so tracked arrows advance even between
        // shots.
        Soul_puncture.tickTracked(level, holder);
    }

    @Override
    public boolean onProjectileHitEntity(ModifierNBT modifiers, ModDataNBT data, ModifierEntry modifier, Projectile projectile, EntityHitResult hit, LivingEntity attacker, LivingEntity target) {
        // A hit is recorded here only when the projectile has no Soul_puncture level. Otherwise
        // false is returned without recording.
        if (modifiers.getLevel(CataclysmCompat.Soul_puncture.getId()) == 0 && target != null) {
            return Soul_puncture.recordHit(projectile, target);
        }
        return false;
    }
}
