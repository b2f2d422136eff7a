// Stand-in for Minecraft's BossHealthOverlay (not the real game): the boss bars shown, by id.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BossHealthOverlay {
    /**
     * Never filled here; the game's fills it from boss event packets.
     */
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();
}
