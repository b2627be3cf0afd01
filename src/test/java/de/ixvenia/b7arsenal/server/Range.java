/*
 * Test fixture for shot tests, holding static lists of everything a test places so that clear()
 * can undo it. hold, mob, join, block, listen and config each record what they add: entities,
 * block positions, listeners and the original config values. clear() walks those records, removes
 * or restores each entry, empties the lists and ticks once. A test class calls clear() after each
 * test, and must do so before reusing the range within a test. One GunProjectileEvent listener is
 * registered for the class's whole lifetime and redirects bullets whenever aim is set.
 */
package de.ixvenia.b7arsenal.server;

import de.ixvenia.b7arsenal.api.event.GunProjectileEvent;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;
import de.ixvenia.b7arsenal.server.ballistics.BulletSimulator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

import standin.Host;
import standin.Network;

/**
 * The range the shot tests share: the host's player at (0.5, 65, 0.5) holding a gun and looking along +z
 * (yaw 0), mobs, players, blocks and event listeners placed for one test and removed after it.
 */
final class Range {
    static final Host HOST = Play.HOST;
    private static final List<Entity> PLACED = new ArrayList<>();
    private static final List<BlockPos> BLOCKS = new ArrayList<>();
    private static final List<Object> LISTENERS = new ArrayList<>();
    /**
     * Holds the value each config option had before the first config() call on it. Because
     * config() uses putIfAbsent, two calls on the same option still restore the original value,
     * not the one in between.
     */
    private static final Map<ModConfigSpec.BooleanValue, Boolean> CONFIG = new HashMap<>();
    /**
     * Bullet direction override read by the static listener. It is null between tests because
     * clear() resets it.
     */
    private static @Nullable Vec3 aim;

    static {
        // This listener is never added to LISTENERS, so clear() never unregisters it. While aim is
        // null it changes nothing.
        NeoForge.EVENT_BUS.addListener(GunProjectileEvent.class, e -> {
            if (aim != null) e.setDirection(aim);
        });
    }

    private Range() {}

    /** Empties the hands and the sky, gives the gun (tier 3) as the command does, and waits out its draw. */
    static ItemStack hold(String gun, boolean full) {
        // Hands are emptied and live bullets cleared first, so the new gun starts with no bullet
        // left over from an earlier shot.
        Play.emptyHanded();
        BulletSimulator.clearAll();
        HOST.command("/b7arsenal give b7_arsenal:" + gun + " 3 " + full);
        // At 20 ticks per second, 40 ticks is 2 s, which covers the gun's draw before the test
        // fires.
        HOST.tick(40);
        Play.mark();
        // Tests keep this stack and read or set its GunStacks state and damage directly.
        return HOST.player().getMainHandItem();
    }

    /** A zombie (20 health, no armor) standing on the floor at x, z. */
    static LivingEntity mob(double x, double z) {
        LivingEntity mob = Play.zombie(x, z);
        PLACED.add(mob);
        return mob;
    }

    /** A second player, logged in and standing at x, z. */
    static ServerPlayer join(String name, double x, double z) {
        ServerPlayer other = new ServerPlayer(HOST.server(), HOST.level(), name, 0);
        // FLOOR_Y + 1 puts the player's feet on top of the floor block.
        other.setPos(x, Host.FLOOR_Y + 1, z);
        // Joining through the player list registers the player, so clear() also leaves through the
        // player list rather than discarding the entity.
        HOST.server().getPlayerList().placeNewPlayer(other);
        PLACED.add(other);
        return other;
    }

    static void block(BlockPos pos, BlockState state) {
        // Only the position is recorded, so clear() sets it back to air whatever stood there
        // before.
        HOST.level().setBlockAndUpdate(pos, state);
        BLOCKS.add(pos);
    }

    /** A game-bus listener for this test only. */
    static <T extends Event> void listen(Class<T> type, Consumer<T> listener) {
        NeoForge.EVENT_BUS.addListener(type, listener);
        // The consumer itself is kept so that clear() can pass the same object to unregister.
        LISTENERS.add(listener);
    }

    /** A server config value for this test only. */
    static void config(ModConfigSpec.BooleanValue value, boolean on) {
        // The value is captured before set is called, so the map holds the pre-test value.
        CONFIG.putIfAbsent(value, value.get());
        value.set(on);
    }

    /** Bullets of the next shots fly exactly along this direction, without spread (null: as shot). */
    static void aim(double x, double y, double z) { aim = new Vec3(x, y, z); }

    /** Sends a shot and lets its bullets fly for the given ticks. */
    static void fire(float yaw, float pitch, int ticks) {
        Play.shoot(yaw, pitch, 0);
        HOST.tick(ticks);
    }

    /** The deny reasons (GunActionS2C.DENIED actions) the client got. */
    static List<Integer> denials() {
        // Keeps only DENIED actions and maps each to its value, giving the reason codes in the
        // order they were received.
        return Play.received(GunActionS2C.class).stream().filter(a -> a.action() == GunActionS2C.DENIED).map(GunActionS2C::value).toList();
    }

    static List<Object> remote(ServerPlayer player) {
        // Copies the list so that sends made later do not change what the test holds. A player
        // with nothing sent yields an empty list.
        return List.copyOf(Network.REMOTE.getOrDefault(player, List.of()));
    }

    static void clear() {
        Play.emptyHanded();
        BulletSimulator.clearAll();
        for (Entity e : PLACED) {
            // Players leave through the player list, matching how join added them. Mobs are
            // discarded.
            if (e instanceof ServerPlayer p) HOST.server().getPlayerList().remove(p);
            else e.discard();
        }
        PLACED.clear();
        BLOCKS.forEach(pos -> HOST.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()));
        BLOCKS.clear();
        LISTENERS.forEach(NeoForge.EVENT_BUS::unregister);
        LISTENERS.clear();
        // Each option is set back to the value captured on its first config() call.
        CONFIG.forEach(ModConfigSpec.ConfigValue::set);
        CONFIG.clear();
        aim = null;
        // Resets the host player's game mode to survival, whatever a test changed it to.
        HOST.player().setGameMode(GameType.SURVIVAL);
        Network.REMOTE.clear();
        // One tick lets the removals and block changes take effect before Play.mark starts the
        // next test's record, as hold does.
        HOST.tick(1);
        Play.mark();
    }
}
