// Stand-in for Minecraft's PlayerList (not the real game): the players on the server and the operators.
package net.minecraft.server.players;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, Integer> operatorLevels = new HashMap<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public void op(GameProfile profile, int level) {
        operatorLevels.put(profile.id(), level);
    }

    public PermissionSet permissionsOf(GameProfile profile) {
        return new PermissionSet(operatorLevels.getOrDefault(profile.id(), 0));
    }
}
