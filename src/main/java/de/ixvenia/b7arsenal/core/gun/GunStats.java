/*
 * Computes a snapshot of a gun's effective numbers for one shooter. The static of reads the
 * definition, tier, fire mode and effective attachments off an item stack and hands them, with a
 * rank lookup for the shooter, to compute, which runs the constructor. The constructor first folds
 * every attachment into running totals, then derives each stat from a base value plus the mode
 * adjustment, passed through the attachments' modifiers, skill rules and server config. The result
 * is immutable; its instance methods only pick or scale stored values.
 */
package de.ixvenia.b7arsenal.core.gun;

import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.AttachmentDef;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.data.Modifier;
import de.ixvenia.b7arsenal.core.progression.Quality;
import de.ixvenia.b7arsenal.core.progression.SkillFamily;
import de.ixvenia.b7arsenal.core.progression.SkillRanks;
import de.ixvenia.b7arsenal.core.progression.SkillRules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The effective stats of a gun for one shooter: the definition at a quality tier and fire mode, with
 * the fitted attachments' mods, the gun's per-attachment overrides, the shooter's skill ranks and the
 * server config applied. Times in seconds unless named {@code Ms}, spreads in degrees, multipliers 1
 * when neutral.
 */
public final class GunStats {
    public final GunDef def;
    /** Tier 1..6 the per-tier values were read at. */
    public final int quality;
    public final FireMode mode;

    /** Damage of a whole shot at close range; the pellets share it. */
    public final float nearDamage;
    public final float blockDamage;
    public final int pellets;
    public final float rpm;
    public final float intervalMs;
    public final float burstIntervalMs;
    /** Wait before a new burst may start. */
    public final float burstCooldownMs;
    public final int burstCount;
    public final boolean burstContinuous;

    /** Bullet speed in blocks per second. */
    public final float speed;
    public final float gravity;
    public final float drag;
    public final float life;
    /** Multiplier on the falloff distances. */
    public final float rangeScale;
    public final float headshot;
    /** Skill bonus on the headshot multiplier, as a fraction; 0 = none. */
    public final float headshotBonus;
    public final float armorPen;
    /** Fraction of the target's armor ignored (Armor Gaps). */
    public final float armorIgnore;
    public final float knockback;
    public final int pierce;
    public final boolean explosive;
    public final boolean igniteEntity;
    public final boolean silenced;
    /** Blocks added to the hearing range of the shot. */
    public final float soundRangeAdd;

    public final float spreadStand;
    public final float spreadAim;
    private final float spreadMove;
    private final float spreadSneak;
    private final float spreadProne;

    public final float adsTime;
    public final float sprintTime;
    /** Bolt cycle and its chambering point; 0 without a bolt. */
    public final float boltTime;
    public final float boltFeed;

    public final int capacity;
    /** Highest {@code mag_level} among the attachments. */
    public final int magLevel;
    public final float reloadSpeed;
    public final float reloadSpeedEmpty;

    /** The strike: a bayonet's, else the gun's own; null leaves the plain default. */
    public final GunDef.@Nullable MeleeData melee;
    public final float meleeReach;
    public final float meleeCooldown;

    /** Gun and attachments, in kg. */
    public final float weight;
    /** Movement-speed fractions: always, while aiming, while reloading. */
    public final float moveBase;
    public final float moveAim;
    public final float moveReload;

    public final float recoilPitch;
    public final float recoilYaw;
    public final float recoilKickScale;
    public final float recoilReturnScale;

    /** Rank in the gun family's skill. */
    public final int familyRank;
    /** Sustained Fire rank when the gun and mode have Sustained Control, else 0. */
    public final int sustainedControlRank;
    /** The fitted zoom optic; null aims with the iron sights. */
    public final @Nullable AttachmentDef optic;

    /**
     * Dereferences the def's projectile, spread, times, moveSpeed, reload and view parts without
     * checks, so they must be present; an empty attachment map leaves no attachment modifiers to
     * apply.
     */
    private GunStats(GunDef def, Map<AttachmentSlot, AttachmentDef> effective, FireMode mode, int quality,
            ToIntFunction<String> ranks) {
        this.def = def;
        this.quality = quality;
        this.mode = mode;
        Collection<AttachmentDef> atts = effective.values();
        // With skills switched off every rank reads 0.
        ToIntFunction<String> rank = B7Config.on(B7Config.SERVER.skillsEnabled, true) ? ranks : skill -> 0;
        String id = def.id.toString();
        SkillFamily family = def.skillFamily;
        // Per-mode values are added to the matching base before attachment modifiers run.
        GunDef.ModeAdjust adj = def.adjust(mode);
        GunDef.Projectile proj = def.projectile;

        // The gun's override for a fitted attachment replaces its weight; the other values add.
        float weight = def.weight, adsAdd = 0, spreadAdd = 0, pitchAdd = 0, yawAdd = 0, soundAdd = 0;
        int magLevel = 0;
        // Explosive and igniting start from the projectile, and attachments can only switch them
        // on, never off.
        boolean silenced = false, explosive = proj.explosion() != null, ignite = proj.igniteEntity();
        GunDef.MeleeData bayonet = null;
        AttachmentDef optic = null;
        // One pass gathers everything that is summed, maxed or picked over the attachments, so the
        // stats below read plain locals.
        for (AttachmentDef a : atts) {
            GunDef.AttachmentOverride o = def.overrides.get(a.id);
            // Example: def weight 3.0, attachment weight 0.4 and an override weight of 0.2 give
            // 3.2; an override whose weight is NaN falls back to the 0.4.
            weight += o != null && !Float.isNaN(o.weight()) ? o.weight() : a.weight;
            if (o != null) {
                adsAdd += o.adsAdd();
                spreadAdd += o.spreadAdd();
                pitchAdd += o.recoilPitch();
                yawAdd += o.recoilYaw();
            }
            magLevel = Math.max(magLevel, a.magLevel);
            silenced |= a.isSuppressor();
            if (a.silence != null) soundAdd += a.silence.rangeAdd();
            explosive |= a.explode;
            ignite |= a.igniteEntity;
            // With several melee attachments, the last one met in map order wins.
            if (a.melee != null) bayonet = a.melee;
            // Slot order puts the scope first.
            if (optic == null && a.zoomLevels() > 0) optic = a;
        }

        // Read once and reused for pierce and for recoil scaling below.
        this.familyRank = rank.applyAsInt(family.skill());
        // The order is tier damage plus mode adjustment, then the DAMAGE mods, then the server
        // multiplier; e.g. tier 10 and adjustment +2, with mods leaving 12 unchanged and a
        // multiplier of 1.5, give 18.
        this.nearDamage = mod(atts, def.damageFor(quality) + adj.damage(), AttachmentDef.DAMAGE)
                * (float) B7Config.num(B7Config.SERVER.damageMultiplier, 1.0);
        this.blockDamage = def.blockDamageFor(quality);
        this.pellets = proj.pellets();
        // The skill rule gets both the modded cadence and the plain definition rpm; intervalMs is
        // derived from the final value, so the two always agree.
        this.rpm = SkillRules.cadenceRpm(id, mode, mod(atts, def.rpm + adj.rpm(), AttachmentDef.RPM), def.rpm, rank);
        this.intervalMs = GunDef.intervalMs(rpm);
        GunDef.Burst burst = def.burst;
        this.burstCount = burst != null ? burst.count() : 1;
        this.burstContinuous = burst != null && burst.continuous();
        // Burst shots use the burst's own rpm through the same RPM mods; without a burst this is
        // just the normal shot interval.
        this.burstIntervalMs = burst != null
                ? GunDef.intervalMs(mod(atts, burst.rpm() + adj.rpm(), AttachmentDef.RPM)) : intervalMs;
        // The definition gives the burst interval in seconds, hence the factor 1000: 0.25 becomes
        // 250 ms.
        this.burstCooldownMs = burst != null ? burst.interval() * 1000f : 0f;

        this.speed = mod(atts, proj.speed() + adj.speed(), AttachmentDef.SPEED);
        this.gravity = proj.gravity();
        this.drag = proj.drag();
        this.life = proj.life();
        // Starts from the neutral 1, so attachments only scale the falloff distances.
        this.rangeScale = mod(atts, 1f, AttachmentDef.RANGE);
        this.headshot = mod(atts, proj.headshot() + adj.headshot(), AttachmentDef.HEADSHOT)
                * (float) B7Config.num(B7Config.SERVER.headshotScale, 1.0);
        // The family names the attribute whose level raises headshots (up to level 10).
        String attribute = SkillRules.headshotAttribute(family);
        this.headshotBonus = attribute == null ? 0f : SkillRules.headshotBonus(rank.applyAsInt(attribute));
        this.armorPen = mod(atts, proj.armorPen() + adj.armorPen(), AttachmentDef.ARMOR_PEN);
        this.armorIgnore = SkillRules.armorIgnore(family, rank.applyAsInt(SkillRanks.ARMOR_GAPS));
        // Knockback, like gravity, drag and life, takes no attachment mods.
        this.knockback = proj.knockback() + adj.knockback();
        // Pierce mods work on a float that is rounded to a whole count before the family rule sees
        // it; e.g. 1.6 becomes 2.
        this.pierce = SkillRules.pierce(family, familyRank, Math.round(mod(atts, proj.pierce(), AttachmentDef.PIERCE)));
        this.explosive = explosive;
        this.igniteEntity = ignite;
        this.silenced = silenced;
        this.soundRangeAdd = soundAdd;

        // SPREAD covers every hip stance, SNEAK_SPREAD and PRONE_SPREAD only their own; Moving Aim
        // tightens the hip stances of the families it serves.
        int movingAim = rank.applyAsInt(SkillRanks.MOVING_AIM);
        // Families outside the Moving Aim list keep a factor of 1 at any rank.
        float hip = SkillRules.hipSpreadFamily(family) ? SkillRules.hipSpreadFactor(movingAim) : 1f;
        // Mode and override spread additions are shared by all four hip stances and go in before
        // the mods, while the Moving Aim factor scales after them.
        float hipAdd = adj.spread() + spreadAdd;
        GunDef.Spread sp = def.spread;
        this.spreadStand = hip * mod(atts, sp.stand() + hipAdd, AttachmentDef.SPREAD);
        this.spreadMove = hip * mod(atts, sp.move() + hipAdd, AttachmentDef.SPREAD);
        // Sneak and prone put the general SPREAD mods and their stance-specific mods into one
        // list.
        this.spreadSneak = hip * mod(atts, sp.sneak() + hipAdd, AttachmentDef.SPREAD, AttachmentDef.SNEAK_SPREAD);
        this.spreadProne = hip * mod(atts, sp.prone() + hipAdd, AttachmentDef.SPREAD, AttachmentDef.PRONE_SPREAD);
        // Aimed spread uses only its own mode adjustment and AIM_SPREAD, and the Moving Aim factor
        // never touches it.
        this.spreadAim = mod(atts, sp.aim() + adj.aimSpread(), AttachmentDef.AIM_SPREAD);

        this.adsTime = mod(atts, def.times.aim() + adsAdd, AttachmentDef.ADS);
        this.sprintTime = def.times.sprint();
        this.boltTime = def.bolt != null ? def.bolt.time() : 0f;
        this.boltFeed = def.bolt != null ? def.bolt.feed() : 0f;

        this.magLevel = magLevel;
        // Capacity follows the highest magazine level found above, not the number of magazine
        // attachments.
        this.capacity = def.capacity(magLevel);
        // Launchers reload faster with Blast Handling only in a specialist's hands.
        boolean specialist = "specialist".equalsIgnoreCase(def.skillRole);
        this.reloadSpeed = SkillRules.reloadSpeed(id, specialist, rank);
        this.reloadSpeedEmpty = reloadSpeed;

        // A bayonet replaces the strike, reaches at least as far and brings its own cooldown when set.
        GunDef.Melee gm = def.melee;
        // Without gun melee data the strike has reach 1 and cooldown 0.7.
        float reach = gm != null ? gm.reach() : 1f, cooldown = gm != null ? gm.cooldown() : 0.7f;
        if (bayonet != null) {
            reach = Math.max(reach, bayonet.reach());
            // A bayonet cooldown of 0 or less keeps the gun's cooldown; for reach, a gun reach of
            // 2 and a bayonet reach of 1.5 give 2.
            if (bayonet.cooldown() > 0) cooldown = bayonet.cooldown();
        }
        this.melee = bayonet != null ? bayonet : gm != null ? gm.base() : null;
        this.meleeReach = reach;
        this.meleeCooldown = cooldown;

        this.weight = weight;
        this.moveBase = def.moveSpeed.base();
        this.moveAim = def.moveSpeed.aim();
        // The Moving Aim rank also scales movement while reloading.
        this.moveReload = SkillRules.reloadMovement(def.moveSpeed.reload(), movingAim);

        // Recoil starts from the neutral 1 plus the override additions; e.g. two overrides of -0.1
        // pitch give 0.8 before the RECOIL_PITCH mods.
        this.recoilPitch = mod(atts, 1f + pitchAdd, AttachmentDef.RECOIL_PITCH);
        this.recoilYaw = mod(atts, 1f + yawAdd, AttachmentDef.RECOIL_YAW);
        this.recoilKickScale = SkillRules.recoilKickScale(familyRank);
        this.recoilReturnScale = SkillRules.recoilReturnScale(familyRank);

        // Only gun and mode pairs that the rule accepts get the rank; all others report 0 whatever
        // the shooter's ranks.
        this.sustainedControlRank = SkillRules.sustainedControl(id, mode)
                ? rank.applyAsInt(SkillRanks.SUSTAINED_FIRE) : 0;
        this.optic = optic;
    }

    /** Stats of a gun stack for {@code shooter} (null: no skill ranks); null when the stack has no gun definition. */
    public static @Nullable GunStats of(ItemStack stack, @Nullable LivingEntity shooter) {
        GunDef def = Defs.gun(stack);
        if (def == null) return null;
        // With quality off every gun is read at its default tier.
        int quality = B7Config.on(B7Config.SERVER.qualityEnabled, true) ? Quality.of(stack) : def.defaultQuality;
        // The attachment map and the fire mode both come from the stack's stored state; the rank
        // lookup passes the possibly null shooter on to SkillRanks.
        return compute(def, GunStacks.effectiveAttachments(stack, def), GunStacks.state(stack).fireMode(), quality,
                skill -> SkillRanks.rank(shooter, skill));
    }

    /** Stats of {@code def} with the given attachments, mode, tier and skill ranks (skill id to rank). */
    public static GunStats compute(GunDef def, Map<AttachmentSlot, AttachmentDef> effective, FireMode mode,
            int quality, ToIntFunction<String> ranks) {
        return new GunStats(def, effective, mode, quality, ranks);
    }

    /** Near damage raised by a kill-chain bonus fraction. */
    public float nearDamage(float bonus) {
        // Example: near damage 20 with a bonus of 0.25 gives 25; a bonus of 0 returns the stored
        // value.
        return nearDamage * (1f + bonus);
    }

    /** Spread for a stance: aimed, else prone, sneaking, moving, standing. */
    public float spread(boolean aiming, boolean prone, boolean sneaking, boolean moving) {
        // Aiming wins over every stance and prone wins over sneaking; the moving flag only matters
        // for plain hip fire.
        if (aiming) return spreadAim;
        if (prone) return spreadProne;
        if (sneaking) return spreadSneak;
        return moving ? spreadMove : spreadStand;
    }

    public float reloadSpeed(boolean empty) {
        return empty ? reloadSpeedEmpty : reloadSpeed;
    }

    /** Magazine reload timing at the fitted magazine level, already divided by the reload speed; null when the gun has none. */
    public GunDef.@Nullable Phase reloadPhase(boolean empty) {
        // Both phase times are divided by the same speed: at speed 1.25, feed 1.0 and total 2.5
        // become 0.8 and 2.0.
        GunDef.Phase p = def.reload.phase(empty, magLevel);
        float s = reloadSpeed(empty);
        return p == null ? null : new GunDef.Phase(p.feed() / s, p.total() / s);
    }

    /** Magnification at zoom step {@code level}: the optic's, else the iron-sight zoom. */
    public float zoom(int level) {
        // Without an optic the level is ignored.
        return optic != null ? optic.zoom(level) : def.view.ironZoom();
    }

    /** {@code base} run through the mods every attachment has on {@code keys}. */
    private static float mod(Collection<AttachmentDef> atts, float base, String... keys) {
        // Gathers the mods of every attachment for every key into one list, in attachment order
        // and then key order, so Modifier.apply combines them in a single step.
        List<Modifier> mods = new ArrayList<>();
        for (AttachmentDef a : atts) {
            for (String key : keys) {
                Modifier m = a.mod(key);
                if (m != null) mods.add(m);
            }
        }
        return Modifier.apply(base, mods);
    }
}
