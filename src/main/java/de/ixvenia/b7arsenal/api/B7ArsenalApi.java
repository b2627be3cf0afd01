package de.ixvenia.b7arsenal.api;

import de.ixvenia.b7arsenal.core.data.AmmoDef;
import de.ixvenia.b7arsenal.core.data.AttachmentDef;
import de.ixvenia.b7arsenal.core.data.BenchRecipe;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.GunAttachments;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.gun.GunStats;
import de.ixvenia.b7arsenal.core.item.AmmoItem;
import de.ixvenia.b7arsenal.core.item.AttachmentItem;
import de.ixvenia.b7arsenal.core.progression.Knowledge;
import de.ixvenia.b7arsenal.core.progression.Quality;
import de.ixvenia.b7arsenal.core.progression.SkillRanks;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The public integration surface for other mods — gun state, definitions, progression providers and
 * shooter state.
 */
public final class B7ArsenalApi {

    /** API contract version. */
    public static final int API_VERSION = 1;

    /**
     * Both sides start with a provider that always returns null, so shooter() is empty until one
     * is installed. The fields are volatile so a provider set on one thread is seen by the other
     * side's thread.
     */
    private static volatile Function<LivingEntity, @Nullable ShooterState> serverShooters = entity -> null;
    private static volatile Function<LivingEntity, @Nullable ShooterState> clientShooters = entity -> null;

    /**
     * Static members only; never instantiated.
     */
    private B7ArsenalApi() {}

    // ---- recognition & definitions --------------------------------------------------------------

    public static boolean isGun(ItemStack stack) {
        // Kept as the only gun check so that isGun and displayStack agree on what counts as a gun.
        return GunStacks.isGun(stack);
    }

    public static boolean isAmmo(ItemStack stack) {
        // The empty check comes first, so an empty stack is never treated as ammo whatever item it
        // holds.
        return !stack.isEmpty() && stack.getItem() instanceof AmmoItem;
    }

    public static boolean isAttachment(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof AttachmentItem;
    }

    public static Optional<GunDef> gun(ItemStack stack) {
        // An unknown or non-gun stack gives an empty Optional instead of null.
        return Optional.ofNullable(Defs.gun(stack));
    }

    public static Optional<GunDef> gun(Identifier id) {
        return Optional.ofNullable(Defs.gun(id));
    }

    public static Optional<AmmoDef> ammo(Identifier id) {
        return Optional.ofNullable(Defs.ammo(id));
    }

    public static Optional<AttachmentDef> attachment(Identifier id) {
        return Optional.ofNullable(Defs.attachment(id));
    }

    /** Every loaded gun definition. */
    public static Collection<GunDef> allGuns() {
        // Returns whatever collection Defs holds; a caller that needs a stable view should copy
        // it.
        return Defs.guns();
    }

    // ---- per-stack state ------------------------------------------------------------------------

    public static GunState state(ItemStack gun) {
        return GunStacks.state(gun);
    }

    public static GunAttachments attachments(ItemStack gun) {
        return GunStacks.attachments(gun);
    }

    /** The composed stats for this stack and shooter; {@code shooter} may be {@code null}. */
    public static Optional<GunStats> stats(ItemStack gun, @Nullable LivingEntity shooter) {
        // Empty whenever GunStats.of returns null. A null shooter is passed through unchanged.
        return Optional.ofNullable(GunStats.of(gun, shooter));
    }

    public static int quality(ItemStack stack) {
        return Quality.of(stack);
    }

    // ---- progression providers ------------------------------------------------------------------

    /** Install a custom quality resolver at a priority. */
    public static void registerQualityResolver(Quality.Resolver resolver, int priority) {
        // The priority is passed unchanged to Quality, which decides how it orders resolvers.
        Quality.registerResolver(resolver, priority);
    }

    public static void registerSkillRankProvider(SkillRanks.Provider provider) {
        SkillRanks.register(provider);
    }

    public static void registerKnowledgeProvider(Knowledge.Provider provider) {
        Knowledge.register(provider);
    }

    // ---- shooter state --------------------------------------------------------------------------

    /**
     * The shooter state from the provider of the entity's side (client or server); empty when the
     * provider has none.
     */
    public static Optional<ShooterState> shooter(LivingEntity entity) {
        // The side is taken from the entity's level, not from the calling thread. A null from the
        // provider becomes an empty Optional.
        return Optional.ofNullable(entity.level().isClientSide()
                ? clientShooters.apply(entity) : serverShooters.apply(entity));
    }

    /** Install the shooter-state provider for the client ({@code true}) or server side. */
    public static void setShooterProvider(
            boolean client, Function<LivingEntity, @Nullable ShooterState> provider) {
        // Replaces any earlier provider for that side; only one provider per side is held.
        if (client) clientShooters = provider;
        else serverShooters = provider;
    }

    // ---- crafting bench -------------------------------------------------------------------------

    /** The loaded recipes targeting a bench key. */
    public static List<BenchRecipe> benchRecipes(String bench) {
        return Defs.recipes(bench);
    }

    public static Optional<BenchRecipe> benchRecipe(Identifier id) {
        return Optional.ofNullable(Defs.recipe(id));
    }

    // ---- presentation ---------------------------------------------------------------------------

    /**
     * A display stack for an item id — guns come with a full magazine. {@link ItemStack#EMPTY} for
     * unknown ids.
     */
    public static ItemStack displayStack(Identifier gunItemId) {
        // An unknown id gives ItemStack.EMPTY, which then fails isGun and is returned as is. A
        // known id gives a stack of count 1.
        ItemStack stack = BuiltInRegistries.ITEM.getOptional(gunItemId).map(ItemStack::new)
                .orElse(ItemStack.EMPTY);
        // Only guns are changed: they get a full magazine. Other items come back as a plain single
        // stack.
        return GunStacks.isGun(stack) ? GunStacks.withFullMagazine(stack) : stack;
    }
}
