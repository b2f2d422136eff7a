/*
 * Loads client and server config, registers sounds and network payloads through loader-supplied
 * callbacks, then acts as the server-side authority for pings. Incoming ping, reaction, remove and
 * policy packets each pass through a handler that validates the input. Each handler may apply rate
 * and count limits, changes the shared activeServerPings map and broadcasts S2C packets to players
 * in the same dimension. A tick hook drops container-slot pings whose slot no longer holds the
 * pinged item. The tick does nothing until init has stored the network registrar.
 */
package never.metki.metki;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import never.metki.metki.mixin.ItemEntityAccessor;
import never.metki.metki.network.PingPackets;

/**
 * Loader-independent initialization and server-side packet handling.
 */
public class MetkiCommon {
    public static final String MOD_ID = "metki";
    public static final String VERSION = "2.0.5";

    public static String LOADER_INFO = "";

    /**
     * Filled in by init through RegistryHelper; they stay null until init has run.
     */
    public static SoundEvent PING_ALERT;
    public static SoundEvent PING_DANGER;
    public static SoundEvent PING_LOOK;

    /** Sends a payload to the server; the default sends nothing and returns false. */
    public static Function<CustomPacketPayload, Boolean> c2sSender = payload -> false;

    /**
     * Loader-specific sound registration; init calls it once for each of the three ping sounds, by
     * short name.
     */
    @FunctionalInterface
    public interface RegistryHelper {
        SoundEvent registerSound(String name);
    }

    /**
     * Bridge to the loader's networking API; init wires every payload type and server handler
     * through it, and all handlers use it to reply or broadcast.
     */
    public interface NetworkRegistrar {
        <T extends CustomPacketPayload> void registerC2S(
                CustomPacketPayload.Type<T> type,
                StreamCodec<? super RegistryFriendlyByteBuf, T> codec);

        <T extends CustomPacketPayload> void registerS2C(
                CustomPacketPayload.Type<T> type,
                StreamCodec<? super RegistryFriendlyByteBuf, T> codec);

        /** Registers this server-bound payload type and its handler on the server. */
        <T extends CustomPacketPayload> void registerServerReceiver(
                CustomPacketPayload.Type<T> type,
                StreamCodec<? extends FriendlyByteBuf, T> codec,
                BiConsumer<T, ServerPlayer> handler);

        <T extends CustomPacketPayload> void sendToPlayer(ServerPlayer player, T payload);
    }

    /**
     * Kept so onServerTick can broadcast removals; while it is null the tick returns at once.
     */
    private static NetworkRegistrar networkRegistrar;

    /**
     * Configs are loaded before anything else so the handlers read current policy values. Payload
     * types are then registered through PingPackets before the five server receivers are attached.
     * Each receiver lambda captures the same network instance, so replies go back through the
     * loader that delivered the packet.
     */
    public static void init(Path configDir, RegistryHelper registry,
                            NetworkRegistrar network) {
        networkRegistrar = network;
        MetkiConfig.init(configDir);
        MetkiConfig.load();
        MetkiServerConfig.init(configDir);
        MetkiServerConfig.load();

        PING_ALERT = registry.registerSound("ping_alert");
        PING_DANGER = registry.registerSound("ping_danger");
        PING_LOOK = registry.registerSound("ping_look");

        // Adapter that forwards PingPackets' own registrar interface to the loader's
        // NetworkRegistrar, so PingPackets does not depend on it directly.
        PingPackets.registerCommon(new PingPackets.PacketRegistrar() {
            @Override
            public <T extends CustomPacketPayload> void registerC2S(
                    CustomPacketPayload.Type<T> type,
                    StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
                network.registerC2S(type, codec);
            }

            @Override
            public <T extends CustomPacketPayload> void registerS2C(
                    CustomPacketPayload.Type<T> type,
                    StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
                network.registerS2C(type, codec);
            }
        });

        network.registerServerReceiver(PingPackets.PingC2SPacket.TYPE, PingPackets.PingC2SPacket.CODEC,
                (payload, player) -> handlePingPacket(payload, player, network));
        network.registerServerReceiver(PingPackets.PingReactionC2SPacket.TYPE,
                PingPackets.PingReactionC2SPacket.CODEC,
                (payload, player) -> handlePingReactionPacket(payload, player, network));
        network.registerServerReceiver(PingPackets.PingRemoveC2SPacket.TYPE,
                PingPackets.PingRemoveC2SPacket.CODEC,
                (payload, player) -> handlePingRemovePacket(payload, player, network));
        network.registerServerReceiver(PingPackets.ServerPolicyRequestC2SPacket.TYPE,
                PingPackets.ServerPolicyRequestC2SPacket.CODEC,
                (payload, player) -> sendServerPolicy(player, network));
        network.registerServerReceiver(PingPackets.ServerPolicyUpdateC2SPacket.TYPE,
                PingPackets.ServerPolicyUpdateC2SPacket.CODEC,
                (payload, player) -> handleServerPolicyUpdate(payload, player, network));
    }

    /**
     * Runs on every fifth tick; tick 10 does the scan, ticks 11 to 14 skip it.
     */
    public static void onServerTick(MinecraftServer server) {
        if (networkRegistrar == null || server.getTickCount() % 5 != 0) {
            return;
        }

        List<UUID> staleIds = new ArrayList<>();
        for (Map.Entry<UUID, ServerPing> entry : activeServerPings.entrySet()) {
            ServerPing ping = entry.getValue();
            PingTargetKey target = ping.target();
            // Only pings that carry a parsed slot and an item id are checked here; other pings are
            // removed only by expiry or by their author.
            if (target.slot() < 0 || target.itemId() == null) {
                continue;
            }

            // The stored dimension identifier is turned back into a level key; a dimension the
            // server does not have leaves the ping untouched.
            ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION, target.dimension());
            ServerLevel level = server.getLevel(dimensionKey);
            if (level == null) {
                continue;
            }

            Container container = null;
            if (target.entityId() != null) {
                Entity entity = level.getEntity(target.entityId());
                // Player inventories are never used as the container, so slot pings on players are
                // kept. An entity that is not loaded also leaves container null and keeps the
                // ping.
                if (entity instanceof Container entityContainer && !(entity instanceof Player)) {
                    container = entityContainer;
                }
            } else if (target.blockPos() != null && level.hasChunkAt(target.blockPos())) {
                BlockEntity blockEntity = level.getBlockEntity(target.blockPos());
                if (blockEntity instanceof Container blockContainer) {
                    container = blockContainer;
                } else {
                    // No container at the remembered position anymore.
                    staleIds.add(entry.getKey());
                    continue;
                }
            }
            if (container == null) {
                // Target not loaded or not a container; keep the ping.
                continue;
            }

            int slot = target.slot();
            // The ping is stale when the slot is out of range, for example slot 30 in a 27-slot
            // chest, or when the stack there differs in item or components.
            if (slot >= container.getContainerSize()
                    || !ItemStack.isSameItemSameComponents(container.getItem(slot), ping.itemStack())) {
                staleIds.add(entry.getKey());
            }
        }

        // Removal runs after the scan, so the map is not changed while it is being iterated; each
        // removal is announced to players in the ping's dimension.
        for (UUID pingId : staleIds) {
            ServerPing removed = activeServerPings.remove(pingId);
            if (removed != null) {
                broadcastRemoval(server, networkRegistrar, pingId, removed.dimension());
            }
        }
    }

    /**
     * Checks run in a fixed order: coordinates, distance, description, target entity, then the
     * rate limit. Expired pings are purged before the refresh lookup and the count limits, so
     * stale entries neither match nor count. A request that passes the rate check uses up a slot
     * in the window even if the player or server limit rejects it later.
     */
    private static void handlePingPacket(PingPackets.PingC2SPacket payload, ServerPlayer player,
                                          NetworkRegistrar network) {
        if (player == null) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;

        MetkiServerConfig policy = MetkiServerConfig.get();
        boolean limitsActive = serverLimitsActive(server, policy);
        long now = System.currentTimeMillis();

        // Checked first so non-finite coordinates get their own reason; NaN or infinite values
        // would otherwise fail the distance test as "too_far".
        if (!isFinite(payload.x(), payload.y(), payload.z())) {
            reject(network, player, "ping", "invalid_coordinates");
            return;
        }
        if (!isWithinDistance(player, payload.x(), payload.y(), payload.z(), policy.maxPingDistance)) {
            reject(network, player, "ping", "too_far");
            return;
        }
        if (payload.description() == null || payload.description().length() > policy.maxDescriptionLength) {
            reject(network, player, "ping", "description_too_long");
            return;
        }

        Entity targetEntity = null;
        if (payload.entityId() != -1) {
            targetEntity = player.level().getEntity(payload.entityId());
            // The entity must still exist and lie within 4 blocks (16 squared) of the pinged
            // point.
            if (targetEntity == null || targetEntity.distanceToSqr(payload.x(), payload.y(), payload.z()) > 16) {
                reject(network, player, "ping", "invalid_entity");
                return;
            }
        }

        // The rate limit applies only when serverLimitsActive is true; integrated servers and
        // servers below the player threshold are never throttled.
        if (limitsActive && !allowRequest(pingRequestWindows, player.getUUID(),
                policy.pingRateLimit, policy.pingRateWindowMs, now)) {
            reject(network, player, "ping", "rate_limit");
            return;
        }

        purgeExpiredServerPings(now);
        Identifier dimension = player.level().dimension().identifier();
        PingTargetKey targetKey = createTargetKey(dimension, targetEntity, payload);
        String authorName = player.getName().getString();
        // The decorated description is used only for a new ping; the refresh branch keeps the
        // existing description.
        String description = decorateDescription(payload.description(), targetEntity, player, server);

        // A different item pinged in the same container slot replaces the older ping.
        removeReplacedContainerSlotPings(server, network, targetKey);

        // Reusing the exact target refreshes the display and expiry.
        for (Map.Entry<UUID, ServerPing> entry : activeServerPings.entrySet()) {
            ServerPing existing = entry.getValue();
            if (!existing.target().equals(targetKey)) continue;
            // A refresh keeps the original author, target key, item stack and description. It
            // takes the new position, type and entity id, and moves expiry to a full lifetime from
            // now. Refreshing skips the count limits, and the broadcast names the player who
            // re-pinged.
            ServerPing refreshed = new ServerPing(existing.authorId(), existing.target(), payload.x(), payload.y(),
                    payload.z(), payload.pingType(), existing.itemStack(), payload.entityId(),
                    existing.description(), now + policy.trackedPingLifetimeMs);
            activeServerPings.put(entry.getKey(), refreshed);
            broadcastPing(server, network, entry.getKey(), refreshed, authorName);
            return;
        }

        long playerPingCount = activeServerPings.values().stream()
                .filter(ping -> ping.authorId().equals(player.getUUID()))
                .count();
        // With maxActivePingsPerPlayer set to 3, a fourth new target is rejected while three of
        // the player's pings are live.
        if (limitsActive && playerPingCount >= policy.maxActivePingsPerPlayer) {
            reject(network, player, "ping", "player_limit");
            return;
        }
        if (limitsActive && activeServerPings.size() >= policy.maxActivePingsTotal) {
            reject(network, player, "ping", "server_limit");
            return;
        }

        // The stack is copied so the stored ping does not share the packet's ItemStack instance.
        UUID pingId = UUID.randomUUID();
        ServerPing serverPing = new ServerPing(player.getUUID(), targetKey, payload.x(), payload.y(), payload.z(),
                payload.pingType(), payload.itemStack().copy(), payload.entityId(), description,
                now + policy.trackedPingLifetimeMs);
        activeServerPings.put(pingId, serverPing);
        broadcastPing(server, network, pingId, serverPing, authorName);
    }

    /**
     * Exactly one locator is set: the entity UUID for entity pings, sableBlockPos when the packet
     * carries one, otherwise the block containing the point. For example (10.7, 64.2, -3.5) gives
     * (10, 64, -4). itemId is set only when a slot was parsed and the stack is non-empty, so
     * record equality tells refreshes apart from new targets.
     */
    private static PingTargetKey createTargetKey(Identifier dimension, Entity targetEntity,
                                                 PingPackets.PingC2SPacket payload) {
        int slot = parseSlot(payload.description());
        Identifier itemId = slot >= 0 && payload.itemStack() != null && !payload.itemStack().isEmpty()
                ? BuiltInRegistries.ITEM.getKey(payload.itemStack().getItem())
                : null;
        if (targetEntity != null) {
            return new PingTargetKey(dimension, targetEntity.getUUID(), null, null, slot, itemId);
        }
        BlockPos sableBlockPos = payload.sableBlockPos();
        return new PingTargetKey(dimension, null,
                sableBlockPos == null ? BlockPos.containing(payload.x(), payload.y(), payload.z()) : null,
                sableBlockPos, slot, itemId);
    }

    /**
     * Removes pings on the same slot of the same container whose item id differs from the new one.
     * A ping with the same item id is left for the refresh loop in handlePingPacket. A null item
     * id against a non-null one counts as different.
     */
    private static void removeReplacedContainerSlotPings(MinecraftServer server, NetworkRegistrar network,
                                                         PingTargetKey targetKey) {
        if (targetKey.slot() < 0) return;
        List<UUID> replacedIds = new ArrayList<>();
        for (Map.Entry<UUID, ServerPing> entry : activeServerPings.entrySet()) {
            PingTargetKey existing = entry.getValue().target();
            if (existing.slot() == targetKey.slot()
                    && Objects.equals(existing.dimension(), targetKey.dimension())
                    && Objects.equals(existing.entityId(), targetKey.entityId())
                    && Objects.equals(existing.blockPos(), targetKey.blockPos())
                    && Objects.equals(existing.sableBlockPos(), targetKey.sableBlockPos())
                    && !Objects.equals(existing.itemId(), targetKey.itemId())) {
                replacedIds.add(entry.getKey());
            }
        }
        for (UUID pingId : replacedIds) {
            ServerPing removed = activeServerPings.remove(pingId);
            if (removed != null) {
                broadcastRemoval(server, network, pingId, removed.dimension());
            }
        }
    }

    /**
     * Reads the integer after the first "[slot:" marker. "Chest [slot:5] Diamond" gives 5, while
     * "[slot:]", "[slot:abc]" or a missing ']' give -1. "[slot:-2]" gives -2, which callers also
     * treat as no slot because they test for values below zero.
     */
    private static int parseSlot(String description) {
        if (description == null) return -1;
        int start = description.indexOf("[slot:");
        if (start < 0) return -1;
        int end = description.indexOf(']', start + 6);
        if (end <= start + 6) return -1;
        try {
            return Integer.parseInt(description.substring(start + 6, end));
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Adds a source tag in front of the description. Thrown projectiles get their owner's name, or
     * no tag when there is no owner. Item entities without a thrower get "[worlddrop]". Otherwise
     * the thrower's name is taken from a player in this level, then from the profile resolver, and
     * the UUID is used as the last fallback. Other entities pass through unchanged.
     */
    private static String decorateDescription(String description, Entity targetEntity, ServerPlayer player,
                                              MinecraftServer server) {
        if (targetEntity instanceof ThrowableItemProjectile projectile) {
            Entity owner = projectile.getOwner();
            if (owner instanceof Player ownerPlayer) {
                return "[thrower:" + ownerPlayer.getName().getString() + "]" + description;
            }
            if (owner != null) {
                return "[thrower:" + owner.getName().getString() + "]" + description;
            }
            return description;
        }
        if (!(targetEntity instanceof ItemEntity itemEntity)) {
            return description;
        }

        // The thrower reference is read through the ItemEntityAccessor mixin.
        EntityReference<Entity> throwerReference = ((ItemEntityAccessor) itemEntity).getThrower();
        if (throwerReference == null) return "[worlddrop]" + description;
        UUID throwerUuid = throwerReference.getUUID();
        Player thrower = player.level().getPlayerByUUID(throwerUuid);
        String throwerName = thrower != null ? thrower.getName().getString() : null;
        if (throwerName == null) {
            Optional<GameProfile> profile = server.services().profileResolver().fetchById(throwerUuid);
            if (profile.isPresent()) throwerName = profile.get().name();
        }
        return throwerName != null ? "[thrower:" + throwerName + "]" + description
                : "[thrower-uuid:" + throwerUuid + "]" + description;
    }

    /**
     * Sent only to players whose current dimension matches the ping's; players in other dimensions
     * get nothing.
     */
    private static void broadcastPing(MinecraftServer server, NetworkRegistrar network, UUID pingId,
                                      ServerPing ping, String authorName) {
        PingPackets.PingS2CPacket packet = new PingPackets.PingS2CPacket(pingId, ping.dimension(),
                ping.x(), ping.y(), ping.z(), ping.type(), ping.itemStack(), ping.entityId(),
                authorName, ping.description(), ping.target().sableBlockPos());
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other.level().dimension().identifier().equals(ping.dimension())) {
                network.sendToPlayer(other, packet);
            }
        }
    }

    /**
     * Reactions are checked in this order: enabled, rate limit, ping exists in the reactor's
     * dimension, trimmed text non-empty, length, distance. A reaction is relayed to the dimension
     * and never stored, so it does not change the ping or its expiry.
     */
    private static void handlePingReactionPacket(PingPackets.PingReactionC2SPacket payload, ServerPlayer player,
                                                  NetworkRegistrar network) {
        if (player == null || player.level().getServer() == null) return;
        MetkiServerConfig policy = MetkiServerConfig.get();
        if (!policy.allowReactions) {
            reject(network, player, "reaction", "disabled_by_server");
            return;
        }
        long now = System.currentTimeMillis();
        if (serverLimitsActive(player.level().getServer(), policy) && !allowRequest(reactionRequestWindows,
                player.getUUID(), policy.reactionRateLimit, policy.reactionRateWindowMs, now)) {
            reject(network, player, "reaction", "rate_limit");
            return;
        }

        purgeExpiredServerPings(now);
        ServerPing target = activeServerPings.get(payload.pingId());
        // A ping in another dimension is reported as not found.
        if (target == null || !target.dimension().equals(player.level().dimension().identifier())) {
            reject(network, player, "reaction", "ping_not_found");
            return;
        }
        // The text is trimmed before both checks, so "  ok  " is two characters long.
        String response = payload.response().trim();
        if (response.isEmpty()) {
            reject(network, player, "reaction", "empty_response");
            return;
        }
        if (response.length() > policy.maxReactionLength) {
            reject(network, player, "reaction", "response_too_long");
            return;
        }

        double dx = player.getX() - target.x();
        double dy = player.getY() - target.y();
        double dz = player.getZ() - target.z();
        // The cast keeps the square in double; with a distance of 50000 the int product, 2.5
        // billion, would exceed the int range.
        if (dx * dx + dy * dy + dz * dz > (double) policy.maxPingDistance * policy.maxPingDistance) {
            reject(network, player, "reaction", "too_far");
            return;
        }

        PingPackets.PingReactionS2CPacket reaction = new PingPackets.PingReactionS2CPacket(
                payload.pingId(), player.getName().getString(), response);
        for (ServerPlayer other : player.level().getServer().getPlayerList().getPlayers()) {
            if (other.level().dimension().equals(player.level().dimension())) {
                network.sendToPlayer(other, reaction);
            }
        }
    }

    /**
     * Only the ping's author may remove it, and removal has no rate limit.
     */
    private static void handlePingRemovePacket(PingPackets.PingRemoveC2SPacket payload, ServerPlayer player,
                                               NetworkRegistrar network) {
        if (player == null || player.level().getServer() == null) return;
        purgeExpiredServerPings(System.currentTimeMillis());
        ServerPing target = activeServerPings.get(payload.pingId());
        if (target == null || !target.dimension().equals(player.level().dimension().identifier())) {
            reject(network, player, "remove", "ping_not_found");
            return;
        }
        if (!target.authorId().equals(player.getUUID())) {
            reject(network, player, "remove", "not_owner");
            return;
        }
        activeServerPings.remove(payload.pingId());
        broadcastRemoval(player.level().getServer(), network, payload.pingId(), target.dimension());
    }

    private static void broadcastRemoval(MinecraftServer server, NetworkRegistrar network, UUID pingId,
                                         Identifier dimension) {
        PingPackets.PingRemoveS2CPacket removal = new PingPackets.PingRemoveS2CPacket(pingId);
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other.level().dimension().identifier().equals(dimension)) {
                network.sendToPlayer(other, removal);
            }
        }
    }

    /**
     * Uses <=, so a ping whose expiresAt equals now is already gone.
     */
    private static void purgeExpiredServerPings(long now) {
        activeServerPings.entrySet().removeIf(entry -> entry.getValue().expiresAt() <= now);
    }

    /**
     * The final flag tells the client whether it may edit the policy. It is true only on a
     * dedicated server for a player with gamemaster command permission, the same test
     * handleServerPolicyUpdate uses.
     */
    private static void sendServerPolicy(ServerPlayer player, NetworkRegistrar network) {
        if (player == null) return;
        MetkiServerConfig policy = MetkiServerConfig.get();
        network.sendToPlayer(player, new PingPackets.ServerPolicyS2CPacket(
                policy.maxActivePingsPerPlayer, policy.maxActivePingsTotal,
                policy.pingRateLimit, policy.pingRateWindowMs,
                policy.minimumPlayersForLimits, policy.maxPingDistance, policy.maxDescriptionLength,
                policy.trackedPingLifetimeMs, policy.allowReactions, policy.reactionRateLimit,
                policy.reactionRateWindowMs, policy.maxReactionLength,
                player.level().getServer().isDedicatedServer()
                        && player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)));
    }

    /**
     * After MetkiServerConfig.update applies the field and value, the full policy is resent to
     * every online player so all clients see the new values.
     */
    private static void handleServerPolicyUpdate(PingPackets.ServerPolicyUpdateC2SPacket payload,
                                                 ServerPlayer player, NetworkRegistrar network) {
        if (player == null || player.level().getServer() == null) return;
        if (!player.level().getServer().isDedicatedServer()
                || !player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
            reject(network, player, "server_policy", "not_server_operator");
            return;
        }
        MetkiServerConfig.update(payload.field(), payload.value());
        for (ServerPlayer onlinePlayer : player.level().getServer().getPlayerList().getPlayers()) {
            sendServerPolicy(onlinePlayer, network);
        }
    }

    /**
     * Replies only to the requesting player, with a short action name and reason code.
     */
    private static void reject(NetworkRegistrar network, ServerPlayer player, String action, String reason) {
        network.sendToPlayer(player, new PingPackets.ServerActionRejectedS2CPacket(action, reason));
    }

    private static boolean isFinite(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }

    /**
     * Integrated servers are never limited. With minimumPlayersForLimits at 5, four online players
     * leave limits off and the fifth turns them on.
     */
    private static boolean serverLimitsActive(MinecraftServer server, MetkiServerConfig policy) {
        return server.isDedicatedServer()
                && server.getPlayerList().getPlayers().size() >= policy.minimumPlayersForLimits;
    }

    /**
     * Compares squared distances to avoid a square root; the cast keeps maxDistance squared from
     * overflowing int.
     */
    private static boolean isWithinDistance(ServerPlayer player, double x, double y, double z, int maxDistance) {
        double dx = player.getX() - x;
        double dy = player.getY() - y;
        double dz = player.getZ() - z;
        return dx * dx + dy * dy + dz * dz <= (double) maxDistance * maxDistance;
    }

    /**
     * Sliding window of accepted request times per player. With limit 3, a 1000 ms window and
     * accepted requests at 0, 400 and 900, a request at 950 is refused and not recorded. At 1000
     * the cutoff is 0, so the entry at 0 is dropped and the request is accepted.
     */
    private static boolean allowRequest(Map<UUID, ArrayDeque<Long>> windows, UUID playerId, int limit,
                                        int windowMs, long now) {
        ArrayDeque<Long> requests = windows.computeIfAbsent(playerId, ignored -> new ArrayDeque<>());
        long cutoff = now - windowMs;
        while (!requests.isEmpty() && requests.peekFirst() <= cutoff) {
            requests.removeFirst();
        }
        if (requests.size() >= limit) {
            return false;
        }
        requests.addLast(now);
        return true;
    }

    /**
     * Authoritative table of live pings keyed by ping id, read and changed by the handlers and by
     * onServerTick.
     */
    private static final Map<UUID, ServerPing> activeServerPings = new HashMap<>();
    /**
     * Per-player deques of accepted request times, one map for pings and one for reactions, used
     * only by allowRequest.
     */
    private static final Map<UUID, ArrayDeque<Long>> pingRequestWindows = new HashMap<>();
    private static final Map<UUID, ArrayDeque<Long>> reactionRequestWindows = new HashMap<>();

    /**
     * Identity of what was pinged, compared by record equality for refreshes. slot is -1 and
     * itemId null when the ping is not on a container slot.
     */
    private record PingTargetKey(Identifier dimension, UUID entityId, BlockPos blockPos,
                                 BlockPos sableBlockPos, int slot, Identifier itemId) {}

    /**
     * entityId is the packet's int entity id, -1 when no entity was pinged; expiresAt is in epoch
     * milliseconds, compared against System.currentTimeMillis.
     */
    private record ServerPing(UUID authorId, PingTargetKey target, double x, double y, double z, PingType type,
                              ItemStack itemStack, int entityId, String description, long expiresAt) {
        Identifier dimension() {
            return target.dimension();
        }
    }
}
