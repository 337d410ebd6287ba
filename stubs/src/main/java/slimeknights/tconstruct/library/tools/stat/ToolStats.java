// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.stat;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public final class ToolStats {
    private static final Map<ResourceLocation, FloatToolStat> STATS = new LinkedHashMap<>();
    /**
     * Only these five stats are registered here, so getToolStat gives null for the other stats
     * Tinkers' Construct defines.
     */
    public static final FloatToolStat DURABILITY = register("durability", 1);
    public static final FloatToolStat ATTACK_DAMAGE = register("attack_damage", 0);
    public static final FloatToolStat MINING_SPEED = register("mining_speed", 1);
    public static final FloatToolStat VELOCITY = register("velocity", 1);
    public static final FloatToolStat PROJECTILE_DAMAGE = register("projectile_damage", 0);
    private ToolStats() {}
    private static FloatToolStat register(String name, float defaultValue) {
        FloatToolStat stat = new FloatToolStat(new ResourceLocation("tconstruct", name), defaultValue);
        STATS.put(stat.getName(), stat);
        return stat;
    }
    @Nullable
    public static FloatToolStat getToolStat(ResourceLocation name) { return STATS.get(name); }
}
