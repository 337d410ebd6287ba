// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.helper;

import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.library.tools.context.ToolHarvestContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public final class ToolHarvestLogic {
    private ToolHarvestLogic() {}
    public static boolean breakExtraBlock(IToolStackView tool, ItemStack stack, ToolHarvestContext context) {
        if (tool.isBroken() || context.state().m_60795_()) return false;
        boolean creative = context.player().m_150110_().f_35937_;
        // Tinkers' Construct also fires the break event and modifier break hooks here.
        if (!context.world().m_46961_(context.pos(), context.canHarvest() && !creative)) return false;
        if (!creative) ToolDamageUtil.damage(tool, 1, context.player(), stack);
        return true;
    }
}
