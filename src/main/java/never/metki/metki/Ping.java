/*
 * Keeps the client's record of one ping: a fixed id, dimension, item, entity and description, plus
 * a position and type that can change later. Authors and reactions build up over the ping's life,
 * and the scalar fields that change are volatile so other threads see new values. The constructor
 * records the creation time and calls arm. refreshExpiration also calls arm, which restarts the
 * lifetime, pulse and lifecycle clocks together. isExpired compares the wall clock against the
 * expiration time that arm set.
 */
package never.metki.metki;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * A ping as the client shows it. Merging pings, reactions and the render
 * thread change it in place, so the lists are safe to read while they grow.
 */
public class Ping {
    /**
     * createdAtMillis is the wall-clock time that addReaction reads when the reaction is added.
     */
    public record Reaction(String author, String response, long createdAtMillis) {}

    private final UUID id;
    private final Identifier dimension;
    private volatile double x;
    private volatile double y;
    private volatile double z;
    private volatile PingType type;
    private final ItemStack itemStack;
    private final int entityId;
    private final String description;
    private final BlockPos sableBlockPos;
    /**
     * Authors stay in the order they were added, and addIfAbsent keeps out duplicates; the first
     * entry is the one getAuthor reports.
     */
    private final CopyOnWriteArrayList<String> authors = new CopyOnWriteArrayList<>();
    private final List<Reaction> reactions = new CopyOnWriteArrayList<>();
    private final long creationTime;
    private volatile long expirationTime;
    private volatile long pulseStartTime;
    private volatile long lifecycleStartTime;
    private volatile long lifecycleDurationMs;

    /**
     * Same as the full constructor, with no sable block position (null).
     */
    public Ping(UUID id, Identifier dimension, double x, double y, double z, PingType type, ItemStack itemStack,
                int entityId, String author, String description, long lifetimeMs) {
        this(id, dimension, x, y, z, type, itemStack, entityId, author, description, lifetimeMs, null);
    }

    public Ping(UUID id, Identifier dimension, double x, double y, double z, PingType type, ItemStack itemStack,
                int entityId, String author, String description, long lifetimeMs, BlockPos sableBlockPos) {
        this.id = id;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
        this.itemStack = itemStack;
        this.entityId = entityId;
        // A null description is stored as "", so getDescription never returns null.
        this.description = description == null ? "" : description;
        this.sableBlockPos = sableBlockPos;
        // A null or empty author is skipped, which leaves the list empty and makes getAuthor
        // return "".
        addAuthor(author);
        long now = System.currentTimeMillis();
        this.creationTime = now;
        arm(now, lifetimeMs);
    }

    private void arm(long now, long lifetimeMs) {
        // A negative lifetime is clamped to 0, so the ping expires as soon as the clock passes the
        // arming time. Example: now 1000 and lifetime 3000 give an expiration of 4000.
        long lifetime = Math.max(0L, lifetimeMs);
        this.lifecycleDurationMs = lifetime;
        this.lifecycleStartTime = now;
        // The pulse and lifecycle clocks restart together with the expiration, so a refresh also
        // restarts the animations keyed to them.
        this.pulseStartTime = now;
        this.expirationTime = now + lifetime;
    }

    public UUID getId() {
        return id;
    }

    public Identifier getDimension() {
        return dimension;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public PingType getType() {
        return type;
    }

    public void setType(PingType type) {
        this.type = type;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public int getEntityId() {
        return entityId;
    }

    public String getAuthor() {
        // Returns the first author added, or "" when none was ever accepted.
        return authors.isEmpty() ? "" : authors.get(0);
    }

    public List<String> getAuthors() {
        // Returns the live list, not a copy; iterating it reads a snapshot even while authors are
        // being added.
        return authors;
    }

    public void addAuthor(String author) {
        if (author != null && !author.isEmpty()) {
            authors.addIfAbsent(author);
        }
    }

    public String getDescription() {
        return description;
    }

    public BlockPos getSableBlockPos() {
        return sableBlockPos;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public long getPulseStartTime() {
        return pulseStartTime;
    }

    public long getLifecycleStartTime() {
        return lifecycleStartTime;
    }

    public long getLifecycleDurationMs() {
        return lifecycleDurationMs;
    }

    public boolean isExpired() {
        // The comparison is strict, so the ping still counts as live in the exact millisecond it
        // expires.
        return System.currentTimeMillis() > expirationTime;
    }

    public void refreshExpiration(int lifetimeMs) {
        // The int lifetime widens to long, and arm clamps negative values to 0.
        arm(System.currentTimeMillis(), lifetimeMs);
    }

    public void addReaction(String author, String response) {
        // Reactions are appended in call order with no duplicate check, so one author can add
        // several.
        reactions.add(new Reaction(author, response, System.currentTimeMillis()));
    }

    public List<Reaction> getReactions() {
        return reactions;
    }
}
