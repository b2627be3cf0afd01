// Stand-in for NeoForge's net.neoforged.neoforge.client.event.InputEvent (plain, only what the mods call).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Raw input and the key mappings it triggers. */
public abstract class InputEvent extends Event {
    /** A mouse button went down or up (GLFW action); cancelling Pre keeps it from the game. */
    public abstract static class MouseButton extends InputEvent {
        private final MouseButtonInfo info;
        private final int action;

        protected MouseButton(MouseButtonInfo info, int action) {
            this.info = info;
            this.action = action;
        }

        public MouseButtonInfo getMouseButtonInfo() { return info; }
        public int getAction() { return action; }

        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(MouseButtonInfo info, int action) { super(info, action); }
        }
    }

    /** The mouse wheel turned; cancelling keeps it from the game (hotbar scrolling). */
    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaY;

        /**
         * The horizontal delta is dropped, unlike NeoForge, which also gives getScrollDeltaX.
         */
        public MouseScrollingEvent(double scrollDeltaX, double scrollDeltaY) { this.scrollDeltaY = scrollDeltaY; }

        public double getScrollDeltaY() { return scrollDeltaY; }
    }

    /** A keyboard key went down, repeated or up (GLFW action), after the game handled it. */
    public static class Key extends InputEvent {
        private final KeyEvent keyEvent;
        private final int action;

        public Key(KeyEvent keyEvent, int action) {
            this.keyEvent = keyEvent;
            this.action = action;
        }

        public KeyEvent getKeyEvent() { return keyEvent; }
        public int getAction() { return action; }
    }

    /**
     * The attack, use or pick-block mapping was triggered. Cancelling stops the game's action;
     * setSwingHand(false) also keeps the hand from swinging.
     */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        private boolean swingHand = true;

        /**
         * Mapping and hand are dropped, unlike NeoForge, which gives getKeyMapping and getHand.
         */
        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) { this.button = button; }

        /** Button 0 attacks, 1 uses, 2 picks a block. */
        public boolean isPickBlock() { return button == 2; }
        public void setSwingHand(boolean value) { swingHand = value; }
        public boolean shouldSwingHand() { return swingHand; }
    }
}
