// Stand-in for Forge, which cannot be had here: only the members this mod calls.
package net.minecraftforge.client.model.obj;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjLoader {
    public static final ObjLoader INSTANCE = new ObjLoader();
    private final Map<ObjModel.ModelSettings, ObjModel> modelCache = new ConcurrentHashMap<>();

    public ObjModel loadModel(ObjModel.ModelSettings settings) {
        return modelCache.computeIfAbsent(settings, ObjModel::parse);
    }
}
