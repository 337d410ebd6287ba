// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.client.event;

import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.StandInClient;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final Map<ResourceLocation, IGuiOverlay> overlays;
    private final List<ResourceLocation> orderedOverlays;

    public RegisterGuiOverlaysEvent(Map<ResourceLocation, IGuiOverlay> overlays, List<ResourceLocation> orderedOverlays) {
        this.overlays = overlays;
        this.orderedOverlays = orderedOverlays;
    }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        int index = orderedOverlays.indexOf(other);
        if (index < 0) throw new IllegalArgumentException("Overlay not registered: " + other);
        orderedOverlays.add(index + 1, register(id, overlay));
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        orderedOverlays.add(register(id, overlay));
    }

    private ResourceLocation register(String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(StandInClient.activeNamespace(), id);
        if (orderedOverlays.contains(key)) throw new IllegalStateException("Overlay already registered: " + key);
        overlays.put(key, overlay);
        return key;
    }
}
