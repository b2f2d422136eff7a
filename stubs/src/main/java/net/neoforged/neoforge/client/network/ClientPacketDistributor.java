// Stand-in for NeoForge's ClientPacketDistributor (not the real loader): sends payloads from this client to the server.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.Network;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    /**
     * Hands each payload straight to the local server player, unlike NeoForge, which sends it over
     * the client's connection.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.toServer(Network.localServerPlayer(), payload);
        for (CustomPacketPayload more : payloads) {
            Network.toServer(Network.localServerPlayer(), more);
        }
    }
}
