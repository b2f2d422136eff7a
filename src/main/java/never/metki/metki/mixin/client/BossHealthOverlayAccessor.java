/*
 * Exposes BossHealthOverlay's events map, keyed by boss event UUID, so callers can read the boss
 * bars the overlay holds.
 */
package never.metki.metki.mixin.client;

import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for {@link BossHealthOverlay} internal fields.
 */
@Mixin(BossHealthOverlay.class)
public interface BossHealthOverlayAccessor {
    @Accessor("events")
    java.util.Map<java.util.UUID, LerpingBossEvent> getEvents();
}
