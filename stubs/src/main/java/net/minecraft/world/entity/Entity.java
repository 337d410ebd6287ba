// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.network.NetworkHooks;

public abstract class Entity implements ICapabilityProvider {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    protected static final TagKey<DamageType> BYPASSES_INVULNERABILITY = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("bypasses_invulnerability"));
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private EntityDimensions dimensions;
    private float yRot, xRot;
    public double f_19854_, f_19855_, f_19856_;
    public float f_19859_, f_19860_;
    public int f_19797_;
    public int f_19802_;
    public boolean f_19864_;
    public float f_19789_;
    public boolean f_146808_;
    protected final SynchedEntityData f_19804_;
    protected final RandomSource random = RandomSource.m_216327_();
    private boolean onGround, noGravity, sprinting, shiftKeyDown, invulnerable;
    private int remainingFireTicks = -1, ticksFrozen;
    @Nullable private Entity vehicle;
    @Nullable private RemovalReason removalReason;
    private CompoundTag persistentData;
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.bb = makeBoundingBox();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected void m_8097_() { }

    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return m_20148_(); }
    public EntityType<?> getType() { return type; }
    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    protected void setLevel(Level level) { this.level = level; }
    public boolean m_6084_() { return !m_213877_(); }
    public boolean isAlive() { return m_6084_(); }
    public boolean m_213877_() { return removalReason != null; }
    public void m_146870_() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.removeEntityStandIn(this);
    }
    public boolean m_5833_() { return false; }
    public boolean isSpectator() { return m_5833_(); }
    public boolean isInvulnerable() { return invulnerable; }
    public boolean isPickable() { return false; }

    public Vec3 m_20182_() { return position; }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public float getEyeHeight(EntityDimensions dimensions) { return dimensions.height * 0.85F; }
    public float m_20192_() { return getEyeHeight(dimensions); }
    public Vec3 m_146892_() { return position.m_82520_(0, m_20192_(), 0); }
    public BlockPos m_20183_() { return BlockPos.m_274446_(position); }
    protected AABB makeBoundingBox() {
        double w = dimensions.width / 2.0;
        return new AABB(m_20185_() - w, m_20186_(), m_20189_() - w, m_20185_() + w, m_20186_() + dimensions.height, m_20189_() + w);
    }
    public AABB m_20191_() { return bb; }
    public float m_20205_() { return dimensions.width; }
    public float m_20206_() { return dimensions.height; }
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void push(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); }
    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); bb = makeBoundingBox(); }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z); f_19854_ = x; f_19855_ = y; f_19856_ = z;
        m_146922_(yRot); m_146926_(xRot); f_19859_ = yRot; f_19860_ = xRot;
    }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    /**
     * Minecraft works this out in float with its table-based Mth sine and cosine; Math in double
     * can differ in the last digits.
     */
    public Vec3 m_20154_() {
        float f = xRot * ((float) Math.PI / 180F), g = -yRot * ((float) Math.PI / 180F);
        double h = Math.cos(g), i = Math.sin(g), j = Math.cos(f), k = Math.sin(f);
        return new Vec3(i * j, -k, h * j);
    }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    /**
     * Minecraft answers both of these from flags refreshed each tick over the whole bounding box;
     * here only the fluid in the block at the feet counts, at call time.
     */
    public boolean m_20069_() { FluidState f = level.m_6425_(m_20183_()); return f.m_205070_(FluidTags.f_13131_); }
    public boolean m_20077_() { return level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13132_); }
    public void m_183634_() { f_19789_ = 0; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_20068_() { return noGravity; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean sneaking) { shiftKeyDown = sneaking; }
    public Entity m_20201_() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    @Nullable public Entity m_20202_() { return vehicle; }
    public boolean m_20365_(Entity other) { return m_20201_() == other.m_20201_(); }

    public boolean fireImmune() { return type.m_20672_(); }
    /**
     * Minecraft also treats an entity as burning on the client when a synced flag says so; here
     * only the remaining ticks count.
     */
    public boolean m_6060_() { return !fireImmune() && remainingFireTicks > 0; }
    /**
     * Minecraft first shortens the time for a living entity by its Fire Protection enchantment;
     * this stub skips that step.
     */
    public void m_20254_(int seconds) { int ticks = seconds * 20; if (remainingFireTicks < ticks) remainingFireTicks = ticks; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public void m_20095_() { remainingFireTicks = 0; }
    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int ticks) { ticksFrozen = ticks; }

    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        f_19864_ = true;
        return false;
    }
    public boolean m_6673_(DamageSource source) {
        return m_213877_() || invulnerable && !source.m_269533_(BYPASSES_INVULNERABILITY) && !source.isCreativePlayer()
                || fireImmune() && source.m_269533_(DamageTypeTags.f_268745_);
    }
    /**
     * Minecraft compares scoreboard teams here; this stub always says false.
     */
    public boolean m_7307_(Entity other) { return false; }
    public double m_20280_(Entity other) { return position.m_82557_(other.position); }
    public DamageSources m_269291_() { return level.damageSources(); }
    public RandomSource m_217043_() { return random; }

    public void m_8119_() { m_6075_(); }
    /**
     * Minecraft also handles water and lava contact, lava damage and falling out of the world
     * here; this stub does not.
     */
    public void m_6075_() {
        f_19854_ = m_20185_(); f_19855_ = m_20186_(); f_19856_ = m_20189_();
        f_19859_ = yRot; f_19860_ = xRot;
        f_19797_++;
        if (remainingFireTicks > 0) {
            if (fireImmune()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else {
                if (remainingFireTicks % 20 == 0 && !m_20077_()) m_6469_(m_269291_().onFire(), 1.0F);
                remainingFireTicks--;
            }
        }
    }
    public void m_6123_(Player player) { }

    /**
     * Minecraft also saves air, portal cooldown, frozen ticks, name, tags and capabilities, and
     * writes Fire as a short; this stub writes none of those.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(m_20185_(), m_20186_(), m_20189_()));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot)); rotation.add(FloatTag.valueOf(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }
    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }
    private static double number(ListTag list, int i) { return list.size() > i && list.get(i) instanceof net.minecraft.nbt.NumericTag n ? n.m_7061_() : 0; }
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6), motion = tag.m_128437_("Motion", 6), rotation = tag.m_128437_("Rotation", 5);
        // Minecraft zeroes a motion part above 10 in size and throws on a non-finite position or
        // rotation; these values are taken as stored.
        m_20256_(new Vec3(number(motion, 0), number(motion, 1), number(motion, 2)));
        moveTo(number(pos, 0), number(pos, 1), number(pos, 2), (float) number(rotation, 0), (float) number(rotation, 1));
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }
    public void m_7380_(CompoundTag tag) { }
    public void m_7378_(CompoundTag tag) { }
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
    public boolean isMultipartEntity() { return false; }
    @Nullable public PartEntity<?>[] getParts() { return null; }
    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Forge attaches providers once at construction through AttachCapabilitiesEvent; this stub
        // asks the capability on first request and caches only a non-null answer.
        Object instance = capabilities.computeIfAbsent(cap, c -> c.attach(this));
        return instance == null ? LazyOptional.empty() : LazyOptional.of(() -> (T) instance);
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
