package never.metki.metki.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

/**
 * Remembers the last block or entity interacted with on the client. Setting
 * one clears the other.
 */
public class ClientInteractionTracker {
    /**
     * Static, so shared by the whole client. After any setter call, at most one of these is
     * non-null.
     */
    private static BlockPos lastInteractedBlockPos = null;
    private static Entity lastInteractedEntity = null;

    /**
     * Passing null clears both fields.
     */
    public static void setLastInteractedBlockPos(BlockPos pos) {
        lastInteractedBlockPos = pos;
        lastInteractedEntity = null;
    }

    public static BlockPos getLastInteractedBlockPos() {
        return lastInteractedBlockPos;
    }

    public static void setLastInteractedEntity(Entity entity) {
        lastInteractedEntity = entity;
        lastInteractedBlockPos = null;
    }

    public static Entity getLastInteractedEntity() {
        return lastInteractedEntity;
    }
}
