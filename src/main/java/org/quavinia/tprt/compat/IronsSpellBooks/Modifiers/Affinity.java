/*
 * Lets a tool carrying this modifier remember one spell and turns that record into Irons
 * Spellbooks spell-level bonuses. A sneak right-click with a scroll in the main hand writes the
 * scroll's first spell id as a string tag on the off-hand tool, replacing any earlier id. Every
 * other path reads that tag back: the curio tick copies it into the stack's AffinityData while
 * worn, the spell-level event adds levels for matching held and armor items, and the tooltip shows
 * it. Each bonus is the modifier level, at least one, times the configured bonus.
 */
package org.quavinia.tprt.compat.IronsSpellBooks.Modifiers;

import io.redspace.ironsspellbooks.api.events.ModifySpellLevelEvent;
import io.redspace.ironsspellbooks.api.item.curios.AffinityData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.item.Scroll;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import com.ssakura49.sakuratinker.generic.CurioModifier;
import org.quavinia.tprt.compat.IronsSpellBooks.AffinityConfig;
import com.ssakura49.tinkercuriolib.hook.interation.CurioInventoryTickModifierHook;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Affinity.
 *
 * Record one spell from a scroll onto a tool with this modifier by sneak-right-clicking
 * with the scroll in the main hand while the tool is in the off hand. Recording replaces
 * the old spell. While worn as a curio, the recorded spell is mirrored into Irons Spellbooks
 * native AffinityData; held or armor items raise the level of the recorded spell.
 *
 * Level data is owned by TConstruct ToolStack. AffinityData is only the Irons-compatible
 * in-game effect and display layer.
 */
public class Affinity extends CurioModifier implements InventoryTickModifierHook, CurioInventoryTickModifierHook {
    /**
     * Checked on stacks by hasAffinity; a stack counts only when its tool data gives this modifier
     * a level above zero.
     */
    public static final ModifierId ID = new ModifierId("tprt", "affinity");
    /**
     * NBT key in the stack's tag holding the recorded spell id as a string; onRightClick writes
     * it, recordedSpell and matches read it.
     */
    public static final String AFFINITY_TAG = "tprt_affinity";
    public static final int DEFAULT_BONUS = 1;

    static {
        // Registered once when the class loads, so the handlers are static and take all their
        // state from the stacks in each event.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false,
                PlayerInteractEvent.RightClickItem.class, Affinity::onRightClick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false,
                ModifySpellLevelEvent.class, Affinity::onModifySpellLevel);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false,
                ItemTooltipEvent.class, Affinity::onTooltip);
    }

    /**
     * 注册函数
     * 注册修饰符钩子
     * @param hookBuilder 钩子构建器
     */
    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        super.registerHooks(hookBuilder);
        // 添加物品栏Tick钩子
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK);
    }

    /**
     * 物品栏Tick，此处不做处理
     * @param tool 当前装备
     * @param modifier 修饰符条目
     * @param world 世界
     * @param entity 持有者
     * @param itemSlot 装备在物品栏的槽位编号
     * @param isSelected 是否为选中的物品
     * @param isCorrectSlot 是否为装备本身该在的槽位
     * @param stack 当前物品
     */
    @Override
    public void onInventoryTick(IToolStackView tool, ModifierEntry modifier, Level world, LivingEntity entity, int itemSlot, boolean isSelected, boolean isCorrectSlot, ItemStack stack) {

    }

    /**
     * 在饰品栏佩戴这把饰品时执行
     * @param curio 当前装备
     * @param entry 修饰符条目
     * @param slotContext 饰品槽位信息
     * @param entity 持有者
     * @param stack 当前饰品
     */
    @Override
    public void onCurioTick(IToolStackView curio, ModifierEntry entry, SlotContext slotContext, LivingEntity entity, ItemStack stack) {
        // Returns early on the client side, so only the server side rewrites the stack's affinity
        // data.
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        // 读取已记录的法术
        ResourceLocation recorded = recordedSpell(stack);
        // A worn item with no recorded spell, or with an id that does not resolve to a registered
        // spell, leaves any existing affinity data untouched.
        if (recorded == null) {
            return;
        }
        // 从法术注册表获取对应法术
        AbstractSpell spell = SpellRegistry.getSpell(recorded);
        if (spell == null) {
            return;
        }
        // For example a modifier level of 2 with a configured bonus of 1 gives 2; affinityLevel
        // never returns less than 1 for a stack that has the modifier.
        int bonus = affinityLevel(stack) * AffinityConfig.bonus();
        // 检查当前亲和数据是否已与记录的法术一致
        AffinityData existing = AffinityData.getAffinityData(stack);
        // The data counts as current only if it holds exactly one entry, for the recorded spell at
        // the exact bonus; this lets the usual case return without writing to the stack on every
        // tick.
        boolean alreadySet = existing != null
                && existing != AffinityData.NONE
                && existing.hasBonusFor(spell)
                && existing.getBonusFor(spell) == bonus
                && existing.affinityData().size() == 1;
        if (alreadySet) {
            return;
        }
        // 不一致则重写为记录的法术数据
        AffinityData.set(stack, new AffinityData(spell));
        AffinityData.setAffinityData(stack, spell, bonus);
    }

    /**
     * 监听右键事件 - 潜行右键主手巫卷，将法术id记录到副手工具
     * @param event 右键物品事件
     */
    private static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        // Only the main-hand use is handled, since the scroll must be there and the off-hand stack
        // is read as the target tool.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        // 仅在服务端且玩家潜行时处理
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) {
            return;
        }
        if (!player.m_6144_()) {
            return;
        }
        // 检查是否使用巫卷
        ItemStack inHand = event.getItemStack();
        if (!(inHand.m_41720_() instanceof Scroll)) {
            return;
        }
        ItemStack core = player.m_21206_();
        AbstractSpell spell = readScrollSpell(inHand);
        // Nothing happens unless the scroll holds a spell and the off-hand item is an initialized
        // tool with this modifier.
        if (spell == null || !hasAffinity(core)) {
            return;
        }
        // 写入对应的技能id
        ResourceLocation recorded = spell.getSpellResource();
        // A spell rejected by AffinityConfig is not recorded; the player gets an action-bar
        // message naming it and keeps the scroll.
        if (!AffinityConfig.allows(recorded)) {
            player.m_5661_(Component.m_237110_("tooltip.tprt.affinity.not_allowed", spell.getDisplayName(player)), true);
            return;
        }
        core.m_41784_().m_128359_(AFFINITY_TAG, recorded.toString());
        // One scroll is consumed per recording, except when the player's abilities allow instant
        // building, as in creative mode.
        if (!player.m_150110_().f_35937_ && inHand.m_41720_() instanceof Scroll) {
            inHand.m_41774_(1);
        }

        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 0.8f, 1.2f);
        player.m_6674_(InteractionHand.MAIN_HAND);
        // Cancelling stops the scroll's own right-click use once the spell has been recorded.
        event.setCanceled(true);
    }

    /**
     * IS法术等级修改事件 - 为记录的法术增加等级
     * @param event 法术等级修改事件
     */
    private static void onModifySpellLevel(ModifySpellLevelEvent event) {
        // Only players on the server get this bonus; worn curios are not scanned here, they act
        // through the AffinityData written in onCurioTick.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (player.m_9236_().f_46443_) {
            return;
        }
        // 法术为空时不处理
        AbstractSpell spell = event.getSpell();
        if (spell == null) {
            return;
        }
        ResourceLocation recorded = spell.getSpellResource();
        // 统计手持物品与盔甲中记录了该法术的亲和等级
        int extra = 0;
        extra += contribution(player.m_21205_(), recorded);
        extra += contribution(player.m_21206_(), recorded);
        for (ItemStack armor : player.m_6168_()) {
            extra += contribution(armor, recorded);
        }
        if (extra > 0) {
            event.addLevels(extra * AffinityConfig.bonus());
        }
    }

    /**
     * 更新物品提示的回调
     * @param event 物品提示事件
     */
    private static void onTooltip(ItemTooltipEvent event) {
        // Only stacks with the modifier get a line: an empty-state line when nothing is recorded,
        // otherwise the spell name and the total bonus.
        ItemStack stack = event.getItemStack();
        if (!hasAffinity(stack)) {
            return;
        }
        ResourceLocation recorded = recordedSpell(stack);
        if (recorded == null) {
            event.getToolTip().add(Component.m_237115_("tooltip.tprt.affinity.empty"));
            return;
        }
        AbstractSpell spell = SpellRegistry.getSpell(recorded);
        // An id missing from the spell registry is shown as its raw string so the record stays
        // visible.
        Component name = spell != null
                ? spell.getDisplayName(event.getEntity())
                : Component.m_237113_(recorded.toString());
        int level = affinityLevel(stack) * AffinityConfig.bonus();
        event.getToolTip().add(Component.m_237110_("tooltip.tprt.affinity.recorded", name, level));
    }

    /**
     * 物品是否带有亲和修饰符
     * @param stack 物品
     * @return 是否带有亲和修饰符
     */
    private static boolean hasAffinity(ItemStack stack) {
        return !stack.m_41619_()
                && ToolStack.isInitialized(stack)
                && ToolStack.from(stack).getModifierLevel(ID) > 0;
    }

    private static int contribution(ItemStack stack, ResourceLocation recorded) {
        if (!matches(stack, recorded)) {
            return 0;
        }
        return Math.max(DEFAULT_BONUS, ToolStack.from(stack).getModifierLevel(ID));
    }

    private static int affinityLevel(ItemStack stack) {
        if (!hasAffinity(stack)) {
            return 0;
        }
        return Math.max(DEFAULT_BONUS, ToolStack.from(stack).getModifierLevel(ID));
    }

    private static boolean matches(ItemStack stack, ResourceLocation recorded) {
        // Requires the modifier and a tag before comparing, so an item that keeps a recorded id
        // but lacks the modifier contributes nothing.
        if (!hasAffinity(stack) || !stack.m_41782_() || stack.m_41783_() == null) {
            return false;
        }
        // 比较目前的技能和录入的技能是否一样
        return recorded.toString().equals(stack.m_41783_().m_128461_(AFFINITY_TAG));
    }

    /**
     * 获取录入的魔法id
     * @param stack 物品
     * @return 录入的法术id，没有时为null
     */
    private static ResourceLocation recordedSpell(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41782_() || stack.m_41783_() == null) {
            return null;
        }
        String raw = stack.m_41783_().m_128461_(AFFINITY_TAG);
        // A missing key reads back as an empty string, which is treated the same as no record.
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        return ResourceLocation.m_135820_(raw);
    }

    /**
     * 解析巫卷内部的魔法
     * @param scroll 巫卷
     * @return 巫卷中的第一个法术，没有时为null
     */
    private static AbstractSpell readScrollSpell(ItemStack scroll) {
        if (scroll.m_41619_() || !(scroll.m_41720_() instanceof Scroll)) {
            return null;
        }
        if (!ISpellContainer.isSpellContainer(scroll)) {
            return null;
        }
        ISpellContainer container = ISpellContainer.get(scroll);
        if (container == null) {
            return null;
        }
        // Only the spell at index 0 is used, so a scroll with several spells records just the
        // first.
        SpellData data = container.getSpellAtIndex(0);
        return data == null ? null : data.getSpell();
    }
}
