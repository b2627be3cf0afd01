// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (only the vanilla sounds the mods play).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent BOOK_PAGE_TURN = new SoundEvent(Identifier.withDefaultNamespace("item.book.page_turn"));
    public static final SoundEvent ANVIL_USE = new SoundEvent(Identifier.withDefaultNamespace("block.anvil.use"));

    private SoundEvents() {}
}
