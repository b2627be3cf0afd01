/*
 * Checks the definitions the host's data-pack reload produced. Every raw file of each kind must
 * have parsed, and every generated gun, ammo and attachment id needs a definition. The data must
 * also fit together: each gun's ammo and allowed attachments have to exist, and every item must be
 * the result of some recipe. It first collects the recipe results from all three benches into one
 * set. It then walks the generated content lists and checks each entry against both the parsed
 * definitions and that set.
 */
package de.ixvenia.b7arsenal.core.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.b7arsenal.core.B7;
import de.ixvenia.b7arsenal.core.content.GeneratedContent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Definitions from the data pack, as the host's reload loaded them: complete, parsed and fitting together. */
class DefinitionsTest {
    @Test
    void everyContentIdHasAParsedDefinitionAndARecipe() {
        // The host must be set up before the snapshot is read; the return value itself is not
        // needed here.
        Host.get();
        Defs.Snapshot snapshot = Defs.snapshot();
        // every file read was parsed: the raw JSON (synced as is) holds the failed ones too
        for (String kind : List.of("gun", "ammo", "attachment", "recipe")) {
            int parsed = switch (kind) {
                case "gun" -> snapshot.guns().size();
                case "ammo" -> snapshot.ammo().size();
                case "attachment" -> snapshot.attachments().size();
                default -> snapshot.recipes().size();
            };
            // The raw JSON keeps every file, including those that failed to parse, so any parse
            // failure makes the parsed count smaller than the raw count.
            assertEquals(snapshot.rawJson().getAsJsonObject(kind).size(), parsed, kind);
        }
        Set<Identifier> crafted = new HashSet<>();
        for (String bench : List.of("gun", "ammo", "attachment")) {
            // The results from all three benches go into one set, so an item passes if any bench
            // can craft it.
            Defs.recipes(bench).forEach(r -> crafted.add(r.result));
        }
        for (GeneratedContent.GunEntry entry : GeneratedContent.GUNS) {
            GunDef gun = Defs.gun(B7.id(entry.id()));
            assertNotNull(gun, entry.id());
            assertEquals(entry.category(), gun.category, entry.id());
            assertNotNull(Defs.ammo(gun.ammo), entry.id() + " ammo");
            assertTrue(gun.magazine > 0, entry.id() + " magazine");
            for (Identifier id : gun.attachments) {
                AttachmentDef attachment = Defs.attachment(id);
                assertNotNull(attachment, entry.id() + " allows " + id);
                // An allowed attachment must also fit a slot the gun actually has.
                assertTrue(gun.hasSlot(attachment.slot), entry.id() + " has no slot for " + id);
            }
            // The gun must be the result of some bench recipe.
            assertTrue(crafted.contains(gun.id), entry.id() + " recipe");
        }
        for (GeneratedContent.AmmoEntry entry : GeneratedContent.AMMO) {
            assertNotNull(Defs.ammo(B7.id(entry.id())), entry.id());
            assertTrue(crafted.contains(B7.id(entry.id())), entry.id() + " recipe");
        }
        for (GeneratedContent.AttachmentEntry entry : GeneratedContent.ATTACHMENTS) {
            AttachmentDef attachment = Defs.attachment(B7.id(entry.id()));
            assertNotNull(attachment, entry.id());
            // The generated entry stores its slot as a string, so it is compared with the slot's
            // serialized name.
            assertEquals(entry.slot(), attachment.slot.getSerializedName(), entry.id());
            assertEquals(entry.ammoKit(), attachment.ammoKit, entry.id());
            assertTrue(crafted.contains(attachment.id), entry.id() + " recipe");
        }
    }
}
