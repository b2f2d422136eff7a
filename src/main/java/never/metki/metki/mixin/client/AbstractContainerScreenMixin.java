/*
 * Extends container screens to draw ping highlights over slots and to pass mouse clicks to the
 * ping keybinding handler. init records when the screen opened, and that time later scales
 * highlight alpha so highlights fade in with the screen. mouseClicked first offers the click to
 * PingKeybindings and, when that reports it handled the click, returns true and skips the screen's
 * own handling. After each slot is drawn, active pings from ClientPingManager are matched to the
 * last interacted block or entity, or accepted as player-inventory pings. They are then matched by
 * slot index and item, and a tinted, pulsing 16×16 texture is blitted over the slot.
 */
package never.metki.metki.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(AbstractContainerScreen.class)
public class AbstractContainerScreenMixin {
    /**
     * Three slot overlay textures: the draw step picks the second for ALERT, the third for DANGER
     * and the first for every other ping type.
     */
    private static final Identifier PING_TEXTURE_1 = Identifier.fromNamespaceAndPath("metki",
            "textures/gui/container_ping_1.png");
    private static final Identifier PING_TEXTURE_2 = Identifier.fromNamespaceAndPath("metki",
            "textures/gui/container_ping_2.png");
    private static final Identifier PING_TEXTURE_3 = Identifier.fromNamespaceAndPath("metki",
            "textures/gui/container_ping_3.png");

    /**
     * Wall-clock milliseconds when init last ran, zero before that; onExtractSlot uses it to fade
     * highlights in over the first 250 ms after the screen opens.
     */
    private long metki$screenOpenTime;

    @org.spongepowered.asm.mixin.injection.Inject(method = "init", at = @At("TAIL"))
    private void onInit(org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        this.metki$screenOpenTime = System.currentTimeMillis();
    }

    /**
     * Injected at HEAD so the ping handler sees the click first; setting a return value through
     * the cancellable callback ends mouseClicked there, so a handled click is not also treated as
     * a normal slot click.
     */
    @org.spongepowered.asm.mixin.injection.Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void onMouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick,
            org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir) {
        if (never.metki.metki.client.PingKeybindings.handleContainerMouseClick(
                net.minecraft.client.Minecraft.getInstance(), (AbstractContainerScreen<?>) (Object) this,
                event.button())) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Runs at the end of extractSlot for each slot, so the overlay is layered after the slot's own
     * content.
     */
    @org.spongepowered.asm.mixin.injection.Inject(method = "extractSlot", at = @At("TAIL"))
    private void onExtractSlot(net.minecraft.client.gui.GuiGraphicsExtractor guiGraphics,
                               net.minecraft.world.inventory.Slot slot, int mouseX, int mouseY,
                               org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.level == null || client.player == null)
            return;

        // The player's own inventory shows only player inventory pings
        boolean inventorySlot = slot.container instanceof net.minecraft.world.entity.player.Inventory;
        // Going through Object lets instanceof test the real screen class, since the mixin class
        // has no compile-time relation to those screen types.
        Object screen = this;
        // Inventory, crafting, workstation, trading, beacon and enchanting screens get no
        // highlights at all; only other container screens reach the matching below.
        if (screen instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen
                || screen instanceof net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen
                || screen instanceof net.minecraft.client.gui.screens.inventory.CraftingScreen
                || screen instanceof net.minecraft.client.gui.screens.inventory.AnvilScreen
                || screen instanceof net.minecraft.client.gui.screens.inventory.GrindstoneScreen
                || screen instanceof net.minecraft.client.gui.screens.inventory.LoomScreen
                || screen instanceof net.minecraft.client.gui.screens.inventory.CartographyTableScreen
                || screen instanceof net.minecraft.client.gui.screens.inventory.StonecutterScreen
                || screen instanceof net.minecraft.client.gui.screens.inventory.MerchantScreen
                || screen instanceof net.minecraft.client.gui.screens.inventory.BeaconScreen
                || screen instanceof net.minecraft.client.gui.screens.inventory.EnchantmentScreen) {
            return;
        }

        // Match pings to this container
        net.minecraft.core.BlockPos containerPos = never.metki.metki.client.ClientInteractionTracker
                .getLastInteractedBlockPos();
        net.minecraft.world.entity.Entity containerEntity = never.metki.metki.client.ClientInteractionTracker
                .getLastInteractedEntity();

        for (never.metki.metki.Ping ping : never.metki.metki.client.ClientPingManager.getActivePings()) {
            // Match by entity ID or position
            boolean matchesContainer = false;

            // An entity ID other than -1 marks an entity ping, which matches only by ID and never
            // by position; other pings compare positions instead.
            if (ping.getEntityId() != -1) {
                if (containerEntity != null && ping.getEntityId() == containerEntity.getId()) {
                    matchesContainer = true;
                }
            } else if (containerPos != null) {
                // Squared distance from the ping to the block's centre; below 0.1 means within
                // about 0.316 blocks. Example: a ping at (10.5, 64.5, 3.5) and a container at (10,
                // 64, 3) give 0, a match.
                double dist = Math.pow(ping.getX() - (containerPos.getX() + 0.5), 2) +
                        Math.pow(ping.getY() - (containerPos.getY() + 0.5), 2) +
                        Math.pow(ping.getZ() - (containerPos.getZ() + 0.5), 2);
                if (dist < 0.1) {
                    matchesContainer = true;
                }
            }

            // Player inventory pings apply to all containers
            if (!matchesContainer) {
                if (never.metki.metki.client.render.PingRenderUtils.isPlayerInventoryPing(ping.getDescription())) {
                    matchesContainer = true;
                }
            }

            if (matchesContainer) {
                net.minecraft.world.item.ItemStack pingItem = ping.getItemStack();
                // Pings without an item, and empty slots, are never highlighted.
                if (pingItem != null && !pingItem.isEmpty() && slot.hasItem()) {
                    // Slot index the ping was made from, or negative if none
                    int pingSlot = never.metki.metki.client.render.PingRenderUtils.getSlotIndex(ping.getDescription());

                    // Match item stack
                    boolean itemMatches = net.minecraft.world.item.ItemStack.isSameItemSameComponents(slot.getItem(),
                            pingItem);

                    // Check slot and item match
                    boolean slotMatches = false;

                    boolean isPlayerInvPing = never.metki.metki.client.render.PingRenderUtils
                            .isPlayerInventoryPing(ping.getDescription());

                    // A player-inventory ping only lights slots backed by the player's Inventory,
                    // and any other ping only lights slots from other containers, so the player's
                    // rows under a chest stay dark for a chest ping.
                    if (isPlayerInvPing != inventorySlot)
                        continue;
                    // getContainerSlot is the index within the slot's own container, not the
                    // menu-wide slot number.
                    int actualSlot = slot.getContainerSlot();

                    if (pingSlot >= 0) {
                        // Ping specified a specific slot - check if it matches
                        slotMatches = (actualSlot == pingSlot) && itemMatches;
                    } else {
                        // Ping was for item type only, match if item matches
                        slotMatches = itemMatches;
                    }

                    if (slotMatches) {
                        // Check if we should still show the ping based on duration
                        long durationMs = System.currentTimeMillis() - ping.getLifecycleStartTime();
                        long maxDuration = ping.getLifecycleDurationMs();
                        // Drawing stops at 1.5 times the lifecycle, for example 15000 ms for a
                        // 10000 ms ping; an age below zero is also skipped.
                        long maxGlowDuration = (long) (maxDuration * 1.5);

                        if (durationMs < 0 || durationMs >= maxGlowDuration) {
                            // Ping expired or invalid
                            continue;
                        }

                        // Calculate alpha for fading
                        float alpha = 1.0f;

                        // Fade out in last 1 second
                        long timeRemaining = maxDuration - durationMs;
                        // Example with maxDuration 10000: at age 9500, timeRemaining is 500 and
                        // alpha becomes 0.5; from age 10000 on, timeRemaining is zero or negative
                        // and alpha is clamped to 0.
                        if (timeRemaining < 1000) {
                            alpha = Math.max(0.0f, timeRemaining / 1000.0f);
                        }

                        // Fade in
                        alpha *= Math.min(1.0f, durationMs / 250.0f);

                        // Fade in screen transition
                        long screenOpenDuration = System.currentTimeMillis() - this.metki$screenOpenTime;
                        // Both fade-ins use 250 ms: a ping 100 ms old in a screen open for 50 ms
                        // gives 0.4 × 0.2 = 0.08 before pulsing.
                        alpha *= Math.min(1.0f, screenOpenDuration / 250.0f);

                        // Draw the ping highlight
                        int x = slot.x;
                        int y = slot.y;
                        int rawColor = never.metki.metki.client.render.PingRenderUtils.getPingColor(ping);

                        // Pulsing effect
                        float pulse = (float) Math.sin(System.currentTimeMillis() / 200.0) * 0.125f
                                + 0.875f;
                        // The pulse swings between 0.75 and 1.0 with a period of about 1.26 s (2π
                        // × 200 ms).
                        alpha *= pulse;

                        // Brighter color for glow
                        float glowIntensity = 1.3f;
                        // Channels come from the 0xRRGGBB bits of the ping colour, with any alpha
                        // bits ignored, and are brightened by 1.3 then capped at 1; for example
                        // red 200 gives 200/255 × 1.3 ≈ 1.02, capped to 1.0.
                        float r = Math.min(1.0f, (rawColor >> 16 & 0xFF) / 255.0f * glowIntensity);
                        float g = Math.min(1.0f, (rawColor >> 8 & 0xFF) / 255.0f * glowIntensity);
                        // The blit below tints the whole 16×16 texture at the slot's top-left with
                        // these values packed as ARGB, each rounded after scaling to 255, so alpha
                        // 0.5 becomes 128.
                        float b = Math.min(1.0f, (rawColor & 0xFF) / 255.0f * glowIntensity);

                        // Select texture based on ping type
                        Identifier texture = PING_TEXTURE_1; // Default
                        if (ping.getType() == never.metki.metki.PingType.ALERT) {
                            texture = PING_TEXTURE_2;
                        } else if (ping.getType() == never.metki.metki.PingType.DANGER) {
                            texture = PING_TEXTURE_3;
                        }

                        // Render simple PNG slot texture
                        guiGraphics.blit(
                                net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED,
                                texture,
                                x, y,
                                0f, 0f,
                                16, 16,
                                16, 16,
                                16, 16,
                                Math.round(alpha * 255) << 24 | Math.round(r * 255) << 16
                                        | Math.round(g * 255) << 8 | Math.round(b * 255));
                    }
                }
            }
        }
    }
}
