/*
 * Looks up the named bones of a gun model once and keeps them as indices, together with the mount
 * bone of each attachment slot and points from a solved rest pose. The renderers read these fields
 * each frame instead of looking bones up by name. The fields are final and set only in the
 * constructor; the contents of mounts, magLevels and the rest vectors are not made read-only.
 */
package de.ixvenia.b7arsenal.client.render;

import de.ixvenia.b7arsenal.client.anim.AnimSet;
import de.ixvenia.b7arsenal.client.model.GeoModel;
import de.ixvenia.b7arsenal.client.model.GeoPose;
import de.ixvenia.b7arsenal.core.gun.AttachmentSlot;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.joml.Vector3f;

/**
 * Ruhegeometrie eines Waffenmodells: Knochen-Indizes fuer Anbauplaetze und Sonderteile sowie die
 * Knochenpunkte der Ruhepose, aus denen sich Sehpunkt, Muendung und Griff ableiten.
 */
public final class GunVisual {

	public final Identifier gunId;
	public final GeoModel model;
	public final Identifier texture;
	public final AnimSet anims;
	public final GunDisplay display;
	/**
	 * These hold the result of model.bone, which can be negative when the bone is missing, so
	 * users check for >= 0 first.
	 */
	public final int root, gun, muzzle, eject, aim, handL, handR, mag;
	/** mag_rounds: wird ausgeblendet, wenn das Magazin leer ist. */
	public final int magRounds;
	/** chamber_round: Patrone im Patronenlager. */
	public final int chamberRound;
	public final int irons, ironsFront, stockDefault, muzzleDefault, grenade, rocket, cylinderRounds;
	/** Bone-Index von mag_0 … mag_3 je Magazinstufe (-1 = fehlt). */
	public final int[] magLevels = new int[4];
	/**
	 * Holds only slots whose mount bone exists; EXTENDED_MAG never has an entry.
	 */
	public final Map<AttachmentSlot, Integer> mounts = new EnumMap<>(AttachmentSlot.class);
	public final Vector3f restHandR = new Vector3f(), restAim = new Vector3f(), restMuzzle = new Vector3f();
	/** Geloeste Ruhepose des Modells. */
	public final GeoPose rest;
	/** Langwaffe: Modell laenger als 42 Einheiten. */
	public final boolean longGun;

	public GunVisual(Identifier gunId, GeoModel model, Identifier texture, AnimSet anims, GunDisplay display) {
		this.gunId = gunId;
		this.model = model;
		this.texture = texture;
		this.anims = anims;
		this.display = display;
		root = model.bone("root");
		gun = model.bone("gun");
		muzzle = model.bone("muzzle");
		eject = model.bone("eject");
		aim = model.bone("aim");
		handL = model.bone("hand_l");
		handR = model.bone("hand_r");
		mag = model.bone("mag");
		magRounds = model.bone("mag_rounds");
		chamberRound = model.bone("chamber_round");
		irons = model.bone("irons");
		ironsFront = model.bone("irons_front");
		stockDefault = model.bone("stock_default");
		muzzleDefault = model.bone("muzzle_default");
		grenade = model.bone("grenade");
		rocket = model.bone("rocket");
		cylinderRounds = model.bone("cylinder_rounds");
		for (int i = 0; i < 4; i++)
			magLevels[i] = model.bone("mag_" + i);
		for (AttachmentSlot s : AttachmentSlot.values()) {
			if (s != AttachmentSlot.EXTENDED_MAG) {
				// Each slot names its own mount bone through mountBone.
				int b = model.bone(s.mountBone());
				if (b >= 0)
					mounts.put(s, b);
			}
		}
		rest = new GeoPose(model);
		// The rest pose is solved once here so the rest points below and later mount frames come
		// from it.
		rest.solve();
		rest.point(handR, restHandR);
		// Without an aim bone the right-hand point stands in as the aim point.
		rest.point((aim >= 0) ? aim : handR, restAim);
		rest.point(muzzle, restMuzzle);
		longGun = model.length() > 42f;
	}
}
