package de.ixvenia.b7arsenal.client.render;

import de.ixvenia.b7arsenal.core.gun.GunStacks;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.jspecify.annotations.Nullable;

/**
 * Remembers which living entity is currently being rendered while holding a gun,
 * so item rendering can look up the holder.
 */
public final class HeldContext {

	@Nullable
	private static LivingEntity current;

	private HeldContext() {
	}

	/**
	 * Tracks the entity only when either hand holds a gun, and clears it otherwise, so a previous
	 * holder is never reported for this entity.
	 */
	public static void pre(RenderLivingEvent.Pre<?, ?> event) {
		LivingEntity e = event.getEntity();
		if (GunStacks.isGun(e.getMainHandItem()) || GunStacks.isGun(e.getOffhandItem())) {
			current = e;
		} else {
			current = null;
		}
	}

	/**
	 * Clears after each entity so item rendering outside an entity render gets null.
	 */
	public static void post(RenderLivingEvent.Post<?, ?> event) {
		current = null;
	}

	@Nullable
	public static LivingEntity holder(ItemDisplayContext displayContext) {
		// First-person rendering always belongs to the local player.
		if (displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
				|| displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
			return Minecraft.getInstance().player;
		}
		// Outside first person, this is the gun holder currently being rendered, or null.
		return current;
	}
}
