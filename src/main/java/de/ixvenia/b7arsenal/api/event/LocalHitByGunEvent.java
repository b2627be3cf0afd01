/*
 * A non-cancellable event whose public flinchScale field listeners can overwrite directly.
 */
package de.ixvenia.b7arsenal.api.event;

import net.neoforged.bus.api.Event;

public class LocalHitByGunEvent extends Event {
    public float flinchScale;

    public LocalHitByGunEvent(float flinchScale) {
        this.flinchScale = flinchScale;
    }
}
