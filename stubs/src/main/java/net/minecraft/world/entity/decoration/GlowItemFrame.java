// Stand-in for Minecraft's GlowItemFrame (not the real game): a glowing item frame, a kind of item frame.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GlowItemFrame extends ItemFrame {
    public GlowItemFrame(EntityType<?> type, Level level) {
        super(type, level);
    }
}
