// Stand-in for Minecraft's EntityType (not the real game): an entity kind with its size and name.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public final class EntityType<T extends Entity> {
    /**
     * Only these five entity types exist in this stub, while the game registers every kind of
     * entity.
     */
    public static final EntityType<Entity> PLAYER = new EntityType<>("player", 0.6F, 1.8F, 1.62F);
    public static final EntityType<Entity> ITEM = new EntityType<>("item", 0.25F, 0.25F, 0.2125F);
    public static final EntityType<Entity> ZOMBIE = new EntityType<>("zombie", 0.6F, 1.95F, 1.74F);
    public static final EntityType<Entity> PIG = new EntityType<>("pig", 0.9F, 0.9F, 0.765F);
    public static final EntityType<Entity> CHEST_MINECART = new EntityType<>("chest_minecart", 0.98F, 0.7F, 0.595F);

    private final String name;
    private final float width;
    private final float height;
    private final float eyeHeight;

    private EntityType(String name, float width, float height, float eyeHeight) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public Component getDescription() {
        return Component.translatable("entity.minecraft." + name);
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
