/*
 * Drives the one Host player that the server tests share: resets position and inventory, hands out
 * a gun with its ammo, sends the packets a client would send and reads back network traffic since
 * a mark. hold is the usual entry point and ends with mark, so received, sent and actions then see
 * only traffic from the test's own steps. The state is static: the two mark indices into
 * Network.RECEIVED and Network.SENT, overwritten by each mark, and the shot sequence counter.
 */
package de.ixvenia.b7arsenal.server;

import de.ixvenia.b7arsenal.api.B7ArsenalApi;
import de.ixvenia.b7arsenal.api.ShooterState;
import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.data.Defs;
import de.ixvenia.b7arsenal.core.gun.GunStacks;
import de.ixvenia.b7arsenal.core.registry.B7Components;
import de.ixvenia.b7arsenal.core.gun.GunState;
import de.ixvenia.b7arsenal.core.net.GunActionS2C;
import de.ixvenia.b7arsenal.core.net.ShootC2S;
import de.ixvenia.dtccore.api.CharacterProgressionApi;
import de.ixvenia.dtccore.api.skill.CharacterSkillRanks;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import standin.Host;
import standin.Network;

/** The player's moves for the tests, each as the game makes it, and what reached either side since a {@link #mark}. */
public final class Play {
    static final Host HOST = Host.get();
    static final ServerPlayer PLAYER = HOST.player();
    /** Inventory slot of the ammo that {@link #hold} gives. */
    static final int AMMO_SLOT = 9;
    /**
     * Size of Network.RECEIVED at the last mark; received reads from this index on.
     */
    private static int received;
    private static int sent;
    /**
     * Incremented before each send, so the first shot carries 1 and numbers never repeat within a
     * run.
     */
    private static int seq;

    private Play() {}

    /**
     * Back to a plain stand at the spawn with an empty inventory, then the gun (in the given state) in
     * the selected slot 0 (quality 1, so no tier is rolled) and rounds of its ammo in slot 9; ticks until
     * the draw is over, then {@link #mark}s.
     */
    static ItemStack hold(String gun, GunState state, int rounds) {
        Inventory inv = PLAYER.getInventory();
        emptyHanded();
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(B7.id(gun)));
        GunStacks.setState(stack, state);
        stack.set(B7Components.QUALITY.get(), 1);
        inv.setItem(0, stack);
        // The ammo item comes from the gun's definition, so each gun gets its own calibre; zero
        // rounds leaves slot 9 empty.
        if (rounds > 0) inv.setItem(AMMO_SLOT, new ItemStack(BuiltInRegistries.ITEM.getValue(Defs.gun(stack).ammo), rounds));
        HOST.tick(20);
        mark();
        // Cleared after the draw ticks so messages raised while drawing are not read as the test's
        // own.
        PLAYER.overlay.clear();
        return stack;
    }

    /**
     * From here on {@link #received} lists what reaches the client and {@link #sent} what reaches the server
     * (other tests read what came before).
     */
    public static void mark() {
        received = Network.RECEIVED.size();
        sent = Network.SENT.size();
    }

    public static <T> List<T> received(Class<T> type) { return since(Network.RECEIVED, received, type); }

    public static <T> List<T> sent(Class<T> type) { return since(Network.SENT, sent, type); }

    private static <T> List<T> since(List<?> all, int mark, Class<T> type) {
        // Takes the part of the list from the mark to its current end and keeps only packets of
        // the requested type, in arrival order.
        return all.subList(mark, all.size()).stream().filter(type::isInstance).map(type::cast).toList();
    }

    public static void clearInventory() {
        Inventory inv = PLAYER.getInventory();
        // Walks every slot of the container, so armor and offhand are emptied too, not only the
        // main slots.
        for (int i = 0; i < inv.getContainerSize(); i++) inv.setItem(i, ItemStack.EMPTY);
    }

    /** How many of the item the player's inventory holds. */
    public static int count(Item item) {
        Inventory inv = PLAYER.getInventory();
        int n = 0;
        // Sums counts over every slot, so split stacks and the offhand all add to the total.
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(item)) n += inv.getItem(i).getCount();
        return n;
    }

    /** The player as the other tests find it: at the spawn, looking ahead, nothing in the inventory. */
    public static void emptyHanded() {
        clearInventory();
        PLAYER.getInventory().setSelectedSlot(0);
        PLAYER.setPos(0.5, Host.FLOOR_Y + 1, 0.5);
        PLAYER.setYRot(0);
        PLAYER.setXRot(0);
        PLAYER.setSprinting(false);
        // One tick lets the server's per-tick handling see the reset state before the caller goes
        // on.
        HOST.tick(1);
    }

    static GunState state() { return GunStacks.state(PLAYER.getMainHandItem()); }

    static int ammoLeft() { return PLAYER.getInventory().getItem(AMMO_SLOT).getCount(); }

    public static ShooterState shooter() { return B7ArsenalApi.shooter(PLAYER).orElseThrow(); }

    /** The gun actions of this entity that reached the client: action id, duration, value. */
    static List<List<Integer>> actions(Entity who) {
        // Only actions whose entity id matches are kept, so one player's replies never mix with
        // another's.
        return received(GunActionS2C.class).stream().filter(a -> a.entityId() == who.getId())
                .map(a -> List.of(a.action(), a.durationMs(), a.value())).toList();
    }

    static List<Integer> actionIds(Entity who) { return actions(who).stream().map(a -> a.get(0)).toList(); }

    static Zombie zombie(double x, double z) {
        Zombie zombie = new Zombie(EntityType.ZOMBIE, HOST.level());
        zombie.setPos(x, Host.FLOOR_Y + 1, z);
        HOST.level().addFreshEntity(zombie);
        return zombie;
    }

    /** Turns the player's eyes to the middle of the entity. */
    static void lookAt(Entity target) {
        Vec3 to = target.getBoundingBox().getCenter().subtract(PLAYER.getEyePosition());
        // Yaw 0 faces +z, so yaw is minus atan2 of x over z in degrees; pitch grows downward,
        // hence asin of minus the height over the distance. A target straight ahead at eye height
        // gives yaw 0 and pitch 0.
        PLAYER.setYRot((float) -Math.toDegrees(Math.atan2(to.x, to.z)));
        PLAYER.setXRot((float) Math.toDegrees(Math.asin(-to.y / to.length())));
    }

    /** One trigger pull as LocalGun sends it, fully aimed (the server counts that only while it has the player aiming). */
    public static void shoot(float yaw, float pitch, int flags) {
        HOST.sendToServer(new ShootC2S(++seq, yaw, pitch, 1f, flags));
    }

    /** {@link #shoot} along the player's view. */
    static void shoot() { shoot(PLAYER.getYRot(), PLAYER.getXRot(), 0); }

    /** Sets the player's rank in DTC Core, then waits out the bridge's one-second snapshot. */
    public static void rank(String skill, int rank) throws InterruptedException {
        CharacterProgressionApi.setRank(PLAYER.getUUID(), CharacterSkillRanks.Role.fromId("b7_skills:" + skill).orElseThrow(), rank);
        // 1100 ms leaves 100 ms beyond the one-second snapshot; the call blocks the test thread
        // meanwhile.
        Thread.sleep(1100);
    }
}
