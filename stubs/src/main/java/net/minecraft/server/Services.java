// Stand-in for Minecraft's Services (not the real game): the server's profile lookup.
package net.minecraft.server;

import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

public record Services(ProfileResolver profileResolver) {
    public interface ProfileResolver {
        Optional<GameProfile> fetchById(UUID id);
    }
}
