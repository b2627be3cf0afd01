// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterItemModelsEvent (plain, only what the mods call).
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mods add item model types that items/&lt;id&gt;.json can name. */
public class RegisterItemModelsEvent extends Event implements IModBusEvent {
    public void register(Identifier id, MapCodec<? extends ItemModel.Unbaked> codec) {
        if (ItemModels.ID_MAPPER.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Duplicate item model type " + id);
    }
}
