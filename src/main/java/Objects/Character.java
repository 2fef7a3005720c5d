/*
 * Manages one on-screen character: its animated actor, shadow, optional gun and the witchblade
 * weapon, all fetched from and released back to `media`. The actor is fetched only when
 * `updateVisibility` asks for it to be visible, and it is released when hidden. Scale, position,
 * orientation, masks and user data are stored in fields so that `onLoadComplete` can reapply them
 * once loading finishes. After loading, `onLoadComplete` also builds per-model surface shaders,
 * caches motion lengths and bones, and attaches the gun. Each frame, `updateWalk` blends
 * locomotion from velocity and `updateSpecialMove` cross-fades one-shot or held moves against the
 * previous move and idle. Each of these clears the actor's motions before blending.
 */
package Objects;

import BaseClasses.GameObject;

import Utils.Geom.cVector;

import java.util.Hashtable;

import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTAudioClip;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;
import wildtangent.webdriver.WTSurfaceShader;
import wildtangent.webdriver.WTVector3D;

/**
This class is used to represent player and bot characters.
@see Player
*/
public final class Character extends GameObject implements WTOnLoadEvent {

/**
 * Witchblade timing in seconds of `cdt`. On activation the right forearm is hidden after
 * `TIME_HIDE_ARM`. On deactivation the forearm returns after `TIME_HIDE_ARM` and the weapon is
 * removed after `TIME_HIDE_ARM + TIME_SHOW_ARM`, that is 1.0 s.
 */
public static final float TIME_HIDE_ARM = 0.5f;
public static final float TIME_SHOW_ARM = 0.5f;
public static final float TIME_SHOW_HAND = 1.0f;

public WTActor actor = null;
private WTActor shadow = null;
private WTActor weapon = null;
public WTActor gun = null;
public WTGroup weaponBone = null;
/**
 * Filled by `setupWeaponData` from the weapon's "Dummy07" and "Dummy08" nodes, and set back to
 * null whenever the weapon is released.
 */
public WTGroup [] weaponPoints = new WTGroup[2];
public WTGroup handBone = null;
public WTGroup kneeBone = null;
public WTGroup footBone = null;
/**
 * Holds nodes "Bone01" to "Bone04" of the actor, filled by `setupBoneData`.
 */
public WTGroup [] snakeBones = null;
public static final int SNAKE_BONE_COUNT = 4;
private String actorFile = "";
private String outfitFile = "";
private String shadowFile = "";
private String weaponFile = "";
private String gunFile="";
/**
 * The two entries are passed as the two file arguments of `media.getTexture` when `glowBitmap` is
 * built.
 */
private static final String [] glowTextureFile = {"textures/witchblade/activate.wjp", "textures/witchblade/activate_a.wjp"};
/**
 * Kept while no actor exists so the scale can be applied again on load; the shadow always gets
 * twice this scale.
 */
public cVector actorScale = new cVector(1,1,1);
/**
 * Cleared by `setActorFile` and set again only in `onLoadComplete`.
 */
boolean loaded =false;
boolean walking;
private WTAudioClip step = null;
/**
 * Flips each time a step sound starts, so one step plays per crossing of the walk cycle's midpoint
 * and one per wrap back below it.
 */
boolean step_toggle;
/**
 * Two entries for "sara" models (body and head), one for "danny", "jake" and "thug" outfits;
 * `showGlow` and `hideGlow` switch their layers.
 */
private WTBitmap [] outfitBitmap ;
private WTSurfaceShader [] outfitShader ;
private WTBitmap glowBitmap;
private WTBitmap invisibleBitmap;
private WTSurfaceShader glow;
private WTSurfaceShader invisibleShader;
private WTBitmap numberBitmap;
private WTSurfaceShader numberShader;
private boolean armHidden = false;

/**
@return A local reference to the actor file of this character.
*/
public String getActorFile()
{
	return actorFile;
}
/**
 * Move ids index every per-move array below. Ids 1 to 12 (`ATTACK_FIRST` to `ATTACK_LAST`) are
 * attacks. Any id at or above `SPECIAL_MOVE_DEATH` counts as a death: it drops collision, may fade
 * out and ends with `dead` set. `SPECIAL_MOVE_COUNT` (32) sizes the arrays.
 */
public static final int SPECIAL_MOVE_NONE		= 0x00;
public static final int SPECIAL_MOVE_ATTACK_FIRST	= 0x01;
public static final int SPECIAL_MOVE_JAB		= 0x01;
public static final int SPECIAL_MOVE_PUNCH		= 0x02;
public static final int SPECIAL_MOVE_STAB		= 0x03;
public static final int SPECIAL_MOVE_SLASH		= 0x04;
public static final int SPECIAL_MOVE_STRIKE		= 0x05;
public static final int SPECIAL_MOVE_UPPERCUT	= 0x06;
public static final int SPECIAL_MOVE_WHIP		= 0x07;
public static final int SPECIAL_MOVE_BACKHAND	= 0x08;
public static final int SPECIAL_MOVE_POWERPUNCH	= 0x09;
public static final int SPECIAL_MOVE_KICK		= 0x0a;
public static final int SPECIAL_MOVE_KICKHIGH	= 0x0b;
public static final int SPECIAL_MOVE_TORNADOKICK	= 0x0c;
public static final int SPECIAL_MOVE_ATTACK_LAST	= 0x0c;
public static final int SPECIAL_MOVE_BLOCK		= 0x0d;
public static final int SPECIAL_MOVE_DEFEND		= 0x0e;
public static final int SPECIAL_MOVE_DODGE		= 0x0f;
public static final int SPECIAL_MOVE_DODGE_L	= 0x10;
public static final int SPECIAL_MOVE_DODGE_R	= 0x11;
public static final int SPECIAL_MOVE_PERCHED	= 0x12;
public static final int SPECIAL_MOVE_SIT 		= 0x13;
public static final int SPECIAL_MOVE_BOUND 		= 0x14;
public static final int SPECIAL_MOVE_AIM 		= 0x15;
public static final int SPECIAL_MOVE_SHOOT 		= 0x16;
public static final int SPECIAL_MOVE_AMBIENT	= 0x17;
public static final int SPECIAL_MOVE_BREATHE	= 0x18;
public static final int SPECIAL_MOVE_GUZZLE		= 0x19;
public static final int SPECIAL_MOVE_SCRATCH	= 0x1a;
public static final int SPECIAL_MOVE_TALK		= 0x1b;
public static final int SPECIAL_MOVE_REACTION	= 0x1c;
public static final int SPECIAL_MOVE_DEATH		= 0x1d;
public static final int SPECIAL_MOVE_DEATHBACK	= 0x1e;
public static final int SPECIAL_MOVE_DEATHSTUMBLE	= 0x1f;
public static final int SPECIAL_MOVE_COUNT		= 0x20;

/**
 * Motion names looked up on the actor; position matches the move id, and entry 0 stays empty
 * because `SPECIAL_MOVE_NONE` has no motion.
 */
private static final String [] specialMoveNames = {
	"",
	"jab",
	"punch",
	"stab",
	"slash",
	"strike",
	"uppercut",
	"whip",
	"backhand",
	"powerpunch",
	"kick",
	"kickhigh",
	"tornadokick",
	"block",
	"defend",
	"dodge",
	"dodge_l",
	"dodge_r",
	"perched",
	"sit",
	"bound",
	"aim",
	"shoot",
	"ambient",
	"breathe",
	"guzzle",
	"scratch",
	"talk",
	"reaction",
	"death",
	"deathback",
	"deathstumble"
};

/**
 * Whether the loaded actor has a motion of that name; entries are only ever set to true, by
 * `setupMotionData` or lazily by `startSpecialMove`.
 */
private boolean [] specialMovePresent = new boolean [SPECIAL_MOVE_COUNT];

/**
 * Hold moves are DEFEND, PERCHED, SIT, BOUND, AIM and SHOOT. Their time is normalized from 0 to 1
 * and runs forward only while re-requested each frame, then plays back to 0 to end.
 */
private boolean [] specialMoveHold = {
	false, false, false, false, false, false, false,
	false, false, false, false, false, false, false,
	true, false, false, false, true, true, true,
	true, true, false, false, false, false, false,
	false, false, false, false
};

/**
 * Set by `startSpecialMove` and cleared by every `updateSpecialMove`, so a hold move stays held
 * only if the caller requests it again every frame.
 */
private boolean [] specialMoveHeld = new boolean [SPECIAL_MOVE_COUNT];

/**
 * Base playback rate per move id. For ordinary moves it scales seconds of motion. For hold moves
 * it is normalized units per second: DEFEND, PERCHED, SIT, BOUND and AIM at 4.0 reach full pose in
 * 0.25 s, SHOOT at 8.0 in 0.125 s. AMBIENT to TALK run at half speed.
 */
private float [] specialMoveSpeeds = {
	1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
	1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 4.0f,
	1.0f, 1.0f, 1.0f, 4.0f, 4.0f, 4.0f, 4.0f,
	8.0f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 1.0f,
	1.0f, 1.0f, 1.0f
};

/**
 * State of the move being played: time in motion seconds (normalized for hold moves), motion
 * length, blend weight fading in, and playback rate.
 */
private int specialMoveId = SPECIAL_MOVE_NONE;
private float specialMoveTime = 0.0f;
private float specialMoveLength = 0.0f;
private float specialMoveWeight = 1.0f;
private float specialMoveSpeed = 1.0f;

/**
 * The move being faded out, kept so the switch to a new move is a cross-fade instead of a cut.
 */
private int prevMoveId = SPECIAL_MOVE_NONE;
private float prevMoveTime = 0.0f;
private float prevMoveLength = 0.0f;
private float prevMoveWeight = 0.0f;
private float prevMoveSpeed = 1.0f;

private boolean defending = false;
private boolean perching = false;
private boolean sitting = false;
private boolean aiming = false;
private boolean dead = false;
/**
 * When true, a death move fades the actor to transparent and ends the move. When false, `dead` is
 * set at the motion's end and the final pose keeps its weight.
 */
private boolean deathFade = true;
/**
 * Motion blended whenever idle weight is needed; the value "sit" also deepens the collision box in
 * `onLoadComplete`.
 */
public String idleMoveName = "idle";
/**
 * Inserted into the number texture path for models whose file name contains "clone".
 */
private int cloneNumber = 1;

// Held moves count normalized time at full weight; the previous-move blend uses seconds.
private void holdPrevMoveInSeconds()
{
	// Only hold moves need converting. Example: normalized time 0.5 on a 2 s motion at speed 4
	// gives `prevMoveTime` 1.0 s and `prevMoveSpeed` 8. The weight becomes 1 because held moves
	// were blended at full weight regardless of `specialMoveWeight`.
	if (specialMoveHold[prevMoveId]) {
		prevMoveTime = specialMoveTime * specialMoveLength;
		prevMoveSpeed = specialMoveSpeed * specialMoveLength;
		prevMoveWeight = 1.0f;
	}
}

public void startSpecialMove(int moveId)
{
	// Same as the two-argument form with a speed scale of 1.
	startSpecialMove(moveId, 1.0f);
}

/**
 * Requests a move. While another move runs, new requests are ignored except reactions and deaths.
 * Starting a move pushes the current one into the `prevMove` fields so `updateSpecialMove` can
 * fade it out.
 */
public void startSpecialMove(int specialMoveId, float speedScale)
{
	// Scans the actor's motions for this name only until it is found once; afterwards the cached
	// flag is used.
	if (!specialMovePresent[specialMoveId] && actor != null) {
		int motionCount = actor.getMotionCount();

		for (int motionIndex = 0; motionIndex < motionCount; motionIndex++) {
			if (actor.getMotionName(motionIndex).equals(specialMoveNames[specialMoveId]))
				specialMovePresent[specialMoveId] = true;
		}
	}
	// dying characters no longer collide
	if (specialMoveId >= SPECIAL_MOVE_DEATH && actor != null) {
		((WTContainer)actor).setCollisionMask(0);
	}
	// Without a matching motion, only two ids act. NONE pushes the current move into the previous
	// slot so it fades out. A death still runs for length 1.0 so the timed fade and `dead` flag
	// happen, blending idle in place of the missing motion. Any other id is ignored.
	if (!specialMovePresent[specialMoveId]) {
		if (specialMoveId == SPECIAL_MOVE_NONE) {
			prevMoveId = this.specialMoveId;
			prevMoveTime = specialMoveTime;
			prevMoveLength = specialMoveLength;
			prevMoveWeight = specialMoveWeight;
			prevMoveSpeed = specialMoveSpeed;

			this.specialMoveId = specialMoveId;
			specialMoveTime = 0.0f;
			specialMoveLength = 0.0f;
			specialMoveWeight = 0.0f;
			specialMoveSpeed = 1.0f;
		} else if (specialMoveId >= SPECIAL_MOVE_DEATH) {
			prevMoveId = this.specialMoveId;
			prevMoveTime = specialMoveTime;
			prevMoveLength = specialMoveLength;
			prevMoveWeight = specialMoveWeight;
			prevMoveSpeed = specialMoveSpeed;
			holdPrevMoveInSeconds();

			this.specialMoveId = specialMoveId;
			specialMoveTime = 0.0f;
			specialMoveLength = 1.0f;
			specialMoveWeight = 0.0f;
			specialMoveSpeed = 1.0f;
		}
		return;
	}

	// While a move plays, plain requests are dropped. Repeating the current hold move only
	// refreshes its held flag, which is how a caller keeps holding. Reactions and deaths fall
	// through and interrupt.
	if (this.specialMoveId != SPECIAL_MOVE_NONE && specialMoveId != SPECIAL_MOVE_REACTION && specialMoveId < SPECIAL_MOVE_DEATH) {
		if (specialMoveId == this.specialMoveId && specialMoveHold[specialMoveId]) {
			specialMoveHeld[specialMoveId] = true;
		}
		return;
	}

	// Moves the running move into the previous slot, converting hold-move time to seconds, before
	// the new move overwrites the current fields.
	if (this.specialMoveId != SPECIAL_MOVE_NONE) {
		prevMoveId = this.specialMoveId;
		prevMoveTime = specialMoveTime;
		prevMoveLength = specialMoveLength;
		prevMoveWeight = specialMoveWeight;
		prevMoveSpeed = specialMoveSpeed;
		holdPrevMoveInSeconds();
	}

	// With no actor the length is 0, so the block below leaves the current move id unchanged.
	if (actor != null)
		specialMoveLength = actor.getMotionLength(specialMoveNames[specialMoveId]);
	else
		specialMoveLength = 0.0f;

	if (specialMoveLength > 0.0f) {
		if (specialMoveHold[specialMoveId])
			specialMoveHeld[specialMoveId] = true;
		this.specialMoveId = specialMoveId;
		specialMoveTime = 0.0f;
		specialMoveWeight = 0.0f;
		// Example: SHOOT requested with `speedScale` 0.5 plays at 8.0 × 0.5 = 4.0.
		specialMoveSpeed = specialMoveSpeeds[this.specialMoveId] * speedScale;
	}
}

public int getSpecialMove()
{
	return specialMoveId;
}

public void setActorFile(String file)
{
	if (actor != null)
	{
		unloadActor();
	}
	// Backslashes become forward slashes before the path is handed to `media`; the actor itself is
	// fetched later by `loadActor`.
	actorFile=file.replace('\\', '/');
	shadowFile = GameObject.media.getCharacterString("shadow");
	loaded=false;
}

/**
Call this function to hide and show the
character and its attachments.
*/
public void updateVisibility(cVector pos, cVector fwd, cVector up, boolean visible, float cdt)
{
	// A hidden character gives its actor, shadow and gun back to `media`, and the next visible
	// call fetches them again.
	if (visible && (actor==null)) {
		loadActor();
    }
	if (!visible && actor!=null) {
		unloadGun();
		unloadActor();
	}
	// Does nothing while no actor is loaded.
	setVisible(visible);
}

public void setOrientation(cVector fwd, cVector up)
{
	// Stored first so `onLoadComplete` can apply it to an actor that is still loading.
	forward.copy(fwd);
	this.up.copy(up);
	if (actor != null)
		((WTContainer)actor).setOrientationVector(fwd.x, fwd.y, fwd.z, up.x, up.y, up.z);
}

/**
 * Runs either directly from `loadActor` or as the loader's callback. It applies every stored
 * property to the new actor, then builds model-specific shaders chosen by substrings of
 * `actorFile`.
 */
public void onLoadComplete(WTObject newObj)
{
	loaded = true;
	setActorScale(actorScale);
	((WTContainer)actor).setPosition(0, 0, 0);
	if (userData != null)
		((WTObject)actor).setUserData(userData);
	((WTContainer)actor).setCollisionMask(coll_mask);
	actor.setLightMask(lightMask);
	// A sitting character gets a box reaching to -20 on the third axis instead of -10.
	if (idleMoveName.equals("sit"))
		((WTContainer)actor).setCollisionBox(-10, 10, -1, 60, -20, 10);
	else
		((WTContainer)actor).setCollisionBox(-10, 10, -1, 60, -10, 10);
	actor.setOpacity(255);
	shadow.setOpacity(255);
	// Also places the shadow at the same position.
	setPosition(position);
	setOrientation(forward , up);
	collision_group.addObject(actor);
	nocollision_group.addObject(shadow);
	// At detail level 0 the LOD is capped by model: 0.3 by default, 0.5 for "sara", 0.4 for "ian"
	// or "medusa". If both names match, the later check wins.
	if (detailLevel == 0) {
		float lodQuality = 0.3f;
		if (actorFile.indexOf("sara") != -1)
			lodQuality = 0.5f;
		if (actorFile.indexOf("ian") != -1 || actorFile.indexOf("medusa") != -1)
			lodQuality = 0.4f;
		actor.setLODQuality(lodQuality);
		actor.setLODMax(lodQuality);
	} else {
		actor.setLODQuality(1.0f);
		actor.setLODMax(1.0f);
	}
	// Bones must be looked up before `loadGun`, which attaches the gun to `handBone` and does
	// nothing while it is null.
	setupMotionData();
	setupBoneData();
	loadGun();
	// The player's own character gets its attachments rebuilt, then its orientation applied again.
	if (Player.thePlayer.character == this) {
		Player.thePlayer.doAttachments();
		setOrientation(forward, up);
	}

	// Handle special case models.
	if ((actorFile.indexOf("clone") != -1) && (detailLevel > 0) ) {
		// Example: `cloneNumber` 3 loads "textures/characters/clonenumber3.wpg" onto the "number"
		// surface.
		String clonePath = "textures/characters/clonenumber" + cloneNumber + ".wpg";
		numberBitmap = media.getTexture(wt, clonePath, null);
		numberShader = wt.createSurfaceShader();
		numberShader.setNumLayers(1);

		numberShader.setLayerSource(0, 2);
		numberShader.setLayerType(0, 3);
		numberShader.setTexture(0, numberBitmap);

		actor.setSurfaceShader(numberShader, "number");
	}

	// Every "sara" model gets two shaders. The invisible one is a 64×64 bitmap filled with its own
	// color key and given zero diffuse alpha; `animateWitchblade` puts it on the right hand and
	// forearm to hide them. The glow shader is put on the weapon, which `animateWitchblade`
	// switches between one and two layers.
	if (actorFile.indexOf("sara") != -1) {
		// Build an invisible texture to hide parts of the model.
		invisibleBitmap = wt.createBlankBitmap(64,64);
		invisibleBitmap.setColor(155,155,155);
		invisibleBitmap.setColorKey(155,155,155);
		invisibleBitmap.drawFillRect(0,0,64,64);
		invisibleShader = wt.createSurfaceShader();
		invisibleShader.setNumLayers(1);
		invisibleShader.setTexture(0, invisibleBitmap);
		invisibleShader.setLayerSource(0, 2);
		invisibleShader.setLayerType(0, 4);
		invisibleShader.setGeometryDiffuseColor(255,255,255,0);

		// Build the witchblade glow effect shader.
		glowBitmap = media.getTexture(wt, glowTextureFile[0], glowTextureFile[1]);
		glow = wt.createSurfaceShader();
		glow.setNumLayers(1);

		glow.setLayerSource(0, 2);
		glow.setLayerType(0, 3);
		glow.setTexture(0, media.getTexture(wt, "actors/characters/resources/witchblade.wsbm", null));

		glow.setLayerSource(1, 2);
		glow.setLayerType(1, 4);
		glow.setProceduralWithString(1, "shifter uscale = 1.5 vscale = 1.5 uspeed = 0.7 vspeed = 0.7");
		glow.setTexture(1, glowBitmap);
	}

	// At detail above 0, shader 0 carries the body texture on body surfaces and shader 1 the head
	// texture on hair and face. Both share the moving glow layer, which `showGlow` enables.
	if ((actorFile.indexOf("sara") != -1) && (detailLevel > 0) ) {
		outfitBitmap = new WTBitmap[2];

		outfitBitmap[0] = media.getTexture(wt, "actors/characters/resources/sara_body.wsbm", null);
		outfitBitmap[1] = media.getTexture(wt, "actors/characters/resources/sara_head.wsbm", null);

		outfitShader = new WTSurfaceShader[2];
		for( int i = 0; i < 2; i++ ) {
			outfitShader[i] = wt.createSurfaceShader();
			outfitShader[i].setNumLayers(1);

			outfitShader[i].setLayerSource(0, 2);
			outfitShader[i].setLayerType(0, 3);
			outfitShader[i].setTexture(0, outfitBitmap[i]);

			outfitShader[i].setLayerSource(1, 2);
			outfitShader[i].setLayerType(1, 4);
			outfitShader[i].setProceduralWithString(1, "shifter uscale = 2.5 vscale = 2.5 uspeed = 0.25 vspeed = 0.25");
			outfitShader[i].setTexture(1, glowBitmap);
		}

		actor.setSurfaceShader(outfitShader[0], "pants");
		actor.setSurfaceShader(outfitShader[0], "toros front");
		actor.setSurfaceShader(outfitShader[0], "arm");
		actor.setSurfaceShader(outfitShader[0], "boot");
		actor.setSurfaceShader(outfitShader[0], "hand");
		actor.setSurfaceShader(outfitShader[0], "right hand");
		actor.setSurfaceShader(outfitShader[0], "right forearm");
		actor.setSurfaceShader(outfitShader[1], "hair");
		actor.setSurfaceShader(outfitShader[1], "face");
	}

	// Outfit textures for "danny", "jake" and "thug" apply only when `setOutfitFile` gave a
	// non-empty path before the load. Each model names its surfaces differently.
	if ((actorFile.indexOf("danny") != -1) &&
	(!outfitFile.equals("")) &&
	(detailLevel >= 0) ) {
		outfitBitmap = new WTBitmap[1];
		outfitShader = new WTSurfaceShader[1];

		outfitBitmap[0] = media.getTexture(wt, outfitFile, null);
		outfitShader[0] = wt.createSurfaceShader();
		outfitShader[0].setNumLayers(1);

		outfitShader[0].setLayerSource(0, 2);
		outfitShader[0].setLayerType(0, 3);
		outfitShader[0].setTexture(0, outfitBitmap[0]);

		actor.setSurfaceShader(outfitShader[0], "shirt");
		actor.setSurfaceShader(outfitShader[0], "jacket");
		actor.setSurfaceShader(outfitShader[0], "sleeve");
		actor.setSurfaceShader(outfitShader[0], "face");
		actor.setSurfaceShader(outfitShader[0], "pants");
		actor.setSurfaceShader(outfitShader[0], "hair");
		actor.setSurfaceShader(outfitShader[0], "hand");
	}

	if ((actorFile.indexOf("jake") != -1) &&
	(!outfitFile.equals("")) &&
	(detailLevel >= 0) ) {
		outfitBitmap = new WTBitmap[1];
		outfitShader = new WTSurfaceShader[1];

		outfitBitmap[0] = media.getTexture(wt, outfitFile, null);

		outfitShader[0] = wt.createSurfaceShader();
		outfitShader[0].setNumLayers(1);
		outfitShader[0].setLayerSource(0, 2);
		outfitShader[0].setLayerType(0, 3);
		outfitShader[0].setTexture(0, outfitBitmap[0]);

		actor.setSurfaceShader(outfitShader[0], "shirt");
		actor.setSurfaceShader(outfitShader[0], "jacket");
		actor.setSurfaceShader(outfitShader[0], "arms");
		actor.setSurfaceShader(outfitShader[0], "face");
		actor.setSurfaceShader(outfitShader[0], "pants");
		actor.setSurfaceShader(outfitShader[0], "hair");
	}

	if ((actorFile.indexOf("thug") != -1) &&
	(!outfitFile.equals("")) &&
	(detailLevel >= 0) ) {
		outfitBitmap = new WTBitmap[1];
		outfitShader = new WTSurfaceShader[1];

		outfitBitmap[0] = media.getTexture(wt, outfitFile, null);

		outfitShader[0] = wt.createSurfaceShader();
		outfitShader[0].setNumLayers(1);
		outfitShader[0].setLayerSource(0, 2);
		outfitShader[0].setLayerType(0, 3);
		outfitShader[0].setTexture(0, outfitBitmap[0]);

		actor.setSurfaceShader(outfitShader[0], "face");
		actor.setSurfaceShader(outfitShader[0], "body");
	}

}

public float getSpecialTime()
{
	return specialMoveTime;
}

public void setBBox(cVector pos, cVector minPoint, cVector maxPoint, cVector bbox)
{
	// Uses the actor's geometry extents offset by `pos` once the actor and its children have
	// loaded. Otherwise it falls back to a cube around `pos`. Example: unloaded at the origin
	// gives min (-10,-10,-10), max (10,10,10) and `bbox` (20,20,20).
	if ((actor != null) && (((WTObject)actor).isLoadedWithChildren())) {
		minPoint.set((WTVector3D)((WTContainer)actor).getGeometryExtents(false));
		maxPoint.set((WTVector3D)((WTContainer)actor).getGeometryExtents(true));
		minPoint.add(pos);
		maxPoint.add(pos);
	} else {
		minPoint.set(pos).sub(10.0f, 10.0f, 10.0f);
		maxPoint.set(pos).add(10.0f, 10.0f, 10.0f);
	}
	cVector.sub(maxPoint, minPoint, bbox);
}

private void setupBoneData()
{
	// Looks up right-arm and right-leg bones by skeleton name. `animateWitchblade` returns early
	// while `weaponBone` is null, and `loadGun` skips while `handBone` is null.
	weaponBone = (WTGroup)((WTGroup)actor).getObjectByName("Bip01 R Forearm");
	handBone = (WTGroup)((WTGroup)actor).getObjectByName("Bip01 R Hand");
	kneeBone = (WTGroup)((WTGroup)actor).getObjectByName("Bip01 R Calf");
	footBone = (WTGroup)((WTGroup)actor).getObjectByName("Bip01 R Foot");

	// Reuses the array across reloads; `unloadActor` nulls it, so it is allocated again after an
	// unload.
	if (snakeBones == null)
		snakeBones = new WTGroup[SNAKE_BONE_COUNT];
	for (int i = 0; i < SNAKE_BONE_COUNT; i++) {
		snakeBones[i] = (WTGroup)((WTGroup)actor).getObjectByName("Bone0" + (i + 1));
	}
}

public void setActorScale(cVector vScale)
{
	// The collision box is rebuilt after rescaling so it matches the new size.
	actorScale.set(vScale);
	if (actor != null) {
		((WTContainer)actor).setAbsoluteScale(vScale.x, vScale.y, vScale.z);
		((WTContainer)actor).makeCollisionBox();
		((WTContainer)shadow).setAbsoluteScale(2 * vScale.x, 2 * vScale.y, 2 * vScale.z);
	}
}

public cVector getActorScale()
{
	return actorScale;
}

// walking data
public float walkCyclePos;
/**
 * Walk cycle rate in cycle fractions per second. The lengths come from `setupMotionData`; the
 * Weight fields are per-frame targets and the Blend fields smoothly follow them.
 */
public float walkCycleSpeed;
public float idleLength;
public float runLength;
public float walkLength;
public float strafeLength;
public float runSpeed;
public float walkSpeed;
public float strafeSpeed;
public float idleWeight;
public float runWeight;
public float walkWeight;
public float strafeWeight;
public float idleBlend;
public float runBlend;
public float walkBlend;
public float strafeBlend;

/**
 * Convert velocity components into cycle fractions per second for each motion.
 */
private static final float runSpeedScale = 0.009f;
private static final float walkSpeedScale = 0.02f;
private static final float strafeSpeedScale = 0.04f;

/**
 * Derives target weights for idle, walk, run and strafe from velocity relative to
 * `Player.maxPosVel`, eases the blends toward them, and plays the motions at a shared cycle
 * position.
 */
public void updateWalk(cVector fwd, cVector vel, float cdt)
{
	if (actor == null)
		return;

	// Only the player's own character gets step sounds.
	if (Player.thePlayer.character == this && step == null)
		step = media.getSound("step.wwv");
        // `v` becomes the sideways axis, up × forward; its initial value is overwritten.
        cVector v = new cVector(1, 0, 0);
	v.makeCrossProduct(new cVector(0, 1, 0), fwd);
	float len = vel.magnitude();
	// Volume 0 to 64 in proportion to speed over the maximum forward speed; half the maximum gives
	// 32.
	int sound_level = (int)(64.0f * GameObject.clamp(len / Player.maxPosVel.z, 0.0f, 1.0f));

	if (GameObject.soundFX && step!=null && ((WTObject)step).isLoadedWithChildren() && !step.isPlaying()) {
		if (step_toggle && walkCyclePos > 0.5f) {
			step.setVolume(sound_level);
			step.start();
			step_toggle = false;
		}
		if (!step_toggle && walkCyclePos <= 0.5f) {
			step.setVolume(sound_level);
			step.start();
			step_toggle = true;
		}
	}

	// On stopping, one final step plays at volume 32. The cycle position resets only after the
	// moving blends have faded, so fading motions do not jump.
	if (len == 0.0f) {
		if (GameObject.soundFX && walking && step!=null && ((WTObject)step).isLoadedWithChildren() && !step.isPlaying()) {
			step.setVolume(32);
			step.start();
			step_toggle = true;
		}
		if (runBlend < 0.01f && walkBlend < 0.01f && strafeBlend < 0.01f) {
			walkCyclePos = 0.0f;
		}
		walkCycleSpeed = 0.0f;
		runSpeed = 0.0f;
		walkSpeed = 0.0f;
		strafeSpeed = 0.0f;
		idleWeight = 1.0f;
		runWeight = 0.0f;
		walkWeight = 0.0f;
		strafeWeight = 0.0f;
		walking = false;
	} else {
		// `dot1` is speed along facing, `dot2` speed sideways; their signs choose playback
		// direction.
		float dot1 = cVector.dot(fwd, vel);
		float dot2 = cVector.dot(v, vel);

		if (walkLength == 0.0f)
			setupMotionData();
		idleWeight = 0.0f;
		// Run ramps from 0 at the maximum forward speed to 1 at twice it, and stays 0 with no run
		// motion. Example: max 10, forward 15 gives run 0.5 and walk 1 − 0.5 = 0.5. Strafe only
		// takes the share walk and run leave free.
		runWeight = GameObject.clamp((Math.abs(dot1) - Player.maxPosVel.z) / Player.maxPosVel.z, 0.0f, (runLength == 0.0f ? 0.0f : 1.0f));
		walkWeight = GameObject.clamp(GameObject.clamp(Math.abs(dot1) / Player.maxPosVel.z, 0.0f, 1.0f) - runWeight, 0.0f, 1.0f);
		strafeWeight = GameObject.clamp(Math.abs(dot2) / Player.maxPosVel.x, 0.0f, 1.0f);
		strafeWeight *= 1.0f - (runWeight + walkWeight);

		// Models without a strafe motion use walk for sideways movement too.
		if (strafeLength == 0.0f) {
			walkWeight += strafeWeight;
			strafeWeight = 0.0f;
		}

		// Weights are normalized to sum to 1, or fall back to idle when nearly zero.
		if (runWeight + walkWeight + strafeWeight < 0.001f) {
			idleWeight = 1.0f;
			runWeight = 0.0f;
			walkWeight = 0.0f;
			strafeWeight = 0.0f;
		} else {
			float totalWeight = runWeight + walkWeight + strafeWeight;
			runWeight /= totalWeight;
			walkWeight /= totalWeight;
			strafeWeight /= totalWeight;
		}

		runSpeed = dot1 * runSpeedScale;
		walkSpeed = dot1 * walkSpeedScale;
		strafeSpeed = dot2 * strafeSpeedScale;

		// Adds sideways speed to walk in walk's own direction so backward walking keeps playing
		// backward.
		if (strafeLength == 0.0f) {
			if (walkSpeed > 0.0f) {
				walkSpeed += Math.abs(strafeSpeed);
			} else {
				walkSpeed -= Math.abs(strafeSpeed);
			}
		}

		walkCycleSpeed = 0.0f;
		walkCycleSpeed += runSpeed * runWeight;
		walkCycleSpeed += walkSpeed * walkWeight;
		walkCycleSpeed += Math.abs(strafeSpeed * strafeWeight);
		walking = true;
	}

	// Each blend moves at most 4 per second toward its target, so a full switch takes 0.25 s.
	float blendWeight = 4.0f * cdt;

	idleBlend += GameObject.clamp(idleWeight - idleBlend, -blendWeight, blendWeight);
	runBlend += GameObject.clamp(runWeight - runBlend, -blendWeight, blendWeight);
	walkBlend += GameObject.clamp(walkWeight - walkBlend, -blendWeight, blendWeight);
	strafeBlend += GameObject.clamp(strafeWeight - strafeBlend, -blendWeight, blendWeight);

	// Motions are cleared and re-blended every frame.
	actor.stopMotion();

	if (strafeBlend > 0.0f) {
		if (strafeSpeed > 0.0f) {
			// The right strafe runs half a cycle ahead, wrapping back into 0 to 1; 0.7 becomes 1.2
			// and then 0.2.
			float strafe_r_pos = (walkCyclePos + 0.5f);
			if (strafe_r_pos > 1.0f)
				strafe_r_pos -= 1.0f;
			actor.blendMotion("strafe_r", 0.0f, strafe_r_pos * strafeLength, 0.0f, strafeBlend, strafeBlend);
		} else {
			actor.blendMotion("strafe_l", 0.0f, walkCyclePos * strafeLength, 0.0f, strafeBlend, strafeBlend);
		}
	}
	if (walkBlend > 0.0f)
		actor.blendMotion("walk", 0.0f, walkCyclePos * walkLength, 0.0f, walkBlend, walkBlend);
	if (runBlend > 0.0f)
		actor.blendMotion("run", 0.0f, walkCyclePos * runLength, 0.0f, runBlend, runBlend);
	if (idleBlend > 0.0f)
		actor.blendMotion(idleMoveName, 0.0f, idleLength, 0.0f, idleBlend, idleBlend);

	// Wraps the cycle position into 0 to 1 for either direction of travel.
	walkCyclePos += cdt * walkCycleSpeed;
	if (walkCyclePos > 1.0f)
		walkCyclePos -= 1.0f;
	if (walkCyclePos < 0.0f)
		walkCyclePos += 1.0f;
}

/**
 * Returns every outfit shader to one layer, dropping the glow layer that `showGlow` adds.
 */
public void hideGlow(){
	if (outfitShader == null)
		return;

	for (int i = 0; i < outfitShader.length; i++) {
		if (outfitShader[i] != null) {
			outfitShader[i].setLayerType(0, 3);
			outfitShader[i].setNumLayers(1);
		}
	}
}

/**
 * Copies only actor file and scale through the state table; the copy loads nothing until made
 * visible.
 */
public Object clone()
{
    Character character = new Character();
	character.setCurrentState(getCurrentState());
	return character;
}

public void setGunFile(String file){
	// The old gun is released first; the new one attaches only once `handBone` exists.
	unloadGun();
	gunFile=file.replace('\\','/');
	loadGun();
}

public void setOutfitFile(String file)
{
	// Takes effect at the next `onLoadComplete`.
	outfitFile = file.replace('\\','/');
}

/**
 * Puts locomotion back to full idle with no cycle motion.
 */
public void resetWalk()
{
	walkCyclePos = 0.0f;
	walkCycleSpeed = 0.0f;
	runSpeed = 0.0f;
	walkSpeed = 0.0f;
	strafeSpeed = 0.0f;
	idleWeight = 1.0f;
	runWeight = 0.0f;
	walkWeight = 0.0f;
	strafeWeight = 0.0f;
	idleBlend = 1.0f;
	runBlend = 0.0f;
	walkBlend = 0.0f;
	strafeBlend = 0.0f;
}

/**
 * Undoes death effects: restores the collision mask a death cleared and the opacity a death fade
 * lowered.
 */
public void reset()
{
	walking = false;
	step_toggle = false;
	specialMoveId = SPECIAL_MOVE_NONE;
	specialMoveTime = 0.0f;
	specialMoveLength = 0.0f;
	defending = false;
	perching = false;
	sitting = false;
	aiming = false;
	dead = false;
	if (actor != null)
		((WTContainer)actor).setCollisionMask(coll_mask);
	resetWalk();
	if (actor != null)
		actor.setOpacity(255);
	if (shadow != null)
		shadow.setOpacity(255);
	if (weapon != null)
		weapon.setOpacity(255);
	if (gun != null)
		gun.setOpacity(255);
}

public void setCollisionMask(int mask){
	// Kept so `onLoadComplete` can apply it to an actor loaded later.
	coll_mask=mask;
	if (actor!=null){
		((WTContainer)actor).setCollisionMask(coll_mask);
	}
}

// variables
private int coll_mask;
public int lightMask;
private Object userData;

/**
This method creates a character in memory.
*/
  public Character(){
	  specialMoveId = SPECIAL_MOVE_NONE;
	  specialMoveTime = 0.0f;
	  specialMoveLength = 0.0f;
	  specialMoveWeight = 1.0f;
	  specialMoveSpeed = 1.0f;
	  prevMoveId = SPECIAL_MOVE_NONE;
	  prevMoveTime = 0.0f;
	  prevMoveLength = 0.0f;
	  prevMoveWeight = 0.0f;
	  prevMoveSpeed = 1.0f;
	  defending = false;
	  perching = false;
	  sitting = false;
	  aiming = false;
	  dead = false;
	  deathFade = true;
	  idleMoveName = "idle";
	  cloneNumber = 1;
	  // Both masks default to -1, with every bit set.
	  coll_mask=-1;
	  lightMask=-1;
	  userData=null;

	  walkCyclePos = 0.0f;
	  walkCycleSpeed = 0.0f;
	  idleLength = 0.0f;
	  runLength = 0.0f;
	  walkLength = 0.0f;
	  strafeLength = 0.0f;
	  runSpeed = 0.0f;
	  walkSpeed = 0.0f;
	  strafeSpeed = 0.0f;
	  idleWeight = 1.0f;
	  runWeight = 0.0f;
	  walkWeight = 0.0f;
	  strafeWeight = 0.0f;
	  idleBlend = 1.0f;
	  runBlend = 0.0f;
	  walkBlend = 0.0f;
	  strafeBlend = 0.0f;
  }

  /** Sets the userData on the Character's model.*/
public void setUserData(Object data){
    userData=data;
    if (actor!=null){
        ((WTObject)actor).setUserData(data);
    }
}

public void setCloneNumber(int number) {
	cloneNumber = number;
}

public void setLightMask(String mask){
	// `maskFromString` receives the current mask as its second argument; the result is applied at
	// once if an actor exists and again at load.
	lightMask=maskFromString(mask, lightMask);
	if (actor!=null){
		actor.setLightMask(lightMask);
	}
}

public String getLightMask(){
	return stringFromMask(lightMask);
}

/**
This method causes an actor object to be deleted. The function
simply stops managing the object and allows the Java garbage 
collector to take care of deleting actor objects as needed.
*/
public void delete(){
	// Releases the actor, then drops all shader and bitmap references.
	if (actor!=null){
		unloadActor();
	}
	if (outfitShader != null)
		for( int i = 0; i < outfitShader.length; i++ ) {
			outfitShader[i] = null;
		}
	if (outfitBitmap != null)
		for( int i = 0; i < outfitBitmap.length; i++ ) {
			outfitBitmap[i] = null;
		}
	glowBitmap = null;

	invisibleBitmap = null;
	glow = null;
	invisibleShader = null;
	numberBitmap = null;
	numberShader = null;
}

public static void deleteStuffOnExit(){
	// Restores the static witchblade timer and glow duration shared by all characters.
	timer = 0.0f;
	glowTime = 2.5f;
}

/**
 * Shared by every character, so only one witchblade transition can be timed at a time.
 */
static float timer = 0.0f;

/**
 * Seconds after activation before the weapon glow switches off and `animateWitchblade` reports
 * completion.
 */
static float glowTime = 2.5f;

/**
 * Called every frame with the same `activate` value; returns true while the transition runs and
 * false when done. Deactivation starts its animation only when `timer` is 0, which a completed
 * activation leaves behind.
 */
public boolean animateWitchblade(float cdt, boolean activate){
	if (weaponBone==null) {
		return false;
		}
	if (activate) {
		if (weapon==null) {
			// The first activating call fetches the weapon, attaches it to the forearm bone, hides
			// the right hand and turns on the glow layer. It plays the sword motion when
			// `Player.witchbladeState` is 2, else the gauntlet motion.
			Player.thePlayer.hideBraceletGlow();
			glow.setNumLayers(2);
			glow.setLayerType(0, 2);
			timer = 0.0f;
			weapon = media.getActor(weaponFile);//load weapon
			weapon.setOpacity(255);
			weaponBone.addObject(weapon);//attach weapon to forearm
			((WTContainer)weapon).setOrientationVector(1.0f,0.0f,0.0f,0.0f,1.0f,0.0f);//set orientation

			actor.setSurfaceShader(invisibleShader, "right hand");

			weapon.setSurfaceShader(glow);
			if (Player.witchbladeState == 2)
				weapon.playMotion("sword_activate", 0, 1, 0.25f);
			else
				weapon.playMotion("gauntlet_activate", 0, 1, 0.25f);
			((WTContainer)weapon).setAbsoluteScale(1.0f);
		}
		// Repeated each frame; it searches only for weapon points still missing.
		setupWeaponData();
		
		timer += cdt;
		// Example: with `cdt` 0.2 the forearm hides on the third call (0.6 s) and the call that
		// reaches 2.6 s returns false.
		if ((timer > TIME_HIDE_ARM) && !armHidden) {
			armHidden = true;
			actor.setSurfaceShader(invisibleShader, "right forearm");
		}
		if (timer>glowTime) {
			timer = 0.0f;
			glow.setLayerType(0, 3);
			glow.setNumLayers(1);
			return false;
		}
		return true;
	} else {
		// Deactivation picks sword or gauntlet motion by the weapon file name, not by
		// `Player.witchbladeState`.
		if (timer == 0.0f) {
			if (weaponFile.indexOf("sword") != -1)
				weapon.playMotion("sword_deactivate", 0, 1, 0.25f);
			else
				weapon.playMotion("gauntlet_deactivate", 0, 1, 0.25f);
		}
		timer += cdt;
		// After 1.0 s the weapon is detached and released, the hand texture restored, and the
		// bracelet glow shown again.
		if (timer > TIME_HIDE_ARM + TIME_SHOW_ARM) {
			actor.removeTexture("right hand");
			weapon.removeTexture();
			weaponBone.removeObject(weapon);
			media.releaseActor(weaponFile, weapon);
			weapon = null;
			weaponFile = "";

			weaponPoints[0] = null;
			weaponPoints[1] = null;

			timer = 0.0f;
			Player.thePlayer.showBraceletGlow();
			return false;
		}
		if (timer > TIME_HIDE_ARM) {
			actor.removeTexture("right forearm");
			armHidden = false;
		}
		return true;
	}
}

/**
 * Detaches and releases in dependency order. The weapon leaves `weaponBone` and the gun leaves
 * `handBone` before those bones are nulled. Shader arrays are dropped so the next load rebuilds
 * them.
 */
private void unloadActor(){
	collision_group.removeObject(actor);
	nocollision_group.removeObject(shadow);
	actor.removeTexture();
	((WTObject)actor).setUserData("");
	numberShader = null;
	numberBitmap = null;
	outfitShader = null;
	outfitBitmap = null;
	if (weapon != null) {
		weapon.removeTexture();
		weaponBone.removeObject(weapon);
		media.releaseActor(weaponFile, weapon);
	}
	weapon = null;
	weaponFile = "";
	weaponPoints[0] = null;
	weaponPoints[1] = null;
	unloadGun();
	media.releaseActor(actorFile, actor);
	media.releaseActor(shadowFile, shadow);
	media.releaseActor(gunFile, gun);
	actor=null;
	shadow=null;
	gun=null;
	weaponBone = null;
	handBone = null;
	kneeBone = null;
	footBone = null;
	snakeBones = null;
}

public void disableDeathFade() {
	deathFade = false;
}

/**
This method sets the visibility of the character and also its
shadow.
*/
public void setVisible(boolean visible){
	if (actor!=null){
		((WTContainer)actor).setVisible(visible);
		((WTContainer)shadow).setVisible(visible);
	}
}

/**
 * Finds the weapon's two dummy nodes, searching only for entries still null.
 */
public void setupWeaponData()
{
	if (weaponPoints[0] == null)
		weaponPoints[0] = (WTGroup)((WTGroup)weapon).getObjectByName("Dummy07");
	if (weaponPoints[1] == null)
		weaponPoints[1] = (WTGroup)((WTGroup)weapon).getObjectByName("Dummy08");
}

/**
Turns on the glow layer of the outfit shaders.
*/
public void showGlow(){
	// Adds the glow layer to each outfit shader; `hideGlow` removes it.
	if (outfitShader == null)
		return;

	for( int i = 0; i < outfitShader.length; i++ ) {
		if (outfitShader[i] != null) {
			outfitShader[i].setLayerType(0, 2);
			outfitShader[i].setNumLayers(2);
		}
	}
}
private void unloadGun(){
	// The gun must come off `handBone` before `media` takes it back.
	if (gun!=null){
		handBone.removeObject(gun);
		media.releaseActor(gunFile, gun);
		gun=null;
	}
}

public boolean isDead()
{
	return dead;
}

private void loadActor(){
	// If the actor is already loaded with children it is set up now; otherwise this object is
	// registered to be called back.
	actor=media.getActor(actorFile);
	shadow=media.getActor(shadowFile);
	if (((WTObject)actor).isLoadedWithChildren()){
		onLoadComplete(actor);
	}else{
		((WTObject)actor).setOnLoadedWithChildren(this);
	}
}

/**
 * Advances the current and previous moves by `cdt`, applies fades and death effects, and blends
 * both with idle. When both weights reach zero, it ends the move and returns to walking.
 */
public void updateSpecialMove(float cdt)
{
	// Without an actor, any move is dropped at once.
	if (actor == null) {
		specialMoveId = SPECIAL_MOVE_NONE;
		specialMoveTime = 0.0f;
		specialMoveLength = 0.0f;
		specialMoveWeight = 0.0f;
		specialMoveSpeed = 1.0f;
		return;
	}
	actor.stopMotion();
	// Hold moves advance while held and rewind otherwise. Example: speed 4 and `cdt` 0.05 move 0.2
	// per frame; once released from full, the move ends after 0.25 s when time drops below 0.
	if (specialMoveHold[specialMoveId]) {
		if (specialMoveHeld[specialMoveId]) {
			specialMoveTime += cdt * specialMoveSpeed;
			specialMoveHeld[specialMoveId] = false;
		} else
			specialMoveTime -= cdt * specialMoveSpeed;

		if (specialMoveTime < 0.0f) {
			resetWalk();
			specialMoveId = SPECIAL_MOVE_NONE;
			specialMoveTime = 0.0f;
			specialMoveLength = 0.0f;
			specialMoveWeight = 0.0f;
			specialMoveSpeed = 1.0f;
			return;
		}
		specialMoveTime = GameObject.clamp(specialMoveTime, 0.0f, 1.0f);
		actor.blendMotion(specialMoveNames[specialMoveId], 0.0f, specialMoveTime * specialMoveLength, 0.0f, 1.0f, 1.0f);
		return;
	}
	if (specialMoveId == SPECIAL_MOVE_NONE)
		return;

	// Reactions and deaths step by `game.playerTimeStep` instead of the frame delta.
	if (specialMoveId == SPECIAL_MOVE_REACTION || specialMoveId >= SPECIAL_MOVE_DEATH)
		cdt = game.playerTimeStep;

	specialMoveTime = GameObject.clamp(specialMoveTime + cdt*specialMoveSpeed, 0.0f, specialMoveLength);
	// Fades in at 5 per second, reaching full weight after 0.2 s.
	specialMoveWeight = GameObject.clamp(specialMoveWeight + 5.0f * cdt, 0.0f, 1.0f);

	if (prevMoveId != SPECIAL_MOVE_NONE) {
		prevMoveTime += cdt * prevMoveSpeed;
		prevMoveWeight = GameObject.clamp(prevMoveWeight - 5.0f * cdt, 0.0f, 1.0f);
	}

	if (specialMoveId >= SPECIAL_MOVE_DEATH && deathFade) {
		// Opacity falls linearly with progress; at time 0.25 of length 1 it is 255 − 63 = 192.
		int opacity = 255 - (int)(255.0f * specialMoveTime / specialMoveLength);
		actor.setOpacity(opacity);
		shadow.setOpacity(opacity);
		if (weapon != null)
			weapon.setOpacity(opacity);
		if (gun != null)
			gun.setOpacity(opacity);
	}

	// The previous move drops out at its end. In its last 0.2 × speed seconds its weight is
	// capped; length 1, speed 1, time 0.9 caps it at 0.5.
	if (prevMoveId == SPECIAL_MOVE_NONE || !(prevMoveTime < prevMoveLength)) {
		prevMoveWeight = 0.0f;
	} else if (prevMoveId < SPECIAL_MOVE_DEATH && prevMoveTime > prevMoveLength - 0.2f * prevMoveSpeed) {
		prevMoveWeight = GameObject.clamp(prevMoveWeight, 0.0f, (prevMoveLength - prevMoveTime) / (0.2f * prevMoveSpeed));
	}

	// At the end, a death without fade sets `dead` and keeps its weight so the last pose holds.
	// Any other move drops to weight 0, which ends it below.
	if (!(specialMoveTime < specialMoveLength)) {
		if (specialMoveId >= SPECIAL_MOVE_DEATH && !deathFade)
			dead = true;
		else
			specialMoveWeight = 0.0f;
	} else if (specialMoveId < SPECIAL_MOVE_DEATH && specialMoveSpeed > 0.0f && specialMoveTime > specialMoveLength - 0.2f * specialMoveSpeed) {
		specialMoveWeight = GameObject.clamp(specialMoveWeight, 0.0f, (specialMoveLength - specialMoveTime) / (0.2f * specialMoveSpeed));
	}

	// If the two weights sum to 1 or more they are normalized; otherwise idle fills the rest.
	// Example: 0.6 and 0.2 leave idle 0.2. A missing motion is replaced by idle.
	if (specialMoveWeight > 0.0f || prevMoveWeight > 0.0f) {
		float totalMoveWeight = prevMoveWeight + specialMoveWeight;

		if (totalMoveWeight >= 1.0f) {
			if (specialMoveWeight > 0.0f) {
				if (!specialMovePresent[specialMoveId])
					actor.blendMotion(idleMoveName, 0.0f, idleLength, 0.0f, specialMoveWeight / totalMoveWeight, specialMoveWeight / totalMoveWeight);
				else
					actor.blendMotion(specialMoveNames[specialMoveId], 0.0f, specialMoveTime, 0.0f, specialMoveWeight / totalMoveWeight, specialMoveWeight / totalMoveWeight);
			}
			if (prevMoveWeight > 0.0f) {
				if (!specialMovePresent[prevMoveId])
					actor.blendMotion(idleMoveName, 0.0f, idleLength, 0.0f, prevMoveWeight / totalMoveWeight, prevMoveWeight / totalMoveWeight);
				else
					actor.blendMotion(specialMoveNames[prevMoveId], 0.0f, prevMoveTime, 0.0f, prevMoveWeight / totalMoveWeight, prevMoveWeight / totalMoveWeight);
			}
		} else {
			float idleMoveWeight = GameObject.clamp(1.0f - totalMoveWeight, 0.0f, 1.0f);

			if (specialMoveWeight > 0.0f) {
				if (!specialMovePresent[specialMoveId])
					actor.blendMotion(idleMoveName, 0.0f, idleLength, 0.0f, specialMoveWeight, specialMoveWeight);
				else
					actor.blendMotion(specialMoveNames[specialMoveId], 0.0f, specialMoveTime, 0.0f, specialMoveWeight, specialMoveWeight);
			}
			if (prevMoveWeight > 0.0f) {
				if (!specialMovePresent[prevMoveId])
					actor.blendMotion(idleMoveName, 0.0f, idleLength, 0.0f, prevMoveWeight, prevMoveWeight);
				else
					actor.blendMotion(specialMoveNames[prevMoveId], 0.0f, prevMoveTime, 0.0f, prevMoveWeight, prevMoveWeight);
			}
			actor.blendMotion(idleMoveName, 0.0f, idleLength, 0.0f, idleMoveWeight, idleMoveWeight);
		}
	} else {
		// Both moves have faded out, so a death becomes final and the move state is cleared back
		// to walking.
		if (specialMoveId >= SPECIAL_MOVE_DEATH)
			dead = true;
		
		resetWalk();
		specialMoveId = SPECIAL_MOVE_NONE;
		specialMoveTime = 0.0f;
		specialMoveLength = 0.0f;
		specialMoveSpeed = 1.0f;
		prevMoveId = SPECIAL_MOVE_NONE;
		prevMoveTime = 0.0f;
		prevMoveLength = 0.0f;
		prevMoveSpeed = 1.0f;
	}
}

public void setPosition(cVector pos)
{
	// Stored even without an actor so `onLoadComplete` can apply it; the shadow follows the actor.
	position.copy(pos);
	if (actor != null) {
		((WTContainer)actor).setPosition(pos.x, pos.y, pos.z);
		((WTContainer)shadow).setPosition(pos.x, pos.y, pos.z);
	}
}

private void setupMotionData()
{
	// Marks every special move this actor has a motion for, then caches locomotion lengths. Only
	// "strafe_r" sets the strafe length.
	int motionCount = actor.getMotionCount();

	for (int motionIndex = 0; motionIndex < motionCount; motionIndex++) {
		String motionName = actor.getMotionName(motionIndex);
		for (int i = 0; i < SPECIAL_MOVE_COUNT; i++) {
			if (motionName.equals(specialMoveNames[i]))
				specialMovePresent[i] = true;
		}
	}

	idleLength = actor.getMotionLength(idleMoveName);
	runLength = actor.getMotionLength("run");
	walkLength = actor.getMotionLength("walk");
	strafeLength = actor.getMotionLength("strafe_r");
}

private void loadGun(){
    // An empty gun path means no gun.
    if (gunFile.equals("")) {
        return;
    }
	WTVector3D v3d;
	if (handBone!=null){
		if (gun==null){
			gun=media.getActor(gunFile);
			handBone.addObject(gun);
			// The gun is placed at the cross product of the hand bone's absolute up and forward
			// vectors, then given a fixed orientation.
			v3d=((WTContainer)handBone).getAbsoluteOrientationVector();
			WTVector3D top3d=((WTContainer)handBone).getAbsoluteOrientationUp();
			cVector v = new cVector(v3d.getX(),v3d.getY(),v3d.getZ());
			cVector vtop = new cVector(top3d.getX(),top3d.getY(),top3d.getZ());
			cVector vout = new cVector();
			vout.makeCrossProduct(vtop,v);
			((WTContainer)gun).setPosition(vout.x,vout.y,vout.z);
			((WTContainer)gun).setOrientationVector(1,0,0,0,0,-1);
			gun.setOpacity(255);
		}
	}
}

/**
this methods sets the state of a character.
Pass the result of getCurrentState() from another
character to quickly cause this character to look like that one.
*/
public void setCurrentState(Object stateObj){
    // Expects the table from `getCurrentState`: key "af" holds the actor path and "scale" a float
    // array.
    Hashtable state=(Hashtable)stateObj;
    setActorFile((String)state.get("af"));
    actorScale.set((float[])state.get("scale"));
    setActorScale(actorScale);
}

/**
This method returns a blob of data that can be passed to
setCurrentState to quickly set the appearance of a
character.
*/
public Object getCurrentState(){
    // Holds only the actor file and scale, the two values `setCurrentState` reads.
    Hashtable state=new Hashtable();
    state.put("af",actorFile);
    state.put("scale",actorScale.getArray());
    return state;
}

public void setWeaponFile(String weaponFile) {
	// Path separators are normalized; the weapon itself is fetched on the next activation in
	// `animateWitchblade`.
	this.weaponFile = weaponFile.replace('\\', '/');
}
}
