// Stand-in for Minecraft's net.minecraft.world.entity.Entity (plain: position, rotation, box, eye height; only what the mods call).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;

import org.jspecify.annotations.Nullable;

/**
 * Anything that exists in a level besides blocks. Keeps its position (feet), rotation in degrees
 * (yaw 0 looks towards +z, pitch 90 looks down), size, motion, fire ticks, riding and NeoForge data
 * attachments. It does not move by itself.
 */
public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private int id = IDS.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private @Nullable EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    /** The rotation at the start of this tick (renderers interpolate from it). */
    public float yRotO;
    public float xRotO;
    private float width = 0.6f;
    private float height = 1.8f;
    private Vec3 deltaMovement = Vec3.ZERO;
    private final RandomSource random = RandomSource.create();
    public int tickCount;
    public int invulnerableTime;
    public double fallDistance;
    private int remainingFireTicks;
    private boolean removed;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean inWater;
    private boolean invisible;
    private @Nullable Entity vehicle;
    private @Nullable Pose forcedPose;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    public Entity(Level level) { this.level = level; }

    public Entity(EntityType<?> type, Level level) {
        this(level);
        this.type = type;
        setSize(type.getWidth(), type.getHeight());
    }

    /** Null for the stand-in's entities made without one (items, projectiles). */
    public @Nullable EntityType<?> getType() { return type; }

    public int getId() { return id; }
    /** The client copy of an entity takes the server's id. */
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public RandomSource getRandom() { return random; }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }
    public boolean isSpectator() { return false; }

    /** Whether rays (bullets, melee) can pick this entity. */
    public boolean isPickable() { return false; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public float getPickRadius() { return 0f; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = Mth.clamp(xRot, -90f, 90f); }

    protected void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getBbWidth() { return width; }
    public float getBbHeight() { return height; }
    public float getEyeHeight() { return getBbHeight() * 0.85f; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public AABB getBoundingBox() {
        double r = getBbWidth() / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + getBbHeight(), z + r);
    }

    /** Unit vector the entity looks along. */
    public Vec3 getViewVector(float partialTick) { return Vec3.directionFromRotation(xRot, yRot); }

    public double distanceToSqr(double ox, double oy, double oz) { return position().distanceToSqr(ox, oy, oz); }
    public double distanceToSqr(Entity other) { return position().distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 point) { return position().distanceToSqr(point); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public @Nullable Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    /**
     * Only this side is set, so the vehicle never learns its passenger, while Minecraft's
     * startRiding also adds the passenger to the vehicle.
     */
    public void startRiding(@Nullable Entity vehicle) { this.vehicle = vehicle; }

    public boolean isPassengerOfSameVehicle(Entity other) { return vehicle != null && vehicle == other.getVehicle(); }

    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isInWater() { return inWater; }
    /**
     * Water only here, while Minecraft's isInLiquid also counts lava.
     */
    public boolean isInLiquid() { return isInWater(); }

    /** The feet rest within 0.01 above a block that has collision. */
    public boolean onGround() { return level.getBlockState(BlockPos.containing(x, y - 0.01, z)).hasCollision(); }
    public void setInWater(boolean inWater) { this.inWater = inWater; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public boolean isCrouching() { return getPose() == Pose.CROUCHING; }
    /** Swimming: sprinting in water. */
    public boolean isSwimming() { return sprinting && inWater; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public @Nullable Pose getForcedPose() { return forcedPose; }
    public void setForcedPose(@Nullable Pose pose) { forcedPose = pose; }
    public Pose getPose() { return forcedPose != null ? forcedPose : Pose.STANDING; }

    /** Plain entities take no damage. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    public void setInvulnerableTime(int ticks) { invulnerableTime = ticks; }

    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }
    public int getRemainingFireTicks() { return remainingFireTicks; }

    public void tick() {
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
        // Fire only counts down here, while in Minecraft a burning entity also takes fire damage.
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, t -> type.defaultValue()); }

    public <T> void setData(AttachmentType<T> type, T value) { attachments.put(type, value); }
}
