// Stand-in for Minecraft's SoundEvents (not the real game): the game sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent UI_BUTTON_CLICK = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("ui.button.click"));

    private SoundEvents() {
    }
}
