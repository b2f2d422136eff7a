// Stand-in for Minecraft's PistonType (not the real game): a normal or a sticky piston, named as in block states.
package net.minecraft.world.level.block.state.properties;

public enum PistonType {
    DEFAULT("normal"),
    STICKY("sticky");

    private final String name;

    PistonType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
