/*
 * Keeps the client's list of active pings and decides whether each incoming ping is merged,
 * replaced, trimmed or dropped. addPing ignores blocked authors and folds a ping into any
 * unexpired ping with the same id or target. Otherwise it clears the author's stale ping on that
 * target, evicts the oldest slot ping on a crowded container and the author's oldest pings over
 * the limit, appends the new ping and plays a positional sound. tick removes pings that are past
 * expiry plus a grace period, whose entity is gone, or whose block no longer yields the pinned
 * item. The list is copy-on-write, so loops that run while pings are being removed iterate a
 * stable snapshot.
 */
package never.metki.metki.client;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;

public class ClientPingManager {
    /**
     * New pings are appended at the end, so a lower index means an earlier-added ping; the
     * eviction steps in addPing rely on this order.
     */
    private static final List<Ping> activePings = new CopyOnWriteArrayList<>();

    /**
     * Returns the live list itself, so removals by a caller change what this manager holds.
     */
    public static List<Ping> getActivePings() {
        return activePings;
    }

    public static void removePing(UUID pingId) {
        activePings.removeIf(p -> p.getId().equals(pingId));
    }

    /**
     * Reactions from blocked authors are dropped, and only the first ping with a matching id
     * receives one; an unknown id is silently ignored.
     */
    public static void addReaction(UUID pingId, String author, String response) {
        if (isBlockedAuthor(author)) {
            return;
        }

        for (Ping p : activePings) {
            if (p.getId().equals(pingId)) {
                p.addReaction(author, response);
                break;
            }
        }
    }

    private static boolean isEntityContainerPing(Ping p) {
        return p.getEntityId() != -1 && isSlotPing(p);
    }

    private static boolean isSlotPing(Ping p) {
        return p.getDescription().contains("[slot:");
    }

    /**
     * Reads the integer between "[slot:" and the next ']', e.g. "[slot:12]" yields 12; an empty
     * "[slot:]", a missing bracket or a non-number yields -1, the same value as a ping with no
     * slot.
     */
    private static int getSlot(Ping p) {
        String desc = p.getDescription();
        int start = desc.indexOf("[slot:");
        if (start < 0) return -1;
        int end = desc.indexOf(']', start + 6);
        if (end > start + 6) {
            try {
                return Integer.parseInt(desc.substring(start + 6, end));
            } catch (NumberFormatException ignored) {}
        }
        return -1;
    }

    /**
     * Checks run in order: slot numbers must match (two slotless pings count as matching), slot
     * pings must hold the same item and components, then entity, then exact block position, then
     * the block containing the coordinates.
     */
    private static boolean isSameTarget(Ping p1, Ping p2) {
        int s1 = getSlot(p1);
        int s2 = getSlot(p2);
        
        if (s1 != s2) return false;
        if (s1 >= 0 && !ItemStack.isSameItemSameComponents(p1.getItemStack(), p2.getItemStack())) return false;
        
        if (p1.getEntityId() != -1 || p2.getEntityId() != -1) {
            // An entity ping only matches a ping on the same entity, never a block ping.
            return p1.getEntityId() != -1 && p1.getEntityId() == p2.getEntityId();
        }
        
        // Compare block pings by exact block position, even when they
        // use nearly identical cursor coordinates.
        if (p1.getSableBlockPos() != null || p2.getSableBlockPos() != null) {
            return p1.getSableBlockPos() != null && p1.getSableBlockPos().equals(p2.getSableBlockPos());
        }

        // Cursor points in one block collapse together: (10.2, 64.9, -3.1) and (10.8, 64.1, -3.9)
        // both floor to block (10, 64, -4).
        BlockPos b1 = BlockPos.containing(p1.getX(), p1.getY(), p1.getZ());
        BlockPos b2 = BlockPos.containing(p2.getX(), p2.getY(), p2.getZ());
        return b1.equals(b2);
    }

    public static void addPing(Ping newPing) {
        if (isBlockedAuthor(newPing.getAuthor())) {
            return;
        }

        MetkiConfig cfg = MetkiConfig.get();

        // A block container slot ping: it has a slot marker but no entity.
        boolean isContainerPing = newPing.getEntityId() == -1 && isSlotPing(newPing);
        
        for (Ping p : activePings) {
            // Expired pings are never merged into. A merge keeps the old ping's id and list
            // position, adds the author, takes the new type and resets its lifetime, then returns
            // early, so none of the limit checks below run.
            if (!p.isExpired() && (p.getId().equals(newPing.getId()) || isSameTarget(p, newPing))) {
                p.addAuthor(newPing.getAuthor());
                p.setType(newPing.getType());
                p.refreshExpiration(cfg.pingLifetimeMs);
                playPingSound(newPing, cfg);
                return;
            }
        }

        // Any unexpired ping on the same target would have matched above, so this only clears the
        // author's expired ping on that target before the new one replaces it.
        activePings.removeIf(existing -> existing.getAuthor().equals(newPing.getAuthor()) && isSameTarget(existing, newPing));
        
        if (isContainerPing || isEntityContainerPing(newPing)) {
            List<Ping> otherSlotsOnSameContainer = new ArrayList<>();
            for (Ping p : activePings) {
                boolean sameContainer = false;
                if (isContainerPing && p.getEntityId() == -1) {
                    // Block containers are matched by coordinates within 0.1 on every axis, not by
                    // block position.
                    sameContainer = Math.abs(p.getX() - newPing.getX()) < 0.1 &&
                                    Math.abs(p.getY() - newPing.getY()) < 0.1 &&
                                    Math.abs(p.getZ() - newPing.getZ()) < 0.1;
                } else if (isEntityContainerPing(newPing) && p.getEntityId() == newPing.getEntityId()) {
                    sameContainer = true;
                }

                if (sameContainer && isSlotPing(p)) {
                    otherSlotsOnSameContainer.add(p);
                }
            }
            
            // Removes one ping, the earliest found, so with four existing slot pings the container
            // ends with four including the new one.
            if (otherSlotsOnSameContainer.size() >= 4) {
                activePings.remove(otherSlotsOnSameContainer.get(0));
            }
        }
        
        // Counted after the removals above, so pings already dropped do not use up the author's
        // quota.
        List<Ping> authorPings = new ArrayList<>();
        for (Ping p : activePings) {
            if (p.getAuthor().equals(newPing.getAuthor())) {
                authorPings.add(p);
            }
        }
        
        int maxPings = cfg.maxPingsPerPlayer;
        if (authorPings.size() >= maxPings) {
            // Remove enough to make room for the new one
            int toRemoveCount = authorPings.size() - maxPings + 1;
            for (int i = 0; i < toRemoveCount; i++) {
                activePings.remove(authorPings.get(i));
            }
        }
        
        activePings.add(newPing);
        playPingSound(newPing, cfg);

        Minecraft mc = Minecraft.getInstance();
        // A tag alert is shown only when another player's newly added ping targets the local
        // player; merged pings returned earlier and never trigger it.
        if (mc.player != null && newPing.getEntityId() == mc.player.getId()) {
            if (!newPing.getAuthor().equals(mc.player.getName().getString())) {
                PingRenderer.setTagAlert(newPing.getAuthor(), newPing.getType());
            }
        }
    }

    /**
     * Does nothing while pings are hidden, when there is no level or player, or when ping sounds
     * are off; distance is measured from the player's eyes.
     */
    private static void playPingSound(Ping newPing, MetkiConfig cfg) {
        if (!PingVisibilityState.arePingsVisible()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && mc.player != null && cfg.pingSound) {
            double px = mc.player.getX();
            double py = mc.player.getEyeY();
            double pz = mc.player.getZ();

            double dx = newPing.getX() - px;
            double dy = newPing.getY() - py;
            double dz = newPing.getZ() - pz;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

            float volume = cfg.soundVolume;
            if (cfg.distanceBasedSound) {
                int range = cfg.pingHearingRange;
                if (dist > range) {
                    volume = 0.0f;
                } else {
                    float ratio = (float)(dist / range);
                    // Cubic falloff: at half the hearing range the ratio is 0.5 and the factor is
                    // 0.125; at the range edge it reaches 0, and beyond it the volume is 0, so no
                    // sound plays.
                    float factor = (1.0f - ratio) * (1.0f - ratio) * (1.0f - ratio);
                    volume *= factor;
                }
            }

            if (volume > 0.0f) {
                double soundX = newPing.getX();
                double soundY = newPing.getY();
                double soundZ = newPing.getZ();
                double vDist = 4.0;
                
                // Beyond 4 blocks the sound is placed 4 blocks from the eyes toward the ping and
                // its volume is divided by 0.75 (about 1.33 times louder); a ping 20 blocks due
                // east sounds at px + 4.
                if (dist > vDist) {
                    // Play distant pings at a fixed distance in the ping's direction
                    double dirX = dx / dist;
                    double dirY = dy / dist;
                    double dirZ = dz / dist;
                    
                    soundX = px + dirX * vDist;
                    soundY = py + dirY * vDist;
                    soundZ = pz + dirZ * vDist;
                    volume /= 0.75f;
                }

                BlockPos pingPos = BlockPos.containing(newPing.getX(), newPing.getY(), newPing.getZ());
                BlockState state = mc.level.getBlockState(pingPos);
                
                // A ping on a note block plays that block's instrument at its own tuned pitch,
                // 2^((note-12)/12): note 12 gives 1.0, note 24 gives 2.0 and note 0 gives 0.5, at
                // triple volume on the records channel.
                if (state.getBlock() == Blocks.NOTE_BLOCK) {
                    int note = state.getValue(NoteBlock.NOTE);
                    float pitch = (float)Math.pow(2.0D, (note - 12) / 12.0D);
                    
                    NoteBlockInstrument instrument = state.getValue(NoteBlock.INSTRUMENT);
                    SoundEvent noteSound = instrument.getSoundEvent().value();
                    
                    mc.level.playLocalSound(soundX, soundY, soundZ, noteSound, SoundSource.RECORDS, volume * 3.0f, pitch, false);
                } else {
                    String soundId = cfg.pingSoundLookId;
                    float lookVolumeMultiplier = 1.0f;

                    // Types not listed keep the look sound at a multiplier of 1.0; only LOOK and
                    // ITEM get the 1.8 boost.
                    switch (newPing.getType()) {
                        case ALERT -> soundId = cfg.pingSoundAlertId;
                        case DANGER -> soundId = cfg.pingSoundDangerId;
                        case LOOK, ITEM -> {
                            soundId = cfg.pingSoundLookId;
                            lookVolumeMultiplier = 1.8f;
                        }
                    }

                    CustomSoundManager.playPositional(soundId, soundX, soundY, soundZ, volume * lookVolumeMultiplier, 1.0f);
                }
            }
        }
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        activePings.removeIf(p -> {
            // Remove after a short grace period past expiration
            if (System.currentTimeMillis() > p.getExpirationTime() + 300L) return true;
            
            if (mc.level != null) {
                // Check if the entity pinned actually still exists and is alive
                if (p.getEntityId() != -1) {
                    Entity entity = mc.level.getEntity(p.getEntityId());
                    if (entity == null) {
                        // If the entity isn't in the client world, it might be because it's far away
                        // or it's actually gone. If we are in the chunk, we can be more sure.
                        BlockPos pingPos = BlockPos.containing(p.getX(), p.getY(), p.getZ());
                        // A missing entity only counts as gone when its chunk is loaded; otherwise
                        // it may just be out of tracking range, so the ping is kept.
                        if (mc.level.hasChunkAt(pingPos)) {
                            return true; // Entity truly gone, markers must go
                        }
                    } else if (entity.isRemoved()) {
                        return true;
                    }
                }
                
                // For static block pings, check if the item still exists at the position
                if (p.getEntityId() == -1 && p.getItemStack() != null && !p.getItemStack().isEmpty()) {
                    BlockPos sableBlockPos = p.getSableBlockPos();
                    BlockPos pingPos = sableBlockPos != null
                        ? sableBlockPos
                        : BlockPos.containing(p.getX(), p.getY(), p.getZ());
                    // Without an exact block position an unloaded chunk keeps the ping; with one,
                    // the state is read without that check.
                    if (sableBlockPos == null && !mc.level.hasChunkAt(pingPos)) {
                        return false;
                    }
                    BlockState state = mc.level.getBlockState(pingPos);

                    if (state.isAir()) return true;

                    Block block = state.getBlock();
                    Item item = p.getItemStack().getItem();
                    // A bucket pinned on its fluid is accepted as is, because the fluid block
                    // would not resolve back to the bucket item.
                    boolean isFluidMatch = (item == Items.WATER_BUCKET && block == Blocks.WATER) ||
                                          (item == Items.LAVA_BUCKET && block == Blocks.LAVA);

                    // Blocks with block entities and fluid matches skip the item comparison; air
                    // has already removed the ping above.
                    if (!state.hasBlockEntity() && !isFluidMatch) {
                        ItemStack currentStack = PingKeybindings.getItemStackForBlockState(state);
                        // Remove when the block no longer resolves to the pinged item
                        if (currentStack.getItem() != item) {
                            return true;
                        }
                    }
                }
            }
            
            return false;
        });
    }

    public static void onEntityDeath(int entityId) {
        activePings.removeIf(p -> p.getEntityId() == entityId);
    }

    public static void removePingsByAuthor(String authorName) {
        if (authorName == null) return;
        // Matches case-insensitively, as isBlockedAuthor does, so every casing of the name is
        // removed.
        activePings.removeIf(p -> p.getAuthor().equalsIgnoreCase(authorName));
    }

    /**
     * Blocked names match case-insensitively; a null author is never blocked.
     */
    public static boolean isBlockedAuthor(String authorName) {
        if (authorName == null) return false;
        return MetkiConfig.get().blockedPlayers.stream()
            .anyMatch(name -> name.equalsIgnoreCase(authorName));
    }

    public static void clear() {
        activePings.clear();
    }
}
