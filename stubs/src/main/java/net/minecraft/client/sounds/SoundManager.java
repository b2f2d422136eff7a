// Stand-in for Minecraft's SoundManager (not the real game): keeps the ids of the sounds played and the sound ids the packs define.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.PackRepository;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

public class SoundManager {
    /** The sound ids played, in order. */
    public final List<Identifier> played = new ArrayList<>();
    private final Set<Identifier> packSounds = new HashSet<>();

    public void play(SoundInstance sound) {
        NeoForge.EVENT_BUS.post(new PlaySoundEvent(sound));
        played.add(sound.getIdentifier());
    }

    public void reload(PackRepository packs) {
        packSounds.clear();
        packSounds.addAll(packs.selectedSoundIds());
    }

    public Set<Identifier> getAvailableSounds() {
        return packSounds;
    }
}
