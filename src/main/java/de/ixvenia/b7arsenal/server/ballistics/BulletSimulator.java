package de.ixvenia.b7arsenal.server.ballistics;

import de.ixvenia.b7arsenal.api.event.BulletEvents;
import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.item.GunItem;
import de.ixvenia.b7arsenal.core.net.HitFeedbackS2C;
import de.ixvenia.b7arsenal.core.net.ImpactFxS2C;
import de.ixvenia.b7arsenal.core.registry.B7DamageTypes;
import de.ixvenia.b7arsenal.server.ServerGameplayConfig;
import de.ixvenia.b7arsenal.server.SkillEffects;
import de.ixvenia.b7arsenal.server.hook.BlockDamageHooks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * Server-side projectile simulator, one instance per dimension.
 * <p>Bullets pierce up to {@code bullet.pierceLeft} entities, detonate on impact when
 * {@code explosive}, and are removed once dead. Impact FX and hit feedback are collected
 * during the tick and sent in one batch at its end.</p>
 * <p>Damage is split into a normal part and an armor-piercing part, each applied with its
 * own damage type; invulnerability frames are reset when {@code bulletsIgnoreIframes} is on.</p>
 */
public final class BulletSimulator {

    /**
     * One simulator per dimension key, created lazily by of(); tickLevel() does nothing for a
     * dimension that never had one. clearAll() drops the simulators along with their queued
     * bullets, impacts and feedback.
     */
    private static final Map<ResourceKey<Level>, BulletSimulator> BY_LEVEL = new HashMap<>();
    /**
     * Static and not reset by clearAll(), so ids keep rising across all levels and 0 is never
     * handed out.
     */
    private static long nextId = 1;

    /** Active bullets. */
    private final List<Bullet> bullets = new ArrayList<>();
    /** Added during tick → moved to {@link #bullets} after this tick (no ConcurrentModification). */
    private final List<Bullet> pending = new ArrayList<>();
    /** The accumulated impact FX this tick (one payload per TICK instead of per hit). */
    private final List<ImpactFxS2C.Impact> impacts = new ArrayList<>();
    /** Hit feedback per shooter this tick (aggregated). */
    private final Map<ServerPlayer, float[]> feedback = new IdentityHashMap<>();
    /**
     * True only while tick() iterates bullets. add() then goes to pending, because adding to
     * bullets mid-iteration would throw ConcurrentModificationException.
     */
    private boolean ticking;

    private BulletSimulator() {}

    public static BulletSimulator of(ServerLevel level) {
        return BY_LEVEL.computeIfAbsent(level.dimension(), k -> new BulletSimulator());
    }

    public static long newId() {
        return nextId++;
    }

    /** Removes every active bullet in all levels. */
    public static void clearAll() {
        BY_LEVEL.clear();
    }

    public int size() {
        return bullets.size() + pending.size();
    }

    /** @return {@code false} when the cap of active+pending bullets is reached. */
    public boolean add(Bullet bullet) {
        // The cap counts pending bullets too; 4096 is the default handed to B7Config.num.
        if (size() >= B7Config.num(B7Config.SERVER.maxBulletsPerLevel, 4096)) return false;
        (ticking ? pending : bullets).add(bullet);
        return true;
    }

    public static void tickLevel(ServerLevel level) {
        BulletSimulator sim = BY_LEVEL.get(level.dimension());
        if (sim != null) sim.tick(level);
    }

    private void tick(ServerLevel level) {
        ticking = true;
        try {
            Iterator<Bullet> it = bullets.iterator();
            while (it.hasNext()) {
                Bullet bullet = it.next();
                try {
                    step(level, bullet);
                } catch (RuntimeException e) {
                    // Catch per bullet: a faulty bullet is dropped, the others keep flying.
                    B7.LOG.error("[B7 Arsenal] bullet simulation error", e);
                    bullet.dead = true;
                }
                if (bullet.dead) it.remove();
            }
        } finally {
            // In finally so add() stops routing to pending even if an Error escapes a step.
            ticking = false;
        }
        // Bullets added during this tick first move on the next tick.
        if (!pending.isEmpty()) {
            bullets.addAll(pending);
            pending.clear();
        }
        // Runs every tick, also with no bullets, so feedback and impacts queued by other callers
        // still go out.
        flush(level);
    }

    /** One tick = {@code bullet.vel} blocks of flight. */
    private void step(ServerLevel level, Bullet bullet) {
        Vec3 from = bullet.pos;
        Vec3 to = from.add(bullet.vel);

        // Target point unloaded or out of bounds: clip the path to the last loaded point;
        // if there is none, the bullet ends here.
        boolean outOfReach = !level.isLoaded(BlockPos.containing(to))
                || !level.isInWorldBounds(BlockPos.containing(to));
        if (outOfReach) {
            // Samples are 1 block apart, so the clipped end can stop up to almost a block short of
            // the frontier. With a 3.5-block step, samples are at 0, 1, 2 and 3.
            Vec3 clipped = loadedLimit(level, from, to);
            // null means the start itself is unloaded or out of bounds, or the velocity is near
            // zero.
            if (clipped == null) {
                if (bullet.explosive) Explosions.detonate(level, bullet, from, null);
                bullet.dead = true;
                return;
            }
            to = clipped;
        }

        // Only collider shapes count and fluids are ignored, so water never stops a bullet.
        BlockHitResult blockHit = level.clip(bullet.shooter != null
                ? new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, bullet.shooter)
                : new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                        CollisionContext.empty()));
        boolean blocked = blockHit.getType() == HitResult.Type.BLOCK;
        // Entity hits are searched only up to here, so entities behind the block are not hit.
        Vec3 blockEnd = blocked ? blockHit.getLocation() : to;

        // Entities between the start and the block hit (or the end of this step), nearest first.
        List<EntityHit> entityHits = entitiesOnPath(level, bullet, from, blockEnd);
        for (EntityHit hit : entityHits) {
            if (bullet.pierceLeft <= 0) break;
            boolean dealt = hitEntity(level, bullet, hit.entity, hit.pos, from, to);
            // Recorded even when the hit was cancelled or consumed no pierce, so this bullet never
            // hits the same entity again.
            bullet.hitEntities.add(hit.entity.getId());
            // Detonates whether or not damage was dealt.
            if (bullet.explosive) {
                // Explosive bullets detonate at the first entity hit; the hit entity
                // takes the full blast.
                Explosions.detonate(level, bullet, hit.pos, hit.entity);
                bullet.dead = true;
                return;
            }
            if (dealt) bullet.pierceLeft--; // bullet.pierceLeft<=0 ends the loop and drops
        }
        // Once pierces are spent, the bullet ends before any block on this path is handled.
        if (bullet.pierceLeft <= 0) {
            bullet.dead = true;
            return;
        }

        if (blocked) {
            if (hitBlock(level, bullet, blockHit, from)) {
                bullet.dead = true;
                return;
            }
            // Bullet was not stopped: it continues just past the hit point.
            Vec3 dir = bullet.vel.normalize();
            // Only the distance up to the hit point counts. The rest of this step's length is
            // dropped and the bullet resumes from the hit point next tick.
            bullet.travelled += from.distanceTo(blockHit.getLocation());
            // The 0.05 nudge puts the next clip past the hit face, so the same face is not hit
            // again at distance 0.
            bullet.pos = blockHit.getLocation().add(dir.scale(0.05));
        } else {
            bullet.travelled += from.distanceTo(to);
            bullet.pos = to;
        }

        if (outOfReach) {
            // At the loaded frontier: explosive bullets explode instead of vanishing,
            // then the bullet ends.
            if (!bullet.dead) {
                if (bullet.explosive) Explosions.detonate(level, bullet, bullet.pos, null);
                bullet.dead = true;
            }
            return;
        }
        // Drag + gravity per tick, then lifetime tick-down.
        bullet.vel = bullet.vel
                .scale(1.0 - Math.max(0.0, Math.min(0.9, bullet.drag)))
                .add(0.0, -bullet.gravity * Bullet.GRAVITY_SCALE, 0.0);
        // Ticks down only after a completed move, so a bullet with ticksLeft 1 still flies one
        // step.
        if (--bullet.ticksLeft <= 0) {
            if (bullet.explosive) Explosions.detonate(level, bullet, bullet.pos, null);
            bullet.dead = true;
        }
    }

    /**
     * Last point on the bullet path that is loaded and inside the world (walking
     * 1-block steps). {@code null} if the path has no length or its start is already
     * unloaded or out of bounds.
     */
    private static @Nullable Vec3 loadedLimit(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        if (length < 1.0e-6) return null;
        Vec3 step = delta.scale(1.0 / length);
        Vec3 last = null;
        // Samples at 0, 1, 2 … blocks while travelled ≤ length. The end point is sampled only when
        // length is a whole number.
        for (double travelled = 0.0; travelled <= length; travelled += 1.0) {
            Vec3 sample = from.add(step.scale(travelled));
            BlockPos pos = BlockPos.containing(sample);
            if (!level.isLoaded(pos) || !level.isInWorldBounds(pos)) break;
            last = sample;
        }
        return last;
    }

    /** Entities hit on the path between {@code from} and {@code to}, sorted by distance. */
    private static List<EntityHit> entitiesOnPath(ServerLevel level, Bullet bullet, Vec3 from, Vec3 to) {
        // Excludes the shooter. The wider box keeps entities whose enlarged hitbox reaches the
        // path even though their position lies outside it.
        AABB search = new AABB(from, to).inflate(1.0); // also entities slightly outside
        List<Entity> found = level.getEntities(bullet.shooter, search, e -> candidate(e, bullet));
        if (found.isEmpty()) return List.of();
        List<EntityHit> hits = new ArrayList<>(2);
        for (Entity e : found) {
            // Hitbox slightly enlarged by the entity's pick radius.
            AABB box = e.getBoundingBox().inflate(0.1 + e.getPickRadius());
            Vec3 hitPos;
            if (box.contains(from)) {
                // Distance 0 sorts this hit first.
                hitPos = from; // start point already inside the hitbox
            } else {
                Optional<Vec3> clip = box.clip(from, to);
                if (clip.isEmpty()) continue;
                hitPos = clip.get();
            }
            // Squared distance gives the same order as true distance without a sqrt.
            hits.add(new EntityHit(e, hitPos, from.distanceToSqr(hitPos)));
        }
        if (hits.size() > 1) hits.sort(Comparator.comparingDouble(h -> h.dist));
        return hits;
    }

    private static boolean candidate(Entity e, Bullet bullet) {
        if (!e.isAlive() || e.isSpectator() || e instanceof Projectile) return false;
        if (bullet.hitEntities.contains(e.getId())) return false;
        if (!(e instanceof LivingEntity) && !e.canBeHitByProjectile()) return false;
        if (e instanceof LivingEntity && !e.isPickable()) return false;
        LivingEntity shooter = bullet.shooter;
        // Never hits the shooter's own vehicle or anyone riding the same vehicle.
        return shooter == null || (e != shooter.getVehicle() && !e.isPassengerOfSameVehicle(shooter));
    }

    /**
     * @param at the entry point on the entity (also used for the headshot check)
     * @return {@code true} if the hit consumes one pierce
     */
    private boolean hitEntity(ServerLevel level, Bullet bullet, Entity entity,
                              Vec3 at, Vec3 prevPos, Vec3 nextPos) {
        // Total path length up to the entry point; damageAt uses it for range falloff.
        double travelledTo = bullet.travelled + prevPos.distanceTo(at);
        // Headshot when the entry point is at or above eye height minus a quarter of the box
        // width. For a player (eye 1.62 above the feet, width 0.6) that is 1.47 above the feet.
        boolean headshot = entity instanceof LivingEntity && at.y >= entity.getEyeY() - 0.25 * entity.getBbWidth();

        var pre = new BulletEvents.HitEntityPre(bullet.info(), entity, at, prevPos, nextPos,
                headshot, travelledTo, bullet.damageAt(travelledTo),
                bullet.headshot, bullet.armorPen, bullet.knockback);
        NeoForge.EVENT_BUS.post(pre);
        // Impact FX is queued before the cancel check, so cancelled hits still show. Kind 1 is a
        // living target, 2 any other entity.
        impact(at, -1, -1, entity instanceof LivingEntity ? 1 : 2);

        // Cancelled or friendly-fire-blocked hits deal nothing, but still consume a pierce if the
        // event says so.
        if (pre.isCanceled()) return pre.consumesPierce;
        LivingEntity shooter = bullet.shooter;
        if (entity instanceof Player && shooter instanceof Player
                && entity != shooter && !B7Config.on(B7Config.SERVER.friendlyFire, true)) {
            return pre.consumesPierce;
        }
        // Clamped at 0, so negative damage or a negative multiplier never heals.
        float base = Math.max(0f, pre.baseDamage * (headshot ? Math.max(0f, pre.headshotMultiplier) : 1f));
        float armorFraction = Math.max(0f, Math.min(1f, pre.armorPiercingFraction));
        float ap = base * armorFraction;
        // The share is clamped to [0, 1]. Base 10 with share 0.3 gives ap 3 and normal 7.
        float normal = base - ap;

        // Iframe bypass before the normal part, unless the config disables it.
        boolean bypass = B7Config.on(B7Config.SERVER.bulletsIgnoreIframes, true);
        boolean hurt = false;
        LivingEntity living = entity instanceof LivingEntity le ? le : null;
        // Damage actually dealt = health deltas.
        float normalDealt = 0f;
        float apDealt = 0f;
        float hpBefore = living != null ? living.getHealth() : 0f;
        if (normal > 0) {
            if (bypass) {
                // Cleared before each part so neither part is blocked by the cooldown left from an
                // earlier hit.
                if (entity instanceof LivingEntity le) le.damageCooldownTime = 0;
                else entity.setInvulnerableTime(0);
            }
            // endNormalHit always runs, even if the damage call throws.
            SkillEffects.beginNormalHit(bullet, entity);
            try {
                hurt = entity.hurtServer(level, source(level, B7DamageTypes.BULLET, shooter), normal);
            } finally {
                SkillEffects.endNormalHit();
            }
            // Dealt damage is the health drop. Entities without health report 0 here.
            if (living != null) normalDealt = Math.max(0f, hpBefore - living.getHealth());
        }
        // Skipped when the normal part already killed the target.
        if (ap > 0 && entity.isAlive()) {
            // Armor-piercing part, again with iframe bypass if enabled.
            float hpBeforeAp = living != null ? living.getHealth() : 0f;
            if (bypass) {
                if (entity instanceof LivingEntity le) le.damageCooldownTime = 0;
                else entity.setInvulnerableTime(0);
            }
            hurt |= entity.hurtServer(level, source(level, B7DamageTypes.BULLET_AP, shooter), ap);
            if (living != null) apDealt = Math.max(0f, hpBeforeAp - living.getHealth());
        }

        // Reset iframes again AFTER both damage parts, so following hits are not blocked.
        if (bypass) {
            if (entity instanceof LivingEntity le) le.damageCooldownTime = 0;
            else entity.setInvulnerableTime(0);
        }
        if (living != null && pre.knockback > 0f) {
            Vec3 dir = bullet.vel.normalize();
            living.knockback(pre.knockback, -dir.x, -dir.z, source(level, B7DamageTypes.BULLET, shooter),
                    base);
        }
        if (bullet.igniteEntity) {
            entity.igniteForSeconds(Math.max(1f, bullet.igniteTime));
        }

        boolean killed = living != null && living.isDeadOrDying();
        NeoForge.EVENT_BUS.post(new BulletEvents.HitEntityPost(
                bullet.info(), entity, at, headshot, normalDealt, apDealt, killed));
        if (killed) {
            SkillEffects.onKill(bullet);
            NeoForge.EVENT_BUS.post(new BulletEvents.Kill(bullet.info(), living, headshot));
        } else if (living != null) {
            SkillEffects.afterHit(bullet, living, hurt, false);
        }
        // Self-hits give no feedback.
        if (shooter instanceof ServerPlayer player && entity != player) {
            float[] fb = feedback.computeIfAbsent(player, p -> new float[4]);
            // Non-living targets have no health delta, so the requested base damage is counted
            // instead.
            fb[0] += living != null ? normalDealt + apDealt : base;
            if (headshot) fb[1] = 1f;
            if (killed) fb[2] = 1f;
            // Armor tick: armor on the victim + low AP share + little effective damage.
            if (living != null && living.getArmorValue() > 0
                    && armorFraction < 0.5f && normalDealt + apDealt < base * 0.6f) {
                fb[3] = 1f;
            }
        }
        return pre.consumesPierce;
    }

    static DamageSource source(ServerLevel level,
                               ResourceKey<DamageType> type,
                               @Nullable LivingEntity shooter) {
        // The shooter is both the direct and the causing entity. Without a shooter the source has
        // no entity.
        return shooter != null ? level.damageSources().source(type, shooter, shooter)
                : level.damageSources().source(type);
    }

    /**
     * @return {@code true} if the bullet is stopped by the block, {@code false} if it continues.
     */
    private boolean hitBlock(ServerLevel level, Bullet bullet, BlockHitResult ray, Vec3 from) {
        BlockPos pos = ray.getBlockPos();
        BlockState state = level.getBlockState(pos);
        Direction side = ray.getDirection();

        var event = new BulletEvents.HitBlock(bullet.info(), pos, state, side, ray.getLocation(), bullet.blockDamage);
        NeoForge.EVENT_BUS.post(event);
        // A cancelled block hit lets the bullet fly on and queues no FX.
        if (event.isCanceled()) return false;

        boolean pierce = false;
        if (event.applyDefaultEffects) {
            // Block damage hook first; if it handled the hit, the built-in glass break is skipped.
            boolean addonHandledIt = event.blockDamage > 0f
                    && BlockDamageHooks.bulletHit(level, pos, state, event.blockDamage, bullet.armorPen,
                            bullet.pelletCount > 1, bullet.shooter, ray.getLocation());
            // Glass break, tag-based (glass blocks and panes).
            if (!addonHandledIt && !BlockDamageHooks.present()
                    && B7Config.on(B7Config.SERVER.bulletsBreakGlass, true)
                    && isGlass(state) && mayBreak(level, bullet.shooter, pos)) {
                // No drops. A successful break lets the bullet pass through the pane.
                pierce = level.destroyBlock(pos, false, bullet.shooter);
            }
            // Incendiary bullets: place fire on the hit side if it is free.
            if (bullet.igniteBlock && B7Config.on(B7Config.SERVER.bulletsIgniteBlocks, false)) {
                // Fire goes into the neighbouring block on the struck face, only if that block is
                // air.
                BlockPos fire = pos.relative(side);
                if (level.getBlockState(fire).isAir()
                        && BaseFireBlock.canBePlacedAt(level, fire, side)
                        && mayBreak(level, bullet.shooter, fire)) {
                    level.setBlockAndUpdate(fire, BaseFireBlock.getState(level, fire));
                }
            }
        }
        // Impact FX, distinguished stick vs pierce.
        impact(ray.getLocation(), side.ordinal(), Block.getId(state), pierce ? 3 : 0);

        if (bullet.explosive) {
            // Blast just in front of the hit block face.
            Explosions.detonate(level, bullet, ray.getLocation().add(side.getUnitVec3().scale(0.1)), null);
            // Explosive bullets always stop at a block, even after a glass break.
            return true;
        }
        return pierce ? false : event.stopBullet;
    }

    /** Whether the block is tagged as glass block or glass pane. */
    private static boolean isGlass(BlockState state) {
        return state.is(Tags.Blocks.GLASS_BLOCKS)
                || state.is(Tags.Blocks.GLASS_PANES);
    }

    /**
     * The shooter must be allowed to change the block: protection mods can cancel
     * the break event. Non-player shooters are always allowed.
     */
    private static boolean mayBreak(ServerLevel level, @Nullable LivingEntity shooter, BlockPos pos) {
        // Non-player shooters skip the interaction and build checks and the break event.
        if (!(shooter instanceof ServerPlayer player)) return true;
        if (!level.mayInteract(player, pos) || !player.mayBuild()) return false;
        // Marks the break event as caused by a bullet impact, see GunItem.beginImpact.
        GunItem.beginImpact();
        try {
            var event = CommonHooks.fireBlockBreak(
                    level, player.gameMode(), player, pos, level.getBlockState(pos));
            return !event.isCanceled();
        } finally {
            GunItem.endImpact();
        }
    }

    void impact(Vec3 at, int face, int blockId, int kind) {
        // Impacts past 2048 in one tick are dropped without FX.
        if (impacts.size() < 2048) { // cap per tick
            impacts.add(new ImpactFxS2C.Impact(at.x, at.y, at.z, face, blockId, kind));
        }
    }

    // ---- Per-tick flush ----

    private void flush(ServerLevel level) {
        if (!feedback.isEmpty()) {
            feedback.forEach((player, f) -> {
                if (!player.isRemoved()) {
                    // Removed players are skipped, but their entries are cleared anyway.
                    PacketDistributor.sendToPlayer(player,
                            new HitFeedbackS2C(f[0], f[1] > 0, f[2] > 0, f[3] > 0));
                }
            });
            feedback.clear();
        }
        if (impacts.isEmpty()) return;
        double range = B7Config.num(ServerGameplayConfig.INSTANCE.impactFxRange, 64.0);
        // With the 64-block default, the limit is 4096 squared blocks.
        double rangeSq = range * range;
        for (ServerPlayer player : level.players()) {
            List<ImpactFxS2C.Impact> near = null;
            for (ImpactFxS2C.Impact impact : impacts) {
                if (player.distanceToSqr(impact.x(), impact.y(), impact.z()) <= rangeSq) {
                    if (near == null) near = new ArrayList<>();
                    near.add(impact);
                    // Keeps the first 512 in queue order, not the nearest.
                    if (near.size() >= 512) break; // hard cap per packet
                }
            }
            if (near != null) PacketDistributor.sendToPlayer(player, new ImpactFxS2C(near));
        }
        // Cleared even when no player was in range.
        impacts.clear();
    }

    private record EntityHit(Entity entity, Vec3 pos, double dist) {}
}
