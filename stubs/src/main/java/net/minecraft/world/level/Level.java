// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final RecipeManager ownRecipes = new RecipeManager();
    private DamageSources damageSources;
    protected long gameTime;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        f_46443_ = isClientSide;
    }
    public boolean m_5776_() { return f_46443_; }
    public long m_46467_() { return gameTime; }
    public long getGameTime() { return m_46467_(); }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public RegistryAccess m_9598_() { return registryAccess; }
    @Nullable
    public MinecraftServer m_7654_() { return null; }
    public RecipeManager m_7465_() { return m_7654_() != null ? m_7654_().getRecipeManager() : ownRecipes; }
    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.contains(entity) || MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }
    public void removeEntityStandIn(Entity entity) {
        if (entities.remove(entity)) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }
    protected List<Entity> entitiesStandIn() { return new ArrayList<>(entities); }
    protected boolean containsEntityStandIn(Entity entity) { return entities.contains(entity); }
    public List<? extends Player> players() { return m_6907_(); }
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }
    @Nullable
    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitiesStandIn())
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> !e.m_5833_()); }
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) { return m_6443_(Entity.class, box, e -> e != except && filter.test(e)); }
    public List<Entity> m_45933_(@Nullable Entity except, AABB box) { return m_6249_(except, box, e -> !e.m_5833_()); }
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_()); }
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    public void m_151523_(BlockEntity blockEntity) {
        blockEntity.m_142339_(this);
        blockEntities.put(blockEntity.m_58899_(), blockEntity);
    }
    /**
     * The flags are ignored and there is no build-height check. Unlike Minecraft, no neighbour
     * updates, onPlace or onRemove calls, lighting or client sync happen.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        if (state.m_60795_()) blocks.remove(pos); else blocks.put(pos, state);
        if (old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(pos);
            if (state.m_60734_() instanceof EntityBlock eb) {
                BlockEntity be = eb.m_142194_(pos, state);
                if (be != null) m_151523_(be);
            }
        }
        return true;
    }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    /**
     * dropBlock is ignored, so nothing drops, and the level event gets 0 rather than the block's
     * id.
     */
    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        m_46796_(2001, pos, 0);
        // A block whose fluid state is not empty is set to itself, so it stays and false is
        // returned. Minecraft replaces it with the fluid's own block.
        return m_7731_(pos, state.m_60819_().m_76178_() ? Blocks.f_50016_.m_49966_() : state, 3);
    }
    /**
     * The context's block and fluid modes are ignored: the same shape is used for every mode and
     * fluids are never hit, unlike Minecraft.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from, to = context.to;
        AABB span = new AABB(from, to).m_82400_(1.0);
        BlockHitResult best = null;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos pos = e.getKey();
            if (!new AABB(pos).m_82381_(span)) continue;
            BlockHitResult hit = AABB.m_82342_(e.getValue().m_60812_(this, pos).m_83299_(), from, to, pos);
            if (hit != null && (best == null || hit.m_82450_().m_82557_(from) < best.m_82450_().m_82557_(from))) best = hit;
        }
        if (best != null) return best;
        Vec3 d = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, nearest(d), BlockPos.m_274446_(to));
    }
    private static Direction nearest(Vec3 d) {
        Direction best = Direction.NORTH;
        double most = Double.NEGATIVE_INFINITY;
        for (Direction dir : Direction.values()) {
            double dot = d.f_82479_ * dir.m_122429_() + d.f_82480_ * dir.m_122430_() + d.f_82481_ * dir.m_122431_();
            if (dot > most) { most = dot; best = dir; }
        }
        return best;
    }
    /**
     * Only block shapes are checked here; Minecraft also checks entity collisions and the world
     * border.
     */
    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet())
            for (AABB shape : e.getValue().m_60812_(this, e.getKey()).m_83299_()) if (shape.m_82338_(e.getKey()).m_82381_(box)) return false;
        return true;
    }
    /**
     * This is fixed at -64 for every dimension, where Minecraft takes it from the dimension type.
     */
    public int m_141937_() { return -64; }
    /**
     * Sounds, particles and level events do nothing in this stub.
     */
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }
    public void m_46796_(int type, BlockPos pos, int data) { }
}
