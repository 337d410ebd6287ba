// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.client.model.obj;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.model.CompositeModel;
import net.minecraftforge.client.model.geometry.IGeometryBakingContext;
import net.minecraftforge.client.model.geometry.IUnbakedGeometry;

public class ObjModel implements IUnbakedGeometry<ObjModel> {
    private final List<float[][]> faces = new ArrayList<>();
    private final boolean shadeQuads;

    private ObjModel(ModelSettings settings) {
        this.shadeQuads = settings.shadeQuads();
    }

    static ObjModel parse(ModelSettings settings) {
        ObjModel model = new ObjModel(settings);
        ResourceLocation location = settings.modelLocation();
        // Reads the file from the classpath under assets/ and yields a model with no faces if it
        // is absent, while Forge loads through the game's resource manager and fails when the
        // model cannot be found.
        InputStream in = ObjModel.class.getClassLoader().getResourceAsStream("assets/" + location.m_135827_() + "/" + location.m_135815_());
        if (in == null) return model;
        List<float[]> positions = new ArrayList<>(), uvs = new ArrayList<>(), normals = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] parts = line.trim().split("\\s+");
                switch (parts[0]) {
                    case "v" -> positions.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
                    case "vt" -> uvs.add(new float[]{Float.parseFloat(parts[1]), settings.flipV() ? 1 - Float.parseFloat(parts[2]) : Float.parseFloat(parts[2])});
                    case "vn" -> normals.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
                    case "f" -> {
                        float[][] face = new float[4][];
                        for (int i = 0; i < 4; i++) {
                            String[] idx = parts[Math.min(i + 1, parts.length - 1)].split("/");
                            float[] p = positions.get(Integer.parseInt(idx[0]) - 1);
                            float[] uv = idx.length > 1 && !idx[1].isEmpty() ? uvs.get(Integer.parseInt(idx[1]) - 1) : new float[2];
                            // A vertex without a normal gets (0, 1, 0) here, whereas Forge works
                            // out the face normal from the vertex positions.
                            float[] n = idx.length > 2 ? normals.get(Integer.parseInt(idx[2]) - 1) : new float[]{0, 1, 0};
                            face[i] = new float[]{p[0], p[1], p[2], uv[0], uv[1], n[0], n[1], n[2]};
                        }
                        model.faces.add(face);
                    }
                    default -> {
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return model;
    }

    @Override
    public BakedModel bake(IGeometryBakingContext context, ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelState, ItemOverrides overrides, ResourceLocation modelLocation) {
        // Every face takes the particle sprite with its raw file UVs, and modelState is not
        // applied, while Forge maps UVs onto each material's sprite and transforms vertices by the
        // model state.
        TextureAtlasSprite sprite = spriteGetter.apply(context.getMaterial("particle"));
        List<BakedQuad> quads = new ArrayList<>();
        for (float[][] face : faces) {
            int[] data = new int[32];
            for (int i = 0; i < 4; i++) {
                float[] v = face[i];
                data[i * 8] = Float.floatToRawIntBits(v[0]);
                data[i * 8 + 1] = Float.floatToRawIntBits(v[1]);
                data[i * 8 + 2] = Float.floatToRawIntBits(v[2]);
                data[i * 8 + 3] = -1;
                data[i * 8 + 4] = Float.floatToRawIntBits(v[3]);
                data[i * 8 + 5] = Float.floatToRawIntBits(v[4]);
                data[i * 8 + 7] = ((int) (v[5] * 127) & 255) | ((int) (v[6] * 127) & 255) << 8 | ((int) (v[7] * 127) & 255) << 16;
            }
            float[] n = face[0];
            float ax = Math.abs(n[5]), ay = Math.abs(n[6]), az = Math.abs(n[7]);
            Direction side = ax >= ay && ax >= az ? (n[5] > 0 ? Direction.EAST : Direction.WEST) : ay >= az ? (n[6] > 0 ? Direction.UP : Direction.DOWN) : (n[7] > 0 ? Direction.SOUTH : Direction.NORTH);
            quads.add(new BakedQuad(data, 0, side, sprite, shadeQuads, true));
        }
        return CompositeModel.Baked.builder(context, sprite, overrides, context.getTransforms()).addQuads(null, quads).build();
    }

    public record ModelSettings(ResourceLocation modelLocation, boolean automaticCulling, boolean shadeQuads, boolean flipV, boolean emissiveAmbient, @Nullable String mtlOverride) {
    }
}
