/*
 * Registers the op-only /b7arsenal command tree and runs its two subcommands. "give" resolves a
 * gun id, checks it against both the item registry and the loaded gun definitions, then builds the
 * stack in a fixed order (quality, optional full magazine, fresh-spawn setup) before adding it to
 * the inventory or dropping it. "info" reads the held stack's definition, computed stats, stored
 * gun state and the player's server shooter, and prints them as one formatted chat line. Both
 * handlers return 1 on success and 0 after sending a failure message.
 */
package de.ixvenia.b7arsenal.server;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.gun.GunStats;
import de.ixvenia.b7arsenal.core.progression.Quality;
import de.ixvenia.b7arsenal.core.registry.B7Components;

import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** op commands: give a gun (optionally at a DTC tier and full-loaded), info on the held one. */
final class B7Commands {
    private B7Commands() {}

    /**
     * The bare "give <gun>" form passes quality 0, which means "set no quality"; the argument
     * itself only accepts 1 to 6, so 0 cannot come from the player. The full flag is false unless
     * the third argument is given.
     */
    static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("b7arsenal")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("give")
                        .then(Commands.argument("gun", IdentifierArgument.id())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggestResource(
                                        Defs.snapshot().guns().keySet(), b))
                                .executes(ctx -> give(ctx, 0, false))
                                .then(Commands.argument("quality", IntegerArgumentType.integer(1, 6))
                                        .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "quality"), false))
                                        .then(Commands.argument("full", BoolArgumentType.bool())
                                                .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "quality"),
                                                        BoolArgumentType.getBool(ctx, "full")))))))
                .then(Commands.literal("info")
                        .executes(B7Commands::info)));
    }

    private static int give(CommandContext<CommandSourceStack> ctx,
                            int quality, boolean full) throws CommandSyntaxException {
        // Throws a command syntax error when the command is run by a non-player source such as the
        // console.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Identifier id = IdentifierArgument.getId(ctx, "gun");
        Item item = BuiltInRegistries.ITEM.getValue(id);
        // Both checks are needed: an unknown id resolves to AIR, and a registered item without a
        // gun definition is rejected too.
        if (item == Items.AIR || Defs.gun(id) == null) {
            ctx.getSource().sendFailure(Component.literal("Unknown gun: " + id));
            return 0;
        }
        ItemStack stack = new ItemStack(item);
        // Quality and magazine are set before prepare, so the setup step sees the stack as it will
        // be handed out.
        if (quality > 0) setQuality(stack, quality);
        if (full) GunStacks.withFullMagazine(stack);
        // set up the stack like a freshly spawned gun
        GunStacks.prepare(stack, player.getRandom());
        // A full inventory drops the stack at the player instead of losing it.
        if (!player.getInventory().add(stack)) player.drop(stack, false, Prediction.SERVER_ONLY);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "Gave " + id + (quality > 0 ? " (T" + quality + ")" : "")), true);
        return 1;
    }

    /** Write the quality into every registered DTC quality component, else into B7's own one. */
    private static void setQuality(ItemStack stack, int tier) {
        // Stays false unless at least one of the two DTC components accepted the tier.
        boolean wrote = false;
        for (Identifier key : new Identifier[]{Quality.DTC_EQUIPMENT_QUALITY, Quality.DTC_TOOL_TIER}) {
            var ct = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(key);
            // Components that are not registered are skipped.
            if (ct == null) continue;
            try {
                // The raw cast lets the integer tier be set on a component whose value type is not
                // known here; a ClassCastException skips that component and leaves wrote
                // unchanged.
                @SuppressWarnings({"unchecked", "rawtypes"})
                var typed = (DataComponentType) ct;
                stack.set(typed, tier);
                wrote = true;
            } catch (ClassCastException ex) {
                // component does not hold an integer; skip it
            }
        }
        // Fallback only when neither DTC component was written.
        if (!wrote) stack.set(B7Components.QUALITY.get(), tier);
    }

    private static int info(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ItemStack stack = player.getMainHandItem();
        GunDef def = Defs.gun(stack);
        GunStats stats = GunStats.of(stack, player);
        // Stats can be null even when a definition exists, so both are checked.
        if (def == null || stats == null) {
            ctx.getSource().sendFailure(Component.literal("Hold a B7 gun."));
            return 0;
        }
        GunState state = GunStacks.state(stack);
        ServerShooter shooter = Shooters.get(player);
        String atts = GunStacks.attachments(stack).slots().entrySet().stream()
                .map(e -> e.getKey().getSerializedName() + "=" + e.getValue())
                .collect(Collectors.joining(", "));
        // Durability is MAX_DAMAGE minus DAMAGE, each defaulting to 0: max 500 with 120 damage
        // prints "dur 380/500". Ammo prints the magazine count plus 1 or 0 for a chambered round,
        // e.g. "ammo 29+1".
        String line = String.format(Locale.ROOT,
                "%s | Q%d | dmg %.2f x%d | blk %.2f | rpm %.0f | ap %.2f gap %.2f | hs %.2f +%.2f | pierce %d | spread %.2f/%.2f | cap %d (lvl %d) | ammo %d+%s | %s | dur %d/%d | rank %d | slots %d | reload x%.2f/x%.2f | atts [%s] | state %s",
                def.id, stats.quality, stats.nearDamage, stats.pellets, stats.blockDamage, stats.rpm,
                stats.armorPen, stats.armorIgnore, stats.headshot, stats.headshotBonus, stats.pierce,
                stats.spreadStand, stats.spreadAim, stats.capacity, stats.magLevel,
                state.ammo(), state.chambered() ? "1" : "0", state.fireMode().getSerializedName(),
                stack.getOrDefault(DataComponents.MAX_DAMAGE, 0)
                        - stack.getOrDefault(DataComponents.DAMAGE, 0),
                stack.getOrDefault(DataComponents.MAX_DAMAGE, 0),
                stats.familyRank, RefitService.slotLimit(stack, def),
                stats.reloadSpeed, stats.reloadSpeedEmpty,
                atts, shooter.reloadPhase());
        // The false flag keeps the report out of other ops' chat.
        ctx.getSource().sendSuccess(() -> Component.literal(line), false);
        return 1;
    }
}
