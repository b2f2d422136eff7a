package never.metki.metki.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1508;
import net.minecraft.class_1510;
import net.minecraft.class_1531;
import net.minecraft.class_1533;
import net.minecraft.class_1534;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1588;
import net.minecraft.class_1661;
import net.minecraft.class_1675;
import net.minecraft.class_1690;
import net.minecraft.class_1694;
import net.minecraft.class_1695;
import net.minecraft.class_1696;
import net.minecraft.class_1697;
import net.minecraft.class_1699;
import net.minecraft.class_1700;
import net.minecraft.class_1701;
import net.minecraft.class_1731;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1826;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2302;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2397;
import net.minecraft.class_243;
import net.minecraft.class_2527;
import net.minecraft.class_2541;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2625;
import net.minecraft.class_2671;
import net.minecraft.class_2680;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3610;
import net.minecraft.class_3675;
import net.minecraft.class_3802;
import net.minecraft.class_3934;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_3979;
import net.minecraft.class_465;
import net.minecraft.class_471;
import net.minecraft.class_479;
import net.minecraft.class_481;
import net.minecraft.class_490;
import net.minecraft.class_492;
import net.minecraft.class_494;
import net.minecraft.class_5915;
import net.minecraft.class_7264;
import net.minecraft.class_7923;
import net.minecraft.class_8242;
import net.minecraft.class_8566;

import never.metki.metki.MetkiCommon;
import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;
import never.metki.metki.mixin.client.AbstractContainerScreenAccessor;
import never.metki.metki.network.PingPackets;

public class PingKeybindings {
    public static class_304 pingKey;
    public static class_304 routePublishKey;
    public static class_304 pingTeleportKey;

    public static boolean preventPingOnRelease = false;

    private static long pressStartTime = 0;
    private static boolean wasPressedLastTick = false;
    private static boolean hasOpenedMenu = false;
    private static long screenPressStartTime = 0;
    private static boolean wasScreenPressed = false;
    private static Object lastScreen = null;
    private static final Map<String, Integer> containerPingTypeCycle = new HashMap<String, Integer>();
    private static class_1297 storedTargetEntity = null;

    public static void register() {
        pingKey = new class_304("key.metki.ping", class_3675.class_307.field_1668, 86, "category.metki.general");
        routePublishKey = new class_304("key.metki.route_publish", class_3675.class_307.field_1668, 66, "category.metki.general");
        pingTeleportKey = new class_304("key.metki.ping_teleport", class_3675.class_307.field_1668, 96, "category.metki.general");
    }

    public static boolean isPingKey(int keyCode) {
        return pingKey.method_1417(keyCode, 0);
    }

    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) {
            wasPressedLastTick = false;
            pressStartTime = 0;
            wasScreenPressed = false;
            return;
        }
            if (client.field_1755 == null) {
                wasScreenPressed = false;
            }
        boolean isPressed = pingKey.method_1434();
        if (isPressed) {
                if (preventPingOnRelease) {
                    wasPressedLastTick = true;
                    return;
                }
                if (!wasPressedLastTick) {
                    pressStartTime = System.currentTimeMillis();
                    hasOpenedMenu = false;
                    wasPressedLastTick = true;
            } else if (!hasOpenedMenu && client.field_1755 == null) {
                if (System.currentTimeMillis() - pressStartTime > 250) {
                        storedTargetEntity = captureEntityTarget(client);
                        client.method_1507(new RadialMenuScreen((type, desc) -> triggerWorldPing(client, type, desc)));
                    hasOpenedMenu = true;
                }
            }
        } else {
                if (preventPingOnRelease) {
                    preventPingOnRelease = false;
                    wasPressedLastTick = false;
                    pressStartTime = 0;
                    return;
                }
                if (wasPressedLastTick) {
                    if (!hasOpenedMenu) {
                        triggerQuickPing(client);
                    }
            wasPressedLastTick = false;
            pressStartTime = 0;
                }
        }

        if (routePublishKey.method_1436()) {
            if (MetkiConfig.get().enableRoutes) {
                if (RouteManager.isEditing()) {
                    RouteManager.publish();
                } else {
                    RouteManager.startEditing();
                }
            }
        }

        if (pingTeleportKey.method_1436() && client.field_1755 == null) {
            if (!MetkiConfig.get().experimentalTeleport) {
                client.field_1724.method_7353(class_2561.method_43470("§c[Ping It!] " + MetkiConfigScreen.translateKey("metki.config.tp.disabled", MetkiConfig.get().language)), true);
            } else if (!client.field_1724.method_7337() && !client.field_1724.method_7325()) {
                client.field_1724.method_7353(class_2561.method_43470("§c[Ping It!] " + MetkiConfigScreen.translateKey("metki.config.tp.creative_only", MetkiConfig.get().language)), true);
            } else {
                int cx = client.method_22683().method_4486() / 2;
                int cy = client.method_22683().method_4502() / 2;
                Ping target = PingRenderer.getPingAtScreenPos(cx, cy);
                if (target != null) {
                    class_243 safePos = findSafeTeleportPos(client, target);
                    String cmd = String.format(java.util.Locale.US, "tp %s %.2f %.2f %.2f", client.field_1724.method_5477().getString(), safePos.field_1352, safePos.field_1351, safePos.field_1350);
                    client.field_1724.field_3944.method_45730(cmd);
                    client.field_1724.method_7353(class_2561.method_43470("§a[Ping It!] " + MetkiConfigScreen.translateKey("metki.config.tp.success", MetkiConfig.get().language)), true);
                }
            }
        }
    }

    private static class_243 findSafeTeleportPos(class_310 client, Ping target) {
        if (client.field_1687 == null || client.field_1724 == null) return new class_243(target.getX(), target.getY(), target.getZ());
        double px = target.getX();
        double py = target.getY();
        double pz = target.getZ();

        if (target.getEntityId() == -1) {
            double[][] offsets = {
                {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0},
                {0, 1, 0}, {0, -1, 0}, {0, 0, -2}, {0, 0, 2},
                {-2, 0, 0}, {2, 0, 0}, {-1, 0, -1}, {1, 0, -1},
                {-1, 0, 1}, {1, 0, 1}, {0, 2, 0}, {0, -2, 0}
            };
            for (double[] off : offsets) {
                class_243 candidate = new class_243(px + off[0], py + off[1], pz + off[2]);
                if (isSafeTeleportPos(client, candidate)) {
                    return candidate;
                }
            }
        }

        double[][] offsets = {
            {0, 0, 0}, {0, 1, 0}, {0, -1, 0},
            {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1},
            {1, 1, 0}, {-1, 1, 0}, {0, 1, 1}, {0, 1, -1},
            {2, 0, 0}, {-2, 0, 0}, {0, 0, 2}, {0, 0, -2}
        };
        for (double[] off : offsets) {
            class_243 candidate = new class_243(px + off[0], py + off[1], pz + off[2]);
            if (isSafeTeleportPos(client, candidate)) {
                return candidate;
            }
        }
        return new class_243(px, py + 0.5, pz);
    }

    private static boolean isSafeTeleportPos(class_310 client, class_243 pos) {
        if (client.field_1687 == null) return false;
        class_2338 feet = class_2338.method_49637(pos.field_1352, pos.field_1351, pos.field_1350);
        class_2338 head = feet.method_10084();
        class_2338 ground = feet.method_10074();
        class_2680 feetState = client.field_1687.method_8320(feet);
        class_2680 headState = client.field_1687.method_8320(head);
        class_2680 groundState = client.field_1687.method_8320(ground);
        if (feetState.method_51367() || headState.method_51367()) return false;
        if (!groundState.method_51367()) return false;
        class_2248 feetBlock = feetState.method_26204();
        class_2248 headBlock = headState.method_26204();
        boolean isHazard = feetBlock == class_2246.field_10164 || feetBlock == class_2246.field_10036 ||
                           feetBlock == class_2246.field_22089 || headBlock == class_2246.field_10164;
        return !isHazard;
    }

    public static void handleScreenKeyPress(class_310 client, int keyCode) {
        if (isPingKey(keyCode)) {
            if (client.field_1755 instanceof class_465<?> containerScreen) {
                if (!wasScreenPressed) {
                    screenPressStartTime = System.currentTimeMillis();
                    wasScreenPressed = true;
                }
            }
        }
    }

    public static void handleScreenKeyRelease(class_310 client, int keyCode) {
        if (!isPingKey(keyCode) || !wasScreenPressed) {
            wasScreenPressed = false;
            return;
        }
        if (!(client.field_1755 instanceof class_465<?> containerScreen)) {
            wasScreenPressed = false;
            return;
        }
        wasScreenPressed = false;
        AbstractContainerScreenAccessor accessor = (AbstractContainerScreenAccessor) containerScreen;
        class_1735 slot = accessor.getHoveredSlot();
        if (slot == null || !slot.method_7681()) return;
        if (slot.field_7871 instanceof class_8566 || slot.field_7871 instanceof class_1731) return;
        class_1799 stack = slot.method_7677().method_7972();
        boolean isPlayerInventory = slot.field_7871 instanceof class_1661 || 
                                    containerScreen instanceof class_481 || 
                                    containerScreen instanceof class_490;
        class_2680 containerState = null;
        String containerDescription = "";
        class_243 containerPos = null;
        int entityId = -1;
        if (isPlayerInventory) {
            containerDescription = "[Инвентарь][slot:" + slot.field_7874 + "]";
            entityId = client.field_1724.method_5628();
            containerPos = client.field_1724.method_19538().method_1031(0, client.field_1724.method_5751(), 0);
        } else {
            class_2338 lastPos = ClientInteractionTracker.getLastInteractedBlockPos();
            class_1297 lastEntity = ClientInteractionTracker.getLastInteractedEntity();
            boolean isPersonalContainer = containerScreen instanceof class_479 || 
                                          containerScreen instanceof class_471 || 
                                          containerScreen instanceof class_3802 ||
                                          containerScreen instanceof class_494 ||
                                          containerScreen instanceof class_3934 ||
                                          containerScreen instanceof class_3979 ||
                                          containerScreen instanceof class_492 ||
                                          (lastPos == null && lastEntity == null);
            if (isPersonalContainer) {
                containerDescription = "[Инвентарь][slot:" + slot.field_7874 + "]";
                entityId = client.field_1724.method_5628();
                containerPos = client.field_1724.method_19538().method_1031(0, client.field_1724.method_5751(), 0);
            } else {
                if (lastEntity != null) {
                    entityId = lastEntity.method_5628();
                    containerPos = lastEntity.method_19538().method_1031(0, lastEntity.method_17682() / 2.0, 0);
                    containerDescription = "[" + lastEntity.method_5476().getString() + "][slot:" + slot.field_7874 + "]";
                } else {
                    containerPos = new class_243(lastPos.method_10263() + 0.5, lastPos.method_10264() + 0.5, lastPos.method_10260() + 0.5);
                    containerState = client.field_1687 != null ? client.field_1687.method_8320(lastPos) : null;
                    if (containerState != null && !containerState.method_26215()) {
                        containerDescription = "[" + containerState.method_26204().method_9518().getString() + "]";
                    }
                    if (containerDescription.isEmpty()) {
                        containerDescription = "[" + containerScreen.method_25440().getString() + "]";
                    }
                    containerDescription = containerDescription + "[slot:" + slot.field_7874 + "]";
                }
            }
        }
        String cycleKey;
        if (containerDescription != null) {
            cycleKey = containerDescription;
        } else {
            cycleKey = "";
        }
        if (client.field_1755 != lastScreen) {
            lastScreen = client.field_1755;
            containerPingTypeCycle.clear();
        }
        int cycle = 0;
        if (containerPingTypeCycle.containsKey(cycleKey)) {
            int prevCycle = containerPingTypeCycle.get(cycleKey);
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
        sendPing(containerPos.field_1352, containerPos.field_1351, containerPos.field_1350, type, stack, entityId, containerDescription);
    }

    public static boolean shouldSkipBlock(class_1937 level, class_2338 pos, class_2680 state) {
        class_2248 block = state.method_26204();
        String path = class_7923.field_41175.method_10221(block).method_12832();
        String className = block.getClass().getSimpleName().toLowerCase();

        boolean isPlantBlock = !path.equals("grass_block") && !path.equals("dirt_path") && !path.equals("mycelium") && !path.equals("podzol") &&
                              (block instanceof class_2261 || block instanceof class_2320 || block instanceof class_2302 ||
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

        if (isPlantBlock) {
            return true;
        }

        MetkiConfig cfg = MetkiConfig.get();
        if (!cfg.smartRaycast) {
            return false;
        }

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
            boolean isTorch = block instanceof class_2527 ||
                             path.contains("torch") || path.contains("lantern") || path.contains("candle") ||
                             path.contains("froglight") || path.contains("campfire") ||
                             className.contains("torch") || className.contains("lantern") || className.contains("candle") ||
                             className.contains("froglight") || className.contains("campfire");
            if (isTorch) return true;
        }

        if (cfg.raycastSkipVines) {
            boolean isVine = block instanceof class_2541 ||
                            block instanceof class_2397 ||
                            path.contains("leaves") || path.contains("vine") || path.contains("vein") ||
                            path.contains("lichen") || path.contains("ivy") ||
                            path.contains("kelp") || path.contains("seagrass") ||
                            className.contains("leaves") || className.contains("vine") || className.contains("vein") ||
                            className.contains("lichen") || className.contains("kelp") || className.contains("seagrass");
            if (isVine) return true;
        }

        if (cfg.raycastSkipGlass) {
            boolean isGlass = path.contains("glass") || path.equals("iron_bars") ||
                             className.contains("glass") || className.contains("pane");
            if (isGlass) return true;
        }

        if (cfg.raycastSkipBarriers) {
            boolean isBarrier = path.equals("barrier") || path.equals("light") || path.equals("structure_void") ||
                               className.contains("barrier");
            if (isBarrier) return true;
        }

        return false;
    }

    // Walks the block grid along the ray to find fire, portals and fluids that the normal raycast passes through.
    private static class_3965 voxelClip(class_1937 level, class_243 start, class_243 end, class_3959.class_242 fluidClip) {
        double x1 = start.field_1352;
        double y1 = start.field_1351;
        double z1 = start.field_1350;
        double x2 = end.field_1352;
        double y2 = end.field_1351;
        double z2 = end.field_1350;

        int i = class_2338.method_49637(x1, y1, z1).method_10263();
        int j = class_2338.method_49637(x1, y1, z1).method_10264();
        int k = class_2338.method_49637(x1, y1, z1).method_10260();

        int iEnd = class_2338.method_49637(x2, y2, z2).method_10263();
        int jEnd = class_2338.method_49637(x2, y2, z2).method_10264();
        int kEnd = class_2338.method_49637(x2, y2, z2).method_10260();

        double dx = x2 - x1;
        double dy = y2 - y1;
        double dz = z2 - z1;
        int stepX = (dx > 0) ? 1 : ((dx < 0) ? -1 : 0);
        int stepY = (dy > 0) ? 1 : ((dy < 0) ? -1 : 0);
        int stepZ = (dz > 0) ? 1 : ((dz < 0) ? -1 : 0);

        double tMaxX = stepX == 0 ? Double.MAX_VALUE : ((i + (stepX > 0 ? 1 : 0) - x1) / dx);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : ((j + (stepY > 0 ? 1 : 0) - y1) / dy);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : ((k + (stepZ > 0 ? 1 : 0) - z1) / dz);

        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : (stepX / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : (stepY / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ / dz);

        int maxSteps = 200;
        while (maxSteps-- > 0) {
            class_2338 pos = new class_2338(i, j, k);
            class_2680 state = level.method_8320(pos);
            class_2248 block = state.method_26204();

            boolean isSpecial = block == class_2246.field_10036 || block == class_2246.field_22089 || 
                                block == class_2246.field_10316 || block == class_2246.field_10027 ||
                                block == class_2246.field_10613;

            if (isSpecial) {
                return new class_3965(new class_243(i + 0.5, j + 0.5, k + 0.5), class_2350.field_11036, pos, false);
            }

            if (fluidClip == class_3959.class_242.field_1347) {
                class_3610 fluidState = state.method_26227();
                if (!fluidState.method_15769()) {
                    return new class_3965(new class_243(i + 0.5, j + 0.5, k + 0.5), class_2350.field_11036, pos, false);
                }
            }

            if (i == iEnd && j == jEnd && k == kEnd) break;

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
        return null;
    }

    private static class_3965 performSmartRaycast(class_310 client, class_243 start, class_243 end) {
        if (client.field_1687 == null) {
            return null;
        }
        MetkiConfig cfg = MetkiConfig.get();
        
        boolean playerInFluid = client.field_1724 != null && 
                                (client.field_1724.method_5869() || client.field_1724.method_5771());
                                
        class_3959.class_242 fluidClip = (cfg.pingFluids && !playerInFluid) ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348;
        
        class_3965 specialHit = voxelClip(client.field_1687, start, end, fluidClip);
        
        class_243 currentStart = start;
        class_3965 hit = null;
        int i = 0;
        while (i < 32) {
            hit = client.field_1687.method_17742(
                new class_3959(currentStart, end, class_3959.class_3960.field_17559, fluidClip, client.field_1719)
            );
            if (hit == null || hit.method_17783() == class_239.class_240.field_1333) break;
            class_2338 pos = hit.method_17777();
            class_2680 state = client.field_1687.method_8320(pos);
            if (!shouldSkipBlock(client.field_1687, pos, state)) break;
            class_243 dir = end.method_1020(currentStart);
            if (dir.method_1027() < 0.0001) break;
            dir = dir.method_1029();
            currentStart = hit.method_17784().method_1019(dir.method_1021(0.01));
            ++i;
        }

        if (specialHit != null && specialHit.method_17783() != class_239.class_240.field_1333) {
            if (hit == null || hit.method_17783() == class_239.class_240.field_1333) {
                return specialHit;
            }
            double distSpecial = start.method_1025(specialHit.method_17784());
            double distNormal = start.method_1025(hit.method_17784());
            if (distSpecial < distNormal) {
                return specialHit;
            }
        }
        
        return hit;
    }

    public static class_1799 getItemStackForBlockState(class_2680 state) {
        class_2248 block = state.method_26204();
        class_1799 stack;
        
        if (block == class_2246.field_10382) {
            stack = new class_1799(class_1802.field_8705);
        } else if (block == class_2246.field_10164) {
            stack = new class_1799(class_1802.field_8187);
        } else if (block == class_2246.field_10036 || block == class_2246.field_22089) {
            stack = new class_1799(class_1802.field_8814);
        } else if (block == class_2246.field_10316) {
            stack = new class_1799(class_1802.field_8281);
        } else if (block == class_2246.field_10027) {
            stack = new class_1799(class_1802.field_8449);
        } else if (block == class_2246.field_10398) {
            stack = new class_1799(class_1802.field_8827);
        } else if (block == class_2246.field_10613) {
            stack = new class_1799(class_1802.field_8634);
        } else if (block == class_2246.field_10463) {
            stack = new class_1799(class_1802.field_17532);
        } else if (block == class_2246.field_10376 || block == class_2246.field_10238) {
            stack = new class_1799(class_1802.field_8158);
        } else if (block == class_2246.field_10379) {
            boolean sticky = state.method_11654(class_2671.field_12224).toString().equals("sticky");
            stack = new class_1799(sticky ? class_1802.field_8105 : class_1802.field_8249);
        } else if (block == class_2246.field_10008) {
            stack = new class_1799(class_1802.field_8249);
        } else {
            stack = new class_1799(block.method_8389());
        }
        if (block.method_8389() == class_1802.field_8162 && !stack.method_7960()) {
            stack.method_7977(block.method_9518());
        }
        return stack;
    }

    private static void triggerQuickPing(class_310 client) {
        if (client.field_1755 != null) return;
        double maxPingDistance = MetkiConfig.get().pingVisibilityRange;
        if (RouteManager.isEditing()) {
            class_243 eyePos = client.field_1719.method_5836(1.0F);
            class_243 lookVec = client.field_1719.method_5828(1.0F);
            class_243 endPos = eyePos.method_1019(lookVec.method_1021(maxPingDistance));
            class_3965 hit = performSmartRaycast(client, eyePos, endPos);
            if (hit != null && hit.method_17783() != class_239.class_240.field_1333) {
                class_2338 bp = hit.method_17777();
                RouteManager.addWaypoint(bp.method_10263() + 0.5, bp.method_10264() + 1.0, bp.method_10260() + 0.5);
            }
            return;
        }
        class_243 eyePos = client.field_1719.method_5836(1.0F);
        class_243 lookVec = client.field_1719.method_5828(1.0F);
        class_243 endPos = eyePos.method_1019(lookVec.method_1021(maxPingDistance));
        class_3965 blockHit = performSmartRaycast(client, eyePos, endPos);
        class_243 actualEnd = blockHit != null && blockHit.method_17783() != class_239.class_240.field_1333 
                              ? blockHit.method_17784() : endPos;
        double distanceSq = eyePos.method_1025(actualEnd);
        class_3966 entityHit = class_1675.method_18075(
            client.field_1719, eyePos, actualEnd, 
            client.field_1719.method_5829().method_18804(lookVec.method_1021(maxPingDistance)).method_1014(1.0), 
            entity -> !entity.method_7325() && (entity.method_5863() || entity instanceof class_1542 || entity instanceof class_1508 || entity instanceof class_1510), 
            distanceSq
        );
        if (entityHit != null) {
            class_1297 entity = entityHit.method_17782();
            if (entity instanceof class_1508 part && part.field_7007 != null) {
                entity = part.field_7007;
            }
            int entityId = entity.method_5628();
            class_1799 stack;
            String description = "";
            PingType type;
            if (entity instanceof class_1542 itemEntity) {
                stack = itemEntity.method_6983().method_7972();
                type = PingType.ITEM;
                description = "metki.ping.dropped_item";
            } else {
                boolean isHostile = entity instanceof class_1588 || entity instanceof class_1569;
                type = isHostile ? PingType.DANGER : PingType.LOOK;
                stack = getEntityItemIcon(entity);
            }
            sendPing(entityHit.method_17784().field_1352, entityHit.method_17784().field_1351, entityHit.method_17784().field_1350, type, stack, entityId, description);
        } else if (blockHit != null && blockHit.method_17783() != class_239.class_240.field_1333) {
            class_2338 blockPos = blockHit.method_17777();
            class_2680 state = client.field_1687.method_8320(blockPos);
            if (shouldSkipBlock(client.field_1687, blockPos, state)) return;
            String blockId = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
            class_1799 stack = getItemStackForBlockState(state);
            PingType type = PingType.ALERT;
            if (blockId.contains("ore")) {
                type = PingType.LOOK;
            } else if (blockId.contains("lava") || blockId.contains("fire")) {
                type = PingType.DANGER;
            }
            String description = "";
            class_2586 be = client.field_1687.method_8321(blockPos);
            if (be instanceof class_2625 sign) {
                description = getSignTextContent(sign);
            }
            sendPing(blockPos.method_10263() + 0.5, blockPos.method_10264() + 0.5, blockPos.method_10260() + 0.5, type, stack, -1, description);
        }
    }

    private static class_1297 captureEntityTarget(class_310 client) {
        double maxPingDistance = MetkiConfig.get().pingVisibilityRange;
        if (client.field_1719 == null || client.field_1687 == null) return null;
        class_243 eyePos = client.field_1719.method_5836(1.0F);
        class_243 lookVec = client.field_1719.method_5828(1.0F);
        class_243 endPos = eyePos.method_1019(lookVec.method_1021(maxPingDistance));
        class_3965 blockHit = performSmartRaycast(client, eyePos, endPos);
        class_243 actualEnd = blockHit != null && blockHit.method_17783() != class_239.class_240.field_1333 
                              ? blockHit.method_17784() : endPos;
        double distanceSq = eyePos.method_1025(actualEnd);
        class_3966 entityHit = class_1675.method_18075(
            client.field_1719, eyePos, actualEnd, 
            client.field_1719.method_5829().method_18804(lookVec.method_1021(maxPingDistance)).method_1014(1.0), 
            entity -> !entity.method_7325() && (entity.method_5863() || entity instanceof class_1542 || entity instanceof class_1508 || entity instanceof class_1510), 
            distanceSq
        );
        if (entityHit != null) {
            class_1297 e = entityHit.method_17782();
            if (e instanceof class_1508 part && part.field_7007 != null) {
                return part.field_7007;
            }
            return e;
        }
        return null;
    }

    private static void triggerWorldPing(class_310 client, PingType type, String customDescription) {
        class_1297 rememberedEntity = storedTargetEntity;
        storedTargetEntity = null;
        if (rememberedEntity != null && !rememberedEntity.method_31481()) {
            int entityId = rememberedEntity.method_5628();
            class_1799 stack = class_1799.field_8037;
            String description = customDescription;
            if (rememberedEntity instanceof class_1542 itemEntity) {
                stack = itemEntity.method_6983().method_7972();
                if (description.isEmpty()) {
                    description = "metki.ping.dropped_item";
                }
            } else {
                stack = getEntityItemIcon(rememberedEntity);
            }
            sendPing(rememberedEntity.method_23317(), 
                     rememberedEntity.method_23318() + (rememberedEntity.method_17682() / 2.0), 
                     rememberedEntity.method_23321(), type, stack, entityId, description);
            return;
        }
        double maxPingDistance = MetkiConfig.get().pingVisibilityRange;
        class_243 eyePos = client.field_1719.method_5836(1.0F);
        class_243 lookVec = client.field_1719.method_5828(1.0F);
        class_243 endPos = eyePos.method_1019(lookVec.method_1021(maxPingDistance));
        class_3965 blockHit = performSmartRaycast(client, eyePos, endPos);
        class_243 actualEnd = blockHit != null && blockHit.method_17783() != class_239.class_240.field_1333 
                              ? blockHit.method_17784() : endPos;
        double distanceSq = eyePos.method_1025(actualEnd);
        class_3966 entityHit = class_1675.method_18075(
            client.field_1719, eyePos, actualEnd, 
            client.field_1719.method_5829().method_18804(lookVec.method_1021(maxPingDistance)).method_1014(1.0), 
            entity -> !entity.method_7325() && (entity.method_5863() || entity instanceof class_1542 || entity instanceof class_1508 || entity instanceof class_1510), 
            distanceSq
        );
        int entityId = entityHit != null ? entityHit.method_17782().method_5628() : -1;
        if (entityHit != null && entityHit.method_17782() instanceof class_1508 part && part.field_7007 != null) {
            entityId = part.field_7007.method_5628();
        }
        class_1799 stack = class_1799.field_8037;
        String description = customDescription;
        if (entityHit != null) {
            class_1297 entity = entityHit.method_17782();
            if (entity instanceof class_1508 part && part.field_7007 != null) {
                entity = part.field_7007;
            }
            if (entity instanceof class_1542 itemEntity) {
                stack = itemEntity.method_6983().method_7972();
                if (description.isEmpty()) {
                    description = ("metki.ping.dropped_item");
                }
            } else {
                stack = getEntityItemIcon(entity);
            }
            sendPing(actualEnd.field_1352, actualEnd.field_1351, actualEnd.field_1350, type, stack, entityId, description);
        } else if (blockHit != null && blockHit.method_17783() != class_239.class_240.field_1333) {
            class_2338 blockPos = blockHit.method_17777();
            class_2680 state = client.field_1687.method_8320(blockPos);
            if (shouldSkipBlock(client.field_1687, blockPos, state)) return;
            stack = getItemStackForBlockState(state);
            if (description.isEmpty()) {
                class_2586 be = client.field_1687.method_8321(blockPos);
                if (be instanceof class_2625 sign) {
                    description = getSignTextContent(sign);
                }
            }
            sendPing(blockPos.method_10263() + 0.5, blockPos.method_10264() + 0.5, blockPos.method_10260() + 0.5, type, stack, -1, description);
        }
    }

    private static String getSignTextContent(class_2625 sign) {
        class_8242 front = sign.method_49853();
        class_8242 back = sign.method_49854();
        StringBuilder frontBuilder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            String line = front.method_49859(i, false).getString().trim();
            if (!line.isEmpty()) {
                if (frontBuilder.length() > 0) frontBuilder.append("\n");
                frontBuilder.append(line);
            }
        }
        StringBuilder backBuilder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            String line = back.method_49859(i, false).getString().trim();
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

    public static class_1799 getEntityItemIcon(class_1297 entity) {
        if (entity instanceof class_1531) return new class_1799(class_1802.field_8694);
        if (entity instanceof class_1534) return new class_1799(class_1802.field_8892);
        if (entity instanceof class_5915) return new class_1799(class_1802.field_28408);
        if (entity instanceof class_1533) return new class_1799(class_1802.field_8143);
        if (entity instanceof class_1694) return new class_1799(class_1802.field_8388);
        if (entity instanceof class_1696) return new class_1799(class_1802.field_8063);
        if (entity instanceof class_1701) return new class_1799(class_1802.field_8069);
        if (entity instanceof class_1700) return new class_1799(class_1802.field_8836);
        if (entity instanceof class_1697) return new class_1799(class_1802.field_8220);
        if (entity instanceof class_1695) return new class_1799(class_1802.field_8045);
        if (entity instanceof class_1699) return new class_1799(class_1802.field_8045);

        if (entity instanceof class_7264) {
            class_7264 chestBoat = (class_7264) entity;
            class_1792 item = class_1802.field_38216;
            String typeStr = chestBoat.method_47885().name();
            if (typeStr.contains("SPRUCE")) item = class_1802.field_38217;
            else if (typeStr.contains("BIRCH")) item = class_1802.field_38218;
            else if (typeStr.contains("JUNGLE")) item = class_1802.field_38212;
            else if (typeStr.contains("ACACIA")) item = class_1802.field_38213;
            else if (typeStr.contains("DARK_OAK")) item = class_1802.field_38214;
            else if (typeStr.contains("MANGROVE")) item = class_1802.field_38215;
            else if (typeStr.contains("CHERRY")) item = class_1802.field_42707;
            else if (typeStr.contains("BAMBOO")) item = class_1802.field_40225;
            return new class_1799(item);
        }
        if (entity instanceof class_1690) {
            class_1690 boat = (class_1690) entity;
            class_1792 item = class_1802.field_8533;
            String typeStr = boat.method_47885().name();
            if (typeStr.contains("SPRUCE")) item = class_1802.field_8486;
            else if (typeStr.contains("BIRCH")) item = class_1802.field_8442;
            else if (typeStr.contains("JUNGLE")) item = class_1802.field_8730;
            else if (typeStr.contains("ACACIA")) item = class_1802.field_8094;
            else if (typeStr.contains("DARK_OAK")) item = class_1802.field_8138;
            else if (typeStr.contains("MANGROVE")) item = class_1802.field_37531;
            else if (typeStr.contains("CHERRY")) item = class_1802.field_42706;
            else if (typeStr.contains("BAMBOO")) item = class_1802.field_40224;
            return new class_1799(item);
        }
        class_1826 egg = class_1826.method_8019(entity.method_5864());
        return egg != null ? new class_1799(egg) : class_1799.field_8037;
    }

    private static void sendPing(double x, double y, double z, PingType type, class_1799 itemStack, int entityId, String description) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) return;
        
        class_1799 stackToSend = itemStack;

        if (itemStack != null && !itemStack.method_7960()) {
            stackToSend = itemStack.method_7972();
            
            if (stackToSend.method_7909() == class_1802.field_8598) {
                java.util.Map<class_1887, Integer> enchants = class_1890.method_8222(stackToSend);
                
                if (enchants != null && !enchants.isEmpty()) {
                    java.util.List<String> enchNames = new java.util.ArrayList<>();
                    
                    for (java.util.Map.Entry<class_1887, Integer> entry : enchants.entrySet()) {
                        class_2561 fullname = entry.getKey().method_8179(entry.getValue());
                        enchNames.add(fullname.getString());
                    }
                    
                    if (!enchNames.isEmpty()) {
                        String joined = String.join(", ", enchNames);
                        
                        stackToSend.method_7977(class_2561.method_43469("metki.ping.book.prefix", joined));
                    }
                }
            }
        }
        
        MetkiCommon.c2sSender.apply(new PingPackets.PingC2SPacket(x, y, z, type, stackToSend, entityId, description));
    }
}
