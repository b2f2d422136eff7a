// Stand-in for Minecraft's RegistryAccess (not the real game): the data registries of a world, here the jukebox songs.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.JukeboxSong;

public final class RegistryAccess {
    public static final RegistryAccess BUILTIN = new RegistryAccess();

    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    /**
     * Only two jukebox songs are registered, so any other song or registry is missing here, while
     * the game loads all of them from data.
     */
    private RegistryAccess() {
        MappedRegistry<JukeboxSong> songs = new MappedRegistry<>(null);
        songs.register(Identifier.withDefaultNamespace("13"), new JukeboxSong(Component.translatable("jukebox_song.minecraft.13"), 178));
        songs.register(Identifier.withDefaultNamespace("cat"), new JukeboxSong(Component.translatable("jukebox_song.minecraft.cat"), 185));
        registries.put(Registries.JUKEBOX_SONG, songs);
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return (Registry<T>) registry;
    }
}
