/*
 * Static, read-only tables of content ids: plain string lists for categories, manual series and
 * sounds, plus typed lists of gun, ammo and attachment entries built from the three nested records
 * at the bottom. Each table is a public static final list created with List.of when the class is
 * first initialized. The lists therefore keep the order written here, and any attempt to add,
 * remove or replace an element throws UnsupportedOperationException. Nothing here cross-checks the
 * tables; links between them, such as a gun's category matching an entry in CATEGORIES, hold only
 * because the literals match. All readers share the same list instances.
 */
package de.ixvenia.b7arsenal.core.content;

import java.util.List;

/**
 * Content ids for categories, manual series, guns, ammo, attachments and sounds.
 */
public final class GeneratedContent {

    /**
     * Private and empty so the class, which is also final, can be neither instantiated nor
     * subclassed; its content is reached only through the static fields.
     */
    private GeneratedContent() {}

    /**
     * Every category string used by a GunEntry in GUNS is one of these seven values, listed in the
     * order each category first appears in GUNS, with pistol first and launcher last. A gun with a
     * new category string would still compile and load, since nothing here validates it against
     * this list.
     */
    public static final List<String> CATEGORIES = List.of("pistol", "smg", "rifle", "shotgun", "sniper", "mg", "launcher");
    /**
     * Series ids are kept in fixed order. List.of rejects null elements, so a null here would fail
     * class initialization with an ExceptionInInitializerError instead of surfacing later.
     */
    public static final List<String> MANUAL_SERIES = List.of("kimme_und_korn", "feuerlinie", "streukreis", "weitschuss");
    /**
     * A plain int with no link in this class to MANUAL_SERIES. As a compile-time constant it is
     * inlined into classes that read it, so changing the value requires recompiling those readers.
     */
    public static final int MANUAL_LEVELS = 6;

    /**
     * Each entry pairs an id with a category from CATEGORIES and a finer archetype string. The
     * archetype is not tied to the category: ostwerk_orp is in category mg but uses archetype
     * rifle_ak, and nordvik_pdw57 is an smg with archetype smg_bullpup. Several guns share an
     * archetype, for example rifle_ar for marlow_mc4, marlow_mr16c and halden_pr36, so the
     * archetype cannot serve as a key. Entries are grouped by category. The ids here are distinct,
     * but List.of does not enforce that, so a repeated id would load without error.
     */
    public static final List<GunEntry> GUNS = List.of(
            new GunEntry("kessler_kp9", "pistol", "pistol"),
            new GunEntry("sabre_magnum", "pistol", "pistol_magnum"),
            new GunEntry("varga_v75", "pistol", "pistol"),
            new GunEntry("sabre_aurum", "pistol", "pistol_magnum"),
            new GunEntry("halden_hx45", "pistol", "pistol"),
            new GunEntry("marlow_m45", "pistol", "pistol"),
            new GunEntry("sorrento_sr3", "pistol", "machine_pistol"),
            new GunEntry("block7_sentinel", "pistol", "pistol_magnum"),
            new GunEntry("toro_r22", "pistol", "revolver"),
            new GunEntry("basilisk_357", "pistol", "revolver"),
            new GunEntry("wanderer_454", "pistol", "break_pistol"),
            new GunEntry("halden_hx45_soc", "pistol", "pistol"),
            new GunEntry("toro_behemoth", "pistol", "revolver"),
            new GunEntry("sorrento_sp9", "pistol", "pistol"),
            new GunEntry("halden_mk5", "smg", "smg"),
            new GunEntry("lynx_mp9", "smg", "smg"),
            new GunEntry("vortex_v45", "smg", "smg"),
            new GunEntry("halden_ums45", "smg", "smg"),
            new GunEntry("nordvik_pdw57", "smg", "smg_bullpup"),
            new GunEntry("ostwerk_or7", "rifle", "rifle_ak"),
            new GunEntry("marlow_mc4", "rifle", "rifle_ar"),
            new GunEntry("halden_hb3", "rifle", "rifle_battle"),
            new GunEntry("ostwerk_osk", "rifle", "rifle_ak"),
            new GunEntry("nordvik_nsr_h", "rifle", "rifle_battle"),
            new GunEntry("nordvik_nsr_l", "rifle", "rifle_ar"),
            new GunEntry("marlow_mr16c", "rifle", "rifle_ar"),
            new GunEntry("marlow_mr16m", "rifle", "rifle_ar"),
            new GunEntry("halden_hr40", "rifle", "rifle_ar"),
            new GunEntry("alpenwerk_a3", "rifle", "rifle_bullpup"),
            new GunEntry("marlow_dmr14", "rifle", "rifle_battle"),
            new GunEntry("huanan_hr81", "rifle", "rifle_ak"),
            new GunEntry("huanan_hb95", "rifle", "rifle_bullpup"),
            new GunEntry("halden_pr36", "rifle", "rifle_ar"),
            new GunEntry("marlow_spr15", "rifle", "rifle_ar"),
            new GunEntry("huanan_hr191", "rifle", "rifle_ar"),
            new GunEntry("nordvik_paladin", "rifle", "rifle_battle"),
            new GunEntry("brandt_double", "shotgun", "shotgun_break"),
            new GunEntry("brandt_sawnoff", "shotgun", "shotgun_break"),
            new GunEntry("ridgeway_pump87", "shotgun", "shotgun_pump"),
            new GunEntry("hammerhead_as12", "shotgun", "shotgun_mag"),
            new GunEntry("sorrento_c12", "shotgun", "shotgun_pump"),
            new GunEntry("sorrento_sg14", "shotgun", "shotgun_semi"),
            new GunEntry("glacier_gp338", "sniper", "sniper_bolt"),
            new GunEntry("ridgeway_hb50", "sniper", "sniper_bolt_bullpup"),
            new GunEntry("ridgeway_r700", "sniper", "sniper_bolt"),
            new GunEntry("ridgeway_hm50", "sniper", "sniper_semi"),
            new GunEntry("frontier_1873", "sniper", "trapdoor"),
            new GunEntry("brandt_r98", "sniper", "sniper_bolt"),
            new GunEntry("nordvik_nl5", "mg", "lmg"),
            new GunEntry("ostwerk_orp", "mg", "rifle_ak"),
            new GunEntry("ridgeway_hurricane", "mg", "minigun"),
            new GunEntry("nordvik_nl7", "mg", "lmg"),
            new GunEntry("marlow_gl40", "launcher", "launcher_gl"),
            new GunEntry("ostwerk_rk7", "launcher", "launcher_rpg")
    );

    /**
     * stackSize is a plain int per ammo id. In this table it ranges from 6 (ammo_40mm and
     * ammo_rocket) to 64 (ammo_22mag), and 60 is the most frequent value. Entries are sorted by id
     * as strings, which is why ammo_127x99 comes before ammo_12g: the character 7 sorts before g.
     * Nothing here links an ammo id to a gun, and the record would accept zero or a negative size.
     */
    public static final List<AmmoEntry> AMMO = List.of(
            new AmmoEntry("ammo_127x99", 30), new AmmoEntry("ammo_12g", 36), new AmmoEntry("ammo_22mag", 64),
            new AmmoEntry("ammo_3006", 36), new AmmoEntry("ammo_308", 48), new AmmoEntry("ammo_338", 30),
            new AmmoEntry("ammo_357", 48), new AmmoEntry("ammo_40mm", 6), new AmmoEntry("ammo_45", 60),
            new AmmoEntry("ammo_4570", 48), new AmmoEntry("ammo_46x30", 60), new AmmoEntry("ammo_500", 42),
            new AmmoEntry("ammo_50mag", 48), new AmmoEntry("ammo_545x39", 60), new AmmoEntry("ammo_556x45", 60),
            new AmmoEntry("ammo_57x28", 60), new AmmoEntry("ammo_58x42", 60), new AmmoEntry("ammo_68x51", 60),
            new AmmoEntry("ammo_762x25", 60), new AmmoEntry("ammo_762x39", 60), new AmmoEntry("ammo_762x54", 60),
            new AmmoEntry("ammo_792x57", 36), new AmmoEntry("ammo_9mm", 60), new AmmoEntry("ammo_rocket", 6)
    );

    /**
     * Six slot strings are used here: extended_mag, muzzle, grip, laser, scope and stock. The
     * sight_ ids also use scope, and the barrel, bayonet, brake, choke, comp and silencer ids all
     * use muzzle. ammoKit is true only for the five ammo_kit_ entries, which share the
     * extended_mag slot with the mag_ entries; filtering by slot alone returns both, and only the
     * flag tells them apart. Entries are in alphabetical id order.
     */
    public static final List<AttachmentEntry> ATTACHMENTS = List.of(
            new AttachmentEntry("ammo_kit_fmj", "extended_mag", true),
            new AttachmentEntry("ammo_kit_he", "extended_mag", true),
            new AttachmentEntry("ammo_kit_hp", "extended_mag", true),
            new AttachmentEntry("ammo_kit_incendiary", "extended_mag", true),
            new AttachmentEntry("ammo_kit_slug", "extended_mag", true),
            new AttachmentEntry("barrel_sabre_long", "muzzle", false),
            new AttachmentEntry("bayonet_marlow", "muzzle", false),
            new AttachmentEntry("bayonet_ostwerk", "muzzle", false),
            new AttachmentEntry("brake_cyclone", "muzzle", false),
            new AttachmentEntry("brake_kraken", "muzzle", false),
            new AttachmentEntry("brake_mastiff", "muzzle", false),
            new AttachmentEntry("brake_pioneer", "muzzle", false),
            new AttachmentEntry("brake_rex", "muzzle", false),
            new AttachmentEntry("brake_sentinel", "muzzle", false),
            new AttachmentEntry("choke_tight", "muzzle", false),
            new AttachmentEntry("comp_trident", "muzzle", false),
            new AttachmentEntry("grip_angled", "grip", false),
            new AttachmentEntry("grip_bipod", "grip", false),
            new AttachmentEntry("grip_ergo", "grip", false),
            new AttachmentEntry("grip_hook", "grip", false),
            new AttachmentEntry("grip_ostwerk", "grip", false),
            new AttachmentEntry("grip_ridge", "grip", false),
            new AttachmentEntry("grip_stub", "grip", false),
            new AttachmentEntry("grip_thumb", "grip", false),
            new AttachmentEntry("grip_vertical_mil", "grip", false),
            new AttachmentEntry("grip_vertical_ranger", "grip", false),
            new AttachmentEntry("grip_vertical_talon", "grip", false),
            new AttachmentEntry("grip_viper", "grip", false),
            new AttachmentEntry("laser_box_15", "laser", false),
            new AttachmentEntry("laser_box_6", "laser", false),
            new AttachmentEntry("laser_compact", "laser", false),
            new AttachmentEntry("laser_lowpro", "laser", false),
            new AttachmentEntry("laser_torch", "laser", false),
            new AttachmentEntry("mag_ext_1", "extended_mag", false),
            new AttachmentEntry("mag_ext_2", "extended_mag", false),
            new AttachmentEntry("mag_ext_3", "extended_mag", false),
            new AttachmentEntry("mag_light_1", "extended_mag", false),
            new AttachmentEntry("mag_light_2", "extended_mag", false),
            new AttachmentEntry("mag_light_3", "extended_mag", false),
            new AttachmentEntry("mag_shotgun_1", "extended_mag", false),
            new AttachmentEntry("mag_shotgun_2", "extended_mag", false),
            new AttachmentEntry("mag_shotgun_3", "extended_mag", false),
            new AttachmentEntry("mag_sniper_1", "extended_mag", false),
            new AttachmentEntry("mag_sniper_2", "extended_mag", false),
            new AttachmentEntry("mag_sniper_3", "extended_mag", false),
            new AttachmentEntry("scope_alpenwerk_integral", "scope", false),
            new AttachmentEntry("scope_brandt_zf", "scope", false),
            new AttachmentEntry("scope_condor_mk5", "scope", false),
            new AttachmentEntry("scope_frontier_tube", "scope", false),
            new AttachmentEntry("scope_harrier_combo", "scope", false),
            new AttachmentEntry("scope_huanan_qm3", "scope", false),
            new AttachmentEntry("scope_kestrel_prism", "scope", false),
            new AttachmentEntry("scope_longshot_8x", "scope", false),
            new AttachmentEntry("scope_lumen_dual", "scope", false),
            new AttachmentEntry("scope_relic_2x", "scope", false),
            new AttachmentEntry("scope_vantage_lpvo", "scope", false),
            new AttachmentEntry("scope_vigil_variable", "scope", false),
            new AttachmentEntry("scope_wanderer_hunt", "scope", false),
            new AttachmentEntry("sight_coyote_reflex", "scope", false),
            new AttachmentEntry("sight_ember_p", "scope", false),
            new AttachmentEntry("sight_ember_r", "scope", false),
            new AttachmentEntry("sight_flint_p", "scope", false),
            new AttachmentEntry("sight_flint_r", "scope", false),
            new AttachmentEntry("sight_halo_holo", "scope", false),
            new AttachmentEntry("sight_halo_uh", "scope", false),
            new AttachmentEntry("sight_halo_xps", "scope", false),
            new AttachmentEntry("sight_nordvik_ring", "scope", false),
            new AttachmentEntry("sight_orb_dot", "scope", false),
            new AttachmentEntry("sight_ostwerk_ok7", "scope", false),
            new AttachmentEntry("sight_pike_p", "scope", false),
            new AttachmentEntry("sight_pike_r", "scope", false),
            new AttachmentEntry("sight_rook_dot", "scope", false),
            new AttachmentEntry("sight_slab_dot", "scope", false),
            new AttachmentEntry("sight_tube_t1", "scope", false),
            new AttachmentEntry("sight_tube_t2", "scope", false),
            new AttachmentEntry("sight_wedge_p", "scope", false),
            new AttachmentEntry("sight_wedge_r", "scope", false),
            new AttachmentEntry("silencer_bear", "muzzle", false),
            new AttachmentEntry("silencer_mirage", "muzzle", false),
            new AttachmentEntry("silencer_owl", "muzzle", false),
            new AttachmentEntry("silencer_paladin", "muzzle", false),
            new AttachmentEntry("silencer_shotgun", "muzzle", false),
            new AttachmentEntry("silencer_specter", "muzzle", false),
            new AttachmentEntry("silencer_vulture", "muzzle", false),
            new AttachmentEntry("silencer_wraith", "muzzle", false),
            new AttachmentEntry("stock_bastion_b5", "stock", false),
            new AttachmentEntry("stock_brace", "stock", false),
            new AttachmentEntry("stock_carbon_rib", "stock", false),
            new AttachmentEntry("stock_combat12_heavy", "stock", false),
            new AttachmentEntry("stock_combat12_tactical", "stock", false),
            new AttachmentEntry("stock_folder_heavy", "stock", false),
            new AttachmentEntry("stock_folder_light", "stock", false),
            new AttachmentEntry("stock_folder_tactical", "stock", false),
            new AttachmentEntry("stock_halden_slim", "stock", false),
            new AttachmentEntry("stock_marlow_poly", "stock", false),
            new AttachmentEntry("stock_marlow_ss", "stock", false),
            new AttachmentEntry("stock_marlow_tactical", "stock", false),
            new AttachmentEntry("stock_ostwerk_modern", "stock", false),
            new AttachmentEntry("stock_rip", "stock", false)
    );

    /**
     * Every fire_ name has a twin with the suffix _far directly after it, such as fire_smg and
     * fire_smg_far, including fire_select. Names like explosion_small, gunshot_distant and the
     * reload, impact and UI sounds have no such twin. The list is grouped by theme rather than
     * sorted, and List.of still rejects a null element.
     */
    public static final List<String> SOUNDS = List.of(
            "fire_pistol_9mm", "fire_pistol_9mm_far", "fire_pistol_45", "fire_pistol_45_far",
            "fire_pistol_magnum", "fire_pistol_magnum_far", "fire_revolver", "fire_revolver_far",
            "fire_revolver_heavy", "fire_revolver_heavy_far", "fire_rimfire", "fire_rimfire_far",
            "fire_smg", "fire_smg_far", "fire_rifle_556", "fire_rifle_556_far", "fire_rifle_762",
            "fire_rifle_762_far", "fire_rifle_308", "fire_rifle_308_far", "fire_lmg", "fire_lmg_far",
            "fire_sniper", "fire_sniper_far", "fire_sniper_50", "fire_sniper_50_far", "fire_old_rifle",
            "fire_old_rifle_far", "fire_shotgun", "fire_shotgun_far", "fire_suppressed_pistol",
            "fire_suppressed_pistol_far", "fire_suppressed_rifle", "fire_suppressed_rifle_far",
            "fire_launcher", "fire_launcher_far", "fire_rocket", "fire_rocket_far", "explosion_small",
            "explosion_large", "bullet_flyby", "minigun_spin", "gunshot_distant", "pistol_mag_out",
            "pistol_mag_in", "pistol_slide_back", "pistol_slide_release", "rifle_mag_out", "rifle_mag_in",
            "rifle_mag_tap", "charging_handle_pull", "charging_handle_release", "bolt_release", "ak_bolt_pull",
            "ak_bolt_release", "bolt_action_open", "bolt_action_close", "pump_back", "pump_forward",
            "shell_insert", "revolver_open", "revolver_close", "revolver_eject", "revolver_load", "hammer_cock",
            "break_open", "break_close", "lmg_cover_open", "lmg_cover_close", "belt_rattle", "rocket_load",
            "grenade_load", "dry_fire", "fire_select", "fire_select_far", "draw_gear", "holster",
            "inspect_handle", "casing_brass", "casing_shotgun", "melee_swing", "melee_hit", "impact_dirt",
            "impact_stone", "impact_wood", "impact_metal", "impact_flesh", "impact_glass", "ui_hitmarker",
            "ui_headshot", "ui_kill", "workbench_craft", "attachment_install", "attachment_remove"
    );

    /**
     * The record provides the accessors id(), category() and archetype(). Equality compares all
     * three strings, so two entries with the same id but different archetypes are not equal. The
     * implicit canonical constructor does no checks, so null components are accepted.
     */
    public record GunEntry(String id, String category, String archetype) {}
    /**
     * stackSize is a primitive int, so it can never be null, and the implicit constructor accepts
     * any int value, including zero or negatives.
     */
    public record AmmoEntry(String id, int stackSize) {}
    /**
     * ammoKit is a primitive boolean. In ATTACHMENTS it is true exactly for ids starting with
     * ammo_kit_, but the record does not derive it from the id; each entry sets it by hand.
     */
    public record AttachmentEntry(String id, String slot, boolean ammoKit) {}
}
