/*
 * Read-only interface that a shooter-state provider implements: the held gun, aim progress, draw
 * and reload timing, melee preparation, last shot, heat and posture, each read through a
 * no-argument accessor with no setters.
 */
package de.ixvenia.b7arsenal.api;

import net.minecraft.world.item.ItemStack;

/**
 * Read-only shooter state. Timestamps are in milliseconds.
 */
public interface ShooterState {

    ItemStack heldGun();

    boolean aiming();

    float aimProgress();
    long aimStartMs();

    long drawStartMs();

    ReloadPhase reloadPhase();
    long reloadStartMs();
    long reloadDurationMs();

    boolean meleePreparing();
    long lastShotMs();

    float heat();

    Stance stance();
    boolean prone();

    enum ReloadPhase {
        NONE, TACTICAL_FEEDING, TACTICAL_FINISHING, EMPTY_FEEDING, EMPTY_FINISHING, TUBE_INTRO, TUBE_LOOP, TUBE_END, CLIP
    }

    enum Stance {
        STAND, MOVE, SNEAK, PRONE, AIM
    }
}
