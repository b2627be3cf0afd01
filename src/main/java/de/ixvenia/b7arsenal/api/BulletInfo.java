package de.ixvenia.b7arsenal.api;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Everything known about a single bullet, delivered with the bullet events.
 *
 * @param gunId          the gun item that fired it
 * @param ammoId         the round fired
 * @param gunSnapshot    the gun stack at fire time
 * @param shooter        the entity that fired, or {@code null}
 * @param shotSequence   id of the shot this pellet belongs to
 * @param pelletIndex    pellet within the shot
 * @param pelletCount    pellets in the shot
 * @param origin         origin of the bullet
 * @param explosive      whether the round explodes
 * @param pierceLeft     remaining pierce capacity
 * @param travelled      distance flown
 */
public record BulletInfo(Identifier gunId, Identifier ammoId, ItemStack gunSnapshot,
                         @Nullable LivingEntity shooter, long shotSequence, int pelletIndex, int pelletCount,
                         Vec3 origin, boolean explosive, int pierceLeft, float travelled) {}
