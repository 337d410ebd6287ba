/*
 * A spell-casting mob with no behaviour of its own. Its two-argument constructor matches the
 * factory that IssCompat hands to EntityType.Builder.
 */
package org.quavinia.tprt.compat.IronsSpellBooks.entity;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * 回响施法者，由 EchoCasterRenderer 渲染。
 */
public class EchoCaster extends AbstractSpellCastingMob {
    public EchoCaster(EntityType<? extends EchoCaster> type, Level level) {
        super(type, level);
    }
}
