// Stand-in for Iron's Spells 'n Spellbooks, which cannot be had here: only the members this mod calls.
package io.redspace.ironsspellbooks.api.spells;

public class SpellData {
    private final AbstractSpell spell;

    public SpellData(AbstractSpell spell) {
        this.spell = spell;
    }

    public AbstractSpell getSpell() {
        return spell;
    }
}
