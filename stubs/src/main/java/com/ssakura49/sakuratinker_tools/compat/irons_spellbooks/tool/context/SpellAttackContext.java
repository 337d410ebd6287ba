// Stand-in for SakuraTinker Tools, which cannot be had here: only the members this mod calls.
package com.ssakura49.sakuratinker_tools.compat.irons_spellbooks.tool.context;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;

public class SpellAttackContext {
    @Nullable
    private final LivingEntity attacker;

    public SpellAttackContext(@Nullable LivingEntity attacker) {
        this.attacker = attacker;
    }

    @Nullable
    public LivingEntity getAttacker() {
        return attacker;
    }
}
