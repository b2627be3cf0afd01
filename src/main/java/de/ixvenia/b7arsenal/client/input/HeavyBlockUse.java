package de.ixvenia.b7arsenal.client.input;

import com.dtc.survival.client.HeavyAttackClient;

import de.ixvenia.b7arsenal.client.state.LocalGun;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** Right-click policy shared by gun aiming and HeavyAttackClient's managed secondary target. */
public final class HeavyBlockUse {
    /**
     * Set on each aim press and cleared on release. While it is true, the held key does not count
     * as aiming.
     */
    private static boolean reserved;

    private HeavyBlockUse() {}

    public static void aimPressed(LocalGun gun) {
        try {
            reserved = HeavyAttackClient.managedSecondaryTarget(Minecraft.getInstance());
        } catch (LinkageError ignored) {
            // HeavyAttackClient not available: the press always goes to the gun
            reserved = false;
        }
        if (!reserved) gun.onAimTogglePressed();
    }

    /**
     * True only while the key is down and its press was not claimed. Releasing the key clears the
     * claim for the next press.
     */
    public static boolean aimHeld(KeyMapping mapping) {
        if (!mapping.isDown()) {
            reserved = false;
            return false;
        }
        return !reserved;
    }
}
