/*
 * Checks the ping network payload codecs. Each payload record shown is encoded and decoded back to
 * an equal value, with no bytes left over. A ping type index past the last constant is refused on
 * decode. A description of 1025 characters is refused both when encoding and when decoding a
 * buffer built by hand.
 */
package never.metki.metki.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import never.metki.metki.MetkiServerConfig;
import never.metki.metki.PingType;

import org.junit.jupiter.api.Test;

class PingPacketsTest {
    /**
     * Encodes into a fresh unpooled buffer and decodes from that same buffer. If the decoder read
     * less than the encoder wrote, the readable-bytes check fails. If it read more, Netty's bounds
     * check would throw.
     */
    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        T decoded = codec.decode(buf);
        assertEquals(0, buf.readableBytes());
        return decoded;
    }

    @Test
    void everyPayloadSurvivesItsCodec() {
        UUID id = UUID.randomUUID();
        // Uses a fractional and a negative coordinate, a stack of 3, and a non-null block
        // position. This is the opposite case to the empty stack and null position in the S2C
        // packet below.
        var c2s = roundTrip(PingPackets.PingC2SPacket.CODEC, new PingPackets.PingC2SPacket(1.5, 64, -3.25,
                PingType.DANGER, new ItemStack(Items.DIAMOND, 3), 42, "[Chest][slot:4]", new BlockPos(1, 2, 3)));
        assertEquals(PingType.DANGER, c2s.pingType());
        assertEquals(new BlockPos(1, 2, 3), c2s.sableBlockPos());
        // ItemStack has no value equality, so item and components are compared with
        // isSameItemSameComponents, which ignores the count. The count is therefore checked on its
        // own.
        assertTrue(ItemStack.isSameItemSameComponents(new ItemStack(Items.DIAMOND), c2s.itemStack()));
        assertEquals(3, c2s.itemStack().getCount());

        var s2c = roundTrip(PingPackets.PingS2CPacket.CODEC, new PingPackets.PingS2CPacket(id,
                Identifier.withDefaultNamespace("the_nether"), 1, 2, 3, PingType.ITEM, ItemStack.EMPTY, -1, "Steve", "", null));
        assertTrue(s2c.itemStack().isEmpty());
        assertNull(s2c.sableBlockPos());
        // The decoded stack is passed back in because the record's equals compares ItemStack
        // fields by identity. A freshly built EMPTY-based stack is not guaranteed to be that same
        // object, so this keeps the other ten fields under test.
        assertEquals(new PingPackets.PingS2CPacket(id, Identifier.withDefaultNamespace("the_nether"), 1, 2, 3,
                PingType.ITEM, s2c.itemStack(), -1, "Steve", "", null), s2c);

        assertEquals(new PingPackets.PingReactionC2SPacket(id, "On my way"),
                roundTrip(PingPackets.PingReactionC2SPacket.CODEC, new PingPackets.PingReactionC2SPacket(id, "On my way")));
        assertEquals(new PingPackets.PingReactionS2CPacket(id, "Alex", "ok"),
                roundTrip(PingPackets.PingReactionS2CPacket.CODEC, new PingPackets.PingReactionS2CPacket(id, "Alex", "ok")));
        assertEquals(new PingPackets.PingRemoveC2SPacket(id),
                roundTrip(PingPackets.PingRemoveC2SPacket.CODEC, new PingPackets.PingRemoveC2SPacket(id)));
        assertEquals(new PingPackets.PingRemoveS2CPacket(id),
                roundTrip(PingPackets.PingRemoveS2CPacket.CODEC, new PingPackets.PingRemoveS2CPacket(id)));
        assertEquals(new PingPackets.ServerPolicyRequestC2SPacket(),
                roundTrip(PingPackets.ServerPolicyRequestC2SPacket.CODEC, new PingPackets.ServerPolicyRequestC2SPacket()));
        // Every number differs and the two booleans differ, so swapping two fields in the codec
        // would break equality.
        var policy = new PingPackets.ServerPolicyS2CPacket(1, 2, 3, 4, 5, 6, 7, 8, true, 9, 10, 11, false);
        assertEquals(policy, roundTrip(PingPackets.ServerPolicyS2CPacket.CODEC, policy));
        var update = new PingPackets.ServerPolicyUpdateC2SPacket(MetkiServerConfig.BasicField.MINIMUM_PLAYERS_FOR_LIMITS, 12);
        assertEquals(update, roundTrip(PingPackets.ServerPolicyUpdateC2SPacket.CODEC, update));
        var rejected = new PingPackets.ServerActionRejectedS2CPacket("reaction", "response_too_long");
        assertEquals(rejected, roundTrip(PingPackets.ServerActionRejectedS2CPacket.CODEC, rejected));
    }

    @Test
    void unknownPingTypeIndexIsRefused() {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        // Writes three zero coordinates and then a type index equal to values().length, which is
        // one past the highest ordinal. Decoding must throw before it reads any further field.
        buf.writeDouble(0).writeDouble(0).writeDouble(0).writeVarInt(PingType.values().length);
        assertThrows(IllegalArgumentException.class, () -> PingPackets.PingC2SPacket.CODEC.decode(buf));
    }

    @Test
    void overLongDescriptionIsRefusedOnWriteAndRead() {
        String tooLong = "x".repeat(1025);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        assertThrows(IllegalArgumentException.class, () -> PingPackets.PingC2SPacket.CODEC.encode(buf,
                new PingPackets.PingC2SPacket(0, 0, 0, PingType.LOOK, ItemStack.EMPTY, -1, tooLong, null)));

        // Builds the C2S wire layout by hand: three doubles, the type ordinal, an optional item
        // stack, an int, then the text. writeUtf is given a 4096 cap so the writer accepts it,
        // which checks that the decoder enforces its own limit. Nothing follows the text, since
        // decoding must fail there.
        RegistryFriendlyByteBuf forged = new RegistryFriendlyByteBuf(Unpooled.buffer());
        forged.writeDouble(0).writeDouble(0).writeDouble(0).writeVarInt(PingType.LOOK.ordinal());
        ItemStack.OPTIONAL_STREAM_CODEC.encode(forged, ItemStack.EMPTY);
        forged.writeInt(-1).writeUtf(tooLong, 4096);
        assertThrows(IllegalArgumentException.class, () -> PingPackets.PingC2SPacket.CODEC.decode(forged));
    }
}
