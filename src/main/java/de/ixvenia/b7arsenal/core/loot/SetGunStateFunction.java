/*
 * Loot function that adjusts a generated gun stack and passes any stack without a gun definition
 * through unchanged. It first merges the configured attachments that the gun allows into the
 * stack's current attachment set. It then switches the fire mode if the gun supports it. Finally
 * it sets loaded ammo either to full capacity or to a context-rolled amount capped at that
 * capacity. The updated state is written back to the stack before GunStacks.prepare runs with the
 * loot context's random source.
 */
package de.ixvenia.b7arsenal.core.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;
import de.ixvenia.b7arsenal.core.gun.FireMode;
import de.ixvenia.b7arsenal.core.gun.GunAttachments;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunState;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;

/**
 * Presets a generated gun: attachments (only those the gun allows), fire mode and the loaded-ammo
 * state. {@code full} fills to the gun's capacity; otherwise {@code ammo} is capped at that capacity.
 */
public final class SetGunStateFunction extends LootItemConditionalFunction {
    /**
     * The common condition fields come first, followed by five optional fields. "full" and
     * "chambered" default to false and "attachments" to an empty map, so an entry with none of
     * them still writes the state back and prepares the stack.
     */
    public static final MapCodec<SetGunStateFunction> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> commonFields(i)
            .and(i.group(
                    FireMode.CODEC.optionalFieldOf("fire_mode").forGetter(f -> f.fireMode),
                    Codec.BOOL.optionalFieldOf("full", false).forGetter(f -> f.full),
                    ContextIntProviders.CODEC.optionalFieldOf("ammo").forGetter(f -> f.ammo),
                    Codec.BOOL.optionalFieldOf("chambered", false).forGetter(f -> f.chambered),
                    Codec.unboundedMap(AttachmentSlot.CODEC, Identifier.CODEC)
                            .optionalFieldOf("attachments", Map.of()).forGetter(f -> f.attachments)))
            .apply(i, SetGunStateFunction::new));

    private final Optional<FireMode> fireMode;
    private final boolean full;
    /**
     * Evaluated on every run against the loot context, so stacks from the same table can roll
     * different amounts; it is ignored whenever full is true.
     */
    private final Optional<Holder<ContextIntProvider>> ammo;
    /**
     * Only read on the ammo branch; with full set, chambering follows def.usesChamber() alone.
     */
    private final boolean chambered;
    private final Map<AttachmentSlot, Identifier> attachments;

    private SetGunStateFunction(Optional<Holder<LootItemCondition>> conditions, Optional<FireMode> fireMode, boolean full,
            Optional<Holder<ContextIntProvider>> ammo, boolean chambered, Map<AttachmentSlot, Identifier> attachments) {
        super(conditions);
        this.fireMode = fireMode;
        this.full = full;
        this.ammo = ammo;
        this.chambered = chambered;
        this.attachments = attachments;
    }

    @Override
    public MapCodec<SetGunStateFunction> codec() {
        return MAP_CODEC;
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        GunDef def = Defs.gun(stack);
        // Defs.gun yields null for stacks that are not guns, and those leave the function
        // untouched.
        if (def == null) {
            return stack;
        }
        // Skipped when the map is empty, so the stack's attachment data is not rewritten
        // needlessly.
        if (!attachments.isEmpty()) {
            GunAttachments set = GunStacks.attachments(stack);
            for (Map.Entry<AttachmentSlot, Identifier> e : attachments.entrySet()) {
                // Disallowed entries are dropped without notice; allowed ones replace whatever the
                // slot held in the stack's existing set.
                if (def.allows(e.getValue())) {
                    set = set.with(e.getKey(), e.getValue());
                }
            }
            GunStacks.setAttachments(stack, set);
        }
        GunState state = GunStacks.state(stack);
        // A configured mode the gun cannot use is ignored, and the stack keeps its current mode.
        if (fireMode.isPresent() && def.fireModes.contains(fireMode.get())) {
            state = state.withFireMode(fireMode.get());
        }
        // Read after the attachments have been stored on the stack, and used by both ammo
        // branches.
        int capacity = GunStacks.capacity(stack, def);
        if (full) {
            state = state.withAmmo(capacity).withChambered(def.usesChamber());
        } else if (ammo.isPresent()) {
            // With capacity 30, a roll of 45 loads 30 and a roll of 12 loads 12. When neither full
            // nor ammo is set, ammo and chamber stay as they were.
            state = state.withAmmo(Math.min(capacity, ammo.get().value().getInt(context)))
                    .withChambered(chambered && def.usesChamber()); // only guns that use a chamber get one
        }
        GunStacks.setState(stack, state);
        // Runs last, after the state has been stored, using the loot context's random source.
        GunStacks.prepare(stack, context.getRandom());
        return stack;
    }
}
