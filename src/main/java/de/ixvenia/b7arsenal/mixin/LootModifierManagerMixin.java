/*
 * Extends the loot-modifier reload so that, when b7_core is not loaded, files in namespaces
 * starting with "b7" that NeoForge did not pass to apply are read from the resource manager,
 * decoded and added beside the modifiers already registered. The injected method runs at the end
 * of each apply call and replaces the shadowed registeredLootModifiers field with an
 * insertion-ordered map whose order is the priority sort.
 */
package de.ixvenia.b7arsenal.mixin;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wires B7-own loot modifiers when {@code b7_core} is not present.
 *
 * <p>After NeoForge's own {@code apply}, this mixin reads any {@code b7}-namespaced
 * loot modifier JSON that was not loaded, decodes it, and rebuilds
 * {@link #registeredLootModifiers} ordered by JSON {@code priority} descending.
 */
@Mixin(LootModifierManager.class)
public abstract class LootModifierManagerMixin extends SimpleJsonResourceReloadListener {

	@Unique
	private static final Logger B7ARSENAL$LOG = LoggerFactory.getLogger("b7_arsenal/loot_modifiers");

	@Shadow
	private Map<ResourceLocation, IGlobalLootModifier> registeredLootModifiers;

	private LootModifierManagerMixin() {
		super(new Gson(), "loot_modifiers");
	}

	@Inject(method = "apply(Ljava/util/Map;Lnet/minecraft/server/packs/resources/ResourceManager;Lnet/minecraft/util/profiling/ProfilerFiller;)V", at = @At("TAIL"))
	private void b7arsenal$sortByPriority(Map<ResourceLocation, JsonElement> loaded,
			ResourceManager resourceManager, ProfilerFiller profiler, CallbackInfo ci) {
		// Only act when b7_core is absent.
		if (ModList.get().isLoaded("b7_core")) {
			return;
		}
		// Proceeds only when the field holds an ImmutableMap; the map this method installs is an
		// unmodifiable LinkedHashMap, so a field it has already replaced is left as it is.
		if (!(this.registeredLootModifiers instanceof ImmutableMap)) {
			return;
		}

		// Works on a copy, because loaded stays needed below to tell ids NeoForge supplied from
		// ids read here.
		var merged = new HashMap<>(loaded);
		var loot = net.minecraft.resources.FileToIdConverter.json("loot_modifiers");
		for (var entry : loot.listMatchingResources(resourceManager).entrySet()) {
			var id = loot.fileToId(entry.getKey());
			// Ids already in merged are skipped, so NeoForge's parsed JSON wins over a second
			// read; a file that fails to open or parse is logged and left out.
			if (id.getNamespace().startsWith("b7") && !merged.containsKey(id)) {
				try (var reader = entry.getValue().openAsReader()) {
					merged.put(id, JsonParser.parseReader(reader));
				} catch (Exception exception) {
					B7ARSENAL$LOG.error("Couldn't read loot modifier {} from {}", id, entry.getValue().sourcePackId(), exception);
				}
			}
		}

		var ops = makeConditionalOps();
		var ours = new java.util.ArrayList<Map.Entry<ResourceLocation, IGlobalLootModifier>>();
		for (var entry : merged.entrySet()) {
			var id = entry.getKey();
			// Registered ids keep their existing instance. An id in loaded that is not registered
			// is not decoded again and drops out of the rebuilt map.
			var existing = this.registeredLootModifiers.get(id);
			if (existing != null) {
				ours.add(Map.entry(id, existing));
			} else if (!loaded.containsKey(id) && id.getNamespace().startsWith("b7")) {
				// A decode error is logged and the id skipped; an empty optional from the
				// conditional codec also adds nothing.
				IGlobalLootModifier.CONDITIONAL_CODEC.parse(ops, entry.getValue())
						.resultOrPartial(reason -> B7ARSENAL$LOG.warn("Could not decode GlobalLootModifier with json id {} - error: {}", id, reason))
						.flatMap(java.util.function.Function.identity())
						.ifPresent(modifier -> ours.add(Map.entry(id, modifier.carrier())));
			}
		}

		// Sorts by descending priority because b is compared before a, so priority 2000 comes
		// before the default 1000; List.sort is stable, so ties keep the HashMap's iteration
		// order.
		ours.sort((a, b) -> Integer.compare(
				b7arsenal$priority(merged.get(b.getKey())),
				b7arsenal$priority(merged.get(a.getKey()))));

		var rebuilt = new LinkedHashMap<ResourceLocation, IGlobalLootModifier>();
		for (var entry : ours) {
			rebuilt.put(entry.getKey(), entry.getValue());
		}
		this.registeredLootModifiers = Collections.unmodifiableMap(rebuilt);
		B7ARSENAL$LOG.info("b7_arsenal: loot modifiers active without b7_core: {} (highest priority first)",
				rebuilt.size());
	}

	@Unique
	private static int b7arsenal$priority(JsonElement json) {
		if (json instanceof JsonObject object && object.has("priority") && object.get("priority").isJsonPrimitive()) {
			try {
				return object.get("priority").getAsInt();
			} catch (RuntimeException ignored) {
				// Non-integer priority: use the default.
			}
		}
		// A missing, non-primitive or non-integer priority, such as the string "high", gets 1000.
		return 1000;
	}

}
