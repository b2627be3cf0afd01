/*
 * Adds at most one gun stack and one ammo stack to each generated loot list, unless the loot
 * config switch is off or the b7_loot mod is loaded. doApply makes two separate chance rolls.
 * pickGun and pickAmmo each sum weights over registered entries, then walk the same list in the
 * same order, subtracting weights until the roll drops below zero. wornGun then lowers a picked
 * gun's ammo and adds damage. register must run on the mod bus so that TYPE, which codec()
 * returns, resolves.
 */
package de.ixvenia.b7arsenal.server.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.content.GeneratedContent;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.registry.B7Items;
import de.ixvenia.b7arsenal.server.ServerGameplayConfig;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Global loot modifier that appends a small gun and ammo roll to generated loot.
 * When the optional b7_loot module is present it owns looting entirely, and this modifier
 * steps aside.
 */
public final class StandaloneLootModifier extends LootModifier {

    /**
     * The codec reads only the base fields from LootModifier.codecStart, so the modifier's JSON
     * has no extra settings of its own.
     */
    public static final MapCodec<StandaloneLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst ->
            LootModifier.codecStart(inst).apply(inst, StandaloneLootModifier::new));

    /**
     * Entries go under the b7_arsenal namespace, so this serializer's id is
     * b7_arsenal:standalone_loot.
     */
    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "b7_arsenal");
    public static final Supplier<MapCodec<StandaloneLootModifier>> TYPE =
            SERIALIZERS.register("standalone_loot", () -> CODEC);

    /** Category weights: common categories roll far more often. */
    private static final Map<String, Integer> CATEGORY_WEIGHT = Map.of(
            "pistol", 10, "smg", 7, "shotgun", 7, "rifle", 5, "sniper", 3, "mg", 2, "launcher", 1);

    public StandaloneLootModifier(Optional<Holder<LootItemCondition>> conditions, int weight) {
        super(conditions, weight);
    }

    /**
     * Must be given the mod event bus during setup; otherwise TYPE has nothing registered behind
     * it when codec() is called.
     */
    public static void register(IEventBus modBus) {
        SERIALIZERS.register(modBus);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generated, LootContext context) {
        var cfg = ServerGameplayConfig.INSTANCE;
        // When either gate applies, the list goes back unchanged.
        if (!B7Config.on(cfg.lootEnabled, true)
                || ModList.get().isLoaded("b7_loot")) return generated;
        RandomSource random = context.getRandom();
        // The gun and the ammo each use their own random draw, so one loot roll can gain a gun,
        // ammo, both or neither.
        if (random.nextDouble() < B7Config.num(cfg.lootGunChance, 0.10)) {
            Item gun = pickGun(random);
            if (gun != null) generated.add(wornGun(new ItemStack(gun), random));
        }
        if (random.nextDouble() < B7Config.num(cfg.lootAmmoChance, 0.30)) {
            ItemStack ammo = pickAmmo(random);
            if (!ammo.isEmpty()) generated.add(ammo);
        }
        return generated;
    }

    private static Item pickGun(RandomSource random) {
        // Only ids present in the registered gun map count, in both passes, so the total always
        // matches the walk below. A category missing from the table weighs 3. Example: a pistol
        // (10) and a sniper (3) give a total of 13, so rolls 0–9 pick the pistol and rolls 10–12
        // pick the sniper.
        int totalWeight = 0;
        for (var entry : GeneratedContent.GUNS)
            if (B7Items.guns().containsKey(entry.id()))
                totalWeight += CATEGORY_WEIGHT.getOrDefault(entry.category(), 3);
        if (totalWeight <= 0) return null;
        int roll = random.nextInt(totalWeight);
        for (var entry : GeneratedContent.GUNS) {
            DeferredItem<? extends Item> deferred = B7Items.guns().get(entry.id());
            if (deferred == null) continue;
            roll -= CATEGORY_WEIGHT.getOrDefault(entry.category(), 3);
            if (roll < 0) return deferred.get();
        }
        return null;
    }

    private static ItemStack pickAmmo(RandomSource random) {
        int totalWeight = 0;
        for (var entry : GeneratedContent.AMMO)
            if (B7Items.ammo().containsKey(entry.id())) totalWeight += ammoWeight(entry);
        if (totalWeight <= 0) return ItemStack.EMPTY;
        int roll = random.nextInt(totalWeight);
        for (var entry : GeneratedContent.AMMO) {
            DeferredItem<? extends Item> deferred = B7Items.ammo().get(entry.id());
            if (deferred == null) continue;
            roll -= ammoWeight(entry);
            if (roll < 0) {
                // The count range comes from the entry's stack size. Example: a size of 64 gives
                // max 24 and min 4, so the count is 4–24. A size of 3 gives max 3 and min 3, so
                // the count is always 3.
                int max = Math.max(2, Math.min(entry.stackSize(), 24));
                int min = Math.min(4, max);
                return new ItemStack(deferred.get(), min + random.nextInt(max - min + 1));
            }
        }
        return ItemStack.EMPTY;
    }

    /** Rockets and 40mm grenades are rare. */
    private static int ammoWeight(GeneratedContent.AmmoEntry entry) {
        // This is a substring match, so any ammo id containing rocket or 40mm weighs 1 against 6
        // for all others.
        return entry.id().contains("rocket") || entry.id().contains("40mm") ? 1 : 6;
    }

    /** Scavenged-gun flavour: random durability damage and, usually, a partly emptied magazine. */
    static ItemStack wornGun(ItemStack stack, RandomSource random) {
        GunDef def = Defs.gun(stack);
        if (def == null) return stack;
        boolean worn = B7Config.on(ServerGameplayConfig.INSTANCE.lootWorn, true);
        GunState state = GunStacks.state(stack);
        int capacity = GunStacks.capacity(stack, def);
        // Guns reloaded from the inventory and guns with zero capacity keep their ammo state.
        if (worn && capacity > 0 && def.reload.type() != GunDef.ReloadType.INVENTORY
                && random.nextFloat() < 0.6f) {
            // The new ammo count is drawn from 0 to capacity/2. Example: a capacity of 30 gives
            // nextInt(16), which is 0–15. Math.max keeps the bound at least 1.
            state = state.withAmmo(random.nextInt(Math.max(1, capacity / 2 + 1)));
        }
        // The state is written back even when unchanged, and prepare then runs on it.
        GunStacks.setState(stack, state);
        GunStacks.prepare(stack, random);
        Integer maxDamage = stack.get(DataComponents.MAX_DAMAGE);
        // Damage is 10–60% of the maximum, clamped to at most max − 1 so the gun is never fully
        // broken. Example: max 200 with a draw of 0.5 gives round(200 × 0.35) = 70.
        if (worn && maxDamage != null && maxDamage > 0) {
            stack.set(DataComponents.DAMAGE, Mth.clamp(
                    Math.round(maxDamage * (0.10f + random.nextFloat() * 0.5f)), 0, maxDamage - 1));
        }
        return stack;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return TYPE.get();
    }
}
