// Stand-in for Iron's Spells 'n Spellbooks, which cannot be had here: only the members this mod calls.
package io.redspace.ironsspellbooks.api.util;

import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public final class Utils {
    private Utils() {
    }

    @Nullable
    public static ItemStack getPlayerSpellbookStack(Player player) {
        return CuriosApi.getCuriosInventory(player).resolve()
                .map(inventory -> inventory.getCurios().get("spellbook"))
                .map(ICurioStacksHandler::getStacks)
                .map(stacks -> stacks.getStackInSlot(0))
                .orElse(null);
    }
}
