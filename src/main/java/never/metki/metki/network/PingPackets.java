/*
 * Defines the custom network payloads for pings, ping reactions, ping removal, server policy
 * exchange and rejected actions, each as a record with a fixed type id in the "metki" namespace
 * and a hand-written stream codec. Every codec's encode and decode must touch the same fields in
 * the same order, because the buffer carries no field names or tags. The ping type and optional
 * block position are serialized through shared private helpers. registerCommon hands all ten type
 * and codec pairs to a caller-supplied registrar, split into client-to-server and server-to-client
 * directions.
 */
package never.metki.metki.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import never.metki.metki.MetkiServerConfig;
import never.metki.metki.PingType;

public class PingPackets {
    // === Serialization helpers ===
    private static final int MAX_WIRE_DESCRIPTION_LENGTH = 1024;

    /**
     * Ping types travel as their enum ordinal, so reordering or inserting PingType constants
     * changes the meaning of every index already in flight; with three constants, for example, an
     * incoming index of 3 or -1 fails the range check and decoding throws.
     */
    private static PingType readPingType(RegistryFriendlyByteBuf buf) {
        int index = buf.readVarInt();
        PingType[] types = PingType.values();
        if (index < 0 || index >= types.length) {
            throw new IllegalArgumentException("Unknown ping type index: " + index);
        }
        return types[index];
    }

    /**
     * Reads the presence flag written by writeOptionalBlockPos and only decodes a position when it
     * is true, giving null for an absent position.
     */
    private static BlockPos readOptionalBlockPos(RegistryFriendlyByteBuf buf) {
        return buf.readBoolean() ? BlockPos.STREAM_CODEC.decode(buf) : null;
    }

    /**
     * Writes a boolean presence flag first so a null position costs one byte and the reader knows
     * whether a BlockPos follows.
     */
    private static void writeOptionalBlockPos(RegistryFriendlyByteBuf buf, BlockPos sableBlockPos) {
        buf.writeBoolean(sableBlockPos != null);
        if (sableBlockPos != null) {
            BlockPos.STREAM_CODEC.encode(buf, sableBlockPos);
        }
    }

    // === Packets ===
    public record PingC2SPacket(double x, double y, double z, PingType pingType, ItemStack itemStack, int entityId, String description, BlockPos sableBlockPos) implements CustomPacketPayload {
        /**
         * Sent toward the server: the ping's coordinates, type, item, entity id, description and
         * optional block position, without id, dimension or author.
         */
        public static final Type<PingC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("metki", "ping_c2s"));

        /**
         * Field order here is the wire format: three doubles, varint type, optional item stack,
         * fixed int entity id, description, then the flagged block position.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PingC2SPacket> CODEC = new StreamCodec<>() {
            @Override
            public PingC2SPacket decode(RegistryFriendlyByteBuf buf) {
                double x = buf.readDouble();
                double y = buf.readDouble();
                double z = buf.readDouble();
                PingType pingType = readPingType(buf);
                // The optional item codec accepts an empty stack, so pings with no item still
                // encode.
                ItemStack itemStack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                // The entity id is a plain four-byte int, not a varint, and the encoder must write
                // it with writeInt to match.
                int entityId = buf.readInt();
                String description = buf.readUtf(MAX_WIRE_DESCRIPTION_LENGTH);
                // The block position is read inside the argument list after all other fields,
                // keeping it last on the wire as encode writes it.
                return new PingC2SPacket(x, y, z, pingType, itemStack, entityId, description, readOptionalBlockPos(buf));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, PingC2SPacket val) {
                buf.writeDouble(val.x());
                buf.writeDouble(val.y());
                buf.writeDouble(val.z());
                // Written as the ordinal that readPingType indexes back into PingType.values().
                buf.writeVarInt(val.pingType().ordinal());
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, val.itemStack());
                buf.writeInt(val.entityId());
                buf.writeUtf(val.description(), MAX_WIRE_DESCRIPTION_LENGTH);
                writeOptionalBlockPos(buf, val.sableBlockPos());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Outgoing counterpart of PingC2SPacket that adds a ping id, a dimension identifier and an
     * author name, placed before and among the shared fields in this exact wire order.
     */
    public record PingS2CPacket(UUID pingId, Identifier dimension, double x, double y, double z, PingType pingType, ItemStack itemStack, int entityId, String author, String description, BlockPos sableBlockPos) implements CustomPacketPayload {
        public static final Type<PingS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("metki", "ping_s2c"));

        public static final StreamCodec<RegistryFriendlyByteBuf, PingS2CPacket> CODEC = new StreamCodec<>() {
            @Override
            public PingS2CPacket decode(RegistryFriendlyByteBuf buf) {
                 UUID pingId = UUIDUtil.STREAM_CODEC.decode(buf);
                 Identifier dimension = Identifier.STREAM_CODEC.decode(buf);
                 double x = buf.readDouble();
                 double y = buf.readDouble();
                 double z = buf.readDouble();
                 PingType pingType = readPingType(buf);
                 ItemStack itemStack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                 int entityId = buf.readInt();
                 // The author name is capped at 64 characters on both read and write; a longer
                 // name makes the buffer reject it.
                 String author = buf.readUtf(64);
                 String description = buf.readUtf(MAX_WIRE_DESCRIPTION_LENGTH);
                 return new PingS2CPacket(pingId, dimension, x, y, z, pingType, itemStack, entityId, author, description, readOptionalBlockPos(buf));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, PingS2CPacket val) {
                UUIDUtil.STREAM_CODEC.encode(buf, val.pingId());
                Identifier.STREAM_CODEC.encode(buf, val.dimension());
                buf.writeDouble(val.x());
                buf.writeDouble(val.y());
                buf.writeDouble(val.z());
                buf.writeVarInt(val.pingType().ordinal());
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, val.itemStack());
                buf.writeInt(val.entityId());
                buf.writeUtf(val.author(), 64);
                buf.writeUtf(val.description(), MAX_WIRE_DESCRIPTION_LENGTH);
                writeOptionalBlockPos(buf, val.sableBlockPos());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries a reaction string for the ping with the given id, limited to 64 characters on both
     * ends.
     */
    public record PingReactionC2SPacket(UUID pingId, String response) implements CustomPacketPayload {
        public static final Type<PingReactionC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("metki", "ping_reaction_c2s"));

        public static final StreamCodec<RegistryFriendlyByteBuf, PingReactionC2SPacket> CODEC = new StreamCodec<>() {
            @Override
            public PingReactionC2SPacket decode(RegistryFriendlyByteBuf buf) {
                // Java evaluates constructor arguments left to right, so the UUID is read before
                // the response string, matching the encode order.
                return new PingReactionC2SPacket(UUIDUtil.STREAM_CODEC.decode(buf), buf.readUtf(64));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, PingReactionC2SPacket value) {
                UUIDUtil.STREAM_CODEC.encode(buf, value.pingId());
                buf.writeUtf(value.response(), 64);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Server-to-client form of a reaction that adds the author, both strings limited to 64
     * characters.
     */
    public record PingReactionS2CPacket(UUID pingId, String author, String response) implements CustomPacketPayload {
        public static final Type<PingReactionS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("metki", "ping_reaction_s2c"));

        public static final StreamCodec<RegistryFriendlyByteBuf, PingReactionS2CPacket> CODEC = new StreamCodec<>() {
            @Override
            public PingReactionS2CPacket decode(RegistryFriendlyByteBuf buf) {
                // Left-to-right argument evaluation makes the first readUtf the author and the
                // second the response, the same order encode writes them.
                return new PingReactionS2CPacket(UUIDUtil.STREAM_CODEC.decode(buf), buf.readUtf(64), buf.readUtf(64));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, PingReactionS2CPacket value) {
                UUIDUtil.STREAM_CODEC.encode(buf, value.pingId());
                buf.writeUtf(value.author(), 64);
                buf.writeUtf(value.response(), 64);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Identifies a ping to remove only by its UUID; nothing else is sent.
     */
    public record PingRemoveC2SPacket(UUID pingId) implements CustomPacketPayload {
        public static final Type<PingRemoveC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("metki", "ping_remove_c2s"));

        public static final StreamCodec<RegistryFriendlyByteBuf, PingRemoveC2SPacket> CODEC = new StreamCodec<>() {
            @Override
            public PingRemoveC2SPacket decode(RegistryFriendlyByteBuf buf) {
                return new PingRemoveC2SPacket(UUIDUtil.STREAM_CODEC.decode(buf));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, PingRemoveC2SPacket value) {
                UUIDUtil.STREAM_CODEC.encode(buf, value.pingId());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Same single-UUID layout as the client-to-server removal packet, registered under its own
     * type id.
     */
    public record PingRemoveS2CPacket(UUID pingId) implements CustomPacketPayload {
        public static final Type<PingRemoveS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("metki", "ping_remove_s2c"));

        public static final StreamCodec<RegistryFriendlyByteBuf, PingRemoveS2CPacket> CODEC = new StreamCodec<>() {
            @Override
            public PingRemoveS2CPacket decode(RegistryFriendlyByteBuf buf) {
                return new PingRemoveS2CPacket(UUIDUtil.STREAM_CODEC.decode(buf));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, PingRemoveS2CPacket value) {
                UUIDUtil.STREAM_CODEC.encode(buf, value.pingId());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries no data; receiving it is the whole message.
     */
    public record ServerPolicyRequestC2SPacket() implements CustomPacketPayload {
        public static final Type<ServerPolicyRequestC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("metki", "server_policy_request"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerPolicyRequestC2SPacket> CODEC = new StreamCodec<>() {
            @Override
            public ServerPolicyRequestC2SPacket decode(RegistryFriendlyByteBuf buf) {
                return new ServerPolicyRequestC2SPacket();
            }

            // Writes nothing, matching decode, which reads nothing and builds a new empty record.
            @Override
            public void encode(RegistryFriendlyByteBuf buf, ServerPolicyRequestC2SPacket value) {
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Thirteen policy values, all written as varints except allowReactions and
     * canEditServerPolicy, which are booleans in the ninth and thirteenth positions.
     */
    public record ServerPolicyS2CPacket(
            int maxActivePingsPerPlayer,
            int maxActivePingsTotal,
            int pingRateLimit,
            int pingRateWindowMs,
            int minimumPlayersForLimits,
            int maxPingDistance,
            int maxDescriptionLength,
            int trackedPingLifetimeMs,
            boolean allowReactions,
            int reactionRateLimit,
            int reactionRateWindowMs,
            int maxReactionLength,
            boolean canEditServerPolicy
    ) implements CustomPacketPayload {
        public static final Type<ServerPolicyS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("metki", "server_policy"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerPolicyS2CPacket> CODEC = new StreamCodec<>() {
            @Override
            public ServerPolicyS2CPacket decode(RegistryFriendlyByteBuf buf) {
                // Reads happen in argument order, so each read lines up with the record component
                // in the same position; moving a component without moving its read and write
                // shifts every later value.
                return new ServerPolicyS2CPacket(
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readBoolean(),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readBoolean()
                );
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ServerPolicyS2CPacket value) {
                // Varints keep small non-negative settings to one or two bytes; the writes follow
                // the record component order exactly so decode lines up.
                buf.writeVarInt(value.maxActivePingsPerPlayer());
                buf.writeVarInt(value.maxActivePingsTotal());
                buf.writeVarInt(value.pingRateLimit());
                buf.writeVarInt(value.pingRateWindowMs());
                buf.writeVarInt(value.minimumPlayersForLimits());
                buf.writeVarInt(value.maxPingDistance());
                buf.writeVarInt(value.maxDescriptionLength());
                buf.writeVarInt(value.trackedPingLifetimeMs());
                buf.writeBoolean(value.allowReactions());
                buf.writeVarInt(value.reactionRateLimit());
                buf.writeVarInt(value.reactionRateWindowMs());
                buf.writeVarInt(value.maxReactionLength());
                buf.writeBoolean(value.canEditServerPolicy());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Asks to set one basic config field to an integer value, with the field sent as a varint
     * number.
     */
    public record ServerPolicyUpdateC2SPacket(MetkiServerConfig.BasicField field, int value) implements CustomPacketPayload {
        public static final Type<ServerPolicyUpdateC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("metki", "server_policy_update"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerPolicyUpdateC2SPacket> CODEC = new StreamCodec<>() {
            @Override
            public ServerPolicyUpdateC2SPacket decode(RegistryFriendlyByteBuf buf) {
                // The field number is turned back into an enum through fromWireId, while the value
                // is taken as a plain varint.
                return new ServerPolicyUpdateC2SPacket(MetkiServerConfig.BasicField.fromWireId(buf.readVarInt()), buf.readVarInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ServerPolicyUpdateC2SPacket value) {
                // The encoder sends the enum ordinal, so decoding relies on fromWireId mapping
                // that same number back to the field.
                buf.writeVarInt(value.field().ordinal());
                buf.writeVarInt(value.value());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Tells the client an action was rejected, with short action and reason strings capped at 16
     * and 32 characters.
     */
    public record ServerActionRejectedS2CPacket(String action, String reason) implements CustomPacketPayload {
        public static final Type<ServerActionRejectedS2CPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("metki", "server_action_rejected"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerActionRejectedS2CPacket> CODEC = new StreamCodec<>() {
            @Override
            public ServerActionRejectedS2CPacket decode(RegistryFriendlyByteBuf buf) {
                // The action is read before the reason by argument order, matching the encode
                // order and the two different limits.
                return new ServerActionRejectedS2CPacket(buf.readUtf(16), buf.readUtf(32));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ServerActionRejectedS2CPacket value) {
                buf.writeUtf(value.action(), 16);
                buf.writeUtf(value.reason(), 32);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Lets the caller decide how payloads are actually registered; registerCommon only supplies
     * each type with its codec and chooses the direction method.
     */
    public interface PacketRegistrar {
        <T extends CustomPacketPayload> void registerC2S(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec);

        <T extends CustomPacketPayload> void registerS2C(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec);
    }

    /**
     * Registers all ten payloads, six through registerC2S and four through registerS2C; a payload
     * left out here has no registered codec on the registrar's side.
     */
    public static void registerCommon(PacketRegistrar registrar) {
        registrar.registerC2S(PingC2SPacket.TYPE, PingC2SPacket.CODEC);
        registrar.registerS2C(PingS2CPacket.TYPE, PingS2CPacket.CODEC);
        registrar.registerC2S(PingReactionC2SPacket.TYPE, PingReactionC2SPacket.CODEC);
        registrar.registerS2C(PingReactionS2CPacket.TYPE, PingReactionS2CPacket.CODEC);
        registrar.registerC2S(PingRemoveC2SPacket.TYPE, PingRemoveC2SPacket.CODEC);
        registrar.registerS2C(PingRemoveS2CPacket.TYPE, PingRemoveS2CPacket.CODEC);
        registrar.registerC2S(ServerPolicyRequestC2SPacket.TYPE, ServerPolicyRequestC2SPacket.CODEC);
        registrar.registerC2S(ServerPolicyUpdateC2SPacket.TYPE, ServerPolicyUpdateC2SPacket.CODEC);
        registrar.registerS2C(ServerPolicyS2CPacket.TYPE, ServerPolicyS2CPacket.CODEC);
        registrar.registerS2C(ServerActionRejectedS2CPacket.TYPE, ServerActionRejectedS2CPacket.CODEC);
    }
}
