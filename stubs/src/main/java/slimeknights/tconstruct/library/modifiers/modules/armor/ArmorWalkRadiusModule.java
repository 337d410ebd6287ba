// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.modifiers.modules.armor;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.armor.ArmorWalkModifierHook;
import slimeknights.tconstruct.library.module.HookProvider;
import slimeknights.tconstruct.library.module.ModuleHook;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

/**
 * Unlike Tinkers' Construct, whose version supplies onWalk to scan blocks within getRadius and
 * call walkOn, this stub leaves onWalk abstract.
 */
public interface ArmorWalkRadiusModule<T> extends ArmorWalkModifierHook, HookProvider {
    float getRadius(IToolStackView tool, ModifierEntry modifier);
    boolean walkOn(IToolStackView tool, ModifierEntry entry, LivingEntity living, Level world, BlockPos target, BlockPos.MutableBlockPos mutable, T context);
    @Nullable
    default T getContext(IToolStackView tool, ModifierEntry modifier, LivingEntity living, BlockPos prevPos, BlockPos newPos) { return null; }
    @Override
    default List<ModuleHook<?>> getDefaultHooks() { return List.of(ModifierHooks.BOOT_WALK); }
}
