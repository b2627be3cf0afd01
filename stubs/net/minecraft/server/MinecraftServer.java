// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (plain: levels, players, commands, the tick; only what the mods and host call).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.Util;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

import standin.ClasspathResources;

/**
 * The integrated server. tickServer(): the clock moves 50 ms, each level ticks (its LevelTickEvents and
 * non-player entities), then each player ticks (PlayerTickEvent.Pre/Post), as the connections do.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ResourceManager resources = new ClasspathResources("data");
    private final StructureTemplateManager templates = new StructureTemplateManager(resources);

    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }
    public @Nullable ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public ResourceManager getResourceManager() { return resources; }
    public StructureTemplateManager getStructureTemplateManager() { return templates; }
    public RegistryAccess.Frozen registryAccess() { return RegistryAccess.SERVER; }
    /**
     * A new Holder over the shared server registries is built on every call, where Minecraft
     * returns the one loaded with the server's data packs.
     */
    public ReloadableServerRegistries.Holder reloadableRegistries() { return new ReloadableServerRegistries.Holder(RegistryAccess.SERVER); }

    public void tickServer() {
        Util.advance(50);
        for (ServerLevel level : levels.values()) level.tick();
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) player.tick();
    }
}
