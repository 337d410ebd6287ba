// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import javax.annotation.Nullable;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.StandInClient;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemRenderer {
    @Nullable
    public BakedModel getModel(ItemStack stack, @Nullable Level level, @Nullable LivingEntity entity, int seed) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        BakedModel model = id == null ? null : StandInClient.BAKED_MODELS.get(new ResourceLocation(id.m_135827_(), "item/" + id.m_135815_()));
        // An item with no registered model gives null here, whereas Minecraft's ItemRenderer falls
        // back to the missing model.
        if (model == null) return null;
        BakedModel resolved = model.m_7343_().m_173464_(model, stack, level instanceof ClientLevel client ? client : null, entity, seed);
        return resolved == null ? model : resolved;
    }
}
