package de.ixvenia.b7arsenal.core.progression;

import de.ixvenia.b7arsenal.core.config.B7Config;
import de.ixvenia.b7arsenal.core.data.GunDef;
import de.ixvenia.b7arsenal.core.registry.B7AttachmentTypes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Whether a player knows a gun technology.
 *
 * <p>Registered providers are asked first; field manual progress is stored in the player's attachment,
 * one level per series, and it only rises.
 */
public final class Knowledge {

    /**
     * Copy-on-write lets providers register while unlocked() or reason() iterate, without locking.
     */
    private static final List<Provider> PROVIDERS = new CopyOnWriteArrayList<>();

    private Knowledge() {
    }

    public static void register(Provider provider) {
        PROVIDERS.add(provider);
    }

    /**
     * Whether any provider is registered.
     */
    public static boolean hasProviders() {
        return !PROVIDERS.isEmpty();
    }

    public static int manualLevel(Player player, String series) {
        return player.getData(B7AttachmentTypes.MANUAL_KNOWLEDGE.get()).level(series);
    }

    /**
     * Has the player mastered the technology? Creative players know everything; otherwise the providers
     * are asked, and field manuals decide depending on the server config.
     */
    public static boolean unlocked(Player player, GunDef.@Nullable Knowledge requirement) {
        // A gun with no requirement is always usable, and creative players skip every check.
        if (requirement == null || player.isCreative()) return true;

        // Any non-null provider answer counts as an opinion.
        boolean opinion = false;
        for (Provider provider : PROVIDERS) {
            Boolean answer;
            // A provider that throws counts as giving no answer, so it cannot break the check for
            // everyone else.
            try {
                answer = provider.unlocked(player, requirement.series(), requirement.level());
            } catch (RuntimeException e) {
                answer = null;
            }
            // The first TRUE unlocks at once. A FALSE only records that some provider had an
            // opinion, and later providers are still asked.
            if (Boolean.TRUE.equals(answer)) return true;
            if (answer != null) opinion = true;
        }

        // Manuals count when the server requires them and either no provider answered or
        // manualsWithProviders is on.
        boolean manuals = B7Config.on(B7Config.SERVER.requireManuals, true)
                && (!opinion || B7Config.on(B7Config.SERVER.manualsWithProviders, false));
        // Without manuals, the gun is locked only when a provider answered and none of them said
        // yes.
        if (!manuals) return !opinion;
        // For example, manual level 2 satisfies requirements of level 1 and 2, but not 3.
        return manualLevel(player, requirement.series()) >= requirement.level();
    }

    /**
     * The first reason a provider gives, otherwise a generic locked message.
     */
    public static @Nullable Component reason(Player player, GunDef.Knowledge requirement) {
        // Providers are asked in registration order, and a throwing provider is skipped.
        for (Provider provider : PROVIDERS) {
            try {
                Component text = provider.reason(player, requirement.series(), requirement.level());
                if (text != null) return text;
            } catch (RuntimeException ignored) {
            }
        }
        // The fallback message gets the series lang key and the required level as arguments.
        return Component.translatable("message.b7_arsenal.locked",
                Component.translatable("b7_arsenal.series." + requirement.series()),
                requirement.level());
    }

    /**
     * Level up the manual, by one step. Returns <code>0</code> if that was successful,
     * <code>1</code> if this level had already been reached and <code>2</code> if it
     * would skip a step.
     */
    public static int learn(Player player, String series, int level) {
        ManualKnowledge current = player.getData(B7AttachmentTypes.MANUAL_KNOWLEDGE.get());
        // Only the next level can be learned. At level 1, learning 1 returns 1, learning 2 returns
        // 0, and learning 3 returns 2.
        if (current.level(series) >= level) return 1;
        if (current.level(series) < level - 1) return 2;
        // The attachment is replaced with a new record rather than mutated, so setData is needed
        // to store it.
        player.setData(B7AttachmentTypes.MANUAL_KNOWLEDGE.get(), current.with(series, level));
        return 0;
    }

    public interface Provider {
        @Nullable Boolean unlocked(Player player, String series, int level);

        @Nullable
        default Component reason(Player player, String series, int level) {
            return null;
        }
    }
}
