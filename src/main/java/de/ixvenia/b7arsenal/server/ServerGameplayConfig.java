/*
 * Declares the synced server gameplay settings through NeoForge's ModConfigSpec. The static
 * initializer builds the spec and the single INSTANCE together from the private constructor, which
 * defines each value with its default, and range where one is given, in the sections effects,
 * handling and loot. register attaches the spec under its file name, and other code reads values
 * through the public handles, as ReloadService does with sprintCancelsReload.
 */
package de.ixvenia.b7arsenal.server;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/** Synced server gameplay settings. */
public final class ServerGameplayConfig {

    private static final ModConfigSpec SPEC;
    public static final ServerGameplayConfig INSTANCE;

    static {
        // configure runs the constructor against the builder and returns both the instance and the
        // built spec. This keeps INSTANCE's value handles bound to SPEC.
        Pair<ServerGameplayConfig, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(ServerGameplayConfig::new);
        INSTANCE = pair.getLeft();
        SPEC = pair.getRight();
    }

    public final ModConfigSpec.DoubleValue fireSoundRange;
    public final ModConfigSpec.DoubleValue silencedSoundRange;
    public final ModConfigSpec.DoubleValue impactFxRange;
    public final ModConfigSpec.BooleanValue sprintCancelsReload;
    public final ModConfigSpec.BooleanValue creativeInfiniteAmmo;
    public final ModConfigSpec.BooleanValue meleeEnabled;
    public final ModConfigSpec.BooleanValue lootEnabled;
    public final ModConfigSpec.DoubleValue lootGunChance;
    public final ModConfigSpec.DoubleValue lootAmmoChance;
    public final ModConfigSpec.BooleanValue lootWorn;
    public final ModConfigSpec.BooleanValue explosionDefaultForAmmoKits;

    private ServerGameplayConfig(ModConfigSpec.Builder b) {
        // Each push opens a nested section that must be closed with pop before the next section
        // starts; otherwise later values would nest under it.
        b.push("effects");
        fireSoundRange = b.comment("Distance (blocks) at which other players receive an unsilenced shot (sound + flash), before the gun's sound_range factor.")
                .defineInRange("fireSoundRange", 128D, 16D, 512D);
        silencedSoundRange = b.comment("Same for suppressed shots.")
                .defineInRange("silencedSoundRange", 28D, 4D, 256D);
        impactFxRange = b.comment("Players within this distance receive bullet impact effects.")
                .defineInRange("impactFxRange", 64D, 8D, 256D);
        b.pop();
        b.push("handling");
        // ReloadService checks this value only on the tick sprinting begins, and it never spares a
        // tube reload.
        sprintCancelsReload = b.comment("Starting to sprint cancels a reload that has not reached its feed point (tube/clip loops always stop).")
                .define("sprintCancelsReload", true);
        creativeInfiniteAmmo = b.comment("Creative players reload without ammunition items.")
                .define("creativeInfiniteAmmo", true);
        meleeEnabled = b.comment("Gun melee (stock bash / bayonet).").define("meleeEnabled", true);
        explosionDefaultForAmmoKits = b.comment("HE ammo kits on guns without own explosion data use a small default blast.")
                .define("explosionDefaultForAmmoKits", true);
        b.pop();
        b.push("loot");
        lootEnabled = b.comment("Standalone: add B7 guns and ammunition to structure chests (ignored while b7_loot is installed).")
                .define("lootEnabled", true);
        lootGunChance = b.comment("Chance of one gun per eligible chest.")
                .defineInRange("lootGunChance", 0.10D, 0D, 1D);
        lootAmmoChance = b.comment("Chance of one ammunition stack per eligible chest.")
                .defineInRange("lootAmmoChance", 0.30D, 0D, 1D);
        lootWorn = b.comment("Looted guns are worn (10-60 % used) and partly loaded.").define("lootWorn", true);
        b.pop();
    }

    static void register(ModContainer container) {
        // The spec is registered as the SYNCED type under this file name.
        container.registerConfig(ModConfig.Type.SYNCED, SPEC, "b7_arsenal-server-gameplay.toml");
    }
}
