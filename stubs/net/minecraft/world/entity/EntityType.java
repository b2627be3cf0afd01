// Stand-in for Minecraft's net.minecraft.world.entity.EntityType (plain: a registered id, a size and data-pack tags; only what the mods and tests use).
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

/** A kind of entity; entities made with it take its width and height. */
public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", 0.6f, 1.8f);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", 0.6f, 1.95f);
    public static final EntityType<Creeper> CREEPER = register("creeper", 0.6f, 1.7f);

    private final float width;
    private final float height;

    private EntityType(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    public boolean is(TagKey<EntityType<?>> tag) { return BuiltInRegistries.ENTITY_TYPE.is(tag, this); }

    private static <T extends Entity> EntityType<T> register(String id, float width, float height) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(id), new EntityType<>(width, height));
    }
}
