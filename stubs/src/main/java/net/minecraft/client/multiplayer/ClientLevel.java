// Stand-in for Minecraft's ClientLevel (not the real game): the client's copy of a level; level events and local sounds come here.
package net.minecraft.client.multiplayer;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, Map<BlockPos, BlockState> blocks, Map<BlockPos, BlockEntity> blockEntities,
                       LevelData levelData) {
        super(dimension, blocks, blockEntities, levelData);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    public Iterable<Entity> entitiesForRendering() {
        return getEntities();
    }

    /** A level event from the server (record play/stop and the like). */
    public void levelEvent(Entity entity, int eventId, BlockPos pos, int data) {
    }

    /**
     * distanceDelay is ignored here, unlike the game.
     */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound.location(), source, volume, pitch,
                null, false, 0, net.minecraft.client.resources.sounds.SoundInstance.Attenuation.LINEAR, x, y, z, false));
    }
}
