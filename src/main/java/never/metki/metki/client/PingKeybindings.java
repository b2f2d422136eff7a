/*
 * Handles the client side of pinging. It registers three key mappings and polls them every tick. A
 * short press of the ping key sends a quick ping at whatever the crosshair hits, and a hold of
 * more than 250 ms opens a radial menu whose choice is sent as a world ping. Both paths raycast
 * blocks with a filter that steps past plants and other configured blocks, then look for entities
 * along the shortened ray. They build an icon stack and a description before sending a packet
 * through the common client-to-server sender. In container screens, the key or mouse pings the
 * hovered slot, and repeated pings on the same slot cycle LOOK, ALERT and DANGER. Static fields
 * carry press timing, captured menu targets and the cycle map between calls, so register must run
 * before tick or the key helpers.
 */
package never.metki.metki.client;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.BeaconScreen;
import net.minecraft.client.gui.screens.inventory.CartographyTableScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.client.gui.screens.inventory.GrindstoneScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.LoomScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.gui.screens.inventory.StonecutterScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.entity.vehicle.minecart.Minecart;
import net.minecraft.world.entity.vehicle.minecart.MinecartChest;
import net.minecraft.world.entity.vehicle.minecart.MinecartCommandBlock;
import net.minecraft.world.entity.vehicle.minecart.MinecartFurnace;
import net.minecraft.world.entity.vehicle.minecart.MinecartHopper;
import net.minecraft.world.entity.vehicle.minecart.MinecartSpawner;
import net.minecraft.world.entity.vehicle.minecart.MinecartTNT;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.MetkiCommon;
import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.client.render.PingRenderUtils;
import never.metki.metki.mixin.client.AbstractContainerScreenAccessor;
import never.metki.metki.network.PingPackets;

public class PingKeybindings {
    /**
     * These stay null until register() runs; isPingKey, tick and handleContainerMouseClick
     * dereference them.
     */
    public static KeyMapping pingKey;
    public static KeyMapping pingTeleportKey;
    public static KeyMapping pingVisibilityKey;

    /**
     * Public so other code can set it. While it is true, holding the key does nothing, and the
     * next release clears it without sending any ping.
     */
    public static boolean preventPingOnRelease = false;

    /**
     * Wall-clock milliseconds at which the current out-of-screen press began; 0 when idle.
     */
    private static long pressStartTime = 0;
    /**
     * Edge detector for the world key: false to true marks a new press, and true to false marks a
     * release that may send a quick ping.
     */
    private static boolean wasPressedLastTick = false;
    /**
     * Set once a hold has opened a screen, so that the matching release does not also send a quick
     * ping.
     */
    private static boolean hasOpenedMenu = false;
    private static long screenPressStartTime = 0;
    /**
     * Armed by handleScreenKeyPress and consumed by handleScreenKeyRelease. A release pings only
     * when this press was seen inside a container screen.
     */
    private static boolean wasScreenPressed = false;
    /**
     * The container screen that containerPingTypeCycle belongs to, compared by identity; a
     * different screen instance empties the map.
     */
    private static Object lastScreen = null;
    /**
     * Maps a container description, including its "[slot:N]" suffix, to the last cycle index 0, 1
     * or 2 used for that slot.
     */
    private static final Map<String, Integer> containerPingTypeCycle = new HashMap<String, Integer>();
    /**
     * Captured when the radial menu opens, and read and cleared exactly once by triggerWorldPing.
     */
    private static Entity storedTargetEntity = null;
    private static Ping storedTargetPing = null;

    public static KeyMapping.Category category;

    /**
     * Must run before anything else touches the key mappings. All three keys share the
     * "metki:general" category.
     */
    public static void register() {
        category = new KeyMapping.Category(Identifier.fromNamespaceAndPath("metki", "general"));
        // The third argument is the default keyboard key code for the binding, which players can
        // rebind.
        pingKey = new KeyMapping("key.metki.ping", InputConstants.Type.KEYSYM, 86, category);
        pingTeleportKey = new KeyMapping("key.metki.ping_teleport", InputConstants.Type.KEYSYM, 96, category);
        pingVisibilityKey = new KeyMapping("key.metki.ping_visibility", InputConstants.Type.KEYSYM, 72, category); // H: free in vanilla and in the radial menu (1/2/3/L)
    }

    public static boolean isPingKey(int keyCode) {
        // Wraps a bare key code in a KeyEvent with zero scancode and zero modifiers, so it can be
        // tested against the binding.
        return pingKey.matches(new KeyEvent(keyCode, 0, 0));
    }

    public static boolean isPingKey(KeyEvent event) {
        return pingKey.matches(event);
    }

    /**
     * Runs once per client tick. It reads the ping key with isDown, so press length is measured by
     * wall clock in tick-sized steps, not by key events.
     */
    public static void tick(Minecraft client) {
        // Without a world or player, the press state is dropped. This keeps a press held across a
        // disconnect or a world load from firing later. hasOpenedMenu and preventPingOnRelease are
        // left untouched.
        if (client.level == null || client.player == null) {
            wasPressedLastTick = false;
            pressStartTime = 0;
            wasScreenPressed = false;
            return;
        }
            // Once no screen is open, a press started inside a container can no longer finish as a
            // slot ping.
            if (client.gui.screen() == null) {
                wasScreenPressed = false;
            }
        boolean isPressed = pingKey.isDown();
        if (isPressed) {
                // Marks the press as seen but skips timing and the menu. The early return also
                // skips the visibility and teleport keys for this tick.
                if (preventPingOnRelease) {
                    wasPressedLastTick = true;
                    return;
                }
                // Rising edge: start the timer and allow a new menu for this press.
                if (!wasPressedLastTick) {
                    pressStartTime = System.currentTimeMillis();
                    hasOpenedMenu = false;
                    wasPressedLastTick = true;
            } else if (!hasOpenedMenu && client.gui.screen() == null) {
                // With the press starting at t=1000 ms, a tick at 1260 opens the menu; a release
                // seen at 1200 sends a quick ping instead. Ticks are about 50 ms apart, so the
                // menu opens on the first tick after 250 ms have passed.
                if (System.currentTimeMillis() - pressStartTime > 250) {
                    // The first hold shows the style showcase and captures no targets.
                    // hasOpenedMenu is still set, so the release does not ping.
                    if (!MetkiConfig.get().radialMenuStyleChosen) {
                        client.gui.setScreen(RadialShowcaseScreen.firstChoice(MetkiConfig.get()));
                    } else {
                        // Targets are captured before the menu takes over the screen, so the
                        // callback pings what was under the crosshair when the menu opened, not
                        // what is there after the player picks.
                        storedTargetEntity = captureEntityTarget(client);
                        storedTargetPing = capturePingTarget(client);
                        client.gui.setScreen(new RadialMenuScreen((type, desc) -> triggerWorldPing(client, type, desc)));
                    }
                    hasOpenedMenu = true;
                }
            }
        } else {
                // Release of a suppressed press: reset and return without pinging. The return also
                // skips the visibility and teleport keys this tick.
                if (preventPingOnRelease) {
                    preventPingOnRelease = false;
                    wasPressedLastTick = false;
                    pressStartTime = 0;
                    return;
                }
                // A release pings only if this press was seen and no menu was opened by it.
                if (wasPressedLastTick) {
                    if (!hasOpenedMenu) {
                        triggerQuickPing(client);
                    }
            wasPressedLastTick = false;
            pressStartTime = 0;
                }
        }

        // consumeClick takes one queued click per call, so each press toggles the hiding once.
        if (pingVisibilityKey.consumeClick()) {
            PingVisibilityState.toggleTemporaryHide();
        }

        // consumeClick runs before the screen check, so a teleport click made while a screen is
        // open is consumed and dropped.
        if (pingTeleportKey.consumeClick() && client.gui.screen() == null) {
            // Checks run in order: feature switched off, then not creative or spectator; only when
            // both pass does the teleport happen. The refusals are shown as action-bar messages.
            if (!MetkiConfig.get().experimentalTeleport) {
                client.player.displayClientMessage(Component.literal("§c[Ping It!] " + MetkiConfigScreen.translateKey("metki.config.tp.disabled", MetkiConfig.get().language)), true);
            } else if (!client.player.isCreative() && !client.player.isSpectator()) {
                client.player.displayClientMessage(Component.literal("§c[Ping It!] " + MetkiConfigScreen.translateKey("metki.config.tp.creative_only", MetkiConfig.get().language)), true);
            } else {
                // The centre of the GUI-scaled window stands for the crosshair, just as in
                // triggerQuickPing and capturePingTarget.
                int cx = client.getWindow().getGuiScaledWidth() / 2;
                int cy = client.getWindow().getGuiScaledHeight() / 2;
                // With no ping drawn at the centre, nothing is sent and no message is shown.
                Ping target = PingRenderer.getPingAtScreenPos(cx, cy);
                if (target != null) {
                    Vec3 safePos = findSafeTeleportPos(client, target);
                    // Locale.US forces a dot decimal separator so the command parses; a position
                    // of x=10.5 is written as "10.50". Two decimals are kept.
                    String cmd = String.format(java.util.Locale.US, "tp %s %.2f %.2f %.2f", client.player.getName().getString(), safePos.x, safePos.y, safePos.z);
                    // Sent as an ordinary command, so the server applies its own permission rules
                    // to tp.
                    client.player.connection.sendCommand(cmd);
                    client.player.displayClientMessage(Component.literal("§a[Ping It!] " + MetkiConfigScreen.translateKey("metki.config.tp.success", MetkiConfig.get().language)), true);
                }
            }
        }
    }

    /**
     * Returns the first candidate that isSafeTeleportPos accepts. If none passes, it returns the
     * ping point raised by half a block, which is not checked.
     */
    private static Vec3 findSafeTeleportPos(Minecraft client, Ping target) {
        if (client.level == null || client.player == null) return new Vec3(target.getX(), target.getY(), target.getZ());
        double px = target.getX();
        double py = target.getY();
        double pz = target.getZ();

        // Block pings are sent with entity id -1 and placed at the block centre, which is usually
        // inside the solid block itself. Such pings try the neighbouring cells first. A ping at
        // (10.5, 64.5, 3.5) tries (10.5, 64.5, 2.5) first.
        if (target.getEntityId() == -1) {
            double[][] offsets = {
                {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0},
                {0, 1, 0}, {0, -1, 0}, {0, 0, -2}, {0, 0, 2},
                {-2, 0, 0}, {2, 0, 0}, {-1, 0, -1}, {1, 0, -1},
                {-1, 0, 1}, {1, 0, 1}, {0, 2, 0}, {0, -2, 0}
            };
            for (double[] off : offsets) {
                Vec3 candidate = new Vec3(px + off[0], py + off[1], pz + off[2]);
                if (isSafeTeleportPos(client, candidate)) {
                    return candidate;
                }
            }
        }

        // This list starts at the ping point itself. Entity pings use it first, and block pings
        // use it after all their neighbours have failed.
        double[][] offsets = {
            {0, 0, 0}, {0, 1, 0}, {0, -1, 0},
            {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1},
            {1, 1, 0}, {-1, 1, 0}, {0, 1, 1}, {0, 1, -1},
            {2, 0, 0}, {-2, 0, 0}, {0, 0, 2}, {0, 0, -2}
        };
        for (double[] off : offsets) {
            Vec3 candidate = new Vec3(px + off[0], py + off[1], pz + off[2]);
            if (isSafeTeleportPos(client, candidate)) {
                return candidate;
            }
        }
        // Last resort, returned without any safety check.
        return new Vec3(px, py + 0.5, pz);
    }

    /**
     * A spot counts as standable when the feet and head cells are not solid, the cell below is
     * solid, and there is no lava or fire at the feet and no lava at the head.
     */
    private static boolean isSafeTeleportPos(Minecraft client, Vec3 pos) {
        if (client.level == null) return false;
        // BlockPos.containing floors each coordinate, so y=64.5 puts the feet in block 64, the
        // head in 65 and the ground in 63.
        BlockPos feet = BlockPos.containing(pos.x, pos.y, pos.z);
        BlockPos head = feet.above();
        BlockPos ground = feet.below();
        BlockState feetState = client.level.getBlockState(feet);
        BlockState headState = client.level.getBlockState(head);
        BlockState groundState = client.level.getBlockState(ground);
        if (feetState.isSolid() || headState.isSolid()) return false;
        if (!groundState.isSolid()) return false;
        Block feetBlock = feetState.getBlock();
        Block headBlock = headState.getBlock();
        // Lava and fire are not solid, so they pass the checks above and need this separate test.
        boolean isHazard = feetBlock == Blocks.LAVA || feetBlock == Blocks.FIRE ||
                           feetBlock == Blocks.SOUL_FIRE || headBlock == Blocks.LAVA;
        return !isHazard;
    }

    /**
     * Only container screens arm the slot ping. Repeated press events from a held key do not move
     * the start time once it is armed.
     */
    public static void handleScreenKeyPress(Minecraft client, int keyCode) {
        if (isPingKey(keyCode)) {
            if (client.gui.screen() instanceof AbstractContainerScreen<?>) {
                if (!wasScreenPressed) {
                    screenPressStartTime = System.currentTimeMillis();
                    wasScreenPressed = true;
                }
            }
        }
    }

    public static void handleScreenKeyRelease(Minecraft client, int keyCode) {
        // The release of any other key also disarms the press. Pressing the ping key, then
        // pressing and releasing another key, then releasing the ping key sends nothing.
        if (!isPingKey(keyCode) || !wasScreenPressed) {
            wasScreenPressed = false;
            return;
        }
        // If the screen changed to a non-container screen between press and release, the press is
        // dropped.
        if (!(client.gui.screen() instanceof AbstractContainerScreen<?> containerScreen)) {
            wasScreenPressed = false;
            return;
        }
        wasScreenPressed = false;
        pingHoveredSlot(client, containerScreen);
    }

    /**
     * Handles a ping key bound to a mouse button. It pings on click, not on release, and returns
     * true only when it handled the click, so the caller can consume it.
     */
    public static boolean handleContainerMouseClick(Minecraft client, AbstractContainerScreen<?> screen, int button) {
        InputConstants.Key key = pingKey.getKey();
        if (client.player == null || key.getType() != InputConstants.Type.MOUSE || key.getValue() != button) {
            return false;
        }
        pingHoveredSlot(client, screen);
        return true;
    }

    private static void pingHoveredSlot(Minecraft client, AbstractContainerScreen<?> containerScreen) {
        // The accessor interface exposes the screen's hovered slot, which the screen does not make
        // public.
        AbstractContainerScreenAccessor accessor = (AbstractContainerScreenAccessor) containerScreen;
        Slot slot = accessor.metki$getHoveredSlot();
        // Empty slots and hovered gaps give no ping.
        if (slot == null || !slot.hasItem()) return;
        // Crafting grid and crafting result slots are never pinged.
        if (slot.container instanceof CraftingContainer || slot.container instanceof ResultContainer) return;
        // Copied so that later changes to the slot do not change the stack being sent.
        ItemStack stack = slot.getItem().copy();
        // Slots backed by the player's Inventory, and every slot in the creative or survival
        // inventory screens, are treated as the player's own items.
        boolean isPlayerInventory = slot.container instanceof Inventory || 
                                    containerScreen instanceof CreativeModeInventoryScreen || 
                                    containerScreen instanceof InventoryScreen;
        BlockState containerState = null;
        String containerDescription = "";
        Vec3 containerPos = null;
        int entityId = -1;
        if (isPlayerInventory) {
            // Own-item pings are anchored at the player's eye height and carry the player's entity
            // id, so the ping follows the player.
            containerDescription = PingRenderUtils.PLAYER_INVENTORY_TAG + "[slot:" + slot.getContainerSlot() + "]";
            entityId = client.player.getId();
            containerPos = client.player.position().add(0, client.player.getEyeHeight(), 0);
        } else {
            // The tracker's last right-clicked block or entity decides what the open container
            // belongs to.
            BlockPos lastPos = ClientInteractionTracker.getLastInteractedBlockPos();
            Entity lastEntity = ClientInteractionTracker.getLastInteractedEntity();
            // Workstation and trading screens, and any screen with nothing tracked, are treated
            // like the player's own inventory, because no placed container is shown there.
            boolean isPersonalContainer = containerScreen instanceof CraftingScreen || 
                                          containerScreen instanceof AnvilScreen || 
                                          containerScreen instanceof GrindstoneScreen ||
                                          containerScreen instanceof LoomScreen ||
                                          containerScreen instanceof CartographyTableScreen ||
                                          containerScreen instanceof StonecutterScreen ||
                                          containerScreen instanceof MerchantScreen ||
                                          containerScreen instanceof BeaconScreen ||
                                          containerScreen instanceof EnchantmentScreen ||
                                          (lastPos == null && lastEntity == null);
            if (isPersonalContainer) {
                containerDescription = PingRenderUtils.PLAYER_INVENTORY_TAG + "[slot:" + slot.getContainerSlot() + "]";
                entityId = client.player.getId();
                containerPos = client.player.position().add(0, client.player.getEyeHeight(), 0);
            } else {
                // When both are tracked, the entity wins over the block.
                if (lastEntity != null) {
                    entityId = lastEntity.getId();
                    // Entity containers anchor at the middle of their bounding box.
                    containerPos = lastEntity.position().add(0, lastEntity.getBbHeight() / 2.0, 0);
                    containerDescription = "[" + lastEntity.getDisplayName().getString() + "][slot:" + slot.getContainerSlot() + "]";
                } else {
                    // This branch is reached only when lastEntity is null. That means lastPos is
                    // non-null here, because if both were null the screen would have been treated
                    // as personal.
                    containerPos = new Vec3(lastPos.getX() + 0.5, lastPos.getY() + 0.5, lastPos.getZ() + 0.5);
                    containerState = client.level != null ? client.level.getBlockState(lastPos) : null;
                    // Uses the block's display name, and falls back to the screen title when there
                    // is no level or the block is now air. A chest, slot 5, gives "[<chest
                    // name>][slot:5]".
                    if (containerState != null && !containerState.isAir()) {
                        containerDescription = "[" + containerState.getBlock().getName().getString() + "]";
                    }
                    if (containerDescription.isEmpty()) {
                        containerDescription = "[" + containerScreen.getTitle().getString() + "]";
                    }
                    containerDescription = containerDescription + "[slot:" + slot.getContainerSlot() + "]";
                }
            }
        }
        // The key includes the slot suffix, so each slot cycles on its own.
        String cycleKey = containerDescription;
        // Switching to another screen instance resets every slot's cycle.
        if (containerScreen != lastScreen) {
            lastScreen = containerScreen;
            containerPingTypeCycle.clear();
        }
        int cycle = 0;
        if (containerPingTypeCycle.containsKey(cycleKey)) {
            int prevCycle = containerPingTypeCycle.get(cycleKey);
            // First ping on a key gives 0 (LOOK), then 1 (ALERT), then 2 (DANGER), then back to 0.
            cycle = (prevCycle + 1) % 3;
        }
        containerPingTypeCycle.put(cycleKey, cycle);
        PingType type;
        if (cycle == 0) {
            type = PingType.LOOK;
        } else if (cycle == 1) {
            type = PingType.ALERT;
        } else {
            type = PingType.DANGER;
        }
        // containerPos is set on every branch above, so it is never null here.
        sendPing(containerPos.x, containerPos.y, containerPos.z, type, stack, entityId, containerDescription, null);
    }

    /**
     * Returns true when the raycast should pass through this block. It matches substrings of the
     * registry path and of the lowercase simple class name. The level and pos parameters are not
     * read.
     */
    public static boolean shouldSkipBlock(Level level, BlockPos pos, BlockState state) {
        Block block = state.getBlock();
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        String className = block.getClass().getSimpleName().toLowerCase();

        // The leading exclusions are needed because "grass" would otherwise match "grass_block".
        // Examples: "poppy" matches by name, and "sculk_vein" is listed directly.
        boolean isPlantBlock = !path.equals("grass_block") && !path.equals("dirt_path") && !path.equals("mycelium") && !path.equals("podzol") &&
                              (block instanceof VegetationBlock || block instanceof DoublePlantBlock || block instanceof CropBlock ||
                              path.equals("short_grass") || path.equals("tall_grass") || path.equals("fern") ||
                              path.equals("large_fern") || path.equals("dead_bush") || path.equals("cobweb") ||
                              path.equals("spore_blossom") || path.equals("sweet_berry_bush") || path.equals("snow") ||
                              path.equals("powder_snow") ||
                              path.contains("grass") || path.contains("flower") || path.contains("fern") ||
                              path.contains("dandelion") || path.contains("poppy") || path.contains("orchid") ||
                              path.contains("allium") || path.contains("bluet") || path.contains("tulip") ||
                              path.contains("daisy") || path.contains("cornflower") || path.contains("lily") ||
                              path.contains("rose") || path.contains("sunflower") || path.contains("lilac") ||
                              path.contains("peony") || path.contains("pitcher") || path.contains("torchflower") ||
                              path.equals("bush") ||
                              path.contains("wheat") || path.contains("carrot") || path.contains("potato") ||
                              path.contains("beetroot") || path.contains("sculk_vein") ||
                              className.contains("flower") || className.contains("grass") || className.contains("fern") ||
                              className.contains("bush") || className.contains("crop"));

        // Plant skipping depends only on raycastSkipGrass and still applies when smartRaycast is
        // off.
        if (isPlantBlock && MetkiConfig.get().raycastSkipGrass) {
            return true;
        }

        MetkiConfig cfg = MetkiConfig.get();
        // With smart raycast off, no further categories are skipped.
        if (!cfg.smartRaycast) {
            return false;
        }

        // Signs, banners, chests, shulkers, barrels and plaques are always kept, even when a later
        // category would match. "oak_wall_sign" stops here and is pinged.
        boolean isSign = path.contains("sign") || className.contains("sign");
        boolean isBanner = path.contains("banner") || className.contains("banner");
        boolean isContainer = path.contains("chest") || className.contains("chest") || 
                              path.contains("shulker") || className.contains("shulker") ||
                              path.contains("barrel") || className.contains("barrel") ||
                              path.contains("plaque") || className.contains("plaque");
        if (isSign || isBanner || isContainer) {
            return false;
        }

        if (cfg.raycastSkipTorches) {
            // Covers lights besides torches, for example "soul_lantern", "candle" and "campfire".
            boolean isTorch = block instanceof TorchBlock ||
                             path.contains("torch") || path.contains("lantern") || path.contains("candle") ||
                             path.contains("froglight") || path.contains("campfire") ||
                             className.contains("torch") || className.contains("lantern") || className.contains("candle") ||
                             className.contains("froglight") || className.contains("campfire");
            if (isTorch) return true;
        }

        if (cfg.raycastSkipVines) {
            // Leaves, vines, veins, lichen, kelp and seagrass are grouped under the vine setting.
            boolean isVine = block instanceof VineBlock ||
                            block instanceof LeavesBlock ||
                            path.contains("leaves") || path.contains("vine") || path.contains("vein") ||
                            path.contains("lichen") || path.contains("ivy") ||
                            path.contains("kelp") || path.contains("seagrass") ||
                            className.contains("leaves") || className.contains("vine") || className.contains("vein") ||
                            className.contains("lichen") || className.contains("kelp") || className.contains("seagrass");
            if (isVine) return true;
        }

        if (cfg.raycastSkipGlass) {
            // "pane" on the class name also catches glass panes whose class name lacks "glass".
            boolean isGlass = path.contains("glass") || path.equals("iron_bars") ||
                             className.contains("glass") || className.contains("pane");
            if (isGlass) return true;
        }

        if (cfg.raycastSkipBarriers) {
            // Invisible utility blocks: barrier, light and structure_void.
            boolean isBarrier = path.equals("barrier") || path.equals("light") || path.equals("structure_void") ||
                               className.contains("barrier");
            if (isBarrier) return true;
        }

        return false;
    }

    // Walks the block grid along the ray to find fire, portals and fluids that the normal raycast passes through.
    private static BlockHitResult voxelClip(Level level, Vec3 start, Vec3 end, ClipContext.Fluid fluidClip) {
        double x1 = start.x;
        double y1 = start.y;
        double z1 = start.z;
        double x2 = end.x;
        double y2 = end.y;
        double z2 = end.z;

        // Cell coordinates of the start and end points; the walk stops once the end cell has been
        // checked.
        int i = BlockPos.containing(x1, y1, z1).getX();
        int j = BlockPos.containing(x1, y1, z1).getY();
        int k = BlockPos.containing(x1, y1, z1).getZ();

        int iEnd = BlockPos.containing(x2, y2, z2).getX();
        int jEnd = BlockPos.containing(x2, y2, z2).getY();
        int kEnd = BlockPos.containing(x2, y2, z2).getZ();

        double dx = x2 - x1;
        double dy = y2 - y1;
        double dz = z2 - z1;
        // Direction of travel on each axis: -1, 0 or +1.
        int stepX = (dx > 0) ? 1 : ((dx < 0) ? -1 : 0);
        int stepY = (dy > 0) ? 1 : ((dy < 0) ? -1 : 0);
        int stepZ = (dz > 0) ? 1 : ((dz < 0) ? -1 : 0);

        // tMax is the ray fraction (0 at start, 1 at end) at which the next cell boundary on that
        // axis is crossed. With start x=0.3 and dx=10, tMaxX=(1-0.3)/10=0.07. With dx=-10,
        // tMaxX=(0-0.3)/-10=0.03.
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : ((i + (stepX > 0 ? 1 : 0) - x1) / dx);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : ((j + (stepY > 0 ? 1 : 0) - y1) / dy);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : ((k + (stepZ > 0 ? 1 : 0) - z1) / dz);

        // tDelta is the ray fraction needed to cross one whole cell; for |dx|=10 it is 0.1. A
        // still axis gets MAX_VALUE, so it is never chosen.
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : (stepX / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : (stepY / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ / dz);

        // Caps the walk at 200 cells. A path that needs more cells ends with null.
        int maxSteps = 200;
        while (maxSteps-- > 0) {
            BlockPos pos = new BlockPos(i, j, k);
            BlockState state = level.getBlockState(pos);
            Block block = state.getBlock();

            // These blocks are caught whatever the fluid mode is, since the outline clip passes
            // through them.
            boolean isSpecial = block == Blocks.FIRE || block == Blocks.SOUL_FIRE || 
                                block == Blocks.NETHER_PORTAL || block == Blocks.END_PORTAL ||
                                block == Blocks.END_GATEWAY;

            if (isSpecial) {
                // The hit is placed at the cell centre facing UP, not at the true entry point.
                // performSmartRaycast compares distance to that centre.
                return new BlockHitResult(new Vec3(i + 0.5, j + 0.5, k + 0.5), Direction.UP, pos, false);
            }

            // Fluids count only when the caller asked for them.
            if (fluidClip == ClipContext.Fluid.ANY) {
                FluidState fluidState = state.getFluidState();
                if (!fluidState.isEmpty()) {
                    return new BlockHitResult(new Vec3(i + 0.5, j + 0.5, k + 0.5), Direction.UP, pos, false);
                }
            }

            if (i == iEnd && j == jEnd && k == kEnd) break;

            // Advances exactly one axis per step, whichever boundary comes first. On a tie between
            // X and another axis, the else branch advances Y or Z.
            if (tMaxX < tMaxY) {
                if (tMaxX < tMaxZ) {
                    i += stepX;
                    tMaxX += tDeltaX;
                } else {
                    k += stepZ;
                    tMaxZ += tDeltaZ;
                }
            } else {
                if (tMaxY < tMaxZ) {
                    j += stepY;
                    tMaxY += tDeltaY;
                } else {
                    k += stepZ;
                    tMaxZ += tDeltaZ;
                }
            }
        }
        // Nothing special was found within the cap or before the end cell.
        return null;
    }

    /**
     * Combines two searches. The grid walk finds fire, portals and fluids, and the vanilla clip is
     * repeated to step past blocks that shouldSkipBlock rejects. The nearer of the two hits is
     * returned.
     */
    private static BlockHitResult performSmartRaycast(Minecraft client, Vec3 start, Vec3 end) {
        if (client.level == null) {
            return null;
        }
        MetkiConfig cfg = MetkiConfig.get();
        
        // A player inside water or lava does not target fluids; otherwise the surrounding fluid
        // would be hit right at the eye.
        boolean playerInFluid = client.player != null && 
                                (client.player.isUnderWater() || client.player.isInLava());
                                
        ClipContext.Fluid fluidClip = (cfg.pingFluids && !playerInFluid) ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE;
        
        // The grid walk runs once over the whole ray, independent of the skip loop.
        BlockHitResult specialHit = voxelClip(client.level, start, end, fluidClip);
        
        Vec3 currentStart = start;
        BlockHitResult hit = null;
        int i = 0;
        // Skips at most 32 blocks. After that, the last hit is returned even if it is skippable,
        // and the callers' later shouldSkipBlock check then drops the ping.
        while (i < 32) {
            // OUTLINE shapes are used so that blocks without collision, such as grass or torches,
            // are hit and can be judged.
            hit = client.level.clip(
                new ClipContext(currentStart, end, ClipContext.Block.OUTLINE, fluidClip, client.getCameraEntity())
            );
            if (hit == null || hit.getType() == HitResult.Type.MISS) break;
            BlockPos pos = hit.getBlockPos();
            BlockState state = client.level.getBlockState(pos);
            if (!shouldSkipBlock(client.level, pos, state)) break;
            Vec3 dir = end.subtract(currentStart);
            // Stops once the restart point has reached the end, so normalize never sees a
            // zero-length vector.
            if (dir.lengthSqr() < 0.0001) break;
            dir = dir.normalize();
            // Restarts 0.01 blocks further along the ray, past the hit point.
            currentStart = hit.getLocation().add(dir.scale(0.01));
            ++i;
        }

        // The special hit wins when the normal search missed or when it lies closer to the
        // original start. Distances are squared, which keeps the comparison correct.
        if (specialHit != null && specialHit.getType() != HitResult.Type.MISS) {
            if (hit == null || hit.getType() == HitResult.Type.MISS) {
                return specialHit;
            }
            double distSpecial = start.distanceToSqr(specialHit.getLocation());
            double distNormal = start.distanceToSqr(hit.getLocation());
            if (distSpecial < distNormal) {
                return specialHit;
            }
        }
        
        // May be a MISS result, which callers check before using its position.
        return hit;
    }

    public static ItemStack getItemStackForBlockState(BlockState state) {
        Block block = state.getBlock();
        ItemStack stack;
        
        if (block == Blocks.WATER) {
            stack = new ItemStack(Items.WATER_BUCKET);
        } else if (block == Blocks.LAVA) {
            stack = new ItemStack(Items.LAVA_BUCKET);
        } else if (block == Blocks.FIRE || block == Blocks.SOUL_FIRE) {
            stack = new ItemStack(Items.FIRE_CHARGE);
        } else if (block == Blocks.NETHER_PORTAL) {
            stack = new ItemStack(Items.OBSIDIAN);
        } else if (block == Blocks.END_PORTAL) {
            stack = new ItemStack(Items.ENDER_EYE);
        } else if (block == Blocks.END_PORTAL_FRAME) {
            stack = new ItemStack(Items.END_PORTAL_FRAME);
        } else if (block == Blocks.END_GATEWAY) {
            stack = new ItemStack(Items.ENDER_PEARL);
        } else if (block == Blocks.KELP_PLANT) {
            stack = new ItemStack(Items.KELP);
        } else if (block == Blocks.SEAGRASS || block == Blocks.TALL_SEAGRASS) {
            stack = new ItemStack(Items.SEAGRASS);
        } else if (block == Blocks.PISTON_HEAD) {
            // Compares the string form of the piston head's TYPE property with "sticky" to choose
            // the icon.
            boolean sticky = state.getValue(PistonHeadBlock.TYPE).toString().equals("sticky");
            stack = new ItemStack(sticky ? Items.STICKY_PISTON : Items.PISTON);
        } else if (block == Blocks.MOVING_PISTON) {
            stack = new ItemStack(Items.PISTON);
        } else {
            stack = new ItemStack(block.asItem());
        }
        // When the block has no item but a substitute was chosen, the stack is named after the
        // block, so water shows the water's name, not the bucket's. Blocks that map straight to
        // AIR give an empty stack and are left unnamed.
        if (block.asItem() == Items.AIR && !stack.isEmpty()) {
            stack.set(DataComponents.CUSTOM_NAME, block.getName());
        }
        return stack;
    }

    /**
     * A quick press on your own ping removes it. Otherwise it pings the entity hit first, and
     * failing that the block, with an automatic type that passes through the preferred-type
     * setting.
     */
    private static void triggerQuickPing(Minecraft client) {
        if (client.gui.screen() != null) return;
        double maxPingDistance = MetkiConfig.get().pingVisibilityRange;
        int cx = client.getWindow().getGuiScaledWidth() / 2;
        int cy = client.getWindow().getGuiScaledHeight() / 2;
        Ping ownPing = PingRenderer.getPingAtScreenPos(cx, cy);
        // Ownership is decided by comparing the author string with the player's name.
        if (ownPing != null && ownPing.getAuthor().equals(client.player.getName().getString())) {
            MetkiCommon.c2sSender.apply(new PingPackets.PingRemoveC2SPacket(ownPing.getId()));
            return;
        }
        // The ray is as long as the configured visibility range.
        Vec3 eyePos = client.getCameraEntity().getEyePosition(1.0F);
        Vec3 lookVec = client.getCameraEntity().getViewVector(1.0F);
        Vec3 endPos = eyePos.add(lookVec.scale(maxPingDistance));
        BlockHitResult blockHit = performSmartRaycast(client, eyePos, endPos);
        // Entity search stops at the block hit, so entities behind a wall are not picked.
        Vec3 actualEnd = blockHit != null && blockHit.getType() != HitResult.Type.MISS 
                              ? blockHit.getLocation() : endPos;
        double distanceSq = eyePos.distanceToSqr(actualEnd);
        // Finds the nearest matching entity along the segment, within distanceSq, searching the
        // camera's box swept along the view and grown by one block.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
            client.getCameraEntity(), eyePos, actualEnd, 
            client.getCameraEntity().getBoundingBox().expandTowards(lookVec.scale(maxPingDistance)).inflate(1.0), 
            entity -> !entity.isSpectator() && (entity.isPickable() || entity instanceof ItemEntity || entity instanceof EnderDragonPart || entity instanceof EnderDragon), 
            distanceSq
        );
        if (entityHit != null) {
            Entity entity = entityHit.getEntity();
            // A dragon part is replaced by its dragon, so the ping carries the main entity's id
            // and icon.
            if (entity instanceof EnderDragonPart part && part.parentMob != null) {
                entity = part.parentMob;
            }
            int entityId = entity.getId();
            ItemStack stack;
            String description = "";
            PingType type;
            if (entity instanceof ItemEntity itemEntity) {
                stack = itemEntity.getItem().copy();
                type = PingType.ITEM;
                // This is a translation key, resolved where the description is shown.
                description = "metki.ping.dropped_item";
            } else {
                // Monster or Enemy gives DANGER; every other entity gives LOOK.
                boolean isHostile = entity instanceof Monster || entity instanceof Enemy;
                type = isHostile ? PingType.DANGER : PingType.LOOK;
                stack = getEntityItemIcon(entity);
            }
            type = applyPreferredPingType(type);
            // Placed at the point where the ray hit the entity's box, not at its centre.
            sendPing(entityHit.getLocation().x, entityHit.getLocation().y, entityHit.getLocation().z, type, stack, entityId, description, null);
        } else if (blockHit != null && blockHit.getType() != HitResult.Type.MISS) {
            BlockPos blockPos = blockHit.getBlockPos();
            BlockState state = client.level.getBlockState(blockPos);
            // Drops a skippable block that the 32-step cap left as the final hit.
            if (shouldSkipBlock(client.level, blockPos, state)) return;
            String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
            ItemStack stack = getItemStackForBlockState(state);
            PingType type = PingType.ALERT;
            // "ore" is tested first: "deepslate_iron_ore" gives LOOK, "soul_fire" gives DANGER,
            // and any other block gives ALERT.
            if (blockId.contains("ore")) {
                type = PingType.LOOK;
            } else if (blockId.contains("lava") || blockId.contains("fire")) {
                type = PingType.DANGER;
            }
            type = applyPreferredPingType(type);
            String description = "";
            BlockEntity be = client.level.getBlockEntity(blockPos);
            if (be instanceof SignBlockEntity sign) {
                description = getSignTextContent(sign);
            }
            // Block pings sit at the block centre with entity id -1. SableCompat supplies the
            // extra block position passed along with the ping.
            sendPing(blockPos.getX() + 0.5, blockPos.getY() + 0.5, blockPos.getZ() + 0.5, type, stack, -1, description, SableCompat.trackedBlockPos(client.level, blockPos));
        }
    }

    // A quick ping takes the preferred type (0 auto, 1 LOOK, 2 ALERT, 3 DANGER); the automatic DANGER and ITEM stay unless it is forced.
    private static PingType applyPreferredPingType(PingType autoType) {
        MetkiConfig cfg = MetkiConfig.get();
        PingType preferred = switch (cfg.preferredPingType) {
            case 1 -> PingType.LOOK;
            case 2 -> PingType.ALERT;
            case 3 -> PingType.DANGER;
            default -> null;
        };
        if (preferred == null) return autoType;
        // With ALERT preferred and not forced, an automatic DANGER stays DANGER while an automatic
        // LOOK becomes ALERT.
        if (!cfg.forcePreferredPingType && (autoType == PingType.DANGER || autoType == PingType.ITEM)) return autoType;
        return preferred;
    }

    /**
     * Runs the same block and entity search as a quick ping but keeps only the entity, with dragon
     * parts mapped to the dragon. It is used when the menu opens.
     */
    private static Entity captureEntityTarget(Minecraft client) {
        double maxPingDistance = MetkiConfig.get().pingVisibilityRange;
        if (client.getCameraEntity() == null || client.level == null) return null;
        Vec3 eyePos = client.getCameraEntity().getEyePosition(1.0F);
        Vec3 lookVec = client.getCameraEntity().getViewVector(1.0F);
        Vec3 endPos = eyePos.add(lookVec.scale(maxPingDistance));
        BlockHitResult blockHit = performSmartRaycast(client, eyePos, endPos);
        Vec3 actualEnd = blockHit != null && blockHit.getType() != HitResult.Type.MISS 
                              ? blockHit.getLocation() : endPos;
        double distanceSq = eyePos.distanceToSqr(actualEnd);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
            client.getCameraEntity(), eyePos, actualEnd, 
            client.getCameraEntity().getBoundingBox().expandTowards(lookVec.scale(maxPingDistance)).inflate(1.0), 
            entity -> !entity.isSpectator() && (entity.isPickable() || entity instanceof ItemEntity || entity instanceof EnderDragonPart || entity instanceof EnderDragon), 
            distanceSq
        );
        if (entityHit != null) {
            Entity e = entityHit.getEntity();
            if (e instanceof EnderDragonPart part && part.parentMob != null) {
                return part.parentMob;
            }
            return e;
        }
        return null;
    }

    // The other player's ping under the crosshair, which a phrase chosen in the radial menu replies to.
    private static Ping capturePingTarget(Minecraft client) {
        int cx = client.getWindow().getGuiScaledWidth() / 2;
        int cy = client.getWindow().getGuiScaledHeight() / 2;
        Ping target = PingRenderer.getPingAtScreenPos(cx, cy);
        // Your own pings are excluded, so a reply only targets another player's ping.
        if (target == null || target.getAuthor().equals(client.player.getName().getString())) return null;
        return target;
    }

    /**
     * Callback of the radial menu. It first takes and clears the stored targets, so a capture is
     * never reused by a later menu.
     */
    private static void triggerWorldPing(Minecraft client, PingType type, String customDescription) {
        Entity rememberedEntity = storedTargetEntity;
        storedTargetEntity = null;
        Ping rememberedPing = storedTargetPing;
        storedTargetPing = null;
        // Sends a reaction only when a phrase was chosen and the ping has not expired. With an
        // empty description, it falls through to a normal ping.
        if (rememberedPing != null && !rememberedPing.isExpired() && !customDescription.isEmpty()) {
            MetkiCommon.c2sSender.apply(new PingPackets.PingReactionC2SPacket(rememberedPing.getId(), customDescription));
            return;
        }
        // An entity captured when the menu opened takes priority over a new raycast. It is pinged
        // at the centre of its bounding box, with the menu's type used unchanged.
        if (rememberedEntity != null && !rememberedEntity.isRemoved()) {
            int entityId = rememberedEntity.getId();
            ItemStack stack = ItemStack.EMPTY;
            String description = customDescription;
            if (rememberedEntity instanceof ItemEntity itemEntity) {
                stack = itemEntity.getItem().copy();
                if (description.isEmpty()) {
                    description = "metki.ping.dropped_item";
                }
            } else {
                stack = getEntityItemIcon(rememberedEntity);
            }
            sendPing(rememberedEntity.getX(), 
                     rememberedEntity.getY() + (rememberedEntity.getBbHeight() / 2.0), 
                     rememberedEntity.getZ(), type, stack, entityId, description, null);
            return;
        }
        // Without a captured target, the view is raycast again, the same way as in
        // triggerQuickPing but without automatic typing.
        double maxPingDistance = MetkiConfig.get().pingVisibilityRange;
        Vec3 eyePos = client.getCameraEntity().getEyePosition(1.0F);
        Vec3 lookVec = client.getCameraEntity().getViewVector(1.0F);
        Vec3 endPos = eyePos.add(lookVec.scale(maxPingDistance));
        BlockHitResult blockHit = performSmartRaycast(client, eyePos, endPos);
        Vec3 actualEnd = blockHit != null && blockHit.getType() != HitResult.Type.MISS 
                              ? blockHit.getLocation() : endPos;
        double distanceSq = eyePos.distanceToSqr(actualEnd);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
            client.getCameraEntity(), eyePos, actualEnd, 
            client.getCameraEntity().getBoundingBox().expandTowards(lookVec.scale(maxPingDistance)).inflate(1.0), 
            entity -> !entity.isSpectator() && (entity.isPickable() || entity instanceof ItemEntity || entity instanceof EnderDragonPart || entity instanceof EnderDragon), 
            distanceSq
        );
        // The id is remapped for dragon parts here; the entity itself is remapped again below for
        // the icon.
        int entityId = entityHit != null ? entityHit.getEntity().getId() : -1;
        if (entityHit != null && entityHit.getEntity() instanceof EnderDragonPart part && part.parentMob != null) {
            entityId = part.parentMob.getId();
        }
        ItemStack stack = ItemStack.EMPTY;
        String description = customDescription;
        if (entityHit != null) {
            Entity entity = entityHit.getEntity();
            if (entity instanceof EnderDragonPart part && part.parentMob != null) {
                entity = part.parentMob;
            }
            if (entity instanceof ItemEntity itemEntity) {
                stack = itemEntity.getItem().copy();
                if (description.isEmpty()) {
                    description = "metki.ping.dropped_item";
                }
            } else {
                stack = getEntityItemIcon(entity);
            }
            sendPing(entityHit.getLocation().x, entityHit.getLocation().y, entityHit.getLocation().z, type, stack, entityId, description, null);
        } else if (blockHit != null && blockHit.getType() != HitResult.Type.MISS) {
            BlockPos blockPos = blockHit.getBlockPos();
            BlockState state = client.level.getBlockState(blockPos);
            if (shouldSkipBlock(client.level, blockPos, state)) return;
            stack = getItemStackForBlockState(state);
            // A phrase chosen in the menu takes priority over sign text.
            if (description.isEmpty()) {
                BlockEntity be = client.level.getBlockEntity(blockPos);
                if (be instanceof SignBlockEntity sign) {
                    description = getSignTextContent(sign);
                }
            }
            sendPing(blockPos.getX() + 0.5, blockPos.getY() + 0.5, blockPos.getZ() + 0.5, type, stack, -1, description, SableCompat.trackedBlockPos(client.level, blockPos));
        }
    }

    /**
     * Joins the non-empty trimmed lines of each side with newlines, then joins the two sides with
     * a newline. Front lines "Hi", "", "there", "" with an empty back give "Hi\nthere"; two blank
     * sides give "".
     */
    private static String getSignTextContent(SignBlockEntity sign) {
        SignText front = sign.getFrontText();
        SignText back = sign.getBackText();
        StringBuilder frontBuilder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Reads each side's four lines; false asks for the unfiltered text.
            String line = front.getMessage(i, false).getString().trim();
            if (!line.isEmpty()) {
                if (frontBuilder.length() > 0) frontBuilder.append("\n");
                frontBuilder.append(line);
            }
        }
        StringBuilder backBuilder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            String line = back.getMessage(i, false).getString().trim();
            if (!line.isEmpty()) {
                if (backBuilder.length() > 0) backBuilder.append("\n");
                backBuilder.append(line);
            }
        }
        String frontStr = frontBuilder.toString();
        String backStr = backBuilder.toString();
        if (frontStr.isEmpty() || backStr.isEmpty()) {
            return frontStr.isEmpty() ? backStr : frontStr;
        }
        return frontStr + "\n" + backStr;
    }

    /**
     * Picks an icon for entities with an obvious item. Glow item frames are tested before
     * ItemFrame because they are a subclass of it. A spawner minecart gets the plain minecart
     * icon.
     */
    public static ItemStack getEntityItemIcon(Entity entity) {
        if (entity instanceof ArmorStand) return new ItemStack(Items.ARMOR_STAND);
        if (entity instanceof Painting) return new ItemStack(Items.PAINTING);
        if (entity instanceof GlowItemFrame) return new ItemStack(Items.GLOW_ITEM_FRAME);
        if (entity instanceof ItemFrame) return new ItemStack(Items.ITEM_FRAME);
        if (entity instanceof MinecartChest) return new ItemStack(Items.CHEST_MINECART);
        if (entity instanceof MinecartFurnace) return new ItemStack(Items.FURNACE_MINECART);
        if (entity instanceof MinecartTNT) return new ItemStack(Items.TNT_MINECART);
        if (entity instanceof MinecartHopper) return new ItemStack(Items.HOPPER_MINECART);
        if (entity instanceof MinecartCommandBlock) return new ItemStack(Items.COMMAND_BLOCK_MINECART);
        if (entity instanceof Minecart) return new ItemStack(Items.MINECART);
        if (entity instanceof MinecartSpawner) return new ItemStack(Items.MINECART);

        // Boats get their icon from PingRenderUtils.
        if (entity instanceof AbstractBoat) return PingRenderUtils.getEntityIconStack(entity);
        // Other entities use their spawn egg if the type has one, otherwise an empty stack, as for
        // players.
        SpawnEggItem egg = SpawnEggItem.byId(entity.getType());
        return egg != null ? new ItemStack(egg) : ItemStack.EMPTY;
    }

    /**
     * Shared final step for every ping. It does nothing without a world and player, and copies a
     * non-empty stack before editing it so the caller's stack stays unchanged.
     */
    private static void sendPing(double x, double y, double z, PingType type, ItemStack itemStack, int entityId, String description, BlockPos sableBlockPos) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) return;
        
        ItemStack stackToSend = itemStack;

        if (itemStack != null && !itemStack.isEmpty()) {
            stackToSend = itemStack.copy();
            
            // Enchanted books are renamed through "metki.ping.book.prefix" with their enchantments
            // joined, for example "Sharpness V, Unbreaking III", so the ping shows what the book
            // holds.
            if (stackToSend.getItem() == Items.ENCHANTED_BOOK) {
                ItemEnchantments enchants = stackToSend.get(DataComponents.STORED_ENCHANTMENTS);
                
                if (enchants != null && !enchants.isEmpty()) {
                    java.util.List<String> enchNames = new java.util.ArrayList<>();
                    
                    for (Map.Entry<Holder<Enchantment>, Integer> entry : enchants.entrySet()) {
                        Component fullname = Enchantment.getFullname(entry.getKey(), entry.getValue());
                        enchNames.add(fullname.getString());
                    }
                    
                    if (!enchNames.isEmpty()) {
                        String joined = String.join(", ", enchNames);
                        
                        stackToSend.set(DataComponents.CUSTOM_NAME, Component.translatable("metki.ping.book.prefix", joined));
                    }
                }
            }
        }
        
        // A null or empty stack is sent as given.
        MetkiCommon.c2sSender.apply(new PingPackets.PingC2SPacket(x, y, z, type, stackToSend, entityId, description, sableBlockPos));
    }
}
