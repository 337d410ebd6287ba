// Stand-in for Iron's Spells 'n Spellbooks, which cannot be had here: only the members this mod calls.
package io.redspace.ironsspellbooks.player;

public final class ClientMagicData {
    private static float mana;

    private ClientMagicData() {
    }


    public static void setMana(float value) {
        mana = value;
    }
}
