// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.module;

import java.util.List;

public interface HookProvider {
    List<ModuleHook<?>> getDefaultHooks();
}
