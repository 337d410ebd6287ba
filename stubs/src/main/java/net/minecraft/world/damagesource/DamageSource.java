// Stand-in for Minecraft, which cannot be had here: only the members this mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;
    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type; this.directEntity = directEntity; this.causingEntity = causingEntity;
    }
    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null); }
    @Nullable public Entity m_7639_() { return causingEntity; }
    @Nullable public Entity m_7640_() { return directEntity; }
    public boolean m_269533_(TagKey<DamageType> tag) { return type.is(tag); }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.is(key); }
    public String m_19385_() { return type.value().msgId(); }
    public Holder<DamageType> m_269150_() { return type; }
    public boolean isCreativePlayer() { return causingEntity instanceof Player player && player.m_150110_().f_35937_; }
    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
