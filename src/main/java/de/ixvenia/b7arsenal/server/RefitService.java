package de.ixvenia.b7arsenal.server;

import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.AttachmentDef;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.GunAttachments;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.item.AttachmentItem;
import de.ixvenia.b7arsenal.core.net.B7Network;
import de.ixvenia.b7arsenal.core.net.RefitC2S;
import de.ixvenia.b7arsenal.core.progression.Quality;
import de.ixvenia.b7arsenal.core.registry.B7Sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server-authoritative refit flow for installing/removing attachments on guns. */
public final class RefitService {
	private RefitService() {
	}

	/** Attachment slots allowed per quality tier 1..6. */
	private static final int[] BASE_SLOTS = {1, 1, 2, 2, 3, 4};

	/** Slot limit of the stack: the quality tier's limit capped by the gun's slot cap; only the cap when quality is off. */
	public static int slotLimit(final ItemStack stack, final GunDef def) {
		if (!B7Config.on(B7Config.SERVER.qualityEnabled, true)) {
			return def.slotCap;
		}
		final int rank = Quality.of(stack);
		// The quality rank picks an index in 0..5; a rank of 0 or less uses tier 1 and anything
		// above 6 uses tier 6. For example, rank 4 with slotCap 3 gives min(2, 3) = 2.
		return Math.min(BASE_SLOTS[Math.max(0, Math.min(BASE_SLOTS.length - 1, rank - 1))], def.slotCap);
	}

	/** Everything is validated from scratch: is installing allowed here, does a free slot remain? */
	static void handle(final RefitC2S msg, final IPayloadContext ctx) {
		final ServerPlayer player = B7Network.player(ctx);
		if (player == null || !player.isAlive()) {
			return;
		}
		final ServerShooter shooter = Shooters.get(player);
		final ItemStack stack = player.getMainHandItem();
		final GunDef def = Defs.gun(stack);
		if (def == null || msg.slot() == null) {
			return;
		}
		final long now = ServerShooter.now();
		// No refit while reloading, drawing or cycling the bolt.
		if (shooter.reload != null || shooter.drawing(now) || shooter.boltCycling(now)) {
			GunActions.deny(player, GunActions.DENY_BUSY);
			return;
		}
		if (!def.hasSlot(msg.slot())) {
			GunActions.deny(player, GunActions.DENY_SLOT, incompatible());
			return;
		}
		// Before/after capacity: a smaller capacity sends the excess rounds back to the reserve.
		final GunAttachments before = GunStacks.attachments(stack);
		final int capBefore = GunStacks.capacity(stack, def);
		// A negative inventory slot marks a removal request.
		if (msg.inventorySlot() < 0) {
			// Removal: the attachment goes back to the inventory.
			final Identifier removed = before.get(msg.slot());
			if (removed == null) {
				return;
			}
			GunStacks.setAttachments(stack, before.with(msg.slot(), null));
			giveBack(player, removed);
			sound(player, "attachment_remove");
		} else {
			if (msg.inventorySlot() >= player.getInventory().getContainerSize()) {
				return;
			}
			final ItemStack used = player.getInventory().getItem(msg.inventorySlot());
			// The held gun itself can never be used as the attachment.
			if (!(used.getItem() instanceof AttachmentItem) || used == stack) {
				return;
			}
			final Identifier id = BuiltInRegistries.ITEM.getKey(used.getItem());
			final AttachmentDef attachment = Defs.attachment(id);
			if (attachment == null || attachment.slot != msg.slot() || !def.allows(id)) {
				GunActions.deny(player, GunActions.DENY_SLOT, incompatible());
				return;
			}
			// Slot limit by quality: a replacement doesn't take an extra slot.
			final Identifier occupant = before.get(msg.slot());
			// For example, with 2 attachments installed, replacing one gives 2 - 1 + 1 = 2, while
			// filling an empty slot gives 3.
			final int occupiedAfter = before.slots().size() - (occupant != null ? 1 : 0) + 1;
			final int limit = slotLimit(stack, def);
			if (occupiedAfter > limit) {
				GunActions.deny(player, GunActions.DENY_SLOT,
						Component.translatableWithFallback("message.b7_arsenal.slot_limit", "No free attachment slot (%s of %s used).", before.slots().size(), limit));
				return;
			}
			// The attachment is taken from the inventory before it is installed. A stack shrunk to
			// nothing is replaced by EMPTY.
			used.shrink(1);
			if (used.isEmpty()) {
				player.getInventory().setItem(msg.inventorySlot(), ItemStack.EMPTY);
			}
			GunStacks.setAttachments(stack, before.with(msg.slot(), id));
			// The old piece is returned only after the new one is set on the gun.
			if (occupant != null) {
				giveBack(player, occupant); // replacement: the old piece goes back into the inventory
			}
			sound(player, "attachment_install");
		}
		final int capAfter = GunStacks.capacity(stack, def);
		// Only the magazine count is reduced; the chambered flag is left as it is. For example, 25
		// rounds with the capacity going from 30 to 20 sends 5 rounds to the reserve.
		if (capAfter < capBefore) {
			// Rounds above the new capacity go to the reserve, unless ammo is infinite.
			final GunState gs = GunStacks.state(stack);
			if (gs.ammo() > capAfter) {
				final int surplus = gs.ammo() - capAfter;
				GunStacks.setState(stack, gs.withAmmo(capAfter));
				if (!AmmoStore.infinite(player, def)) {
					AmmoStore.give(player, def.ammo, surplus);
				}
			}
		}
		// Stats are recomputed from the new attachments on next use.
		shooter.invalidateStats();
		player.getInventory().setChanged();
	}

	private static Component incompatible() {
		return Component.translatableWithFallback("message.b7_arsenal.attachment_incompatible", "This attachment does not fit here.");
	}

	private static void giveBack(final ServerPlayer player, final Identifier id) {
		// Unknown ids resolve to AIR — nothing is given then.
		final Item item = BuiltInRegistries.ITEM.getValue(id);
		if (item == Items.AIR) {
			return;
		}
		final ItemStack stack = new ItemStack(item);
		// With a full inventory the item is dropped at the player.
		if (!player.getInventory().add(stack)) {
			player.drop(stack, false, Prediction.SERVER_ONLY);
		}
	}

	/** Plays a refit sound at the player, audible to everyone nearby. */
	static void sound(final ServerPlayer player, final String key) {
		final Holder<SoundEvent> sound = B7Sounds.get(key);
		if (sound != null) {
			// A null player argument sends the sound to the acting player as well.
			player.level().playSound(null, player.getX(), player.getY(), player.getZ(), sound, SoundSource.PLAYERS, 0.8f, 1.0f);
		}
	}
}
