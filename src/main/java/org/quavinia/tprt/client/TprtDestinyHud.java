/*
 * Draws a client-side status overlay. It has a centred bar at the top of the screen (health,
 * delayed-damage pool, shield and a phase banner) and a vertical stack of status cards on the
 * left. Each frame reads client sync data from ChthollySyncData and the persistent data of held or
 * hotbar tools. The cards come from the registered collectors, which run at most once per game
 * tick per player; the sorted result is cached in static fields. ACTIVE_SINCE records the tick
 * each card key first appeared, which drives a fade-in flash. Login and logout events clear all of
 * this state.
 */
package org.quavinia.tprt.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.quavinia.tprt.Modifiers.re.before_i_vanish;
import org.quavinia.tprt.Modifiers.re.even_as_the_sun_sets;
import org.quavinia.tprt.Modifiers.re.seniorious;
import org.quavinia.tprt.Modifiers.re.what_do_you_do_at_the_end_of_the_world;
import org.quavinia.tprt.common.chtholly.ChthollyDataKeys;
import org.quavinia.tprt.common.chtholly.ChthollySyncData;
import org.quavinia.tprt.registries.ModifierIds;

import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.tools.item.IModifiable;
import slimeknights.tconstruct.library.tools.nbt.IModDataView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

/**
 * TPRT Destiny HUD（效果状态面板）
 * <p>
 * 仿《命运2》风格的状态卡片系统：
 * - 左侧：BURST（爆发态）/ BUFF（强化态）/ COOLDOWN（冷却态）三类卡片
 * - 顶部：生命条、延迟伤害池、护盾条与阶段提示
 * <p>
 * 设计要点：
 * - 像素风格图标（程序化绘制）
 * - 新效果触发时卡片"闪入"动画
 * <p>
 * 扩展方式：
 * {@code TprtDestinyHud.registerCollector((player, gameTime, out) -> {...});}
 */
@Mod.EventBusSubscriber(modid = "tprt", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class TprtDestinyHud {

    /**
     * Adapts render to Forge's overlay signature. The gui argument is ignored, and partialTick is
     * passed on but never used, so every animation steps once per game tick rather than once per
     * frame.
     */
    public static final IGuiOverlay OVERLAY = (gui, graphics, partialTick, width, height) -> render(graphics, partialTick, width, height);

    /**
     * 卡片分类（决定图标与排序）
     */
    public enum Category {
        BURST(0),
        BUFF(1),
        COOLDOWN(2);

        /**
         * The cards are sorted by ascending sortOrder, so BURST cards come first, then BUFF, then
         * COOLDOWN.
         */
        public final int sortOrder;

        Category(int sortOrder) {
            this.sortOrder = sortOrder;
        }
    }

    /**
     * 单个 Destiny 状态卡片数据
     */
    public record StatusEntry(
            String key,                // 唯一键（用于稳定动画）
            Category category,
            Component title,
            @Nullable String badge,    // 标题后的小徽章（如 "8/10"、"x4"）
            int remainingSeconds,      // 剩余秒（<=0 则不显示倒计时）
            float progressRatio,       // 进度 0~1（用于底部进度条）
            int accentColor            // 强调色 ARGB
    ) {
    }

    /**
     * 收集器接口：由各模组主动注册，系统本身保持解耦
     */
    @FunctionalInterface
    public interface StatusCollector {
        /**
         * Collectors append to one shared list in registration order. They must only add to it and
         * never clear it, or earlier collectors' cards are lost.
         */
        void collect(Player player, long gameTime, List<StatusEntry> out);
    }

    // ========== 收集器注册表 ==========

    private static final List<StatusCollector> COLLECTORS = new CopyOnWriteArrayList<>();
    // 用于"新效果闪入"动画：记录每个状态键首次出现的时刻
    private static final Map<String, Long> ACTIVE_SINCE = new HashMap<>();
    // 缓存：同一 tick 且同一玩家时复用上次收集结果，减少渲染帧开销
    private static long cachedGameTime = Long.MIN_VALUE;
    /**
     * Null together with cachedGameTime at Long.MIN_VALUE means nothing is cached, so the next
     * render collects afresh.
     */
    @Nullable
    private static UUID cachedPlayerId = null;
    /**
     * Holds the exact list built by getOrCollectEntries. It is reused across frames of the same
     * tick, so readers must not modify it.
     */
    private static List<StatusEntry> cachedEntries = List.of();
    /**
     * ARGB colours with alpha 0xFF, so the accents are opaque. The flash overlay later swaps this
     * alpha byte for its own.
     */
    private static final int COLOR_AZURE = 0xFF6EC6FF;
    private static final int COLOR_CRIMSON = 0xFFFF4D6D;
    private static final int COLOR_GOLD = 0xFFFFD166;
    private static final int COLOR_POOL_AMBER = 0xFFFF8C42;
    private static final int COLOR_COOLDOWN = 0xFF8E9AAF;

    static {
        // The built-in collector is registered first. Because the sort is stable, its cards stay
        // ahead of later collectors' cards within the same category.
        registerCollector(TprtDestinyHud::collectChthollyStatuses);
    }

    /**
     * 供其他模组注册自定义状态收集器
     */
    public static void registerCollector(StatusCollector collector) {
        // Duplicates are not filtered. Registering the same collector twice runs it twice per tick
        // and emits cards with duplicate keys.
        COLLECTORS.add(collector);
    }

    @SubscribeEvent
    public static void onClientLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // Clears synced data and caches on joining a world or server, so nothing from a previous
        // session is drawn.
        resetClientCache();
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the same state on leaving, so a stale HUD is not carried into the next session.
        resetClientCache();
    }

    private static void resetClientCache() {
        // Clearing ACTIVE_SINCE here makes every card flash again the first time it shows in the
        // new session.
        ChthollySyncData.clearClient();
        ACTIVE_SINCE.clear();
        // Long.MIN_VALUE never equals a real game time, so the cache check in getOrCollectEntries
        // fails on the next frame.
        cachedGameTime = Long.MIN_VALUE;
        cachedPlayerId = null;
        cachedEntries = List.of();
    }

    // ========== 渲染入口 ==========

    private static void render(GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;

        // Without a local player, for example on the title screen, nothing is drawn.
        if (player == null) {
            return;
        }
        // The HUD is skipped when the GUI is hidden, in spectator mode or while dead. ACTIVE_SINCE
        // is left untouched here, so cards that persist through a hidden period do not flash
        // again.
        if (mc.options.hideGui || player.isSpectator() || !player.isAlive() || player.level() == null) {
            return;
        }

        // The level's game time is both the cache key and the clock for the pulses and flashes.
        long gameTime = player.level().getGameTime();
        // 顶部固定命运条
        renderTopDestinyBar(graphics, mc.font, player, gameTime, width);

        // 左侧流式状态卡
        List<StatusEntry> entries = getOrCollectEntries(player, gameTime);
        // An empty feed clears ACTIVE_SINCE, so a card that comes back later counts as new and
        // flashes. The top bar is already drawn by this point.
        if (entries.isEmpty()) {
            ACTIVE_SINCE.clear();
            return;
        }

        // Draws the feed only when there is at least one card.
        renderLeftStatusFeed(graphics, mc.font, entries, gameTime, height);
    }

    // ========== 状态收集（带缓存） ==========

    private static List<StatusEntry> getOrCollectEntries(Player player, long gameTime) {
        UUID playerId = player.getUUID();
        // Every frame within the same tick reuses the previous list. A change of player, such as a
        // respawn with a new entity, still matches as long as the UUID is unchanged.
        if (gameTime == cachedGameTime && playerId.equals(cachedPlayerId)) {
            return cachedEntries;
        }
        List<StatusEntry> collected = new ArrayList<>();
        for (StatusCollector collector : COLLECTORS) {
            collector.collect(player, gameTime, collected);
        }
        // List.sort is stable, so cards within one category keep the order in which the collectors
        // added them.
        if (collected.size() > 1) {
            collected.sort(Comparator.comparingInt(e -> e.category().sortOrder));
        }
        cachedGameTime = gameTime;
        cachedPlayerId = playerId;
        cachedEntries = collected;
        return collected;
    }

    // ========== 顶部固定命运条 ==========

    /**
     * 在屏幕顶部居中绘制命运条：
     * <ol>
     *   <li>生命条：第二问节点处有"分段符"标识，狂暴阶段（{@code wePhase == 3}）以红色脉冲显示；</li>
     *   <li>生命条底部的延迟伤害池；</li>
     *   <li>生命条上方的护盾条；</li>
     *   <li>条下方的阶段 / 状态提示文字。</li>
     * </ol>
     * 仅在对应词条实际生效时才显示。
     */
    private static void renderTopDestinyBar(GuiGraphics graphics, Font font, Player player, long gameTime, int screenWidth) {
        // The top bar depends only on synced data, not on held items.
        ChthollySyncData sync = ChthollySyncData.getClient();
        int worldEndLevel = sync.weLevel();
        boolean charmActive = sync.hgActive();

        // The bar appears only while the world-end level is positive or the charm is active.
        // Absorption alone does not show it.
        if (worldEndLevel <= 0 && !charmActive) {
            return;
        }

        // Phase is at least 1, and forced to 1 when there is no world-end level. This is why the
        // phase 2 and phase 3 branches below need that level.
        int wePhase = worldEndLevel > 0 ? Math.max(1, sync.wePhase()) : 1;
        // Synced values arrive as tenths, so 37 becomes 3.7.
        float delayedPool = worldEndLevel > 0 ? sync.wePoolTenths() / 10f : 0f;
        int berserkSec = worldEndLevel > 0 ? sync.weBerserkSec() : 0;
        float hgShield = charmActive ? sync.hgShieldTenths() / 10f : 0f;
        int hgFinaleSec = charmActive ? sync.hgFinaleSec() : 0;
        // Shows whichever is larger: the synced charm shield or the player's vanilla absorption.
        float overshield = Math.max(hgShield, player.getAbsorptionAmount());

        // A floor of 1 keeps the divisions below away from zero. Health is clamped to the range 0
        // to maxHp.
        float maxHp = Math.max(1f, player.getMaxHealth());
        float hp = Mth.clamp(player.getHealth(), 0f, maxHp);
        float hpRatio = Mth.clamp(hp / maxHp, 0f, 1f);
        // The marker position comes from the level. With only the charm active it defaults to a
        // third of the bar.
        float anchorRatio = worldEndLevel > 0 ? what_do_you_do_at_the_end_of_the_world.getSecondQuestionHpRatio(worldEndLevel) : 0.33f;

        int barWidth = 172;
        int barHeight = 5;
        // Centres the bar. For example, a screen 427 wide gives x0 = (427 - 172) / 2 = 127.
        int x0 = (screenWidth - barWidth) / 2;
        int y0 = 10;

        // Draws the frame: dark backing, light top edge, dimmer bottom edge and the two side
        // borders.
        graphics.fill(x0 - 2, y0 - 1, x0 + barWidth + 2, y0 + barHeight + 1, 0x90090D14);
        graphics.fill(x0 - 1, y0 - 1, x0 + barWidth + 1, y0, 0x889CC5E8);
        graphics.fill(x0 - 1, y0 + barHeight, x0 + barWidth + 1, y0 + barHeight + 1, 0x66567896);
        graphics.fill(x0 - 2, y0 - 1, x0 - 1, y0 + barHeight + 1, 0xCC9CC5E8);
        graphics.fill(x0 + barWidth + 1, y0 - 1, x0 + barWidth + 2, y0 + barHeight + 1, 0xCC9CC5E8);

        // For example, half health gives round(172 * 0.5) = 86 pixels of fill.
        int hpFillWidth = Math.round(barWidth * hpRatio);
        // True for 5 ticks out of every 10, so pulsing colours alternate every quarter second at
        // 20 ticks per second.
        boolean pulseFast = (gameTime % 10L) < 5L;
        int hpColor;
        // Phase 3's pulse takes priority over the low-health pulse. Health at or below the marker
        // ratio pulses red.
        if (wePhase == 3) {
            hpColor = pulseFast ? 0xFFFF3B5C : 0xFFFF758F;
        } else if (hpRatio <= anchorRatio) {
            hpColor = pulseFast ? 0xFFE63946 : 0xFFC1121F;
        } else {
            hpColor = 0xFFEAF6FF;
        }
        if (hpFillWidth > 0) {
            graphics.fill(x0, y0, x0 + hpFillWidth, y0 + barHeight, hpColor);
            graphics.fill(x0, y0, x0 + hpFillWidth, y0 + 1, 0x55FFFFFF);
        }

        // Pools of 0.05 or less are treated as empty. Otherwise the pool is drawn in the bottom
        // two rows of the health bar, at least 2 pixels wide. For example, a pool of 4 against 20
        // max health gives 0.2, so 34 pixels.
        if (delayedPool > 0.05f) {
            float poolRatio = Mth.clamp(delayedPool / maxHp, 0f, 1f);
            int poolWidth = Math.max(2, Math.round(barWidth * poolRatio));
            // The colour turns redder once the pool is at least the current health.
            int poolColor = delayedPool >= hp ? 0xDDFF2A55 : 0xDDFF8C42;
            graphics.fill(x0, y0 + barHeight - 2, x0 + Math.min(barWidth, poolWidth), y0 + barHeight, poolColor);
        }

        // The divider sits at the marker ratio. At 0.33 it is round(172 * 0.33) = 57 pixels from
        // the left. In phase 2 it turns azure and gains a small cap above the bar.
        int splitX = x0 + Math.round(barWidth * anchorRatio);
        int splitColor = wePhase == 2 ? COLOR_AZURE : 0xAA090D14;
        graphics.fill(splitX, y0 - 1, splitX + 1, y0 + barHeight + 1, splitColor);
        if (wePhase == 2) {
            graphics.fill(splitX - 1, y0 - 3, splitX + 2, y0 - 1, COLOR_AZURE);
        }

        // The shield bar occupies the two rows above the frame. A full-width dark track is drawn
        // first, then the fill, which is gold while a finale is running.
        if (overshield > 0.05f) {
            float shieldRatio = Mth.clamp(overshield / maxHp, 0f, 1f);
            int shieldWidth = Math.max(2, Math.round(barWidth * shieldRatio));
            int osColor = hgFinaleSec > 0 ? COLOR_GOLD : COLOR_AZURE;
            graphics.fill(x0, y0 - 4, x0 + barWidth, y0 - 2, 0x66090D14);
            graphics.fill(x0, y0 - 4, x0 + shieldWidth, y0 - 2, osColor);
        }

        // Only one banner is chosen, in this order: phase 3, phase 2, phase 1, finale, overshield.
        // If none applies the method returns without drawing text.
        Component bannerText;
        int bannerColor;
        if (wePhase == 3) {
            bannerText = Component.translatable("hud.tprt.destiny.top.phase_3", formatTime(berserkSec));
            bannerColor = COLOR_CRIMSON;
        } else if (wePhase == 2) {
            bannerText = delayedPool > 0.05f
                    ? Component.translatable("hud.tprt.destiny.top.phase_2_pool", String.format("%.1f", delayedPool))
                    : Component.translatable("hud.tprt.destiny.top.phase_2");
            bannerColor = COLOR_AZURE;
        } else if (worldEndLevel > 0) {
            bannerText = delayedPool > 0.05f
                    ? Component.translatable("hud.tprt.destiny.top.phase_1_pool", worldEndLevel, String.format("%.1f", delayedPool))
                    : Component.translatable("hud.tprt.destiny.top.phase_1", worldEndLevel);
            bannerColor = 0xFFD0E8FF;
        } else if (hgFinaleSec > 0) {
            bannerText = Component.translatable("hud.tprt.destiny.top.finale", formatTime(hgFinaleSec));
            bannerColor = COLOR_GOLD;
        } else if (overshield > 0.05f) {
            bannerText = Component.translatable("hud.tprt.destiny.top.overshield", String.format("%.1f", overshield));
            bannerColor = COLOR_AZURE;
        } else {
            return;
        }

        // Text is drawn at 0.85 scale, so target coordinates are divided by the scale. For
        // example, with screen width 427 and text width 100, drawX = round((213.5 - 42.5) / 0.85)
        // = 201, which lands at 171 on screen and centres the text.
        graphics.pose().pushPose();
        float scale = 0.85f;
        graphics.pose().scale(scale, scale, 1f);
        int textWidth = font.width(bannerText);
        int drawX = Math.round((screenWidth / 2f - (textWidth * scale) / 2f) / scale);
        int drawY = Math.round((y0 + barHeight + 3) / scale);
        graphics.drawString(font, bannerText, drawX, drawY, bannerColor, true);
        // Popping restores the pose, so the scale does not leak into later overlay drawing.
        graphics.pose().popPose();
    }

    // ========== 流式状态卡面板（左侧垂直堆叠） ==========

    private static void renderLeftStatusFeed(GuiGraphics graphics, Font font, List<StatusEntry> entries, long gameTime, int screenHeight) {
        // putIfAbsent keeps the tick a key was first seen. Pruning absent keys means a card that
        // disappears and later returns flashes again. Duplicate keys share one timestamp.
        Set<String> currentKeys = new HashSet<>(entries.size());
        for (StatusEntry entry : entries) {
            currentKeys.add(entry.key());
            ACTIVE_SINCE.putIfAbsent(entry.key(), gameTime);
        }
        ACTIVE_SINCE.keySet().removeIf(k -> !currentKeys.contains(k));

        int baseX = 10;
        int rowHeight = 14;
        int rowGap = 2;
        // At most 8 cards are drawn. Because the list is sorted, cooldown cards are the first to
        // be dropped.
        int maxVisible = Math.min(entries.size(), 8);
        // Centres the stack vertically, shifted down 12 pixels, but never above y = 46 so it stays
        // below the top bar. For example, with a height of 240 and 3 cards: 120 - 24 + 12 = 108.
        int startY = Math.max(46, screenHeight / 2 - (maxVisible * (rowHeight + rowGap)) / 2 + 12);

        for (int i = 0; i < maxVisible; i++) {
            StatusEntry entry = entries.get(i);
            int y = startY + i * (rowHeight + rowGap);

            // Age in ticks since first seen. A missing key falls back to now, and negative ages
            // become 0.
            long ageTicks = Math.max(0L, gameTime - ACTIVE_SINCE.getOrDefault(entry.key(), gameTime));
            // The flash fades linearly over 8 ticks. At age 2 the factor is 0.75, so the overlay
            // alpha is round(82.5) = 83.
            float flashAlpha = ageTicks < 8L ? (1f - ageTicks / 8f) : 0f;

            String timerStr = entry.remainingSeconds() > 0 ? formatTime(entry.remainingSeconds()) : null;
            // An empty badge string is treated the same as no badge.
            String badgeStr = (entry.badge() != null && !entry.badge().isEmpty()) ? entry.badge() : null;

            int titleWidth = font.width(entry.title());
            int badgeWidth = badgeStr != null ? font.width(badgeStr) + 6 : 0;
            int timerWidth = timerStr != null ? font.width(timerStr) + 8 : 0;
            // The layout is 18 pixels for icon and padding, then title, badge plus 6, timer plus
            // 8, then 8 of padding, with a minimum card width of 118. For example, a 60-pixel
            // title, a 10-pixel badge and a 20-pixel timer give 130.
            int totalWidth = Math.max(118, 18 + titleWidth + badgeWidth + timerWidth + 8);

            // BURST cards get a darker, more opaque reddish backing.
            int bgColor = entry.category() == Category.BURST ? 0xB01E0D16 : 0x980B1118;
            graphics.fill(baseX, y, baseX + totalWidth, y + rowHeight, bgColor);
            // 右端半透明延展条
            graphics.fill(baseX + totalWidth, y, baseX + totalWidth + 6, y + rowHeight, 0x380B1118);
            // 左侧强调色带
            graphics.fill(baseX, y, baseX + 2, y + rowHeight, entry.accentColor());

            if (flashAlpha > 0.01f) {
                int alpha = Mth.clamp(Math.round(flashAlpha * 110), 0, 255);
                // Keeps the accent's RGB but replaces its alpha with the fading flash value.
                int flashOverlay = (alpha << 24) | (entry.accentColor() & 0x00FFFFFF);
                graphics.fill(baseX + 2, y, baseX + totalWidth, y + rowHeight, flashOverlay);
            }

            // The progress line is the card's bottom pixel row, starting right of the 2-pixel
            // accent strip. Ratios are clamped to the range 0 to 1.
            if (entry.progressRatio() > 0f) {
                int progW = Math.round((totalWidth - 2) * Mth.clamp(entry.progressRatio(), 0f, 1f));
                if (progW > 0) {
                    graphics.fill(baseX + 2, y + rowHeight - 1, baseX + 2 + progW, y + rowHeight, entry.accentColor());
                }
            }

            int iconX = baseX + 4;
            int iconY = y + 2;
            // The icon is a 10x10 box inset 4 pixels, and the title starts 13 pixels after it.
            renderDestinyIcon(graphics, iconX, iconY, entry.category(), entry.accentColor());

            int textX = iconX + 13;
            int textY = y + 3;
            int titleColor = entry.category() == Category.COOLDOWN ? 0xFFCBD5E1 : 0xFFF8FAFC;
            graphics.drawString(font, entry.title(), textX, textY, titleColor, true);

            // The badge follows the title with a 4-pixel gap and uses the accent colour.
            int cursorX = textX + titleWidth + 4;
            if (badgeStr != null) {
                graphics.drawString(font, badgeStr, cursorX, textY, entry.accentColor(), true);
            }

            if (timerStr != null) {
                // The timer is right-aligned 4 pixels inside the card's end.
                int timeX = baseX + totalWidth - font.width(timerStr) - 4;
                // Non-cooldown cards with 3 seconds or less blink between two reds, 4 ticks each.
                // Cooldown timers never blink.
                boolean urgent = entry.remainingSeconds() <= 3 && entry.category() != Category.COOLDOWN;
                int timeColor = urgent ? (((gameTime % 8L) < 4L) ? COLOR_CRIMSON : 0xFFFFB3C1) : 0xFFE2E8F0;
                graphics.drawString(font, timerStr, timeX, textY, timeColor, true);
            }
        }
    }

    /**
     * 程序化 Destiny 风格状态图标（像素小方块）
     */
    private static void renderDestinyIcon(GuiGraphics graphics, int x, int y, Category category, int color) {
        int darkBg = 0xCC070B10;
        graphics.fill(x, y, x + 10, y + 10, darkBg);
        // The border takes the accent's RGB at alpha 0x88.
        int borderColor = 0x88000000 | (color & 0x00FFFFFF);
        graphics.fill(x, y, x + 10, y + 1, borderColor);
        graphics.fill(x, y + 9, x + 10, y + 10, borderColor);
        graphics.fill(x, y, x + 1, y + 10, borderColor);
        graphics.fill(x + 9, y, x + 10, y + 10, borderColor);

        int cx = x + 5;
        int cy = y + 5;
        // Each glyph is made of three stacked rectangles. BURST widens downward from 2 to 6
        // pixels, COOLDOWN narrows from 6 to 2, and BUFF overlaps 2x6, 4x4 and 6x2 into a
        // diamond-like cross.
        switch (category) {
            case BURST -> {
                graphics.fill(cx - 1, cy - 3, cx + 1, cy - 2, color);
                graphics.fill(cx - 2, cy - 2, cx + 2, cy, color);
                graphics.fill(cx - 3, cy, cx + 3, cy + 2, color);
            }
            case BUFF -> {
                graphics.fill(cx - 1, cy - 3, cx + 1, cy + 3, color);
                graphics.fill(cx - 2, cy - 2, cx + 2, cy + 2, color);
                graphics.fill(cx - 3, cy - 1, cx + 3, cy + 1, color);
            }
            case COOLDOWN -> {
                graphics.fill(cx - 3, cy - 2, cx + 3, cy, color);
                graphics.fill(cx - 2, cy, cx + 2, cy + 2, color);
                graphics.fill(cx - 1, cy + 2, cx + 1, cy + 3, color);
            }
        }
    }

    // ========== Chtholly 系状态收集 ==========

    /**
     * 收集 Chtholly 系词条的状态卡片
     */
    private static void collectChthollyStatuses(Player player, long gameTime, List<StatusEntry> out) {
        // Read once and shared by all the synced sections below.
        ChthollySyncData sync = ChthollySyncData.getClient();

        // ===== seniorious =====
        ItemStack snStack = findHeldStackWithModifier(player, ModifierIds.seniorious);
        // Seniorious cards come only from a tool in the main or off hand, with the main hand
        // checked first. Their values are read from that tool's persistent data.
        if (!snStack.isEmpty()) {
            ToolStack snTool = ToolStack.from(snStack);
            IModDataView data = snTool.getPersistentData();
            String mode = data.getString(ChthollyDataKeys.SN_MODE);
            // Any mode other than exactly "crimson", including an empty one, shows the azure card.
            // The keys differ by mode, so switching modes flashes the new card.
            boolean isCrimson = "crimson".equals(mode);
            float heartfire = data.getFloat(ChthollyDataKeys.SN_HEARTFIRE);
            float hfRatio = Mth.clamp(heartfire / seniorious.HEARTFIRE_MAX, 0f, 1f);

            if (isCrimson) {
                int combo = data.getInt(ChthollyDataKeys.SN_COMBO);
                // The badge reads "combo/max · heartfire". The progress floor of 0.05 keeps a
                // sliver visible at zero combo.
                out.add(new StatusEntry("sn_crimson", Category.BURST, Component.translatable("hud.tprt.destiny.sn_crimson"), String.format("%d/%d · %.0f", combo, seniorious.COMBO_MAX, heartfire), 0, Mth.clamp((float) combo / seniorious.COMBO_MAX, 0.05f, 1f), COLOR_CRIMSON));
            } else {
                out.add(new StatusEntry("sn_azure", Category.BUFF, Component.translatable("hud.tprt.destiny.sn_azure"), String.format("%.0f/%.0f", heartfire, seniorious.HEARTFIRE_MAX), 0, hfRatio, COLOR_AZURE));
            }

            int stealStacks = data.getInt(ChthollyDataKeys.SN_STEAL_STACKS);
            long stealUntil = ChthollyDataKeys.getLong(data, ChthollyDataKeys.SN_STEAL_UNTIL);
            int stealTicks = ChthollyDataKeys.getRemainingTicks(gameTime, stealUntil, seniorious.STEAL_DURATION);
            // Needs both positive stacks and time remaining.
            if (stealStacks > 0 && stealTicks > 0) {
                // Rounds ticks up to whole seconds: 21 ticks gives 2 and 20 ticks gives 1.
                int remainSec = (stealTicks + 19) / 20;
                float ratio = Mth.clamp((float) stealTicks / seniorious.STEAL_DURATION, 0f, 1f);
                out.add(new StatusEntry("sn_steal", Category.BUFF, Component.translatable("hud.tprt.destiny.sn_steal"), "x" + stealStacks, remainSec, ratio, COLOR_AZURE));
            }

            long restUntil = ChthollyDataKeys.getLong(data, ChthollyDataKeys.SN_REST_UNTIL);
            int restTicks = ChthollyDataKeys.getRemainingTicks(gameTime, restUntil, seniorious.REST_DURATION);
            // The rest cooldown is shown with the tune count as "count/required".
            if (restTicks > 0) {
                int remainSec = (restTicks + 19) / 20;
                int tuneCount = data.getInt(ChthollyDataKeys.SN_TUNE_COUNT);
                float ratio = Mth.clamp((float) restTicks / seniorious.REST_DURATION, 0f, 1f);
                out.add(new StatusEntry("sn_rest", Category.COOLDOWN, Component.translatable("hud.tprt.destiny.sn_rest"), tuneCount + "/" + seniorious.TUNE_REQUIRED, remainSec, ratio, COLOR_COOLDOWN));
            }
        }

        // ===== before_i_vanish =====
        collectBeforeIVanishStatuses(player, gameTime, out);

        // ===== what_do_you_do_at_the_end_of_the_world =====
        int weLevel = sync.weLevel();
        // Nothing from this section is added while the synced level is 0 or below.
        if (weLevel > 0) {
            int phase = Math.max(1, sync.wePhase());
            float pool = sync.wePoolTenths() / 10f;
            int berserkSec = sync.weBerserkSec();
            int cdSec = sync.weCdSec();

            // 狂暴阶段（phase 3）
            if (phase == 3 && berserkSec > 0) {
                // The progress ratio is remaining seconds over the level's total berserk duration.
                // The badge shows the pool when there is one, otherwise the level.
                float totalSec = what_do_you_do_at_the_end_of_the_world.getBerserkDurationTicks(weLevel) / 20f;
                out.add(new StatusEntry("we_berserk", Category.BURST, Component.translatable("hud.tprt.destiny.we_berserk"), pool > 0.05f ? String.format("%.1f", pool) : "Lv." + weLevel, berserkSec, Mth.clamp(berserkSec / Math.max(1f, totalSec), 0f, 1f), COLOR_CRIMSON));
            } else if (phase == 2) {
                // 锚定阶段（phase 2）
                out.add(new StatusEntry("we_anchor", Category.BUFF, Component.translatable("hud.tprt.destiny.we_anchor"), "Lv." + weLevel, 0, 1f, COLOR_AZURE));
            }

            // 延迟伤害池（狂暴阶段外显示）
            if (pool > 0.05f && phase != 3) {
                // The pool card is hidden in phase 3 because the berserk badge already shows the
                // pool. Its bar has a floor of 0.05.
                float ratio = Mth.clamp(pool / Math.max(1f, player.getMaxHealth()), 0.05f, 1f);
                out.add(new StatusEntry("we_pool", Category.COOLDOWN, Component.translatable("hud.tprt.destiny.we_pool"), String.format("%.1f", pool), 0, ratio, COLOR_POOL_AMBER));
            }

            // 回溯冷却
            if (cdSec > 0) {
                // The maximum is converted from ticks to seconds. A floor of 1 avoids dividing by
                // zero.
                float maxCd = what_do_you_do_at_the_end_of_the_world.getRewindCooldownTicks(weLevel) / 20f;
                out.add(new StatusEntry("we_cd", Category.COOLDOWN, Component.translatable("hud.tprt.destiny.we_cd"), null, cdSec, Mth.clamp(cdSec / Math.max(1f, maxCd), 0f, 1f), COLOR_COOLDOWN));
            }
        }

        // The same active flag controls the top bar's shield and finale display.
        if (sync.hgActive()) {
            float shield = sync.hgShieldTenths() / 10f;
            float peak = sync.hgPeakTenths() / 10f;
            int finaleSec = sync.hgFinaleSec();
            int cdSec = sync.hgCdSec();

            if (finaleSec > 0) {
                // A fixed 8-second span scales the finale bar.
                float totalSec = 8f;
                out.add(new StatusEntry("hg_finale", Category.BURST, Component.translatable("hud.tprt.destiny.hg_finale"), peak > 0.05f ? String.format("%.1f", peak) : null, finaleSec, Mth.clamp(finaleSec / totalSec, 0f, 1f), COLOR_GOLD));
            } else if (shield > 0.05f) {
                float ratio = Mth.clamp(shield / Math.max(1f, player.getMaxHealth()), 0.05f, 1f);
                out.add(new StatusEntry("hg_shield", Category.BUFF, Component.translatable("hud.tprt.destiny.hg_shield"), String.format("%.1f", shield), 0, ratio, COLOR_AZURE));
            }

            if (cdSec > 0) {
                // A fixed 25-second span scales the cooldown bar. Longer cooldowns stay full until
                // they fall below it.
                float maxCd = 25f;
                out.add(new StatusEntry("hg_cd", Category.COOLDOWN, Component.translatable("hud.tprt.destiny.hg_cd"), null, cdSec, Mth.clamp(cdSec / maxCd, 0f, 1f), COLOR_COOLDOWN));
            }
        }

        // All three conditions must hold before the echo card appears.
        if (sync.elActive() && sync.elActiveTargets() > 0 && sync.elMaxStoredTenths() > 0) {
            float maxStored = sync.elMaxStoredTenths() / 10f;
            int remainSec = sync.elRemainSec();
            float totalSec = 5f;
            // The timer is floored at 1, so this card always shows a countdown. The progress floor
            // is 0.1.
            out.add(new StatusEntry("el_echo", Category.BURST, Component.translatable("hud.tprt.destiny.el_echo"), String.format("x%d · %.1f", sync.elActiveTargets(), maxStored), Math.max(1, remainSec), Mth.clamp(remainSec / totalSec, 0.1f, 1f), COLOR_CRIMSON));
        }

        // These values are read without any held-item check. Only the linked-sword card below
        // requires the tool in hand.
        int hoverCount = sync.ssHoverCount();
        int hoverSec = sync.ssHoverSec();
        int waymarkCount = sync.ssWaymarkCount();
        int waymarkSec = sync.ssWaymarkSec();
        String linkedSword = sync.ssLinkedSword();

        if (hoverCount > 0) {
            out.add(new StatusEntry("ss_hover", Category.BUFF, Component.translatable("hud.tprt.destiny.ss_hover"), "x" + hoverCount + "/" + even_as_the_sun_sets.MAX_HOVER_ARROWS, hoverSec, Mth.clamp((float) hoverCount / even_as_the_sun_sets.MAX_HOVER_ARROWS, 0.1f, 1f), COLOR_AZURE));
        }

        if (waymarkCount > 0) {
            // From 5 waymarks the card moves to BURST in crimson, which sorts it higher. The key
            // stays the same, so this switch does not flash.
            boolean nearAutoRecall = waymarkCount >= 5;
            out.add(new StatusEntry("ss_waymark", nearAutoRecall ? Category.BURST : Category.BUFF, Component.translatable("hud.tprt.destiny.ss_waymark"), "x" + waymarkCount + "/" + even_as_the_sun_sets.AUTO_RECALL_THRESHOLD, waymarkSec, Mth.clamp((float) waymarkCount / even_as_the_sun_sets.AUTO_RECALL_THRESHOLD, 0.1f, 1f), nearAutoRecall ? COLOR_CRIMSON : COLOR_GOLD));
        }

        if (!linkedSword.isEmpty() && !findHeldStackWithModifier(player, ModifierIds.even_as_the_sun_sets).isEmpty()) {
            // Names longer than 8 characters are cut to 8 and followed by "...".
            String badge = linkedSword.length() > 8 ? linkedSword.substring(0, 8) + "..." : linkedSword;
            out.add(new StatusEntry("ss_sword", Category.BUFF, Component.translatable("hud.tprt.destiny.ss_sword"), badge, 0, 1f, COLOR_GOLD));
        }
    }

    // ========== before_i_vanish 状态收集 ==========

    /**
     * before_i_vanish 状态收集：
     * <ul>
     *   <li><b>宽限期</b>（BURST）：剩余时间与命中计数（x/6）；</li>
     *   <li><b>守护剑</b>（BUFF）：存在守护剑时显示；</li>
     *   <li><b>冷却</b>（COOLDOWN）：仅在宽限期之外显示剩余冷却。</li>
     * </ul>
     * 仅当主手、副手或快捷栏中存在带该词条的工具时才收集。
     */
    private static void collectBeforeIVanishStatuses(Player player, long gameTime, List<StatusEntry> out) {
        // Used only as a presence check. The values come from the loop below.
        ItemStack primaryStack = findHotbarOrHandStackWithModifier(player, ModifierIds.before_i_vanish);
        if (primaryStack.isEmpty()) return;

        // 在主手、副手与快捷栏中分别取宽限期与冷却剩余时长最长的一把
        IModDataView graceData = null;
        int graceTicks = 0;
        Inventory inv = player.getInventory();
        // Both hands are added first, then the hotbar.
        List<ItemStack> checkList = new ArrayList<>(11);
        checkList.add(player.getMainHandItem());
        checkList.add(player.getOffhandItem());
        for (int i = 0; i < Inventory.getSelectionSize(); i++) {
            ItemStack s = inv.getItem(i);
            // The main-hand item is also a hotbar slot, so it is skipped by reference to avoid
            // visiting it twice. The off hand is not a hotbar slot.
            if (s != player.getMainHandItem()) checkList.add(s);
        }

        IModDataView cdData = null;
        int maxCdTicks = 0;
        // Grace and cooldown are maximised separately, so they may come from different tools. The
        // strict comparison keeps the earliest tool on ties, with the main hand first.
        for (ItemStack candidate : checkList) {
            if (!hasModifier(candidate, ModifierIds.before_i_vanish)) continue;
            IModDataView data = ToolStack.from(candidate).getPersistentData();
            int gt = before_i_vanish.getGraceRemainingTicks(data, gameTime);
            if (gt > graceTicks) {
                graceTicks = gt;
                graceData = data;
            }
            int ct = before_i_vanish.getCooldownRemainingTicks(data, gameTime);
            if (ct > maxCdTicks) {
                maxCdTicks = ct;
                cdData = data;
            }
        }

        // ===== 宽限期 =====
        if (graceData != null && graceTicks > 0) {
            int hits = graceData.getInt(ChthollyDataKeys.BV_VANISHING_HITS);
            int remainSec = (graceTicks + 19) / 20;
            float ratio = Mth.clamp((float) graceTicks / before_i_vanish.VANISHING_DURATION_TICKS, 0f, 1f);
            out.add(new StatusEntry("bv_grace", Category.BURST,
                    Component.translatable("hud.tprt.destiny.bv_grace"),
                    hits + "/" + before_i_vanish.REFORGE_REQUIRED_HITS, remainSec, ratio, COLOR_GOLD));
        }

        // ===== 守护剑（存在时显示） =====
        if (!before_i_vanish.findFirstGuardianSwordStack(player).isEmpty()) {
            out.add(new StatusEntry("bv_guardian", Category.BUFF,
                    Component.translatable("hud.tprt.destiny.bv_guardian"),
                    null, 0, 1f, COLOR_AZURE));
        }

        // ===== 冷却 =====
        if (cdData != null && maxCdTicks > 0 && graceTicks <= 0) {
            int cdSec = (maxCdTicks + 19) / 20;
            float ratio = Mth.clamp((float) maxCdTicks / before_i_vanish.VANISHING_COOLDOWN_TICKS, 0f, 1f);
            out.add(new StatusEntry("bv_cd", Category.COOLDOWN,
                    Component.translatable("hud.tprt.destiny.bv_cd"),
                    null, cdSec, ratio, COLOR_COOLDOWN));
        }
    }

    // ========== 工具辅助 ==========

    /**
     * 查找主手或副手中持有指定 ModifierId 的物品
     */
    private static ItemStack findHeldStackWithModifier(Player player, ModifierId id) {
        // Returns ItemStack.EMPTY rather than null, so callers test with isEmpty.
        ItemStack main = player.getMainHandItem();
        if (hasModifier(main, id)) return main;
        ItemStack off = player.getOffhandItem();
        if (hasModifier(off, id)) return off;
        return ItemStack.EMPTY;
    }

    /**
     * 扩展版：在 findHeldStackWithModifier 基础上，如果主/副手均无，
     * 遍历玩家快捷栏，返回第一个持有该词条的物品。
     */
    private static ItemStack findHotbarOrHandStackWithModifier(Player player, ModifierId id) {
        // Checks hands first, then hotbar slots in order from 0. The first match wins.
        ItemStack held = findHeldStackWithModifier(player, id);
        if (!held.isEmpty()) return held;
        Inventory inv = player.getInventory();
        for (int i = 0; i < Inventory.getSelectionSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (hasModifier(stack, id)) return stack;
        }
        return ItemStack.EMPTY;
    }

    private static boolean hasModifier(ItemStack stack, ModifierId id) {
        // Cheap checks come first, and uninitialized tools count as having no modifier, so
        // ToolStack.from only sees initialized modifiable stacks.
        if (stack.isEmpty() || !(stack.getItem() instanceof IModifiable)) return false;
        if (!ToolStack.isInitialized(stack)) return false;
        ToolStack tool = ToolStack.from(stack);
        return tool.getModifierLevel(id) > 0;
    }

    private static String formatTime(int totalSeconds) {
        // Negative values show as 0:00. The format is minutes and two-digit seconds: 75 gives
        // "1:15" and 600 gives "10:00".
        int sec = Math.max(0, totalSeconds);
        return String.format("%d:%02d", sec / 60, sec % 60);
    }
}
