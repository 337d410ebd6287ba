// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.client.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.RenderTypeGroup;
import net.minecraftforge.client.model.geometry.IGeometryBakingContext;

public class CompositeModel {
    public static class Baked implements BakedModel {
        private final boolean ambientOcclusion, gui3d, blockLight;
        private final TextureAtlasSprite particle;
        private final ItemOverrides overrides;
        private final List<BakedQuad> quads;

        private Baked(Builder builder) {
            this.ambientOcclusion = builder.ambientOcclusion;
            this.gui3d = builder.gui3d;
            this.blockLight = builder.blockLight;
            this.particle = builder.particle;
            this.overrides = builder.overrides;
            this.quads = List.copyOf(builder.quads);
        }

        /**
         * The transforms argument is ignored here, whereas Forge keeps it on the baked model for
         * display transforms.
         */
        public static Builder builder(IGeometryBakingContext context, TextureAtlasSprite particle, ItemOverrides overrides, ItemTransforms transforms) {
            return new Builder(context.useAmbientOcclusion(), context.isGui3d(), context.useBlockLight(), particle, overrides);
        }

        @Override
        public List<BakedQuad> m_213637_(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
            return side == null ? quads : List.of();
        }

        @Override
        public boolean m_7541_() {
            return ambientOcclusion;
        }

        @Override
        public boolean m_7539_() {
            return gui3d;
        }

        @Override
        public boolean m_7547_() {
            return blockLight;
        }

        @Override
        public boolean m_7521_() {
            return false;
        }

        @Override
        public TextureAtlasSprite m_6160_() {
            return particle;
        }

        @Override
        public ItemOverrides m_7343_() {
            return overrides;
        }

        public static class Builder {
            private final boolean ambientOcclusion, gui3d, blockLight;
            private final TextureAtlasSprite particle;
            private final ItemOverrides overrides;
            private final List<BakedQuad> quads = new ArrayList<>();

            private Builder(boolean ambientOcclusion, boolean gui3d, boolean blockLight, TextureAtlasSprite particle, ItemOverrides overrides) {
                this.ambientOcclusion = ambientOcclusion;
                this.gui3d = gui3d;
                this.blockLight = blockLight;
                this.particle = particle;
                this.overrides = overrides;
            }

            /**
             * renderTypes is ignored and every quad goes into one flat list, while Forge files
             * quads under a child model for each render type group.
             */
            public Builder addQuads(@Nullable RenderTypeGroup renderTypes, Collection<BakedQuad> quads) {
                this.quads.addAll(quads);
                return this;
            }

            public BakedModel build() {
                return new Baked(this);
            }
        }
    }
}
