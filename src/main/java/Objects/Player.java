package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;
import BaseClasses.IRenderEvent;

import Game.Game_2;

import Utils.Collections.LinkedList;
import Utils.Geom.cMatrix;
import Utils.Geom.cVector;

import java.util.Vector;

import wildtangent.webdriver.WTAudioClip3D;
import wildtangent.webdriver.WTCollisionInfo;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTVector3D;

public final class Player extends GameObject implements IRenderEvent, Input.callback {
	public static Player thePlayer;

	public Character character;

	/** Index into actorFiles of the actor currently used */
	private int currentActor = 0;
	private final String[] actorFiles = {"sara", "ian", "jake", "danny", "irons", "medusa", "clone",
		"ped", "drunk", "thug"};

	private final String w_actorFile = "sword";
	private final String g_actorFile = "gauntlet";
	private final String w_audioFile = "witchblade.wwv";
	private final String g_audioFile = "witchblade.wwv";
	
	public static WTAudioClip3D deathSound = null;
	private static final String deathAudioFile = "die2.wwv";

	private static WTAudioClip3D [] hitSounds = null;
	private static final String [] hitAudioFiles = {
		"pl_pain2.wwv",
		"pl_pain4.wwv",
		"pl_pain5.wwv",
		"pl_pain6.wwv",
		"pl_pain7.wwv",
	};

	private static WTAudioClip3D defendSound = null;
	private static final String defendAudioFile = "defend.wwv";

	private static WTAudioClip3D swingSound = null;
	private static final String swingAudioFile = "swordswing2.wwv";

	private int key_id_forward;
	private int key_id_back;
	private int key_id_strafe_l;
	private int key_id_strafe_r;
	private int key_id_turn_l;
	private int key_id_turn_r;
	private int key_id_jump;
	private int key_id_crouch;
	private int key_id_punch;
	private int key_id_kick;
	private int key_id_defend;
	private int key_id_defend_numlockalternate;
	private int key_id_warp;
	private int key_id_witchblade;
	private int key_id_gauntlet;
	private int key_id_toggleActor;
	private boolean key_shift_run;

	private int joy_id_forward;
	private int joy_id_back;
	private int joy_id_strafe_l;
	private int joy_id_strafe_r;
	private int joy_id_turn_l;
	private int joy_id_turn_r;
	private int joy_id_witchblade;
	private int joy_id_gauntlet;

	private int joy_id_punch;
	private int joy_id_kick;
	private int joy_id_defend;
	private int joy_id_warp;

	private float key_val_forward;
	private float key_val_back;
	private float key_val_strafe_l;
	private float key_val_strafe_r;
	private float key_val_turn_l;
	private float key_val_turn_r;
	private float key_val_jump;
	private float key_val_crouch;
	private float key_val_punch;
	private float key_val_kick;
	private float key_val_defend;
	private float key_val_warp;

	private float key_val_witchblade;
	private float key_val_gauntlet;

	private float key_val_toggleActor;

	/** Close-up camera position and look-at point; Camera keeps references to both. */
	public final cVector closeupCamPos = new cVector();
	public final cVector closeupTargetPos = new cVector();

	/** Nearest bullet that will hit the player, or null. */
	private Projectile threatBullet = null;
	/** Counts down in game time from 1.0 when a shot is fired. */
	private float shotTimer = 0.0f;
	private boolean bulletTime = false;
	private boolean shotPending = false;
	/** Unarmed or kick hits on the snake woman; Nottingham gives a hint on the first and sixth. */
	private int hint = 0;

	public  boolean visible = true;
	private int render_index = -1;
	private static int runWarnings = 0;

	public cVector pos = new cVector();
	public cVector posVel = new cVector();
	public cVector posAcc = new cVector();
	public cVector rot = new cVector();
	public cVector rotVel = new cVector();
	public cVector rotAcc = new cVector();
	public cVector worldPosVel = new cVector();
	/**
	 * These scratch vectors are static and shared by every instance. They hold nothing between
	 * calls.
	 */
	private static cVector desiredPosVel = new cVector();
	private static cVector desiredRotVel = new cVector();

	/** Maximum linear and angular velocity and acceleration */
	public static final cVector maxPosVel = new cVector( 40.0f, 300.0f, 80.0f);
	public static final cVector maxPosAcc = new cVector( 80.0f, 600.0f, 160.0f );

	public static final cVector maxRotVel = new cVector( 0.0f, 180.0f, 0.0f);
	public static final cVector maxRotAcc = new cVector( 0.0f, 2700.0f, 0.0f);

	public static final cVector gravity = new cVector( 0 , -322.0f , 0 );

	private cVector lastGoodPos = new cVector();

	private static cVector tempPos = new cVector();
	private static cVector stepPos = new cVector();

	private static cVector bestNormal = new cVector();
	private static cVector bestPoint = new cVector();

	private static cVector tVec = new cVector();
	private static cVector startingVel = new cVector();

	private float moveForward;
	private float moveBack;
	private float moveTurnR;
	private float moveTurnL;
	private float moveStrafeR;
	private float moveStrafeL;
	private boolean moveRun;
	private boolean moveJump;
	private boolean moveCrouch;
	private boolean movePunch;
	private boolean moveKick;
	private boolean moveDefend;
	private boolean moveWarp;
	private boolean animateWitchblade = false;

	private boolean swingEffect = false;
	private boolean kickEffect = false;
	private boolean punchEffect = false;
	private boolean defendEffect = false;
	private boolean hitEffect = false;
	private boolean blockEffect = false;
	private boolean awardEffect = false;

	private boolean witchbladeAnimating = false;
	private boolean witchblade_drawn = false;

	/** Running Controls */
	private float runTimer = 0.0f;
	/**
	 * Together these cap the run timer at 7: 5 s of full sprint, then 2 s of slowing.
	 */
	private static final float SPRINT_TIME = 5.0f;
	private static final float RUN_TIME = 2.0f;

	/** Jumping Controls */
	private int jumpFrames;

	/** Set when moving in the air, gives a slower turning acceleration */
	private boolean inAir;

	/** Players Moves */
	public boolean earnedMove_SwingPunch = false;
	public boolean earnedMove_KickHigh   = false;
	public boolean earnedMove_Uppercut   = false;
	public boolean earnedMove_TornadoKick = false;

	public boolean earnedMove_Gauntlet = false;
	public boolean earnedMove_Sword = false;
	public boolean earnedMove_Slash = false;

	private static final cVector tornadoVel = new cVector(5.0f , 0.0f , 0.0f);

	/** Collision Stuff */
	private Vector hitObjects = null;
	private WTGroup hitGroup = null;
	private cVector prevHitPos1 = null;
	private cVector prevHitPos2 = null;

	/** Possible states of the player: Nothing Special - 0
	     Talking to someone (not yet fighting) - 1
	     Fighting - 2 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_TALKING = 1;
	public static final int STATE_FIGHTING = 2;
	private int state = STATE_NORMAL;


	/** A list of NPC's that we are currently talking to or fighting with,
	     and their associated line effects */
	private LinkedList targets;
	private LinkedList targetLines;
	private NPC   lastTarget;
	private cVector targetPos = new cVector();

	private cVector fightCamVec = new cVector();

	private cMatrix localToWorld = new cMatrix();
	private cMatrix worldToLocal = new cMatrix();

	/** A reference to the cameraPos that follows the player */
	private Camera myCam;

	/** Some emitters */
	public Emitter hitEmitter = null;
	public Emitter blockEmitter = null;
	private Emitter braceletGlow = null;
	private Emitter activationEmitter = null;
	private Emitter[] swingEmitter = new Emitter[4];
	private Emitter kickEmitter = null;
	private Emitter punchEmitter = null;
	private Emitter awardEmitter = null;

	private Emitter[] defendEmitter = new Emitter[4];
	private cVector[] directions = new cVector[4];
	private float defendEffectTime = 0.0f;
	private float hitEffectTime = 0.0f;
	private float blockEffectTime = 0.0f;
	private float awardEffectTime = 0.0f;

	/** Position to reset the player to when they die */
	private cVector homePos = null;
	private cVector homeForward = null;
	private cVector homeUp = null;

	/** Players HP */
	private float hp = 100.0f;

	/** Player dead flag */
	private boolean dead = false;
	/** Number of lives */
	private int lives = 3;

	/** Inventory */
	private int inv_selection;
	private int inv_count;
	private int inv_max;

	/** Witchblade Sounds */
	private WTAudioClip3D witchbladeSound = null;
	private WTAudioClip3D gauntletSound = null;

	/** Witchblade States */
	public static final int WB_BRACELET = 0;
	public static final int WB_GAUNTLET = 1;
	public static final int WB_SWORD    = 2;

	/**
	 * Static, so every Player instance shares the weapon state.
	 */
	public static int witchbladeState = WB_BRACELET;

	/** The team this member is on */
	private int team = 1;

	/** Power Up */
	private static PowerUp droppedHealthPowerUp = null;

	/** Used for the first collision check at object startup */
	private boolean firstCheck = true;

	static cVector startPos = new cVector();
	static cVector startPosVel = new cVector();
	static cVector destPos = new cVector();

	WTCollisionInfo cInfo = null;
	static cVector cPos = new cVector();
	static cVector cNormal = new cVector();
	static cVector c2Pos = new cVector();
	static cVector c2Normal = new cVector();

	/** Maximum height it will step up in an attempt to clear up a collision */
	static final float STEP_HEIGHT = 5.0f;
	/** Maximum height it will step down in an attempt to clear up a collision*/
	static final float DROP_HEIGHT = 50.0f;
	/** Maximum height it will move up/down in an attempt to snap to ground at startup */
	static final float SNAP_HEIGHT = 500.0f;

	/** y component of surface normal < this means it's vertical */
	static final float VERT_Y = 0.1f;
	/** y component of surface normal > this means it's flat */
	static final float FLAT_Y = 0.9f;
	/** dot product between polys normal and movement direction < this means movement is parallel to face */
	static final float PARALLEL_DOT = 0.01f;

	/** Multiply the remaining motion vector by the normal vector product by this value to deflect off of objects */
	static final float COR = 1.01f;

	public boolean attacking = false;


	/** NPC types */
	static final int NPC_FRIEND   = 0;
	static final int NPC_THUG_1   = 1;
	static final int NPC_THUG_2   = 2;
	static final int NPC_THUG_3   = 3;
	static final int NPC_IAN      = 4;
	static final int NPC_BOUCHER  = 5;
	static final int NPC_CLONE    = 6;
	static final int NPC_COUNT    = 7;

	/** Move index for the npc damage array */
	static final int MOVE_JAB   = 0;
	static final int MOVE_PUNCH = 1;
	static final int MOVE_UPPERCUT = 2;
	static final int MOVE_G_JAB   = 3;
	static final int MOVE_G_PUNCH = 4;
	static final int MOVE_G_UPPERCUT = 5;
	static final int MOVE_STAB = 6;
	static final int MOVE_SLASH = 7;
	static final int MOVE_STRIKE = 8;
	static final int MOVE_KICK = 9;
	static final int MOVE_KICKHIGH = 10;
	static final int MOVE_TORNADOKICK = 11;
	static final int MOVE_COUNT = 12;

	/**
	 * Indexed as [NPC type][MOVE_ index][difficulty 0 to 2]. Rows must stay in the order of the
	 * MOVE_ constants, and the NPC blocks in the order of the NPC_ constants. Higher difficulty
	 * lowers the damage dealt.
	 */
	static final float[][][] npcDamage =
	{
		/** NPC_FRIEND */
		{
			{ 25.0f, 35.0f, 50.0f }, // MOVE_JAB
			{ 25.0f, 35.0f, 50.0f }, // MOVE_PUNCH
			{ 25.0f, 35.0f, 50.0f }, // MOVE_UPPERCUT
			{ 25.0f, 35.0f, 50.0f }, // MOVE_G_JAB
			{ 25.0f, 35.0f, 50.0f }, // MOVE_G_PUNCH
			{ 25.0f, 35.0f, 50.0f }, // MOVE_G_UPPERCUT
			{ 25.0f, 35.0f, 50.0f }, // MOVE_STAB
			{ 25.0f, 35.0f, 50.0f }, // MOVE_SLASH
			{ 25.0f, 35.0f, 50.0f }, // MOVE_STRIKE
			{ 25.0f, 35.0f, 50.0f }, // MOVE_KICK
			{ 25.0f, 35.0f, 50.0f }, // MOVE_KICKHIGH
			{ 25.0f, 35.0f, 50.0f }, // MOVE_TORNADO_KICK
		},

		/** NPC_THUG_1 */
		{
			{ 10.0f, 5.0f, 2.0f }, // MOVE_JAB
			{ 40.0f, 30.0f, 20.0f }, // MOVE_PUNCH
			{ 50.0f, 40.0f, 30.0f }, // MOVE_UPPERCUT
			{ 60.0f, 50.0f, 40.0f }, // MOVE_G_JAB
			{ 70.0f, 60.0f, 50.0f }, // MOVE_G_PUNCH
			{ 80.0f, 70.0f, 60.0f }, // MOVE_G_UPPERCUT
			{ 90.0f, 80.0f, 70.0f }, // MOVE_STAB
			{ 100.0f, 90.0f, 80.0f }, // MOVE_SLASH
			{ 100.0f, 100.0f, 90.0f }, // MOVE_STRIKE
			{ 20.0f, 15.0f, 10.0f }, // MOVE_KICK
			{ 40.0f, 30.0f, 20.0f }, // MOVE_KICKHIGH
			{ 50.0f, 40.0f, 30.0f }, // MOVE_TORNADO_KICK
		},

		/** NPC_THUG_2 */
		{
			{ 5.0f, 2.0f, 1.0f  },// MOVE_JAB
			{ 30.0f, 20.0f, 10.0f  },// MOVE_PUNCH
			{ 40.0f, 30.0f, 20.0f  },// MOVE_UPPERCUT
			{ 50.0f, 40.0f, 30.0f  },// MOVE_G_JAB
			{ 60.0f, 50.0f, 40.0f  },// MOVE_G_PUNCH
			{ 70.0f, 60.0f, 50.0f  },// MOVE_G_UPPERCUT
			{ 80.0f, 70.0f, 60.0f  },// MOVE_STAB
			{ 90.0f, 80.0f, 70.0f  },// MOVE_SLASH
			{ 100.0f, 90.0f, 80.0f },// MOVE_STRIKE
			{ 15.0f, 10.0f, 5.0f   },// MOVE_KICK
			{ 30.0f, 20.0f, 10.0f   },// MOVE_KICKHIGH
			{ 40.0f, 30.0f, 20.0f, },// MOVE_TORNADO_KICK
		},

		/** NPC_THUG_3 */
		{
			{  2.0f, 1.0f,  0.0f   }, // MOVE_JAB
			{  15.0f, 10.0f, 5.0f  }, // MOVE_PUNCH
			{  20.0f, 15.0f, 10.0f }, // MOVE_UPPERCUT
			{  35.0f, 30.0f, 25.0f }, // MOVE_G_JAB
			{  40.0f, 35.0f, 30.0f }, // MOVE_G_PUNCH
			{  45.0f, 40.0f, 35.0f }, // MOVE_G_UPPERCUT
			{  60.0f, 55.0f, 50.0f }, // MOVE_STAB
			{  65.0f, 60.0f, 55.0f }, // MOVE_SLASH
			{  70.0f, 65.0f, 60.0f }, // MOVE_STRIKE
			{  10.0f, 5.0f,  2.0f  }, // MOVE_KICK
			{  15.0f, 10.0f, 5.0f  }, // MOVE_KICKHIGH
			{  20.0f, 15.0f, 10.0f }, // MOVE_TORNADO_KICK
		},

		/** NPC_IAN */
		{
			{ 5.0f, 2.0f, 1.0f },// MOVE_JAB
			{ 15.0f, 10.0f, 5.0f  },// MOVE_PUNCH
			{ 20.0f, 15.0f, 10.0f  },// MOVE_UPPERCUT
			{ 35.0f, 30.0f, 25.0f  },// MOVE_G_JAB
			{ 40.0f, 35.0f, 30.0f  },// MOVE_G_PUNCH
			{ 45.0f, 40.0f, 35.0f  },// MOVE_G_UPPERCUT
			{ 60.0f, 55.0f, 50.0f  },// MOVE_STAB
			{ 65.0f, 60.0f, 55.0f  },// MOVE_SLASH
			{ 70.0f, 65.0f, 60.0f  },// MOVE_STRIKE
			{ 10.0f, 5.0f, 2.0f  },// MOVE_KICK
			{ 15.0f, 10.0f, 5.0f  },// MOVE_KICKHIGH
			{ 20.0f, 15.0f, 10.0f  },// MOVE_TORNADO_KICK
		},

		/** NPC_BOUCHER */
		{
			{ 5.0f, 2.0f, 1.0f },// MOVE_JAB
			{ 15.0f, 10.0f, 5.0f  },// MOVE_PUNCH
			{ 20.0f, 15.0f, 10.0f  },// MOVE_UPPERCUT
			{ 35.0f, 30.0f, 25.0f  },// MOVE_G_JAB
			{ 40.0f, 35.0f, 30.0f  },// MOVE_G_PUNCH
			{ 45.0f, 40.0f, 35.0f  },// MOVE_G_UPPERCUT
			{ 60.0f, 55.0f, 50.0f  },// MOVE_STAB
			{ 65.0f, 60.0f, 55.0f  },// MOVE_SLASH
			{ 70.0f, 65.0f, 60.0f  },// MOVE_STRIKE
			{ 10.0f, 5.0f, 2.0f  },// MOVE_KICK
			{ 15.0f, 10.0f, 5.0f  },// MOVE_KICKHIGH
			{ 20.0f, 15.0f, 10.0f  },// MOVE_TORNADO_KICK
		},

		/** NPC_CLONE */
		{
			{ 2.0f, 1.0f, 0.0f   }, // MOVE_JAB
			{ 15.0f, 10.0f, 5.0f  }, // MOVE_PUNCH
			{ 20.0f, 15.0f, 10.0f }, // MOVE_UPPERCUT
			{ 35.0f, 30.0f, 25.0f }, // MOVE_G_JAB
			{ 40.0f, 35.0f, 30.0f }, // MOVE_G_PUNCH
			{ 45.0f, 40.0f, 35.0f }, // MOVE_G_UPPERCUT
			{ 60.0f, 55.0f, 50.0f }, // MOVE_STAB
			{ 65.0f, 60.0f, 55.0f }, // MOVE_SLASH
			{ 70.0f, 65.0f, 60.0f }, // MOVE_STRIKE
			{ 10.0f, 5.0f, 2.0f  },// MOVE_KICK
			{ 15.0f, 10.0f, 5.0f  },// MOVE_KICKHIGH
			{ 20.0f, 15.0f, 10.0f }, // MOVE_TORNADO_KICK

		},
	};

	private void clearTargets() {
		if (targets == null)
			return;

		for ( int i=0; i<targets.size(); i++) {
			NPC t = (NPC) targets.get(i);
		}

		targets.clear();
		targets = null;

		state = STATE_NORMAL;
	}

	private void clearTargetLines() {
		if ( targetLines != null) {
			for ( int i=0; i<targetLines.size(); i++ ) {
				WTContainer line = (WTGroup) targetLines.get(i);
				stage.removeObject(line);
				line.detach();
			}
		}
		targetLines = null;
	}

	public void undoAttachments() {
		// Detach all defend emitters and sounds
		if ( character.handBone == null )
			return;

		character.handBone.removeObject(defendSound);
		character.handBone.removeObject(swingSound);

		for ( int i=0; i<4; i++ )
			defendEmitter[i].detachFrom( character.handBone );

		activationEmitter.detachFrom( character.handBone );
		braceletGlow.detachFrom( character.handBone );
	}

	/** Starts and updates special moves (attacks and blocking) and checks their hits */
	private void specialMovesLogic( float timeStep )
	{
		/** See if a special move should be played */
		checkForSpecialMoves();

		/** Update the current special move */
		character.updateSpecialMove( timeStep );

		/** Check for punch/kick and block out the key movements, and start the associated move */
		attacking = false;

		// The move and its time are read after updateSpecialMove. A move that ended this frame
		// already reads as 0 here.
		int specialMove = character.getSpecialMove();
		float specialTime = character.getSpecialTime();

		/** Defending (14) stops all movement */
		if ( specialMove == 14 ) {
			// Blocking roots the player in place. Because checkForSpecialMoves has already run,
			// clearing these flags only affects this frame's movement.
			moveForward = 0;
			moveBack = 0;
			moveStrafeR = 0;
			moveStrafeL = 0;
			moveRun = false;
			moveCrouch = false;
			movePunch = false;
			moveKick = false;
			moveDefend = false;
			moveWarp = false;
		} else if ( specialMove != 0 ) {
			// we are attacking, force stop of movements
			moveForward *= 0.2f;
			// During an attack, forward and strafe input keep 20% and backing off is removed, so
			// the attacker can drift but not retreat.
			moveBack = 0;
			moveStrafeR *= 0.2f;
			moveStrafeL *= 0.2f;
			moveRun = false;
			moveCrouch = false;
			movePunch = false;
			moveKick = false;
			moveDefend = false;
			moveWarp = false;
		}

		/** Face the players target each frame for most attacks */
		switch ( specialMove )
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
			case 10:
			case 11:
			case 12:
			// Aim assist turns toward the target when it is within 90 degrees on difficulty 0, or
			// within 20 degrees on difficulty 1. Higher difficulties get no assist. Strike (5)
			// never turns.
			if ( GameObject.difficulty == 0 )
				// Super assisted lock on for now
				faceTargetPos( 90.0f );
			else if ( GameObject.difficulty == 1 )
				faceTargetPos( 20.0f );
			break;
		}

		/** Check for hits during the active part of each attack */
		switch ( specialMove )
		{
			case 1: // Jab
			// Each attack only tests for hits inside its own window of time into the move. Outside
			// the window, attacking stays false and the hit list is cleared below.
			if ( specialTime >= 0.1f && specialTime <= 0.32f )
				checkPunchCollision();
			break;

			case 2: // Swing Punch
			if ( specialTime >= 0.5f && specialTime <= 0.72f )
				checkPunchCollision();
			break;

			case 3: // Stab
			if ( specialTime >= 0.4f && specialTime <= 0.69f )
				checkPunchCollision();
			break;

			case 4: // Slash
			if ( specialTime >= 0.3f && specialTime <= 0.52f )
				checkPunchCollision();
			break;

			case 5: // Strike
			if ( specialTime >= 0.1f && specialTime <= 0.32f )
				checkPunchCollision();
			break;

			case 6: // Uppercut
			if ( specialTime >= 0.3f && specialTime <= 0.52f )
				checkPunchCollision();
			break;

			case 10: // Kick
			if ( specialTime >= 0.2f && specialTime <= 0.64f )
				checkKickCollision();
			break;

			case 11: // High Kick
			if ( specialTime >= 0.3f && specialTime <= 0.63f )
				checkKickCollision();
			break;

			case 12: // Tornado Kick
			// Special code to fake a motion based on how far we are along in
			//   the motion
			worldPosVel.set( tornadoVel );

			// The tornado kick overwrites the world velocity with a 5 units-per-second drift along
			// the player's local x. move() takes this as its starting velocity.
			localToWorld.transform3x3Vector( worldPosVel );

			if ( specialTime >= 0.5f && specialTime <= 0.89f )
				checkKickCollision();
			break;
		}

		if ( attacking == false ) {
			// Each object can be hit once per attack. The list and the last-frame sweep points
			// reset whenever no hit window is active, so the next attack can hit the same object
			// again.
			hitObjects.removeAllElements();
			prevHitPos1 = null;
			prevHitPos2 = null;
			if ( swingEffect ) hideSwingEffect();
			if ( kickEffect  ) hideKickEffect();
			if ( punchEffect ) hidePunchEffect();
		}
	}

	private void updateWitchblade( float timeStep ) {

		try {

			// Waiting to equip
			if ( witchbladeAnimating == false )
			{
				// Toggle Sword
				if ( key_val_witchblade != 0 && earnedMove_Sword )
				{
					// A toggle is only taken while no draw or sheathe animation is running. The
					// key value is cleared afterwards, so one press gives one toggle.
					witchbladeAnimating  = true;

					if ( witchblade_drawn == false ) {
						character.setWeaponFile( media.getCharacterString(w_actorFile) );
						// witchbladeState changes at once on the press. witchblade_drawn flips
						// only when the animation below reports it has finished.
						witchbladeState = WB_SWORD;
						if ( witchbladeState == WB_SWORD )
						{
							cVector handPos = new cVector(
								(WTVector3D) ((WTContainer)character.handBone).getAbsolutePosition());
							playClip3D( witchbladeSound, handPos, true );
							if  ( activationEmitter != null ) {
								activationEmitter.setVisible(true);
								activationEmitter.setVisibleTimer(0.25f);
							}
						}

						// Gauntlet Flare up
						if ( witchbladeState == WB_GAUNTLET )
						{
							cVector handPos = new cVector(
								(WTVector3D) ((WTContainer)character.handBone).getAbsolutePosition());
							playClip3D( gauntletSound, handPos, true );
							if  ( activationEmitter != null ) {
								activationEmitter.setVisible( true );
								activationEmitter.setVisibleTimer( 0.25f );
							}
						}
					} else {
						// Pressing either weapon key while something is drawn sheathes back to the
						// bracelet.
						witchbladeState = WB_BRACELET;
					}

					// Startup the cinematic
					camera.startWitchbladeCinematic( 0.5f, 1.0f, 90.0f );

					// Turn off our flag for toggeling the witchblade
					key_val_witchblade = 0;
				}

				// Toggle Gauntlet
				if ( key_val_gauntlet != 0 && earnedMove_Gauntlet )
				{
					// The gauntlet toggle follows the same rules as the sword toggle, gated by its
					// own earned flag.
					witchbladeAnimating  = true;

					if ( witchblade_drawn == false ) {
						character.setWeaponFile( media.getCharacterString(g_actorFile) );
						witchbladeState = WB_GAUNTLET;
						if ( witchbladeState == WB_SWORD )
						{
							cVector handPos = new cVector(
								(WTVector3D) ((WTContainer)character.handBone).getAbsolutePosition());
							playClip3D( witchbladeSound, handPos, true );
							if  ( activationEmitter != null ) {
								activationEmitter.setVisible(true);
								activationEmitter.setVisibleTimer(0.25f);
							}
						}

						// Gauntlet Flare up
						if ( witchbladeState == WB_GAUNTLET )
						{
							cVector handPos = new cVector(
								(WTVector3D) ((WTContainer)character.handBone).getAbsolutePosition());
							playClip3D( gauntletSound, handPos, true );
							if  ( activationEmitter != null ) {
								activationEmitter.setVisible( true );
								activationEmitter.setVisibleTimer( 0.25f );
							}
						}
					} else {
						witchbladeState = WB_BRACELET;
					}

					// Startup the cinematic
					camera.startWitchbladeCinematic( 0.5f, 1.0f, 60.0f );

					// Turn off our flag for toggeling the witchblade
					key_val_gauntlet = 0;
				}
			} else {
				switch ( Camera.cameraState )
				{
				default:
					// Animate the blade out
					witchbladeAnimating = character.animateWitchblade( timeStep, !witchblade_drawn );
					// animateWitchblade returns false once the animation is done. The drawn flag
					// flips on that frame only.
					if ( !witchbladeAnimating ) // all done be, switch the setting
						witchblade_drawn = !witchblade_drawn;
					break;
				}
			}

			if ( swingEmitter != null )
			{
				if ( character.weaponPoints[0] != null && character.weaponPoints[1] != null ) {
					cVector p0 = new cVector( (WTVector3D) ((WTContainer)character.weaponPoints[0]).getAbsolutePosition() );
					cVector p1 = new cVector( (WTVector3D) ((WTContainer)character.weaponPoints[1]).getAbsolutePosition() );
					// The four swing emitters sit at p1, the midpoint, and the quarter and
					// three-quarter points between p0 and p1. Slots 1 to 3 are clones made in
					// initEffects.
					cVector p0B = cVector.midpoint(p0, p1);

					swingEmitter[0].setPosition( p1 );
					swingEmitter[1].setPosition( cVector.midpoint(p0, p1) );
					swingEmitter[2].setPosition( cVector.midpoint(p0B, p0) );
					swingEmitter[3].setPosition( cVector.midpoint(p0B, p1) );
				}
			}

			// Update the kick and punch emitter positions
			if ( kickEmitter != null ) {
				if ( character.footBone != null ) {
					cVector p0 = new cVector( (WTVector3D) ((WTContainer)character.footBone).getAbsolutePosition() );
					kickEmitter.setPosition( p0 );
				}
			}

			if ( punchEmitter != null ) {
				if ( character.handBone != null ) {
					cVector p0 = new cVector( (WTVector3D) ((WTContainer)character.handBone).getAbsolutePosition() );
					punchEmitter.setPosition( p0 );
				}
			}

			// Update the defend Effect
			if ( defendEffect != false )
			{
				// While the defend effect is on, each emitter drifts every frame by its own random
				// direction, which is picked in showDefendEffect.
				for ( int i=0; i<4; i++ ) defendEmitter[i].moveBy(directions[i].x,
						directions[i].y, directions[i].z );
			}
		} catch (Exception e){
			out(e);
		}
	}

	public void removeTarget( NPC npc ) {
		if ( targets == null ) return;

		targets.remove( npc );

		// An empty target list is dropped, which returns the player to the normal state.
		if ( targets.size() == 0 ) {
			targets = null;
			state = STATE_NORMAL;
		}
	}

	public void setDavesBindings() {
		key_id_forward = input.bind( "KEY_W", "forward", this );
		key_id_back = input.bind( "KEY_S", "back", this );
		key_id_strafe_l = input.bind( "KEY_A", "strafe_l", this );
		key_id_strafe_r = input.bind( "KEY_D", "strafe_r", this );
		key_id_turn_l = input.bind( "KEY_LEFT_ARROW", "turn_l", this );
		key_id_turn_r = input.bind( "KEY_RIGHT_ARROW", "turn_r", this );
		key_id_punch = input.bind( "KEY_UP_ARROW", "punch", this );
		key_id_kick = input.bind( "KEY_DOWN_ARROW", "kick", this );
		key_id_defend = input.bind( "KEYPAD_0", "defend", this );
		key_id_defend_numlockalternate = input.bind( "KEY_INS", "defend2", this );

		key_shift_run = false;

		joy_id_forward = input.bind( "JOY_Y_NEG", "joyforward", this );
		joy_id_back = input.bind( "JOY_Y_POS", "joyback", this );
		joy_id_turn_l = input.bind( "JOY_X_NEG", "joyturn_l", this );
		joy_id_turn_r = input.bind( "JOY_X_POS", "joyturn_r", this );
		joy_id_strafe_l = input.bind( "JOY_BUTTON6", "joystrafe_l", this );
		joy_id_strafe_r = input.bind( "JOY_BUTTON7", "joystrafe_r", this );
		joy_id_punch = input.bind( "JOY_BUTTON0", "joypunch", this );
		joy_id_kick = input.bind( "JOY_BUTTON1", "joykick", this );
		joy_id_defend = input.bind( "JOY_BUTTON2", "joydefend", this );
	}

	/** Update the given key or joystick input value */
	public void notifyOfChange(int input_id, String control_name, float value)
	{
		// Keyboard and joystick feed the same value per action, so the most recent event from
		// either device wins. When an id matches more than one field, the first branch in this
		// chain takes it.
		if ( input_id == key_id_forward || input_id == joy_id_forward ) {
			key_val_forward = value;
		} else if ( input_id == key_id_back || input_id == joy_id_back ) {
			key_val_back = value;
		} else if ( input_id == key_id_strafe_l || input_id == joy_id_strafe_l ) {
			key_val_strafe_l  = value;
		} else if ( input_id == key_id_strafe_r || input_id == joy_id_strafe_r ) {
			key_val_strafe_r = value;
		} else if ( input_id == key_id_turn_l || input_id == joy_id_turn_l ) {
			key_val_turn_l  = value;
		} else if ( input_id == key_id_turn_r || input_id == joy_id_turn_r ) {
			key_val_turn_r = value;
		} else if ( input_id == key_id_jump ) {
			key_val_jump = value;
		} else if ( input_id == key_id_crouch ) {
			key_val_crouch = value;
		} else if ( input_id == key_id_punch || input_id == joy_id_punch ) {
			key_val_punch = value;
		} else if ( input_id == key_id_kick  || input_id == joy_id_kick ) {
			key_val_kick = value;
		} else if ( input_id == key_id_defend
			|| input_id == key_id_defend_numlockalternate || input_id == joy_id_defend ) {
			key_val_defend = value;
		} else if ( input_id == key_id_warp  || input_id == joy_id_warp ) {
			key_val_warp = value;
		} else if ( input_id == key_id_witchblade  || input_id == joy_id_witchblade ) {
			key_val_witchblade = value;
		} else if ( input_id == key_id_gauntlet  || input_id == joy_id_gauntlet ) {
			key_val_gauntlet = value;
		} else if ( input_id == key_id_toggleActor ) {
			key_val_toggleActor = value;
		}
	}

	/** Checks for a collision with hit objects in order to do punch damage logic */
	public void checkPunchCollision()
	{
		// These are set before the sword branch. checkWitchbladeCollision depends on the caller
		// having marked the attack and used up the punch key.
		attacking = true;
		key_val_punch = 0.0f;

		if ( witchbladeState == WB_SWORD ) {
			// Check Slash
			checkWitchbladeCollision();
			return;
		}

		// The early returns come before stage.addObject, so hitGroup is never left on the stage.
		if ( character.handBone == null || character.weaponBone == null )
			return;

		showPunchEffect();

		// Grab the two Bone Positions that need to be rendered as a line
		WTVector3D boneA = ((WTContainer)character.handBone).getAbsolutePosition();
		WTVector3D boneB = ((WTContainer)character.weaponBone).getAbsolutePosition();

		// Update the position of the Collision Box
		stage.addObject(hitGroup);
		((WTContainer)hitGroup).makeCollisionBox(1);
		((WTContainer)hitGroup).setAbsolutePosition(
			boneB.getX(),
			boneB.getY(),
			boneB.getZ()
		);

		// Check if the Collision Bounding Box between the Two Bones
		WTCollisionInfo cInfo = ((WTContainer)hitGroup).checkCollision(
			boneA.getX(),
			boneA.getY(),
			boneA.getZ(),
			false,
			38 );

		// HACK: check the position A, B points from the last frame
		if ( cInfo == null && prevHitPos1 != null ) {
			((WTContainer)hitGroup).setAbsolutePosition(
				prevHitPos1.x,
				prevHitPos1.y,
				prevHitPos1.z
			);

			// If the current segment missed, this sweeps from last frame's weapon-bone point to
			// this frame's. A fast swing that jumped past a target between frames can still hit
			// it.
			cInfo = ((WTContainer)hitGroup).checkCollision(
				boneB.getX(),
				boneB.getY(),
				boneB.getZ(),
				false,
				38 );
		}

		if ( cInfo == null && prevHitPos2 != null ) {
			// Check if the Collision Bounding Box between the Two Bones
			((WTContainer)hitGroup).setAbsolutePosition(
				prevHitPos2.x,
				prevHitPos2.y,
				prevHitPos2.z
			);

			// The second fallback sweeps last frame's hand point to this frame's.
			cInfo = ((WTContainer)hitGroup).checkCollision(
				boneA.getX(),
				boneA.getY(),
				boneA.getZ(),
				false,
				38 );
		}

		// If a collision occured and it is with a NPC,
		//   lets assume we got him with our punch
		if ( cInfo != null )
		{
			// The user data tells us what was hit
			Object o = cInfo.getHitObject().getUserData();

			// hitObjects makes a single attack hit each object at most once, even though the
			// window spans many frames.
			if ( hitObjects.contains(o) == false ) {
				hitObjects.addElement(o);

				cVector hitPos = new cVector( (WTVector3D)cInfo.getNewPosition() ) ;

				// Do damage to an npc
				if ( o instanceof NPC ) {
					NPC npc = (NPC)o;

					if ( damageNPC( npc, character.getSpecialMove(), witchbladeState ) == true ) {
						// Draw a hit
						if ( hitEmitter != null && npc.isDead() == false )
							showHitEffect( hitPos );
					} else if ( blockEmitter != null && npc.isDead() == false ) {
						// Draw a block
						showBlockEffect( hitPos );
					}
				}
				else if ( o instanceof BuildingBlock ) {
					// Only gauntlet punches do damage to blocks and decorations. Bare-hand punches
					// report a hit with 0 damage.
					if ( witchbladeState == Player.WB_GAUNTLET )
						((BuildingBlock)o).DamageCallback( 1.0f, hitPos );
					else
						((BuildingBlock)o).DamageCallback( 0.0f, hitPos );
				}
				else if ( o instanceof Decoration ) {
					if ( witchbladeState == Player.WB_GAUNTLET )
						((Decoration)o).DamageCallback( 1.0f, hitPos );
					else
						((Decoration)o).DamageCallback( 0.0f, hitPos );
				}
			}
		}

		// hitGroup is on the stage only for the length of these checks. Every path after addObject
		// has to reach this removal.
		stage.removeObject(hitGroup);

		// Save the last position so we can interpolate
		if ( prevHitPos1 == null )
			prevHitPos1 = new cVector( boneB.getX(), boneB.getY(), boneB.getZ() );
		else
			prevHitPos1.set( boneB.getX(), boneB.getY(), boneB.getZ() );

		if ( prevHitPos2 == null )
			prevHitPos2 = new cVector( boneA.getX(), boneA.getY(), boneA.getZ() );
		else
			prevHitPos2.set( boneA.getX(), boneA.getY(), boneA.getZ() );
	}

	/** Checks for a collision with hit objects in order to do kick damage logic */
	public void checkKickCollision() {
		// Kicks sweep from knee to foot. prevHitPos1 holds the knee and prevHitPos2 the foot, the
		// opposite of the punch's storage order.
		attacking = true;
		key_val_kick = 0.0f;

		if ( character.footBone == null || character.kneeBone == null )
			return;

		showKickEffect();

		// Grab the two Bone Positions that need to be rendered as a line
		WTVector3D boneA = ((WTContainer)character.kneeBone).getAbsolutePosition();
		WTVector3D boneB = ((WTContainer)character.footBone).getAbsolutePosition();

		// Update the position of the Collision Box
		stage.addObject(hitGroup);
		((WTContainer)hitGroup).makeCollisionBox(1);
		((WTContainer)hitGroup).setAbsolutePosition(
			boneA.getX(),
			boneA.getY(),
			boneA.getZ()
		);

		// Check if the Collision Bounding Box between the Two Bones
		WTCollisionInfo cInfo = ((WTContainer)hitGroup).checkCollision(
			boneB.getX(),
			boneB.getY(),
			boneB.getZ(),
			false,
			38 );

		// HACK: check the position A, B points from the last frame
		if ( cInfo == null && prevHitPos1 != null ) {
			((WTContainer)hitGroup).setAbsolutePosition(
				prevHitPos1.x,
				prevHitPos1.y,
				prevHitPos1.z
			);

			cInfo = ((WTContainer)hitGroup).checkCollision(
				boneA.getX(),
				boneA.getY(),
				boneA.getZ(),
				false,
				38 );
		}

		if ( cInfo == null && prevHitPos2 != null ) {
			// Check if the Collision Bounding Box between the Two Bones
			((WTContainer)hitGroup).setAbsolutePosition(
				prevHitPos2.x,
				prevHitPos2.y,
				prevHitPos2.z
			);

			cInfo = ((WTContainer)hitGroup).checkCollision(
				boneB.getX(),
				boneB.getY(),
				boneB.getZ(),
				false,
				38 );
		}

		// If a collision occured and it is with a NPC,
		//   lets assume we got him with our kick
		if ( cInfo != null )
		{
			// The user data tells us what was hit
			Object o = cInfo.getHitObject().getUserData();

			// Kicks never damage blocks or decorations; they always pass 0 damage.
			if ( hitObjects.contains(o) == false ) {
				hitObjects.addElement(o);

				cVector hitPos = new cVector( (WTVector3D)cInfo.getNewPosition() ) ;

				// Do damage to an npc
				if ( o instanceof NPC ) {
					NPC npc = (NPC)o;

					if ( damageNPC( npc, character.getSpecialMove(), witchbladeState ) == true ) {
						// Draw a hit
						if ( hitEmitter != null && npc.isDead() == false )
							showHitEffect( hitPos );
					} else if ( blockEmitter != null && npc.isDead() == false ) {
						// Draw a block
						showBlockEffect( hitPos );
					}
				}
				else if ( o instanceof BuildingBlock ) {
					((BuildingBlock)o).DamageCallback( 0.0f, hitPos );
				}
				else if ( o instanceof Decoration ) {
					((Decoration)o).DamageCallback( 0.0f, hitPos );
				}
			}
		}

		stage.removeObject(hitGroup);

		// Save the last position so we can interpolate
		if ( prevHitPos1 == null )
			prevHitPos1 = new cVector( boneA.getX(), boneA.getY(), boneA.getZ() );
		else
			prevHitPos1.set( boneA.getX(), boneA.getY(), boneA.getZ() );

		if ( prevHitPos2 == null )
			prevHitPos2 = new cVector( boneB.getX(), boneB.getY(), boneB.getZ() );
		else
			prevHitPos2.set( boneB.getX(), boneB.getY(), boneB.getZ() );
	}

	private void hideKickEffect() {
		kickEffect = false;
		kickEmitter.setEnabled(false);
	}

	private void hidePunchEffect() {
		punchEffect = false;
		punchEmitter.setEnabled(false);
	}


	public void hideDefendEffect() {
		defendEffect = false;
		for ( int i=0; i<4; i++ )
			defendEmitter[i].setVisible(false);
	}

	public void hideHitEffect() {
		hitEmitter.setVisible(false);
	}

	public void awardHealth( float hp ) {
		this.hp += hp; // Increment the Hp by the parameter...

		// HP is capped at 100. Going over 120 before the cap also gives a life, with at most 3
		// lives. For example, 90 + 40 = 130 gives a life and sets HP to 100, while 90 + 25 = 115
		// only sets HP to 100.
		if ( this.hp > 100 ) {  // Check to see if we'll get a free life
			if ( this.hp > 120 ) {
				++lives;
				if ( lives > 3 )
					lives = 3;
			}
			this.hp = 100; // if so, set the Hp to 100...
		}
	}

	public void dropHealth( cVector pos ) {
		// only drop health if hp is 90 or less
		if ( hp <= 90 && droppedHealthPowerUp != null && droppedHealthPowerUp.active == false ) {
			// There is one shared health pickup. It is only placed, 30 units above pos, when HP is
			// 90 or less and the pickup is not already out.
			droppedHealthPowerUp.active = true;
			droppedHealthPowerUp.in_view = true;

			// Set the health visible
			droppedHealthPowerUp.setVisible( true );
			droppedHealthPowerUp.setPosition(pos.x, pos.y + 30, pos.z);
		}
	}

	/* Calculate the cameraPos position and target based on the player's state (normal, fighting, talking)
	     This function may be called externally and needs to do its own collision detection */
	public void calcCloseupInfo() {
		/* This is called externally when the camera pos is needed, its position
		     wiil depend on what action the player is doing (normal, fighting, talking)
		   2nd point of interest is in camTarget vector
		*/
		if (dead) {
			// When dead, the camera sits 200 units above and 10 behind the player, looking at the
			// player.
			closeupCamPos.set(position);
			closeupCamPos.addScaled(forward, -10.0f);
			closeupCamPos.addScaled(up, 200.0f);
			closeupTargetPos.set(position);
			return;
		}

		// A non-normal state with no targets falls through to the default camera at the bottom.
		if (state!=STATE_NORMAL && targets!=null && targets.size()!=0) {
			if (state==STATE_TALKING) {
				// get direction from us to targetted npc
				NPC dude = (NPC) targets.getFirst();
				// Talking always frames the first target in the list.
				tVec.set(dude.getPosition());
				tVec.sub( position ); // tVec = direction from us to target (ignoring y component for now)

				cVector toCamera = new cVector(game.getCamera().getPosition());
				toCamera.sub( position ); // toCamera is our direction to cameraPos

				// up × toTarget gives a side vector about as long as the distance to the target.
				// It is flipped to the side the current camera is on, raised to at least 100
				// units, and set 70 units high. A target 60 units away still gets a 100-unit side
				// offset.
				closeupCamPos.makeCrossProduct(up,tVec); // this points our camera to our right (yes?)
				if (cVector.dot(closeupCamPos,toCamera)<0) closeupCamPos.scale(-1); // make camera point away from way we're facing
				if (closeupCamPos.length()<100) closeupCamPos.setMagnitude(100); // keep camera at least one metre away to our right?
				closeupCamPos.y=70; // fixed camera height, relative to player (maybe should be relative to y of character bones?)
				// add our position to get world position of camera for now
				tVec.scale(0.5f);
				// The camera is anchored at the midpoint between the player and the target, then
				// pushed out sideways.
				tVec.add(position); // tVec holds our position plus direction to target which we multiply by 0.5f
				tVec.add(closeupCamPos);

				// make sure camera isn't underground or underwater or inside some big rock
				stage.addObject(hitGroup);
				((WTContainer)hitGroup).makeCollisionBox(1); // yikes! just for closeup collision check!
				((WTContainer)hitGroup).setAbsolutePosition(position.x,position.y,position.z);
				// This sweeps the line from the player to the proposed camera point. A hit means
				// the view would be blocked.
				WTCollisionInfo cInfo = ((WTContainer)hitGroup).checkCollision(tVec.x,tVec.y,tVec.z,false,62);

				if (cInfo!=null) {
					// do something about the collision between us and the closeup camera position's line segment
					tVec.sub(closeupCamPos);
					// The first fallback mirrors the side offset to the other side of the
					// midpoint.
					closeupCamPos.x=-closeupCamPos.x; // make camera point backwards
					closeupCamPos.z=-closeupCamPos.z;
					tVec.add(closeupCamPos);
					// make sure camera isn't underground or underwater or inside some big rock again
					((WTContainer)hitGroup).setAbsolutePosition(position.x,position.y,position.z);
					WTCollisionInfo cInfo2 = ((WTContainer)hitGroup).checkCollision(tVec.x,tVec.y,tVec.z,false,62);
					if (cInfo2!=null) {
						// do something about the collision between us and THIS closeup camera position's line segment
						// make camera point backwards up at sky
						tVec.sub(closeupCamPos);
						// The last fallback leaves a 1-unit horizontal offset and puts the camera
						// 120 units up, almost straight overhead.
						closeupCamPos.y=0;
						closeupCamPos.setMagnitude(-1);
						closeupCamPos.y=120;
						tVec.add(closeupCamPos);
					}
				}
				stage.removeObject(hitGroup);


				closeupTargetPos.set(tVec);
				closeupTargetPos.sub(closeupCamPos);
				closeupTargetPos.addScaled(up, 40.0f);
				closeupCamPos.set(tVec);
			} else {
				// During bullet time the camera lies on the line from the bullet through the
				// player, at the bullet's height.
				if ( bulletTime && threatBullet != null ) {

					// Find vector from bullet to player
					cVector bad = new cVector();
					bad.set( position );
					bad.y = ((GameObject)threatBullet).position.y;
					closeupTargetPos.set(bad);
					closeupCamPos.set(closeupTargetPos);
					closeupCamPos.sub( ((GameObject)threatBullet).position );
					closeupCamPos.y = 0.0f;

					if ( justShotAt() ) {
						// Just after a shot, the camera sits 120 units past the bullet on the side
						// away from the player and 30 up. Otherwise it sits 10 units past the
						// bullet and 5 up.
						closeupCamPos.setMagnitude(-120);
						closeupCamPos.y = 30.0f;
					} else {
						closeupCamPos.setMagnitude(-10);
						closeupCamPos.y = 5.0f;
					}

					closeupCamPos.add( ((GameObject)threatBullet).position );
				} else {
					// off to the side camera positioning, weighted by the targets
					float playerHeading = headingTo(game.getCamera().getPosition(), this.position);
					float deltaHeading = 0.0f;
					float totalWeight = 0.0f;
					cVector camPos1 = new cVector(); // Will be the cameraPos on the side
					cVector camPos2 = new cVector(); // Will be the cameraPos above
					boolean useTopView = false;

					for (int i=0;i<targets.size();i++) {
						cVector targetPos = ((NPC) targets.get(i)).getPosition();
						float distSquared = cVector.distance(position, targetPos);
						float targetHeading = headingTo(position,targetPos);

						// Targets within 100 units pull the camera toward a side view of them.
						// Their weight goes from 1 at 100 units to 10 at 50 units or closer; at 75
						// units it is 1 + 9 × 25 / 50 = 5.5. Farther targets pull toward their own
						// heading with weight 1.
						if (distSquared<100.0f) {
							useTopView = true;

							// a target is close to our player

							float maxWeight = 10.0f; // weight for turnTo that has biggest effect on results below here
							float turnAdjust = targetHeading+90.0f;
							while (turnAdjust>180.0f) turnAdjust -= 360.0f;
							if (Math.abs(turnTo( playerHeading, turnAdjust )) > 90.0f) {
								// use the other side of the target instead
								turnAdjust += 180.0f;
								while (turnAdjust>180.0f) turnAdjust -= 360.0f;
							}

							// adjust cameraPos pos more directly toward cameraPos, and less toward player's desired position, as
							//   the distance to the cameraPos gets smaller (# from 50 to 100).

							if (distSquared>50.0f)
							{
								turnAdjust += turnTo(turnAdjust,targetHeading) * (distSquared - 50.0f) / 50.0f;
								maxWeight = 1.0f + 9.0f * (100.0f - distSquared) / 50.0f;
							}

							deltaHeading += turnTo(playerHeading,turnAdjust)*maxWeight;
							totalWeight += maxWeight;

						} else {
							deltaHeading += turnTo(playerHeading,targetHeading);
							totalWeight += 1.0f;
						}
					}

					// Each target adds at least 1 to totalWeight, so with any targets this always
					// divides.
					if (totalWeight>=1.0f) deltaHeading /= totalWeight; // divide turnTo's by number of targets for average (that doesn't favour first target)

					// The camera sits 80 units up and 100 behind, turned to the weighted heading.
					tVec.set(0,80.0f,-100.0f); // up and back a little

					float wantedHeading = deltaHeading+playerHeading;
					while (wantedHeading>180.0f) wantedHeading-=360.0f;
					while (wantedHeading<-180.0f) wantedHeading+=360.0f;

					tVec.rotateY(degreesToRadians(wantedHeading)); // places tVec to point correctly from player to cameraPos

					tVec.add(position); // tVec now holds a world position
					camPos1.set(tVec);

					if ( useTopView == false ) {
						closeupCamPos.set(camPos1);
					} else {
						// Ok, the camera view is too close lets consider using a top view?

						// check for collision
						stage.addObject(hitGroup);
						((WTContainer)hitGroup).makeCollisionBox(1); // yikes! just for closeup collision check!
						((WTContainer)hitGroup).setAbsolutePosition(
							position.x,
							position.y + 30,
							position.z);
						// The view test starts 30 units above the player's feet.
						WTCollisionInfo cInfo = ((WTContainer)hitGroup).checkCollision(
							camPos1.x, 	camPos1.y, camPos1.z,false,56);

						if ( cInfo != null ) {
							float deltaHeading2 = 0.0f;
							float totalWeight2 = 0.0f;
							for (int i=0;i<targets.size();i++) {
								cVector targetPos = ((NPC) targets.get(i)).getPosition();
								float distSquared = cVector.distance(position, targetPos);
								float targetHeading = headingTo(position,targetPos);

								if (distSquared<100.0f) {
									// a target is close to our player

									float maxWeight = 10.0f; // weight for turnTo that has biggest effect on results below here
									float turnAdjust = targetHeading+90.0f;
									while (turnAdjust>180.0f) turnAdjust -= 360.0f;
									if (Math.abs(turnTo( playerHeading, turnAdjust )) > 90.0f) {
										// use the other side of the target instead
										turnAdjust += 180.0f;
										while (turnAdjust>180.0f) turnAdjust -= 360.0f;
									}

									// adjust cameraPos pos more directly toward cameraPos, and less toward player's desired position, as
									//   the distance to the cameraPos gets smaller (# from 50 to 100).

									if (distSquared>50.0f)
									{
										turnAdjust += turnTo(turnAdjust,targetHeading) * (distSquared - 50.0f) / 50.0f;
										maxWeight = 1.0f + 9.0f * (100.0f - distSquared) / 50.0f;
									}

									// The second try turns the side view around by 180 degrees for
									// close targets, which puts the camera on the opposite side.
									float turnVel = 180.0f + turnTo(playerHeading,turnAdjust);
									while (turnVel>180.0f) turnVel-=360.0f;
									deltaHeading2 += turnVel*maxWeight;
									totalWeight2 += maxWeight;

								} else {
									deltaHeading2 += turnTo(playerHeading,targetHeading);
									totalWeight2 += 1.0f;
								}
							}
							if (totalWeight2>=1.0f) deltaHeading2/=totalWeight2;

							tVec.set(0,80,-100);

							wantedHeading = deltaHeading2+playerHeading;
							while (wantedHeading>180.0f) wantedHeading-=360.0f;
							while (wantedHeading<-180.0f) wantedHeading+=360.0f;

							tVec.rotateY(degreesToRadians(wantedHeading)); // places tVec to point correctly from player to cameraPos

							tVec.add(position); // tVec now holds a world position
							camPos2.set(tVec);

							// now check if camera2 is colliding with anything
							((WTContainer)hitGroup).setAbsolutePosition(
								position.x,
								position.y + 30,
								position.z);

							WTCollisionInfo cInfo2 = ((WTContainer)hitGroup).checkCollision(
								camPos2.x, 	camPos2.y, camPos2.z, false, 56);

							if ( cInfo2 != null ) {
								// If both side views are blocked, the camera goes 200 units up and
								// 10 back, turned to the plain average heading of all targets.
								float deltaHeading3 = 0.0f;
								float totalWeight3 = 0.0f;
								for (int i=0;i<targets.size();i++) {
									cVector targetPos = ((NPC) targets.get(i)).getPosition();
									float targetHeading = headingTo(position,targetPos);

									deltaHeading3 += turnTo(playerHeading,targetHeading);
									totalWeight3 += 1.0f;

								}
								if (totalWeight3>=1.0f) deltaHeading3/=totalWeight3;

								// high above the player
								tVec.set(0,200,-10);

								wantedHeading = deltaHeading3+playerHeading;
								while (wantedHeading>180.0f) wantedHeading-=360.0f;
								while (wantedHeading<-180.0f) wantedHeading+=360.0f;

								tVec.rotateY(degreesToRadians(wantedHeading)); // places tVec to point correctly from player to cameraPos

								tVec.add(position); // tVec now holds a world position
								closeupCamPos.set(tVec);
							} else {
								closeupCamPos.set(camPos2);
							}
						} else {
							closeupCamPos.set(camPos1);
						}
						stage.removeObject(hitGroup);
					}
				}
			}
		} else
		{
			// If not in any state, may as well just make a default position
			closeupCamPos.set(game.getCamera().getPosition());
			// The default camera keeps its current direction from the player, at 150 units, and
			// looks 50 units above the player.
			closeupCamPos.sub( position );
			closeupCamPos.setMagnitude(150);
			closeupCamPos.add( position );
			closeupTargetPos.set(up);
			closeupTargetPos.scale(50.0f);
			closeupTargetPos.add(position);
		}
	}

	/** Called from specialMovesLogic to start a special move matching the current input */
	private void checkForSpecialMoves() {
		if ( character == null )
			return;

		/** Start the attack or block matching the pressed keys */
		if ( movePunch ) {
			// Punch combos depend on stick direction and weapon. Forward with the sword gives a
			// slash (4); forward without it gives a swing punch (2). Back gives an uppercut (6),
			// or a strike (5) with the sword. Otherwise it is a jab (1), or a stab (3) with the
			// sword. Each combo except jab and stab also needs its earned flag.
			if ( moveForward > 0.2f && earnedMove_Slash == true && witchbladeState == WB_SWORD ) {
				character.startSpecialMove(4, 1.5f);
				// The swing sound only starts near the beginning of the move and only if it is not
				// already playing, so holding punch does not restart it every frame.
				if ( soundFX && swingSound.isPlaying() == false && character.getSpecialTime() < 0.2f )
					playClip3D(swingSound, null, false);
			} else if ( moveForward > 0.2f && earnedMove_SwingPunch == true && witchbladeState != WB_SWORD ) {
				character.startSpecialMove(2, 1.1f);
			} else if ( moveBack > 0.2f && earnedMove_Uppercut == true ) {
				if ( witchbladeState != WB_SWORD )
					character.startSpecialMove(6, 1.1f);
				else {
					character.startSpecialMove(5, 1.5f);
					if ( soundFX && swingSound.isPlaying() == false && character.getSpecialTime() < 0.2f )
						playClip3D(swingSound, null, false);
				}
			} else {
				if ( witchbladeState != WB_SWORD ) {
					character.startSpecialMove(1, 1.1f);
				} else {
					character.startSpecialMove(3, 1.4f);
					if ( soundFX && swingSound.isPlaying() == false && character.getSpecialTime() < 0.2f )
						playClip3D(swingSound, null, false);
				}
			}
		} else if ( moveKick ) {
			// Kicks: forward gives a high kick (11), back gives a tornado kick (12), otherwise a
			// plain kick (10). The first two need their earned flags.
			if ( moveForward > 0.2f && earnedMove_KickHigh == true ) {
				character.startSpecialMove(11, 1.3f);
			} else if ( moveBack > 0.2f && earnedMove_TornadoKick == true ) {
				character.startSpecialMove(12, 1.3f);
			} else {
				character.startSpecialMove(10, 1.3f);
			}
		} else if ( moveDefend ) {
			// start the block move, which will continue while button is held
			character.startSpecialMove(14);
		}
	}

	/** Returns number of lives player has */
	public int getLives() { return lives; }

	public void hideAwardGlow() {
		awardEffectTime = 0.0f;
		awardEmitter.particleEmitRate = 0.0f;
	}

	public void showBraceletGlow() {
		// Set the braclet visible
		braceletGlow.setVisible(true);
	}

	private void initEffects() {
		// Clone and hide the effects
		if ( swingEmitter[0] != null ) {
			swingEmitter[0].timeStep = 0;
			for ( int i=1;i<swingEmitter.length;i++ ){
				// Slots 1 to 3 are clones of the emitter found in initStuff. deleteEffects drops
				// only the clones, and deleteStuff clears slot 0.
				swingEmitter[i] = (Emitter) swingEmitter[0].clone();
				swingEmitter[i].in_view = true;
				swingEmitter[i].setVisible(false);
			}
		}

		if ( kickEmitter != null ) {
			kickEmitter.timeStep = 0;
			kickEmitter.in_view = true;
			kickEmitter.setVisible(false);
		}

		if ( punchEmitter != null ) {
			punchEmitter.timeStep = 0;
			punchEmitter.in_view = true;
			punchEmitter.setVisible(false);
		}



		if ( defendEmitter[0] != null ) {
			for ( int i=1;i<defendEmitter.length;i++ ){
				defendEmitter[i] = (Emitter) defendEmitter[0].clone();
				defendEmitter[i].in_view = true;
				defendEmitter[i].setVisible(false);
			}
		}

		for ( int i=0; i<directions.length; i++ ) {
			directions[i] = new cVector(1,1,1);
		}

		// Init brace glow stuff
		if ( braceletGlow != null ) {
			braceletGlow.setVisible(true);
		}
	}

	/**
	 * A bullet is blocked only with the gauntlet or sword out, after at least 0.2 into a block,
	 * and with the bullet's start point within 45 degrees of facing. The block effect can show
	 * even when the damage check below would have ignored the hit.
	 */
	public void bulletDamageCallback( Projectile bullet )
	{
		boolean blocked = false;
		int specialMove = character.getSpecialMove();

		if ( witchbladeState != WB_BRACELET )
		{
			// 14 = defending
			if ( specialMove == 14 )
			{
				if ( character.getSpecialTime() > 0.2f )
				{
					// Heading to where the bullet came from
					float dir = headingTo( position, bullet.getStartPos() );

					if ( Math.abs(turnTo(rot.y,dir)) < 45.0f ) {
						blocked = true;

						// block effect if it is one
						showDefendEffect();
						defendEffectTime = 0.1f;
					}
				}
			}
		}

		// No damage while dead or already reeling from a hit (28)
		if ( dead == true || specialMove == 28 )
			return;

		// Only take the bullet's damage if it wasn't blocked
		if ( blocked == false )
			inflictDamage( bullet.getDamage(), true );
	}

	private void deleteEffects() {
		// Destroy All effects
		if ( swingEmitter[0] != null ) {
			for ( int i=1;i<swingEmitter.length;i++ )
				swingEmitter[i] = null;
		}

		if ( defendEmitter[0] != null ) {
			for ( int i=1;i<defendEmitter.length;i++ )
				defendEmitter[i] = null;
		}

		for ( int i=0; i<directions.length; i++ )
			directions[i] = null;
	}

	/** Sets the Braclet Glow to a specific power level (0 to 1) */
	public void updateGlow( float value ) {
		if ( value < 0 ) value = 0;
		if ( value > 1 ) value = 1;

		// Emit rate runs from 0 to 4 as value goes from 0 to 1. Out-of-range values are clamped
		// first.
		braceletGlow.setParticleEmitRate( 4.0f * value );
	}

	public void hideBraceletGlow() {
		braceletGlow.setVisible(false);
	}

	public boolean isRunning() {
		// Above 80 is only reachable while running, since forward speed is capped at 200 and
		// walking at 80.
		if ( posVel.z > maxPosVel.z )
			return true;
		return false;
	}

	private void calcTargetPos() {
		if ( targets == null )
			return;

		if ( state == STATE_TALKING )
		{
			// Talking faces the most recently added target.
			NPC npc = (NPC) targets.getLast();
			targetPos.set( npc.position );
		} else if ( state == STATE_FIGHTING )
		{
			NPC npc;

			// We Have been fighting with this person, so keep the target fixed
			if ( targets.contains(lastTarget) ) {
				// While fighting, the last NPC struck by damageNPC stays the facing target for as
				// long as it remains in the list.
				targetPos.set(lastTarget.position);
			} else {
				lastTarget = null;
				// Ends up on the first target in the list
				for ( int i=targets.size()-1; i>=0; --i ) {
					npc = (NPC) targets.get(i);
					targetPos.set( npc.position );
				}
			}
		}
	}


	private void move(float timeStep) {
		/** We can build a local to world matrix from player's direction vectors */
		localToWorld.setIdentity();
		// The basis is rebuilt from up and forward, then normalized and read back. This stops
		// rounding drift from skewing the axes over many frames.
		right.makeCrossProduct(up, forward);
		localToWorld.setRight(right);
		localToWorld.setUp(up);
		localToWorld.setForward(forward);
		localToWorld.normalize();

		/** Get the directional vectors once we have cleaned the matrix */
		localToWorld.getRight(right);
		localToWorld.getUp(up);
		localToWorld.getForward(forward);

		/** Create an inverted matrix for facing into local cPos and direction */
		worldToLocal.copy(localToWorld);
		// worldToLocal turns world velocity into local axes: x is strafe (right positive), y is
		// vertical, z is forward.
		worldToLocal.invert();

		/** Copy "Global" position and velocity into local copys */
		pos.set(position);
		posVel.set(worldPosVel);

		/** Convert the direction vector into a facing angle, points straight down Z axis */
		rot.set(0.0f, radiansToDegrees((float) Math.atan2(forward.x, forward.z)), 0.0f);

		/** Get the local cPos velocity */
		worldToLocal.transform3x3Vector(posVel);

		/** WARP MODE: free fast movement in all directions without collision */
		if ( moveWarp ) {
			// Slowly transition to the camera exact position
			Camera.transitionRate = 5.0f;

			/** Clear the local pos vel and acc */
			posVel.set(0, 0, 0);
			posAcc.set(0, 0, 0);

			// advance the local position when the warp key is down
			posVel.x = (key_val_strafe_r - key_val_strafe_l) * maxPosVel.x * 4.0f;
			// Warp speeds are four times the limits: 160 sideways, 1200 vertical, 320 forward.
			// They apply at once, with no acceleration ramp and no collision.
			posVel.y = (key_val_jump - key_val_crouch) * maxPosVel.y * 4.0f;
			posVel.z = (key_val_forward - key_val_back) * maxPosVel.z * 4.0f;

			// Get the world cPos position and update the global cPos.
			worldPosVel.set(posVel);
			localToWorld.transform3x3Vector(worldPosVel);
			pos.addScaled(worldPosVel, timeStep);
			position.set(pos);

			/** Clear the rotation motions */
			rotVel.set(0, 0, 0);
			rotAcc.set(0, 0, 0);

			// Warp turning is also immediate, up to 180 degrees per second, with no angular
			// acceleration.
			rotVel.y += (key_val_turn_r - key_val_turn_l) * maxRotVel.y;

			rot.addScaled(rotVel, timeStep);

			/** Now lets get all local matrix stuff up to date for the character and environment */
			localToWorld.setIdentity();
			localToWorld.setYRotation(rot.y);

			localToWorld.getRight(right);
			localToWorld.getUp(up);
			localToWorld.getForward(forward);

			character.setOrientation(forward, up);
			// firstCheck is set so the player snaps to the ground once warp is released.
			firstCheck = true;
			return;
		}

		/** Clear the inAir switch */
		inAir = false;

		/** Calculate a desired local pos vel */
		float invTime = 1 / timeStep;

		// Set the desired pos vel if those controls are down
		desiredPosVel.set((moveStrafeR - moveStrafeL) * maxPosVel.x, 0, (moveForward - moveBack) * maxPosVel.z);

		/** Cheat observer mode sprints all time */
		if ( cheats.alwaysRun )
			moveRun = true;

		/** Sprinting makes you go faster, kinda like a super speed effect */
		if ( moveRun ) {
			// While not running the timer falls seven times faster than it rises. From the
			// 7-second cap it takes about 0.29 s of walking to get back under 5 s, and 1 s to
			// reach 0.
			runTimer += timeStep; 	/** If RUNNING, then increment */
			Camera.transitionRate = 5.0f;
		} else {
			runTimer -= (timeStep * 7.0f);	/** If WALKING, the decrement  notice i am trying to slow this guy down*/
			Camera.transitionRate = 2.0f;
		}

		/** Run time can be from 0 to 7 */
		runTimer = clamp(runTimer, 0, RUN_TIME + SPRINT_TIME);

		/** If we are running, then check for time changes, and slow down */
		if ( moveRun == true && desiredPosVel.z > 0 ) {
			// f stays 0 for the first 5 s of running, then ramps to 1 over the next 2 s. The speed
			// multiplier 2.5 - 1.5f goes from 2.5 down to 1.0. At a 6 s run time, f = 0.5, so a
			// full-forward 80 becomes 140.
			float f = clamp(runTimer - SPRINT_TIME, 0, RUN_TIME);
			f = f / RUN_TIME;

			if ( cheats.unlimitedRun || cheats.alwaysRun )
				f = 0.0f;

			// (int)f is 1 only once the timer has reached the 7-second cap, where f is exactly 1.
			if ( (int)f == 1 ) {
				String npcString = "Sara2";
				String npcName = "A Friend";

				// runWarnings is static and counts every exhaustion. Only the first two ever show
				// a message, and only on difficulty 0 or 1.
				switch ( runWarnings++ ) {
				case 0:
					if ( difficulty <= 1 )
						hud.hudTalk.add(npcString, npcName, 1,
							"\""+"Sara, the Witchblade holds great power, but your body can only run so far "
							+ "without slowing down to rest. "
							+ " Use your energy wisely."+"\"");
					break;

				case 1:
					if ( difficulty <= 1 )
						hud.hudTalk.add(npcString, npcName, 1,
							"\""+"Remember, you may only run a limited distance before "
							+ "your body will demand to slow down."+"\"");
					break;
				}
				moveRun = false;
			}

			// Actually slow our player down
			desiredPosVel.z *= 2.5f - f * 1.5f;
		}

		/** Assume a zero acceleration */
		posAcc.set(0.f, 0.f, 0.f);

		/** Check forwards or back movements and if it changed direction, then
		     I want a really fast turn, plus if the player was doing a special move*/
		boolean specialTurn = false;
		// A special turn means slowing down or reversing. It doubles the allowed acceleration so
		// stopping and turning around feel sharper than speeding up.
		specialTurn = (Math.abs(desiredPosVel.z) < Math.abs(posVel.z) ||
			(desiredPosVel.z > 0) != (posVel.z > 0));

		/** Acceleration works at a certain max, ajust the stop or start by how fast/slow we want it */
		if ( desiredPosVel.z > posVel.z)
		{
			/** We want to go forward, so considder using max acceleration to get there faster */
			posAcc.z = clamp(maxPosAcc.z * ((specialTurn) ? 2.0f  : 1.0f), 0, (desiredPosVel.z - posVel.z) * invTime);
		} else
		{
			// The acceleration is limited to what reaches the desired speed in exactly one step,
			// so it never overshoots. From rest toward 80 with timeStep 0.1, 800 is needed, the
			// cap gives 160 (320 when reversing), and speed becomes 16. This expects timeStep > 0,
			// since invTime is 1/timeStep.
			posAcc.z = clamp(-maxPosAcc.z * ((specialTurn)  ? 2.0f : 1.0f), (desiredPosVel.z - posVel.z) * invTime, 0);
		}

		// same for local x
		specialTurn = false;
		specialTurn = (Math.abs(desiredPosVel.x) < Math.abs(posVel.x) ||
			(desiredPosVel.x > 0) != (posVel.x > 0));

		if (desiredPosVel.x > posVel.x) {
			posAcc.x = clamp(maxPosAcc.x * ((specialTurn) ? 2.0f : 1.0f), 0, (desiredPosVel.x - posVel.x) * invTime);
		} else {
			posAcc.x = clamp(-maxPosAcc.x * ((specialTurn)  ? 2.0f : 1.0f), (desiredPosVel.x - posVel.x) * invTime, 0);
		}

		// FIXME: same for local y -- if we keep this in, then use same approach for jump

		// accelerate according to the desired (clamped) acceleration
		// FIXME: use timeStep here or game time step??
		posVel.addScaled(posAcc, timeStep);

		// clamp the final pos vel
		posVel.x = clamp(posVel.x, -maxPosVel.x, maxPosVel.x);
		posVel.y = clamp(posVel.y, -maxPosVel.y, maxPosVel.y);
		// Forward speed may reach 2.5 times the limit (200) so running is possible. Backward speed
		// stays at 80.
		posVel.z = clamp(posVel.z, -maxPosVel.z, maxPosVel.z  * 2.5f);

		/** All rotations are performed in world space, for model stability, I do not
		     rotate our local matrix, I just rotate around the Y axis.  Therefore roll
		     and pitch are not activated, because I worry about gimble locking */
		desiredRotVel.set(0, (moveTurnR - moveTurnL) * maxRotVel.y, 0);

		/** Start with zero accelleration */
		rotAcc.set(0.f, 0.f, 0.f);

		if (desiredRotVel.y > rotVel.y) {
			// Turning tops out at 180 degrees per second. At 2700 degrees per second squared it
			// reaches that from rest in about 0.067 s.
			rotAcc.y = clamp( maxRotAcc.y * ((inAir) ? 0.15f : 1.0f), 0, (desiredRotVel.y - rotVel.y) * invTime);
		} else {
			rotAcc.y = clamp( -maxRotAcc.y * ((inAir) ? 0.15f : 1.0f), (desiredRotVel.y - rotVel.y) * invTime, 0);
		}

		// accelerate according to the desired (clamped) acceleration
		rotVel.addScaled(rotAcc, timeStep);

		// clamp the final rot vel
		rotVel.x = clamp(rotVel.x, -maxRotVel.x, maxRotVel.x);
		rotVel.y = clamp(rotVel.y, -maxRotVel.y, maxRotVel.y);
		rotVel.z = clamp(rotVel.z, -maxRotVel.z, maxRotVel.z);

		// update the local rotation
		// FIXME: same here -- timeStep as dt, or game time step?
		rot.addScaled(rotVel, timeStep);

		/** So, in theory we have taken local pos and turned them into world position
		     cVector, so here is the last step, really easy, just do a rotation matrix
		     around the y axis.  That is it, no roll for the player. */
		localToWorld.setIdentity();
		localToWorld.setYRotation(rot.y);
		localToWorld.getUp(up);
		localToWorld.getForward(forward);

		/** World stepVel */
		worldPosVel.set(posVel);
		// This world velocity is what checkMovementCollision moves along and deflects.
		localToWorld.transform3x3Vector(worldPosVel);
	}

	public boolean isTalkingTo( NPC target ) {
		if ( state == STATE_TALKING && targets != null &&
			targets.contains(target) )
			return true;
		return false;
	}

	public boolean isDoneLoading()
	{
		return true;
	}

	public void unsetCam() {
		myCam.removeTarget(position);
	}

	public cVector getHardpointForward(int id)
	{
		return forward;
	}

	private void updateCharacter(float timeStep) {
		character.setOrientation(forward, up);
		character.setPosition(position);

		// If not attacking, use the walk animation
		if ( character.getSpecialMove() == 0 )
			character.updateWalk(forward, worldPosVel, timeStep);

		// Update the hud health
		hud.setHealth( (int)hp, 100 );
	}

	/** Do what you have to do to attach various effects
	    to the life and limb of our hero, or poor Sara */
	public void doAttachments() {
		// Attach all effects to the hand
		if ( character.handBone == null ) return;
		// The bracelet glow and activation emitters sit one unit opposite the hand's up axis.
		WTVector3D up = ((WTContainer)character.handBone).getAbsoluteOrientationUp();

		// Glow Emitter attachment
		if ( braceletGlow != null )
		{
			braceletGlow.attachTo( character.handBone );
			braceletGlow.setPosition( -up.getX(), -up.getY(), -up.getZ() );
		}

		if ( activationEmitter != null )
		{
			activationEmitter.attachTo( character.handBone );
			activationEmitter.setPosition( -up.getX(), -up.getY(), -up.getZ() );
		}

		// Defend Emitters
		for ( int i=0; i<4; i++ ) {
			if ( defendEmitter[i] != null ) {
				defendEmitter[i].attachTo( character.handBone );
				defendEmitter[i].setPosition(-2.0f, 0.75f, 0.0f);
			}
		}

		character.handBone.addObject(defendSound);
		character.handBone.addObject(swingSound);
	}

	/// Intercept Damage, Fall damage
	private void inflictDamage( float damage, boolean deathHit ) {

		// Damage arrives negative and is added to HP. A hit of -2 or worse makes the player reel
		// for 2.5 - clamp(-damage / 5, 0, 1.5): -5 reels for 1.5, and -10 or worse for 1.0. HP at
		// 0 or below triggers the death move instead and skips the reel and sound below.
		if ( cheats.invincible )
			return;

		// Add the amount we were hit by
		hp += damage;

		// If we are dead, then perform the death move (29) instead
		if ( hp <= 0 ) {
			character.startSpecialMove( 29 );

			// A life is taken only if the death move actually started and the player was not
			// already dead, so repeated hits while dying cost one life.
			if ( character.getSpecialMove() == 29 && dead == false ) { // check dead to avoid a repeat
				--lives;
				Camera.jumpTo = true;

				dead = true;
				playClip3D(deathSound, position, true);
			}
			return;
		}

		// a big hit makes the player reel (28)
		if ( damage <= -2 ) {
			// Shorter reel for bigger damage
			character.startSpecialMove(28, 2.5f - clamp(-damage / 5.0f, 0.0f, 1.5f) );
		}

		// throw in here the hit sound
		if ( soundFX ) {
			if ( deathHit && deathSound != null ) {
				playClip3D(deathSound, position, true);
			} else {
				if ( hitSounds != null ) {
					// Math.random() is below 1, so the index always falls within the clip array.
					int index = (int)(Math.random() * hitSounds.length);
					playClip3D(hitSounds[index], position, true);
				}
			}
		}
	}

	public boolean ModifyStat( int stat, float amount ) {
		return true;
	}

	public void addTarget( NPC target ) {
		
		if ( targets == null )
			targets = new LinkedList();

		// Targets are unique. Adding the same NPC twice keeps one entry.
		if ( targets.contains(target) == false )
			targets.addLast( target );
	}

	public boolean isDead() {
		return dead;
	}

	public boolean isFightingWith( NPC target ) {
		if ( state == STATE_FIGHTING && targets != null &&
			targets.contains(target) )
			return true;
		return false;
	}

	public cVector getPosition()
	{
		return position;
	}

	public void setPosition(float x, float y, float z) {
		// Set all position related items
		position.set(x,y,z);
		character.setPosition( position );
	}

	public void setPosition( cVector newPosition ) {
		// Set all position related items
		position.copy(newPosition);
		character.setPosition( newPosition );
	}

	/** Moves the player along its velocity, stepping up, sliding and dropping on the static geometry */
	private void checkMovementCollision(float timeStep) {
		if ( character == null || character.actor == null ) {
			// Without a character actor, the player moves freely with no collision at all.
			position.addScaled(worldPosVel, timeStep);
			return;
		}

		WTContainer actor = character.actor;
		// remainingFrac is the part of this frame's timeStep still to be moved. Each contact takes
		// off at least 10% of timeStep, so the loop ends after at most ten contacts. It also ends
		// early when a branch sets remainingFrac to 0 or a step would move less than 0.1 units.
		float remainingFrac = timeStep;

		int tries = 0;
		cVector dir = new cVector();

		startPos.copy(position);
		startPosVel.copy(worldPosVel);

		// Move the object according to collisions with the static geometry.
		while ( remainingFrac > 0.0f && startPosVel.length() > 0.0f)
		{
			collisionOut( "Movement step: " + tries );
			tries++;

			destPos.copy(startPos);

			// Max sure that we don't need to check the distance we've already traveled
			destPos.addScaled(startPosVel, remainingFrac);

			// Check that we made some progress and didn't just bump into the same poly
			if ( startPos.distToPoint(destPos) < 0.1f )
			{
				remainingFrac = 0;
				break;
			}

			// Set the position of the actor to the starting location
			actor.setPosition(startPos.x, startPos.y, startPos.z);

			// Check if something stopped us on the way
			cInfo = actor.checkCollision( destPos.x, destPos.y, destPos.z, false, -1);

			// dir points from the destination back to the start, which is against the direction of
			// travel. A surface facing the mover therefore gives a positive dot with its normal.
			dir.set(startPos);
			dir.sub(destPos);
			dir.normalize();

			if ( cInfo != null )
			{
				cNormal.set( (WTVector3D) cInfo.getImpactNormal() );
				cPos.set( (WTVector3D) cInfo.getNewPosition() );

				collisionOut(" cinfo dist=" + cInfo.getImpactDistance() +
					" normal=(" + cNormal.x + "," + cNormal.y + "," + cNormal.z + ")" +
					" pos=(" + cPos.x + "," + cPos.y + "," + cPos.z + ")");

				// Sometimes the collision info contains incorrect impact info, so
				//   when this happens assume that if the normal is parallel to travel direction,
				//   then we missed an edge and there is actually a perpendicular poly

				if ( dir.dot(cNormal) < PARALLEL_DOT )
				{
					collisionOut(" Hit a parallel poly, assume there is a perpendicular one");
					// A normal almost at right angles to travel, or facing away, would give no
					// useful deflection. Using the reversed travel direction instead turns the
					// contact into a head-on wall.
					cNormal.set(dir);
				}

				// See if we hit a subaru, a Vorschlag or a fence
				// if so, revert back to the first collision point

				Object collideObj = cInfo.getHitObject().getUserData();

				BaseEditorObject blockObj = null;
				BaseEditorObject decorObj = null;

				if ( collideObj instanceof BuildingBlock ) {
					blockObj = (BuildingBlock) collideObj;
				}

				if ( collideObj instanceof Decoration ) {
					decorObj = (Decoration) collideObj;
				}

				// Obstacles are matched by name, as substrings or exact names, and are never
				// stepped over or dropped from. Renaming an object in the level data changes
				// whether the player can climb it.
				if ( blockObj != null && ((blockObj.getName().indexOf("Subaru")!= -1)||
						(blockObj.getName().indexOf("Vorschlag")!= -1) ||
						(blockObj.getName().indexOf("Pallette")!= -1) ||
						(blockObj.getName().indexOf("Gateway")!= -1) ||
						(blockObj.getName().equals("Chair")) ||
						(blockObj.getName().equals("FH")) ||
						(blockObj.getName().equals("FireH")) ||
						(blockObj.getName().equals("Barricade")) ||
						(blockObj.getName().indexOf("Dumpster")!= -1) ) ||
					decorObj != null && decorObj.getName().indexOf("fence") != -1 ) {

					collisionOut("   Hit obstacle that can't be stepped over, so use first collision");

					// The fraction used up is the distance to the contact over the distance still
					// to go, with a floor of 0.1. With timeStep 0.05 and a contact 40% of the way
					// there, 0.02 is used and 0.03 is left. A contact at the start still uses
					// 0.005, so grinding against a wall cannot spin the loop forever.
					remainingFrac -= timeStep * Math.max(
						startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1f);

					// Slide along the collision wall, we will bump along wall
					cNormal.y = 0.0f;
					cNormal.normalize();

					startPosVel.reflect( cNormal, COR  );
					// Every branch zeroes the vertical speed after deflecting. This sweep only
					// moves the player across the ground; height changes come only from the
					// contact positions.
					startPosVel.y = 0.0f;
					startPos.set(cPos);
				} else if ( cNormal.y > FLAT_Y ) {
					collisionOut(" First movement hit a flat poly, so adjust and continue");

					remainingFrac -= timeStep * Math.max(
						startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1f);

					startPosVel.reflect( cNormal, COR );
					startPosVel.y = 0.0f;
					startPos.copy(cPos);
				} else {
					collisionOut(" First movement hit a steep poly, so try to step up (y=" + cNormal.y + ")");
					// The normal is flattened before any step attempt. If the step fails, the
					// deflection off this steep surface is then purely sideways.
					cNormal.y = 0.0f;
					cNormal.normalize();

					if ( cPos.y < position.y + STEP_HEIGHT )
					{
						// Only contacts below the frame-start height plus 5 units count as steps.
						// position.y is the height at the start of the frame, not the current
						// sub-step.
						collisionOut("  Move up");
						actor.setPosition(cPos.x, cPos.y, cPos.z);

						// Vertical sweep from the contact up to step height. Anything overhead
						// cancels the step and falls back to the first contact.
						cInfo = actor.checkCollision(cPos.x, position.y + STEP_HEIGHT,
							cPos.z, false, -1);

						if ( cInfo != null )
						{
							collisionOut("   Hit something, so use first collision");

							remainingFrac -= timeStep * Math.max(
								startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1f);

							// this seems to work without taking the time into account. strange...
							startPosVel.reflect( cNormal, COR );
							startPosVel.y = 0.0f;
							startPos.copy(cPos);
						}
						else
						{
							collisionOut("   Hit nothing, so move forward");

							actor.setPosition( cPos.x, position.y + STEP_HEIGHT,
								cPos.z);

							// Horizontal sweep at the raised height toward the original
							// destination.
							cInfo = actor.checkCollision( destPos.x, position.y + STEP_HEIGHT,
								destPos.z, false, -1);

							// dir is rebuilt for the raised path so the parallel-surface test
							// below uses the right travel direction.
							dir.set( cPos.x, position.y + STEP_HEIGHT, cPos.z );
							dir.sub( destPos.x, position.y + STEP_HEIGHT, destPos.z );

							dir.normalize();

							if ( cInfo != null )
							{
								c2Normal.set( (WTVector3D)cInfo.getImpactNormal() );
								c2Pos.set( (WTVector3D)cInfo.getNewPosition() );

								if ( dir.dot(c2Normal) < PARALLEL_DOT )
								{
									collisionOut(" Hit a parallel poly, assume there is a perpendicular one");
									c2Normal.set(dir);
								}

								if ( c2Normal.y > FLAT_Y )
								{
									collisionOut("    Hit flat poly, so adjust and continue");

									remainingFrac -= timeStep * Math.max(
										startPos.distToPoint(c2Pos) / startPos.distToPoint(destPos), 0.1f);

									startPosVel.reflect( c2Normal, COR );
									startPosVel.y = 0.0f;
									startPos.copy(c2Pos);

								}
								else
								{
									collisionOut("    Hit steep poly, so use first collision (y=" + c2Normal.y + ")");

									// A steep surface at step height means the step is not
									// climbable. The first contact's position and normal are used,
									// not the second's.
									remainingFrac -= timeStep * Math.max(
										startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1f);

									startPosVel.reflect( cNormal, COR );
									startPosVel.y = 0.0f;
									startPos.copy(cPos);
								}
							}
							else
							{
								collisionOut("    Hit nothing, so drop down and check");

								actor.setPosition(destPos.x, position.y + STEP_HEIGHT,
									destPos.z);

								// Downward sweep from the raised point to 50 units below the
								// frame-start height, 55 units in all.
								cInfo = actor.checkCollision(destPos.x, position.y - DROP_HEIGHT,
									destPos.z, false, -1);

								if ( cInfo != null )
								{
									c2Normal.set( (WTVector3D)cInfo.getImpactNormal() );
									c2Pos.set( (WTVector3D)cInfo.getNewPosition() );

									if ( c2Normal.y < VERT_Y )
									{
										collisionOut("     Hit a vertical poly, so assume there is a horizontal poly");
										// A near-vertical hit on the way down is taken as floor,
										// so the player lands instead of being stopped.
										c2Normal.set(0.0f, 1.0f, 0.0f);
									}

									if ( c2Normal.y > FLAT_Y )
									{
										collisionOut("     Hit a flat poly, so adjust and continue");

										remainingFrac -= timeStep * Math.max(
											startPos.distToPoint(c2Pos) / startPos.distToPoint(destPos), 0.1f);

										startPosVel.reflect( c2Normal, COR );
										startPosVel.y = 0.0f;
										startPos.copy(c2Pos);
									}
									else
									{
										collisionOut("     Hit a steep poly, so use first collision (y=" + c2Normal.y + ")");

										remainingFrac -= timeStep * Math.max(
											startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1f);

										startPosVel.reflect( cNormal, COR );
										startPosVel.y = 0.0f;
										startPos.copy(cPos);
									}
								}
								else
								{
									// this means that we're walking horizontally over a deep chasm, so use the first collision
									collisionOut("     Hit nothing, so use first collision");

									remainingFrac -= timeStep * Math.max(
										startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1f);

									startPosVel.reflect( cNormal, COR );
									startPosVel.y = 0.0f;
									startPos.copy(cPos);
								}
							}
						}
					}
					else
					{
						collisionOut("  Already above step height, so use first collision");

						remainingFrac -= timeStep * Math.max(
							startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1f);

						startPosVel.reflect(cNormal, COR );
						startPosVel.y = 0.0f;
						startPos.copy(cPos);
					}
				}
			}
			else
			{
				collisionOut(" First movement hit nothing, so drop down and check");

				actor.setPosition( destPos.x, destPos.y, destPos.z);

				cInfo = actor.checkCollision(destPos.x, destPos.y - DROP_HEIGHT,
					destPos.z, false, -1);

				if ( cInfo != null )
				{
					cNormal.set((WTVector3D) cInfo.getImpactNormal());
					cPos.set((WTVector3D) cInfo.getNewPosition());

					if ( cNormal.y < VERT_Y )
					{
						collisionOut("  Hit a vertical poly, so assume there is a horizontal poly");
						cNormal.set(0.0f, 1.0f, 0.0f);
					}

					if ( cNormal.y > FLAT_Y )
					{
						collisionOut("  Hit a flat poly, so adjust and continue");

						remainingFrac -= timeStep * Math.max(
							startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1f);

						// this seems to work without taking the time into account. strange...
						startPosVel.reflect( cNormal, COR );
						startPosVel.y = 0.0f;
						startPos.copy(cPos);
					}
					else
					{
						collisionOut("  Hit a steep poly, so don't move (y=" + cNormal.y + ")");

						// Steep ground below the destination stops all movement for the rest of
						// this frame.
						remainingFrac = 0.0f;
					}
				}
				else
				{
					collisionOut("  Hit nothing, so don't move");

					// Nothing within 50 units below means a drop deeper than DROP_HEIGHT. The
					// player stops at the edge rather than walking off.
					remainingFrac = 0.0f;
				}
			}
		}

		// The very first time we move the player, the y component may be way up in the air vs. the ground because of
		//   how we compute this within the editor. We can correct for this only for the very first frame though, since
		//   we can't have the player suddenly "snap" if we stand on an elevation...

		if ( firstCheck )
		{
			// firstCheck stays true until a flat surface is found, so the snap is retried every
			// frame until it succeeds. Warp mode and respawn set it again.
			collisionOut("Making first check for ground");

			actor.setPosition(startPos.x, startPos.y, startPos.z);

			cInfo = actor.checkCollision(startPos.x, startPos.y - SNAP_HEIGHT,
				startPos.z, false, -1);

			if( cInfo == null )
			{
				// The second try starts 500 units above and sweeps to 500 below, 1000 units in
				// all. This catches a start point that is below the ground surface.
				actor.setPosition(startPos.x, startPos.y + SNAP_HEIGHT,
					startPos.z);

				cInfo = actor.checkCollision(startPos.x, startPos.y - SNAP_HEIGHT,
					startPos.z, false, -1);
			}

			if ( cInfo != null )
			{
				cNormal.set( (WTVector3D) cInfo.getImpactNormal() );
				cPos.set( (WTVector3D) cInfo.getNewPosition() );

				if ( cNormal.y > FLAT_Y )
				{
					collisionOut(" Hit a flat poly, so snap to it");
					startPos.copy(cPos);
					firstCheck = false;
				}
				else
				{
					collisionOut(" Hit a steep poly, so don't snap to it");
				}
			}

		}

		// Update the global position vector
		position.set(startPos);
		// worldPosVel keeps the deflected velocity. move() reads it back next frame as the
		// starting local velocity.
		worldPosVel.copy(startPosVel);
	}

	private void showSwingEffect() {
		if ( character.weaponPoints[0] == null ||
			character.weaponPoints[1] == null ) {
			// Without weapon points, this only asks the character to set them up. The effect
			// starts on a later frame.
			character.setupWeaponData();
			return;
		}

		swingEffect = true;

		/** Update the weapon point */
		cVector p0 = new cVector( (WTVector3D) ((WTContainer)character.weaponPoints[0]).getAbsolutePosition() );
		cVector p1 = new cVector( (WTVector3D) ((WTContainer)character.weaponPoints[1]).getAbsolutePosition() );
		cVector p0B = cVector.midpoint(p0, p1);

		swingEmitter[0].setPosition( p1 );
		swingEmitter[1].setPosition( cVector.midpoint(p0, p1) );
		swingEmitter[2].setPosition( cVector.midpoint(p0B, p0) );
		swingEmitter[3].setPosition( cVector.midpoint(p0B, p1) );

		// Eazy, Set them visible and enabled
		for ( int i=0; i<4; i++ ) {
			swingEmitter[i].setVisible( true );
			swingEmitter[i].setEnabled( true );
		}
	}

	public void setAlternateDanaBindings() {
		key_id_forward = input.bind( "KEY_UP_ARROW", "forward", this );
		key_id_back = input.bind( "KEY_DOWN_ARROW", "back", this );
		key_id_turn_l = input.bind( "KEY_LEFT_ARROW", "turn_l", this );
		key_id_turn_r = input.bind( "KEY_RIGHT_ARROW", "turn_r", this );
		key_id_strafe_l = -1;
		key_id_strafe_r = -1;
		key_id_punch = input.bind( "KEY_C", "punch", this );
		key_id_kick = input.bind( "KEY_X", "kick", this );
		key_id_defend = input.bind( "KEY_Z", "defend", this );
		key_id_defend_numlockalternate = input.bind( "KEYPAD_5_NUMLOCKOFF", "defend2", this );

		key_shift_run = true;

		joy_id_forward = input.bind( "JOY_Y_NEG", "joyforward", this );
		joy_id_back = input.bind( "JOY_Y_POS", "joyback", this );
		joy_id_turn_l = input.bind( "JOY_X_NEG", "joyturn_l", this );
		joy_id_turn_r = input.bind( "JOY_X_POS", "joyturn_r", this );
		joy_id_strafe_l = input.bind( "JOY_BUTTON6", "joystrafe_l", this );
		joy_id_strafe_r = input.bind( "JOY_BUTTON7", "joystrafe_r", this );
		joy_id_punch = input.bind( "JOY_BUTTON0", "joypunch", this );
		joy_id_kick = input.bind( "JOY_BUTTON1", "joykick", this );
		joy_id_defend = input.bind( "JOY_BUTTON2", "joydefend", this );
	}

	public void updateVisible() {
		character.updateVisibility(position, forward, up, visible, 100.0f);
		character.setCollisionMask(1);

		if ( !visible ) {

			// Hiding the player sheathes the weapon and ends any talk or fight.
			witchbladeState    = WB_BRACELET;
			witchblade_drawn   = false;

			// Dump All targets
			clearTargets();
			clearTargetLines();
		}
	}

	public void setOrientation(cVector f, cVector u) {
		forward.copy(f);
		up.copy(u);
		right.makeCrossProduct(up, forward);
		right.normalize();
		character.setOrientation(f, u);

		/** Convert the direction vector into a facing angle, points straight down Z axis */
		rot.x = 0.0f;
		// atan2(x, z) makes +Z a heading of 0 and +X a heading of 90 degrees.
		rot.y = radiansToDegrees((float) Math.atan2(forward.x, forward.z));
		rot.z = 0.0f;
	}

	private void hideSwingEffect() {
		swingEffect = false;
		for ( int i=0; i<4; i++ )
			swingEmitter[i].setEnabled(false);
	}

	/** Called when an attack of the player is blocked */
	public void showBlockEffect(cVector hitPos) {

		// Just move the position towards the camera
		tVec.set( ((GameObject)camera).position );
		tVec.sub(hitPos);
		tVec.setMagnitude( 30.0f );
		tVec.add(hitPos);

		blockEffect = true;
		blockEmitter.setPosition(tVec.x, tVec.y, tVec.z);
		blockEmitter.setVisibleTimer(0.5f);
		blockEmitter.setVisible(true);
		blockEffectTime = 0.25f;
	}

	/** Initialize any helper data now that media has been loaded */
	public void initStuff()
	{
		/** Find some objects */
		int i = object_list.length;
		// The list is scanned backwards and each name match overwrites the last, so with duplicate
		// names the earliest entry wins. Names match as substrings.
		while ( --i >= 0 )
		{
			// Check for the named effect emitters
			if ( object_list[i] instanceof Emitter )
			{
				// initEffects, doAttachments and setCam below depend on the emitters and cameras
				// found in this loop.
				Emitter o = (Emitter) object_list[i];

				// Check for the braceletGlow
				if ( o.getName().indexOf("braceletGlow") != -1 ) {
					braceletGlow = o;
					// Turn the glow initially off
					braceletGlow.setVisible(false);
				}

				if ( o.getName().indexOf("swingEffect") != -1 ) {
					swingEmitter[0] = o;
					swingEmitter[0].setVisible(false);
				}

				if ( o.getName().indexOf("activationEffect") != -1 ) {
					activationEmitter = o;
					activationEmitter.setVisible(false);
				}

				// If defend effect
				if ( o.getName().indexOf("defendEffect") != -1 ) {
					defendEmitter[0] = o;
					defendEmitter[0].setVisible(false);
				}

				if ( o.getName().indexOf("hitEffect") != -1 ) {
					hitEmitter = o;
					hitEmitter.setVisible(false);
				}

				if ( o.getName().indexOf("blockEffect") != -1 ) {
					blockEmitter = o;
					blockEmitter.setVisible(false);
				}

				if ( o.getName().indexOf("kickEffect") != -1 ) {
					kickEmitter = o;
					kickEmitter.setVisible(false);
				}

				if ( o.getName().indexOf("punchEffect") != -1 ) {
					punchEmitter = o;
					punchEmitter.setVisible(false);
				}

				if ( o.getName().indexOf("awardEffect") != -1 ) {
					awardEmitter = o;
					awardEmitter.particleEmitRate = 0.0f;
					awardEmitter.setVisible(false);
				}

				if ( o.getName().indexOf("gunEffect") != -1 )
				{
					o.setVisible(false);
				}

				if ( o.getName().indexOf("bulletEffect") != -1 )
				{
					o.setVisible(false);
				}

				if ( o.getName().indexOf("steamEffect") != -1 )
				{
					o.setVisible(false);
				}
			}

			// Lets get a handle on the camera objects (type 2 follows the player, type 4 is cinematic)
			if ( object_list[i] instanceof Camera ) {
				if ( ((Camera)object_list[i]).getType() == 2 )
					myCam = (Camera)object_list[i];

				if ( ((Camera)object_list[i]).getType() == 4 )
					cinematicCamera = (Camera)object_list[i];
			}

			// Look for a health power up
			if ( object_list[i] instanceof PowerUp ) {
				if ( ((PowerUp)object_list[i]).getName().indexOf("FightPowerUp") != -1 ) {
					droppedHealthPowerUp = (PowerUp)object_list[i];
					droppedHealthPowerUp.type = 1;
					droppedHealthPowerUp.active = false;
					droppedHealthPowerUp.setVisible( false );
				}
			}
		}

		// Call the setup effects command
		initEffects();

		/** Attach the swing emitter */
		doAttachments();

		/** Setup the cameras */
		setCam();
	}

	/** Releases the cameras, effects and attachments found by initStuff */
	public void deleteStuff()
	{
		// The camera target must be removed while myCam is still set, before it is cleared below.
		unsetCam();
		undoAttachments();
		deleteEffects();

		braceletGlow = null;
		swingEmitter[0] = null;
		activationEmitter = null;
		defendEmitter[0] = null;

		myCam = null;
		cinematicCamera = null;
		droppedHealthPowerUp = null;
	}

	private void control() {
		// Holding defend while a shot is pending starts bullet time. It ends in handleRenderEvent
		// once no shot is pending and no bullet threatens.
		if ( shotPending && key_val_defend != 0 )
			bulletTime = true;

		/** When time is slowed, then nothing other then
		    viewing possible events are allowed. */
		if ( bulletTime ) {
			moveForward = 0;
			moveBack = 0;
			moveStrafeR = 0;
			moveStrafeL = 0;
			moveRun = false;
			moveJump = false;
			moveCrouch = false;
			movePunch = false;
			moveKick = false;
			moveWarp = false;

			// In bullet time, defend is raised only once the player faces the threatening bullet.
			if ( faceThreatBullet() )
				moveDefend = true;

			// while blocking, the bullet is aimed at the hand
			if ( threatBullet != null && character.handBone != null && character.getSpecialMove() == 14 && character.getSpecialTime() >= 0.2f ) {
				// After 0.2 into the block, the bullet is redirected to end at the hand, so the
				// block visibly catches it.
				tVec.set( (WTVector3D)((WTContainer)character.handBone).getAbsolutePosition() );
				threatBullet.changeEndPos(tVec);
			}
			return;
		}

		// With shift-run bindings, running needs forward held past 0.8 and the shift key down.
		if ( key_shift_run && key_val_forward > 0.8f ) {
			// 16 = shift key
			moveRun = wt.pollKeyboard().isKeyDown(16) != 0;
		} else {
			// This reads moveForward before it is updated below, so it sees the previous frame's
			// stick. Running starts when forward was released while still moving faster than 16,
			// then pressed firmly again, which is a double-tap. It then lasts as long as forward
			// stays above 0.8.
			if ( (moveForward < 0.2f && posVel.z > maxPosVel.z / 5.0f) || moveRun ) {
				if ( key_val_forward > 0.8f )
					moveRun = true;
				else
					moveRun = false;
			} else {
				moveRun = false;
			}
		}

		moveForward = key_val_forward;
		moveBack = key_val_back;
		moveTurnR = key_val_turn_r;
		moveTurnL = key_val_turn_l;
		moveStrafeR = key_val_strafe_r;
		moveStrafeL = key_val_strafe_l;
		moveJump = (key_val_jump != 0);
		moveCrouch = (key_val_crouch != 0);
		movePunch = (key_val_punch != 0);
		moveKick = (key_val_kick != 0);
		moveDefend = (key_val_defend != 0);
		moveWarp = (key_val_warp != 0);

		animateWitchblade = (key_val_witchblade != 0);

		// Hack to toggle between various actors
		if ( key_val_toggleActor != 0.0f ) {
			// The actor index wraps back to 0 after the last entry in actorFiles.
			++currentActor;
			if ( currentActor == actorFiles.length )
				currentActor = 0;
			// remove and dispose of old, set name and add new
			undoAttachments();
			character.setActorFile( media.getCharacterString( actorFiles[currentActor]) );
			doAttachments();

			witchbladeState    = WB_BRACELET;
			witchblade_drawn   = false;

			updateVisible();
			key_val_toggleActor = 0.0f;
		}

		/** If the hud is modal, zero out all movement values */
		if ( hud.isModal() )
		{
			moveForward = 0;
			moveBack = 0;
			moveTurnR = 0;
			moveTurnL = 0;
			moveStrafeR = 0;
			moveStrafeL = 0;
			moveRun = false;
			moveJump = false;
			moveCrouch = false;
			movePunch = false;
			moveKick = false;
			moveDefend = false;
			moveWarp = false;

			// Talking turns toward the target from any angle, but only while the HUD is modal.
			if ( state == STATE_TALKING )
				faceTargetPos( 180.0f );
		} else
		{
			// Once the HUD is no longer modal, a conversation ends.
			if ( state == STATE_TALKING )
				clearTargets();
		}
	}

	public boolean DamageCallback(float amount) {
		// No attacker given
		return DamageCallback(amount, null);
	}

	/** Part of Render Event interface, anything can plop into the render code */
	public void handleRenderEvent(float arg_timeLength)
	{
		try {
			/// check to see if I should give them health
			if ( cheats.healthToGive > 0 ) {
				hp += cheats.healthToGive;
				if ( hp > 100 )
					hp = 100;
				cheats.giveHealth(0.0f);
			}

			// The cheat waits 5 s into the level. It adds points only for long enough for
			// handleEarningMoves to grant every move, then takes them back.
			if ( cheats.allMoves && levelScript.getTime() > 5.0f ) {
				hud.addPoints( 4000000 );
				levelScript.handleEarningMoves(false);
				hud.addPoints( -4000000 );
				cheats.allMoves = false;
			}


			/// check to see if we are resurrected
			float timeStep = game.playerTimeStep;

			// Respawn waits until the character reports dead and no dialogue is showing. The life
			// was already taken in inflictDamage.
			if ( character.isDead() && !hud.hudTalk.isActive() )
			{
				hp = 100;
				// Stop being dead
				dead = false;
				character.reset();
				// Reset position at home
				clearTargets();
				clearTargetLines();
				setPosition( homePos );
				setOrientation(homeForward, homeUp);
				firstCheck = true;
				levelScript.dlgTrig_Lives( lives );
				// onFailure is told whether any lives remain.
				levelScript.onFailure(lives > 0);
			}

			/** Remember the home position */
			if ( homePos == null )
			{
				// Home is captured on the first frame and again after reset() clears it. Respawn
				// returns the player here.
				homePos = new cVector(position);
			}
			if ( homeForward == null )
				homeForward = new cVector(forward);
			if ( homeUp == null )
				homeUp = new cVector(up);

			/** Update the effect timers */
			if ( defendEffectTime > 0.0f ) {
				// Each effect timer hides its effect once it goes below zero.
				defendEffectTime -= timeStep;

				if ( defendEffectTime < 0.0f ) {
					hideDefendEffect();
					defendEffectTime = 0.0f;
				}
			}

			if ( hitEffectTime > 0.0f ) {
				hitEffectTime -= timeStep;

				if ( hitEffectTime < 0.0f ) {
					hideHitEffect();
					hitEffectTime = 0.0f;
				}
			}

			if ( blockEffectTime > 0.0f ) {
				blockEffectTime -= timeStep;

				if ( blockEffectTime < 0.0f ) {
					hideBlockEffect();
					blockEffectTime = 0.0f;
				}
			}

			if ( awardEffectTime > 0.0f ) {
				awardEffectTime -= timeStep;

				// The award glow is stopped by zeroing its emit rate, not by hiding it.
				if ( awardEffectTime < 0 )
					hideAwardGlow();
			}


			/// Lets go ahead and let inpput do stuff here
			control();

			/** Update the characters weapon state data */
			updateWitchblade(timeStep);

			/** Special moves logic */
			specialMovesLogic(timeStep);

			/** While bullets are visible, movement is slowed */
			if ( NPC.areBulletsVisible() && moveWarp == false ) {
				// Velocity and acceleration are halved before move() whenever enemy bullets are
				// visible. Warp mode is exempt.
				worldPosVel.scale(0.5f);
				posAcc.scale(0.5f);
				moveForward = 0.0f;
				moveBack = 0.0f;
				moveStrafeL = 0.0f;
				moveStrafeR = 0.0f;
			}

			// No running while talking or fighting
			if ( state == STATE_TALKING ) {
				moveRun = false;
			} else if ( state == STATE_FIGHTING ) {
				// While fighting, backing up is at half speed and running is off.
				moveBack *= 0.5f;
				moveRun = false;
			}
			/** Move player */
			move(timeStep);

			// Warp moves without collision.
			if ( moveWarp == false )
				checkMovementCollision(timeStep);

			// Update the characters Look and location
			updateCharacter(timeStep);

			if ( state == STATE_FIGHTING ) {

				// The closeup cinematic starts when dead, in NYC, or when a bullet threatens
				// outside its first 0.2 after a shot (while shotTimer counts down from 1.0 to
				// 0.8).
				if ( dead || Game_2.inNYC || ( threatBullet != null && ( shotTimer == 0 || shotTimer <= 0.8f )) ) {
					camera.startCloseupCinematic( 0.2f, 0.1f, 0.0f );
				}

				levelScript.fightHappening();
			}

			// Use the default camera
			closeupTargetPos.copy(up);
			closeupTargetPos.scale(40.0f);
			closeupTargetPos.add(position);

			// shotTimer counts down in game time and stays at 0 or above.
			if ( (shotTimer -= game.gameTimeStep) < 0.0f )
				shotTimer = 0.0f;

			checkBulletPaths();

			if ( shotPending == false && threatBullet == null )
				bulletTime = false;

			// Render any target lines
			renderTargetLines();

			// Do the wonder can you see me transparency thing
			updateVisible();
		} catch( Exception e ) {
			out(e);
		}
	}

	/**
	 * Returns true only when the hit was not blocked. A block needs at least 0.2 into the defend
	 * move; it divides damage by 5 with the bracelet or by 10 with a weapon out, and makes the
	 * attacker reel. A blocked -20 still lands as -4 or -2, and both are enough to reel the
	 * player.
	 */
	public boolean DamageCallback(float amount, NPC blocker) {

		boolean hitHome = false;

		int specialMove = character.getSpecialMove();

		// A dead or already reeling player takes no damage at all and reports no hit.
		if ( dead == true || specialMove == 28 )
			return hitHome;

		// blocking only works while defending (14)
		if ( specialMove == 14 && character.getSpecialTime() > 0.2f ) {
			if ( blocker != null )
				blocker.character.startSpecialMove( 28 );
			// damage filter, he blocked it!
			if ( witchbladeState == Player.WB_BRACELET )
				amount /= 5.0f;
			else
				amount /= 10.0f;
		} else {
			// he has missed the blocking window
			hitHome = true;
		}

		// lets give damage to the player
		inflictDamage( amount, false );

		return hitHome;
	}

	public final int getTeam() { return team; }
	public final void setTeam( int team ) { this.team = team; }

	public boolean justShotAt() {
		if ( bulletTime && shotTimer > 0 )
			return true;
		return false;
	}

	public void shotWillBeFired() {
		shotPending = true;
		// Set the activationEffect to show
		if  ( activationEmitter != null ) {
			activationEmitter.setVisible( true );
			activationEmitter.setVisibleTimer( 0.3f );
		}
	}
	
	public boolean startFighting(NPC o)
	{
		// Starting a fight ends any conversation and drops its targets.
		if ( state == STATE_TALKING )
			clearTargets();

		state = STATE_FIGHTING;
		addTarget( o );

		return true;
	}

	public void stopFighting( NPC target ) {
		removeTarget( target );
	}

	public boolean startTalking( NPC o )
	{
		// A conversation can only start from the normal state. It never interrupts a fight or
		// another conversation.
		boolean ok = false;

		/** We can only talk to someone when we
		    are not talking, or fighting with someone */
		if ( state == STATE_NORMAL )
		{
			state = STATE_TALKING;
			addTarget( o );
			ok = true;
		}

		return ok;
	}

	public void stopTalking( NPC target ) {
		removeTarget( target );
	}

	/** Move and turn player to face target position, called when we are talking or fighting.
	    returns true if facing */
	private boolean faceTargetPos(float maxAngle) {
		// Turning starts only when the target is within maxAngle. Inside 5 degrees the player
		// counts as facing and stops. Beyond that the turn rate is (turn - 5) / 5, clamped to 0.2
		// to 1: 7.5 degrees off gives 0.5, and 10 or more gives full rate.
		boolean facing = false;

		if ( targets == null )
			return facing;

		/** Update the target position to face */
		calcTargetPos();
		/** Convert it to a facing angle */
		float newDir = headingTo(position, targetPos);
		/** How much should we turn, if any */
		float turn = turnTo(rot.y, newDir);

		moveTurnR = 0.0f;
		moveTurnL = 0.0f;

		// only turn to face the target within the allowed angle
		if ( Math.abs(turn)<=maxAngle ) {
			// a little bit of "deadband" zone of 5deg to let us stop turning and be considered "facing" our NPC
			if (turn>5) {
				moveTurnR = clamp((turn - 5) / 5.0f, 0.2f, 1.0f);
			} else if (turn<-5)  {
				moveTurnL = clamp((-5 - turn) / 5.0f, 0.2f, 1.0f);
			} else {
				facing = true;
			}
		}
		return facing;
	}

	/** Do damage to a NPC, called from the player's attack collision checks */
	private boolean damageNPC( NPC target, int arg_move_type, int witchbladeState ) {
		// Damage is npcDamage[npcType][move][difficulty], negated. Against NPC type 0 (row
		// NPC_THUG_1), a punch on difficulty 1 gives -30. Moves not listed, such as defend, count
		// as a jab, and unknown NPC types use the first row. difficulty must be 0 to 2.
		int move_type = MOVE_JAB;

		// Load Damage Value
		switch ( arg_move_type )
		{
		case 1:
			move_type = (witchbladeState == WB_GAUNTLET) ? MOVE_G_JAB : MOVE_JAB;
			break;

		case 2:
			move_type = (witchbladeState == WB_GAUNTLET) ? MOVE_G_PUNCH : MOVE_PUNCH;
			break;

		case 3:
			move_type = MOVE_STAB;
			break;

		case 4:
			move_type = MOVE_SLASH;
			break;

		case 5:
			move_type = MOVE_STRIKE;
			break;

		case 6:
			move_type = (witchbladeState == WB_GAUNTLET) ? MOVE_G_UPPERCUT : MOVE_UPPERCUT;
			break;

		case 10:
			move_type = MOVE_KICK;
			break;

		case 11:
			move_type = MOVE_KICKHIGH;
			break;

		case 12:
			move_type = MOVE_TORNADOKICK;
			break;
		}

		// Load the NPC type
		int npcType;

		/** Load the kind of NPC being attacked */
		switch ( target.npcType.getType() ) {
		case 0:	npcType = NPC_THUG_1; break;
		case 2:
			// Show hints when hitting unarmed or kicking
			if ( witchbladeState == WB_BRACELET || move_type >= MOVE_KICK ) {
				// hint counts every unarmed or kick hit on this NPC type. A message shows on the
				// first and sixth of them.
				if ( hint == 0 )
				{
					camera.startNottinghamCinematic( 0.5f, 1.0f, 90.0f );
					hud.hudTalk.add("Nott1", "Nottingham", 2,
						"\""+"Sara, use the Witchblade's gauntlet to block the the blows!"+"\"");
					hud.hudTalk.addCmd ("camera.endNottinghamCinematic()");
				} else if ( hint == 5 )
				{
					camera.startNottinghamCinematic( 0.5f, 1.0f, 90.0f );
					hud.hudTalk.add("Nott1", "Nottingham", 2,
						"\""+ "Did you not hear me, woman!  The gauntlet will block the blows if you allow it to do so!"+
						"\"");
					hud.hudTalk.addCmd ("camera.endNottinghamCinematic()");
				}
				hint++;
			}
			npcType = NPC_BOUCHER;
			break;
		case 3:	npcType = NPC_IAN; break;
		case 5:
		case 8:	npcType = NPC_CLONE; break;
		case 9:	npcType = NPC_THUG_2; break;
		case 10:	npcType = NPC_THUG_3; break;
		default:	npcType = NPC_FRIEND; break;
		}

		// Store the last NPC who triggered this callback
		lastTarget = target;

		// Make the damage negative
		float dmg = -npcDamage[npcType][move_type][difficulty];

		// Kill them if this cheat is set... muu hah ha
		if ( cheats.superStrength )
			dmg = -1000.0f;

		// Inflict the damage just defined
		return target.DamageCallback(dmg);
	}

	public void setCam()
	{
		myCam.addTarget(position);
		game.setCamera(myCam);
	}

	public void unbindControls()
	{
		input.unbind("forward");
		input.unbind("back");
		input.unbind("strafe_l");
		input.unbind("strafe_r");
		input.unbind("turn_l");
		input.unbind("turn_r");
		input.unbind("punch");
		input.unbind("kick");
		input.unbind("defend");
		input.unbind("defend2");
		input.unbind("run");
		input.unbind("jump");
		input.unbind("crouch");
		input.unbind("warp");
		input.unbind("witchblade");
		input.unbind("gauntlet");
		input.unbind("toggleActor");

		input.unbind("joyforward");
		input.unbind("joyback");
		input.unbind("joyturn_l");
		input.unbind("joyturn_r");
		input.unbind("joystrafe_l");
		input.unbind("joystrafe_r");
		input.unbind("joypunch");
		input.unbind("joykick");
		input.unbind("joydefend");
		input.unbind("joygauntlet");
		input.unbind("joyblade");
		input.unbind("joywarp");
	}

	/** This resets all special weapons, the player has to earn them all over again.
	    It also resets all hp points and lives */
	public void resetAtStartGame() {
		earnedMove_SwingPunch = false;
		earnedMove_KickHigh = false;
		earnedMove_Uppercut = false;
		earnedMove_TornadoKick = false;
		earnedMove_Gauntlet = false;earnedMove_Sword = false;
		earnedMove_Slash = false;
		hp = 100.0f;
		dead = false;
		lives = 3;
	}

	public void forceWeapon( int weapon, boolean onOff ) {
		// Forcing a weapon sets the same key value a player press would. updateWitchblade then
		// does the toggle. Turning one on also grants it.
		switch ( weapon ) {
			case Player.WB_GAUNTLET:
				// Interface to toggler on or off
				if ( witchbladeState == Player.WB_BRACELET && onOff ) {
					earnedMove_Gauntlet = true;
					key_val_gauntlet = 1.0f;
				} else if ( witchbladeState != Player.WB_BRACELET && !onOff ) {
					// Go to unarmed state
					key_val_gauntlet = 1.0f;
				}
				break;

			case Player.WB_SWORD:
				// Interface to toggle on or off
				if ( witchbladeState == Player.WB_BRACELET && onOff ) {
					earnedMove_Sword = true;
					key_val_witchblade = 1.0f;
				} else if ( witchbladeState != Player.WB_BRACELET && !onOff ) {
					// Go to unarmed state
					key_val_witchblade = 1.0f;
				}
				break;

		}
	}


	private void renderTargetLines()
	{
	}

	// True while a threatening bullet is coming and the player isn't blocking
	public boolean needsToBlock() {
		if ( bulletTime && threatBullet != null &&
			character.getSpecialMove() != 14 )
			return true;
		return false;
	}

	private void initSounds() {
		// Import Sounds
		if ( witchbladeSound == null )
			witchbladeSound = getClip3D(w_audioFile);

		if ( gauntletSound == null )
			gauntletSound = getClip3D(g_audioFile);

		if ( deathSound == null )
			deathSound = getClip3D(deathAudioFile);

		if ( hitSounds == null ) {
			hitSounds = new WTAudioClip3D[hitAudioFiles.length];

			for ( int i=0; i<hitAudioFiles.length; i++ ) {
				hitSounds[i] = getClip3D( hitAudioFiles[i] );
			}
		}

		if ( defendSound == null )
			defendSound = getClip3D(defendAudioFile);

		if ( swingSound == null )
			swingSound = getClip3D(swingAudioFile);
	}

	private void deleteSounds() {
		releaseClip3D( witchbladeSound );
		releaseClip3D( gauntletSound );
		witchbladeSound = null;
		gauntletSound = null;

		releaseClip3D( deathSound );
		releaseClip3D( defendSound );
		releaseClip3D( swingSound );

		releaseClip3DList( hitSounds );

		deathSound = null;
		defendSound = null;
		swingSound = null;
		hitSounds = null;
	}

	// Only look for bullets that will hit us!
	private void checkBulletPaths()
	{
		threatBullet = null;
		// 4,000,000 is 2000 squared, so bullets farther than 2000 units are never chosen. Only
		// bullets that report they will hit the player count.
		float dist, closest = 4000000.0f;
		Projectile bullet, threatBullet = null;
		Projectile [] bullets = NPC.getBullets();

		if ( bullets == null ) return;

		// Find closest bullet
		for ( int i=0; i<bullets.length; i++ )
		{
			bullet = bullets[i];

			if ( bullet.willHitPlayer() == false )
				continue;

			dist = cVector.distanceSquared( position, bullet.position );

			if ( dist < closest )
			{
				closest = dist;
				threatBullet = bullet;
			}
		}

		// The local variable shadows the field. The field was cleared first, so a null bullet
		// array leaves no threat.
		this.threatBullet = threatBullet;
	}

	public cVector getHardpointPosition(int id) {
		// The hardpoint is just our position
		return position;
	}

	/** Checks for a collision with hit objects in order to do sword damage logic */
	public void checkWitchbladeCollision()
	{
		if ( character.handBone == null || character.weaponBone == null )
			return;

		showSwingEffect();

		// Grab the two Bone Positions that need to be rendered as a line
		WTVector3D boneA = ((WTContainer)character.weaponBone).getAbsolutePosition();
		WTVector3D boneB = ((WTContainer)character.handBone).getAbsolutePosition();

		// Update the position of the Collision Box
		stage.addObject(hitGroup);
		((WTContainer)hitGroup).makeCollisionBox(1);
		((WTContainer)hitGroup).setAbsolutePosition(
			boneA.getX(),
			boneA.getY(),
			boneA.getZ()
		);

		// Check if the Collision Bounding Box between the Two Bones
		tempPos.set(
			boneB.getX() - boneA.getX(),
			boneB.getY() - boneA.getY(),
			boneB.getZ() - boneA.getZ()
		);
		tempPos.scale(3.0f); // increase this value to make swipe more powerful
		// The swept segment starts at the weapon bone and runs three times the weapon-to-hand
		// distance. With the hand 10 units from the weapon bone, the sweep is 30 units long.
		tempPos.add(
			boneA.getX(),
			boneA.getY(),
			boneA.getZ()
		);

		WTCollisionInfo cInfo = ((WTContainer)hitGroup).checkCollision(
			tempPos.x,
			tempPos.y,
			tempPos.z,
			false,
			38 );

		// HACK: check the position A, B points from the last frame
		if ( cInfo == null && prevHitPos1 != null ) {
			((WTContainer)hitGroup).setAbsolutePosition(
				prevHitPos1.x,
				prevHitPos1.y,
				prevHitPos1.z
			);

			// Fallbacks sweep the previous frame's weapon point and extended point to this
			// frame's.
			cInfo = ((WTContainer)hitGroup).checkCollision(
				boneA.getX(),
				boneA.getY(),
				boneA.getZ(),
				false,
				38 );
		}

		if ( cInfo == null && prevHitPos2 != null ) {
			// Check if the Collision Bounding Box between the Two Bones
			((WTContainer)hitGroup).setAbsolutePosition(
				prevHitPos2.x,
				prevHitPos2.y,
				prevHitPos2.z
			);

			cInfo = ((WTContainer)hitGroup).checkCollision(
				tempPos.x,
				tempPos.y,
				tempPos.z,
				false,
				38 );
		}

		// If a collision occured and it is with a NPC,
		//   lets assume we got him with our swing
		if ( cInfo != null )
		{
			// The user data tells us what was hit
			Object o = cInfo.getHitObject().getUserData();

			// Blocks get updateHitLocation on every frame of contact, even after they are already
			// in hitObjects. Damage is still applied once per attack.
			cVector hitPos = new cVector( (WTVector3D)cInfo.getNewPosition() ) ;

			// Check all geometry to see if we should change it
			if ( o instanceof BuildingBlock ) {
				((BuildingBlock)o).updateHitLocation( hitPos );
			}

			// Sword hits always do 1.0 damage to blocks and decorations.
			if ( hitObjects.contains(o) == false ) {
				hitObjects.addElement(o);

				// Do damage to an npc
				if ( o instanceof NPC ) {
					damageNPC( (NPC)o, character.getSpecialMove(), witchbladeState );
				}

				else if ( o instanceof BuildingBlock ) {
					((BuildingBlock)o).DamageCallback( 1.0f, hitPos );
				}
				else if ( o instanceof Decoration ) {
					((Decoration)o).DamageCallback( 1.0f, hitPos );
				}
			}
		}

		stage.removeObject(hitGroup);

		// Save the last position so we can interpolate
		if ( prevHitPos1 == null )
			prevHitPos1 = new cVector( boneA.getX(), boneA.getY(), boneA.getZ() );
		else
			prevHitPos1.set( boneA.getX(), boneA.getY(), boneA.getZ() );

		if ( prevHitPos2 == null )
			prevHitPos2 = new cVector( tempPos );
		else
			prevHitPos2.set( tempPos );
	}

	private void showKickEffect() {
		kickEffect = true;
		kickEmitter.setVisible(true);
		kickEmitter.setEnabled(true);
	}

	private void showPunchEffect() {
		punchEffect = true;
		punchEmitter.setVisible(true);
		punchEmitter.setEnabled(true);
	}
	// Health

	public float getHP() {
		return hp;
	}

	public void reset()
	{
		// Clearing home makes the next render frame capture a new respawn point.
		homePos = null;
		homeForward = null;
		homeUp = null;
		pos.set(0.0f, 0.0f, 0.0f);
		posVel.set(0.0f, 0.0f, 0.0f);
		posAcc.set(0.0f, 0.0f, 0.0f);
		rot.set(0.0f, 0.0f, 0.0f);
		rotVel.set(0.0f, 0.0f, 0.0f);
		rotAcc.set(0.0f, 0.0f, 0.0f);
		worldPosVel.set(0.0f, 0.0f, 0.0f);
		key_val_forward = 0.0f;
		key_val_back = 0.0f;
		key_val_strafe_l = 0.0f;
		key_val_strafe_r = 0.0f;
		key_val_turn_l = 0.0f;
		key_val_turn_r = 0.0f;
		key_val_jump = 0.0f;
		key_val_crouch = 0.0f;
		key_val_punch = 0.0f;
		key_val_kick = 0.0f;
		key_val_defend = 0.0f;
		key_val_warp = 0.0f;
		key_val_witchblade = 0.0f;
		moveForward = 0.0f;
		moveBack = 0.0f;
		moveTurnR = 0.0f;
		moveTurnL = 0.0f;
		moveStrafeR = 0.0f;
		moveStrafeL = 0.0f;
		moveRun = false;
		moveJump = false;
		moveCrouch = false;
		movePunch = false;
		moveKick = false;
		moveDefend = false;
		moveWarp = false;
		shotPending = false;

		if ( character != null )
			character.reset();
	}

	public void showDefendEffect() {
		defendEffect = true;
		for ( int i=0; i<4; i++ ) {
			defendEmitter[i].setPosition(-2.0f, 0.75f, 0.0f);
			// Each defend emitter gets a new random drift direction every time the effect is
			// shown.
			directions[i] = directions[i].randomize( 3.0f, 3.0f, 3.0f );
			defendEmitter[i].setVisibleTimer(1.0f);
			defendEmitter[i].setVisible(true);
		}

		playClip3D(defendSound, null, true);
	}

	public void showHitEffect( cVector hitPos ) {
		// Just move the position towards the camera
		tVec.set( ((GameObject)camera).position );
		// The effect is drawn 30 units from the hit point toward the camera, so it shows in front
		// of the struck surface.
		tVec.sub(hitPos);
		tVec.setMagnitude( 30.0f );
		tVec.add(hitPos);

		hitEffect = true;
		hitEmitter.setPosition(tVec.x, tVec.y, tVec.z);
		hitEmitter.setVisibleTimer(0.5f);
		hitEmitter.setVisible(true);
		// The handler hides the effect after 0.25; the emitter's own timer is 0.5.
		hitEffectTime = 0.25f;
	}

	public void hideBlockEffect() {
		blockEmitter.setVisible(false);
	}

	public Player()
	{
		try {
			// The most recently built player is the static instance. Exceptions here are logged,
			// not thrown.
			thePlayer = this;

			character = new Character();

			character.setUserData(this); // points to this so characater can do actions useing parent

			GameObject.addToObjectList(this);

			GameObject.addToRenderEventList(this);

			character.setActorFile(media.getCharacterString(actorFiles[currentActor]));
			setVisible(false);

			mask = 1;

			// The constructor starts with the shift-run bindings.
			setAlternateDanaBindings();

			/// make sure that we show ourself
			character.updateVisibility(position, forward, up, true, 0.0f);

			initSounds();

			// Precache all in advance
			media.preloadActor( media.getCharacterString(w_actorFile) );
			media.preloadActor( media.getCharacterString(g_actorFile) );

			for ( int i=0; i < actorFiles.length; i++ ) {
				media.preloadActor( media.getCharacterString(actorFiles[i]) );
			}

			hitObjects = new Vector(5);
			hitGroup = wt.createGroup();
		} catch (Exception e){
			out(e);
		}
	}

	public void setVisible(boolean v) {
		visible = v;
		updateVisible();
	}

	public void onPause() {
		key_val_forward = 0.0f;
		key_val_back = 0.0f;
		key_val_strafe_l = 0.0f;
		key_val_strafe_r = 0.0f;
		key_val_turn_l = 0.0f;
		key_val_turn_r = 0.0f;
		key_val_jump = 0.0f;
		key_val_crouch = 0.0f;
		key_val_punch = 0.0f;
		key_val_kick = 0.0f;
		key_val_defend = 0.0f;
		key_val_warp = 0.0f;
		key_val_witchblade = 0.0f;
		moveForward = 0.0f;
		moveBack = 0.0f;
		moveTurnR = 0.0f;
		moveTurnL = 0.0f;
		moveStrafeR = 0.0f;
		moveStrafeL = 0.0f;
		moveRun = false;
		moveJump = false;
		moveCrouch = false;
		movePunch = false;
		moveKick = false;
		moveDefend = false;
		moveWarp = false;
	}

	// Update the awardEffect to hit and be seen for a bit
	public void showAwardGlow() {
		// The award glow emits at 400 for 2.5, then handleRenderEvent zeroes the rate.
		awardEffectTime = 2.5f;
		awardEmitter.particleEmitRate = 400.0f;
		awardEmitter.setPosition( position );
		awardEmitter.setVisible(true);
	}

	/// debug output for the movement collision, disabled
	private void collisionOut( String message ) {
	}

	public boolean isFighting() {
		if ( state != STATE_FIGHTING )
			return false;
		return true;
	}

	public boolean isTalking() {
		if ( state != STATE_TALKING )
			return false;
		return true;
	}

	public  int getRenderEventIndex() { return render_index; }

	public void setRenderEventIndex(int index) { render_index = index; }

	public static void deleteStuffOnExit()
	{
		deathSound = null;
		defendSound = null;
		swingSound = null;
		if ( hitSounds != null ) {
			for ( int i=0; i<hitSounds.length; i++ )
				hitSounds[i] = null;
			hitSounds = null;
		}
		desiredPosVel.zero();
		desiredRotVel.zero();

		tempPos.zero();
		stepPos.zero();
		bestNormal.zero();
		bestPoint.zero();

		tVec.zero();
		startingVel.zero();

		startPos.zero();
		startPosVel.zero();
		destPos.zero();

		cPos.zero();
		cNormal.zero();

		c2Pos.zero();
		c2Normal.zero();

		// 0 is WB_BRACELET. witchbladeState is static, so it has to be reset here for the next
		// player.
		witchbladeState = 0;

		droppedHealthPowerUp = null;

		thePlayer = null;
	}

	public void delete() {

		hitObjects = null;
		hitGroup = null;

		deleteStuff();
		deleteSounds();

		setVisible(false);
		unbindControls();

		GameObject.removeFromRenderEventList(this);
		GameObject.removeFromObjectList(this);

		/** The hero user data must be cleared, there is no reason
		    for a character to have a reference to the hero after
		    the hero is deleted, right? */
		character.setUserData(null);

		// Clear the hero, he is dead
		character.delete();
		character = null;
	}

	public void shotFired() {
		shotPending = false;
		// justShotAt stays true for 1.0 of game time after a shot, while bullet time lasts.
		shotTimer = 1.0f;
	}

	private boolean faceThreatBullet() {
		boolean facing = false;

		if ( threatBullet == null )
			return facing;

		/** Convert it to a facing angle */
		float newDir = headingTo(position, ((GameObject)threatBullet).position);
		/** How much should we turn, if any */
		float turn = turnTo(rot.y, newDir);

		moveTurnR = 0.0f;
		moveTurnL = 0.0f;

		// a little bit of "deadband" zone of 5deg to let us stop turning and be considered "facing" the bullet
		if ( turn>5 ) {
			moveTurnR =  clamp((turn - 5) / 5.0f, 0.2f, 1.0f);
		} else if ( turn<-5) {
			moveTurnL = clamp((-5 - turn) / 5.0f, 0.2f, 1.0f);
		} else {
			// Unlike faceTargetPos, this works at any angle and snaps exactly onto the bullet once
			// within 5 degrees.
			rot.y = newDir;
			facing = true;
		}
		return facing;
	}


	// Used to start game from a save
	public void handleResume(int lives, float hp) {
		// This restores lives and HP as given, with no 100 cap or lives limit applied.
		this.lives = lives;
		this.hp = hp;
	}

}
