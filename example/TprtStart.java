/*
 * Boots a host and starts a server before any reads. It then prints the ids each registry holds
 * under "tprt": modifiers from ModifierManager, then mob effects, items, entity types, recipe
 * serializers and sound events from the Forge registries. After those it lists the simple class
 * names of the message types on each network channel. It ends with the overlays that appear both
 * in OVERLAY_ORDER and in OVERLAYS.
 */
import java.util.Collection;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.StandInClient;
import net.minecraftforge.fml.StandInHost;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierManager;

public class TprtStart {
    public static void main(String[] args) {
        StandInHost.boot();
        StandInHost.startServer();
        print("modifiers", ModifierManager.getAllValues().stream().map(Modifier::getId).toList());
        print("effects", ForgeRegistries.MOB_EFFECTS.getKeys());
        print("items", ForgeRegistries.ITEMS.getKeys());
        print("entity types", ForgeRegistries.ENTITY_TYPES.getKeys());
        print("recipe serializers", ForgeRegistries.RECIPE_SERIALIZERS.getKeys());
        print("sound events", ForgeRegistries.SOUND_EVENTS.getKeys());
        NetworkRegistry.standInChannels().forEach((id, channel) -> System.out.println("packets on " + id + ": "
                + channel.standInMessageTypes().stream().map(Class::getSimpleName).toList()));
        // The filter keeps OVERLAY_ORDER's sequence and drops names that have no entry in
        // OVERLAYS.
        print("overlays", StandInClient.OVERLAY_ORDER.stream().filter(StandInClient.OVERLAYS::containsKey).toList());
    }

    private static void print(String what, Collection<? extends ResourceLocation> ids) {
        List<String> own = ids.stream().filter(id -> id.m_135827_().equals("tprt")).map(ResourceLocation::toString).toList();
        // The count is taken after filtering, so two tprt items print as "items (2): tprt:a,
        // tprt:b", and none prints as "items (0): ".
        System.out.println(what + " (" + own.size() + "): " + String.join(", ", own));
    }
}
