// Stand-in for Minecraft's MinecraftServer (not the real game): levels, players, the tick count and the known profiles.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    /** Profiles of everyone who has been on this server, as the profile cache keeps them. */
    private final Map<UUID, GameProfile> knownProfiles = new LinkedHashMap<>();
    private final Services services = new Services(id -> Optional.ofNullable(knownProfiles.get(id)));
    private int tickCount;

    public MinecraftServer(boolean dedicated) {
        this.dedicated = dedicated;
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void rememberProfile(GameProfile profile) {
        knownProfiles.put(profile.id(), profile);
    }

    public Services services() {
        return services;
    }

    public int getTickCount() {
        return tickCount;
    }

    /**
     * Only counts the tick and advances each level's time; the game's tick also runs the levels,
     * players and network.
     */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tickTime();
        }
    }
}
