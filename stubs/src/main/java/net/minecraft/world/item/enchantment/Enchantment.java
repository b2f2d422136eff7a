// Stand-in for Minecraft's Enchantment (not the real game): an enchantment's name and its level in roman numerals.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel) {
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        Component name = enchantment.value().description().copy();
        if (level != 1 || enchantment.value().maxLevel() != 1) {
            return name.copy().append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }
}
