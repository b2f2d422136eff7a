/*
 * Checks Ping timing and ordering. A ping expires once its lifetime passes. refreshExpiration
 * starts a new lifecycle from the current time but leaves the creation time alone. Authors keep
 * their first-added order without duplicates, and reactions keep arrival order.
 */
package never.metki.metki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class PingTest {
    /**
     * A LOOK ping at 1,2,3 with no item, no entity (-1) and a null description, so only the
     * lifetime varies.
     */
    private static Ping ping(long lifetimeMs) {
        return new Ping(UUID.randomUUID(), Identifier.withDefaultNamespace("overworld"), 1, 2, 3, PingType.LOOK,
                ItemStack.EMPTY, -1, "Steve", null, lifetimeMs);
    }

    @Test
    void expiresAndRefreshRearmsEverythingButTheCreationTime() throws Exception {
        Ping ping = ping(50);
        long created = ping.getCreationTime();
        assertFalse(ping.isExpired());
        assertEquals(created + 50, ping.getExpirationTime());

        // 70 ms outlasts the 50 ms lifetime with 20 ms to spare for timer coarseness.
        Thread.sleep(70);
        assertTrue(ping.isExpired());

        // Lifecycle and pulse start move to now, and expiry becomes that start plus 5000, so the
        // ping is live again.
        ping.refreshExpiration(5000);
        assertFalse(ping.isExpired());
        assertEquals(created, ping.getCreationTime());
        assertTrue(ping.getLifecycleStartTime() >= created + 70);
        assertEquals(ping.getLifecycleStartTime(), ping.getPulseStartTime());
        assertEquals(ping.getLifecycleStartTime() + 5000, ping.getExpirationTime());
        assertEquals(5000, ping.getLifecycleDurationMs());
    }

    @Test
    void authorsAndReactionsKeepTheirOrder() {
        Ping ping = ping(7000);
        // A null description reads back as an empty string.
        assertEquals("", ping.getDescription());
        ping.addAuthor("Alex");
        ping.addAuthor("Steve");
        // Steve is the creator, Alex is appended, and adding Steve again leaves a single Steve;
        // getAuthor returns the first entry.
        assertEquals(List.of("Steve", "Alex"), ping.getAuthors());
        assertEquals("Steve", ping.getAuthor());

        ping.addReaction("Alex", "On my way");
        ping.addReaction("Steve", "Hurry");
        List<Ping.Reaction> reactions = ping.getReactions();
        assertEquals(List.of("Alex", "Steve"), reactions.stream().map(Ping.Reaction::author).toList());
        assertEquals("Hurry", reactions.get(1).response());
        assertTrue(reactions.get(0).createdAtMillis() <= reactions.get(1).createdAtMillis());
    }
}
