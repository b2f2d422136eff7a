// Stand-in for Minecraft's RegistryFriendlyByteBuf (not the real game): a FriendlyByteBuf that item stacks are written to.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
