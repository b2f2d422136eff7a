// Stand-in for Minecraft's ClientPacketListener (not the real game): the tab list and the commands sent to the server, kept as text.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    /** Commands this client sent to the server, without the slash. */
    public final List<String> sentCommands = new ArrayList<>();

    public void addPlayer(GameProfile profile) {
        players.put(profile.id(), new PlayerInfo(profile));
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return players.values();
    }

    public void sendCommand(String command) {
        sentCommands.add(command);
    }
}
