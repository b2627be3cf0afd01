// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes (plain, only the attributes the mods and host use).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** Entity attributes (defaults and bounds as in the game). */
public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute("max_health", 20, 1, 1024));
    /**
     * Default 0.1 here, while Minecraft's default is 0.7, with 0.1 as the player base.
     */
    public static final Holder<Attribute> MOVEMENT_SPEED = Holder.direct(new Attribute("movement_speed", 0.1, 0, 1024));
    public static final Holder<Attribute> ARMOR = Holder.direct(new Attribute("armor", 0, 0, 30));
    public static final Holder<Attribute> ARMOR_TOUGHNESS = Holder.direct(new Attribute("armor_toughness", 0, 0, 20));
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = Holder.direct(new Attribute("knockback_resistance", 0, 0, 1));

    private Attributes() {}
}
