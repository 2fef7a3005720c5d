/*
 * Drives one computer-controlled character in the 3D scene. Each frame handleRenderEvent runs a
 * behaviour routine chosen by npcType, and that routine sets key-like inputs and move flags.
 * specialMovesLogic turns those into special moves and hit checks, move integrates velocity in the
 * character's local frame, and checkMovementCollision resolves the motion against world geometry
 * before the animated character and health bar are updated. Strikes are found by sweeping a small
 * collision group between bone positions during fixed time windows of a move. Incoming hits go
 * through DamageCallback, which scores, kills and plays sounds. Sound clips, the 20-projectile
 * pool, shot timing and several scratch vectors are static and shared by every NPC; init fills
 * them and deleteStuffOnExit resets them.
 */
package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;
import BaseClasses.IRenderEvent;

import Game.Game_2;
import Game.Level1;
import Game.Level2;
import Game.Level3;

import Utils.Geom.cMatrix;
import Utils.Geom.cVector;
import Utils.collision.iCollidable;

import java.util.Hashtable;
import java.util.Vector;

import wildtangent.webdriver.WTAudioClip3D;
import wildtangent.webdriver.WTCollisionInfo;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;
import wildtangent.webdriver.WTVector3D;

public final class NPC extends BaseEditorObject implements WTOnLoadEvent, IRenderEvent, iCollidable {
    /**
     * Animated body that every positioning, orientation, special-move and collision call is passed
     * through; delete releases it and sets the field to null.
     */
    public Character character = new Character();
    public NPCType npcType = new NPCType();
    public static boolean allShutdown = false;
    /**
     * Static sound clips are loaded only on the first init that finds them null. They are shared
     * by all NPCs and released in deleteStuffOnExit.
     */
    private static WTAudioClip3D deathSound = null;
    private static final String deathAudioFile = "die1.wwv";
    private static WTAudioClip3D gunclickSound = null;
    private static final String gunclickAudioFile = "gunclick.wwv";
    private static WTAudioClip3D glockSound = null;
    private static final String glockAudioFile = "glock18.wwv";
    private static WTAudioClip3D rattleSound = null;
    private static final String rattleAudioFile = "snakerattle.wwv";
    private static WTAudioClip3D[] hitSounds = null;
    /**
     * Index of the pain clip played last by any NPC, so that DamageCallback can pick a different
     * one next time; -1 means none has played yet.
     */
    private static int lastHitSound = -1;
    private static final String[] hitAudioFiles = {"pl_pain2.wwv", "pl_pain4.wwv", "pl_pain5.wwv", "pl_pain6.wwv", "pl_pain7.wwv"};
    private final String g_actorFile = "pistol";
    /**
     * Per-NPC copies of scene emitters, made in postCreate only for type 5. For every other type
     * they stay null, so the pistol-effect methods are only reached from the type-5 shooting path.
     */
    private Emitter pistolEmitter = null;
    private Emitter bulletEmitter = null;
    private boolean pistolEffect = false;
    /**
     * Seconds left before logicClone hides the muzzle effect; showPistolEffect sets it to 0.1.
     */
    private float pistolEffectTime = 0.0F;
    private static final float RESPAWN_TIME = 10.0F;
    /**
     * Base leash distance restored into approachRange on respawn; spawnButtClone doubles it to
     * 1000.
     */
    private static final float MAX_APPROACH_RANGE = 500.0F;
    /**
     * Must be true for handleRenderEvent to bring a dead thug back.
     */
    public boolean respawnActive = true;
    private float respawnTimer = 0.0F;
    public cVector velocity = new cVector();
    /**
     * Start location that supplies the home position, the path node to walk, the path id used for
     * lights, and in_view. handleRenderEvent does nothing while it is null, and most behaviour
     * routines dereference it.
     */
    public StartLocation homePos = null;
    public boolean alwaysRunIntel = false;
    /**
     * Copied from the start location, saved in state and passed to the level script; an empty
     * string is sent when it is null.
     */
    private String uniqueId = null;
    /**
     * hp falls through DamageCallback (hp += negative damage). maxHP is only used as the
     * denominator for the dance chance and health bar. set_hp and setCurrentState set both to the
     * same value.
     */
    private float hp = 100.0F;
    private float maxHP = 100.0F;
    private HealthBar healthBar = null;
    /**
     * Points added to the HUD on each full-strength hit and on death. getCurrentState omits the
     * defaults 0 and 10000, so only changed values are saved.
     */
    private int strikePointValue = 0;
    private int defeatPointValue = 10000;
    /**
     * Set by DamageCallback when hp reaches zero. handleRenderEvent waits separately for
     * character.isDead before hiding or respawning, so the death animation can play first.
     */
    private boolean dead = false;
    private float deathTime = 0.0F;
    private float reactionTime = 0.0F;
    public boolean blinkInMap = false;
    /**
     * Leash bookkeeping for logicThug. approachCheck is true while the player is beyond
     * approachRange, and approachTime counts how long that has lasted.
     */
    private boolean approachCheck = false;
    private float approachTime = 0.0F;
    private float approachRange = 500.0F;
    /**
     * True for thugs given a recoloured outfit in postCreate; logicThug skips the dialog trigger
     * for them.
     */
    private boolean altThug = false;
    private static final int BULLET_COUNT = 20;
    /**
     * Static pool of BULLET_COUNT projectiles created once in init. shootPlayer takes the first
     * one that is not visible.
     */
    private static Projectile[] bullets = null;
    /**
     * Position of this NPC in the render event list, or -1 when it is not listed; updateVisibility
     * reads it to decide whether to add or remove.
     */
    private int render_index = -1;
    private int cloneNumber = 1;
    private static final int[] cloneNumbers = {1, 2, 3, 5, 7, 8};
    /**
     * Virtual input strengths, mostly between 0 and 1. reactToPlayer clears them every frame, the
     * behaviour routines set them, specialMovesLogic may halve or zero them, and move turns them
     * into velocities.
     */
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
    /**
     * pos, posVel and posAcc are in the character's local frame (x right, y up, z forward);
     * worldPosVel is the same velocity in world space. rot holds degrees, with rot.y the heading
     * that UpdateXForm derives from forward.
     */
    public cVector pos = new cVector();
    public cVector posVel = new cVector();
    public cVector posAcc = new cVector();
    public cVector rot = new cVector();
    public cVector rotVel = new cVector();
    public cVector rotAcc = new cVector();
    public cVector worldPosVel = new cVector();
    /**
     * Static scratch vectors shared by every NPC; move overwrites them before each use.
     */
    private static cVector desiredPosVel = new cVector();
    private static cVector desiredRotVel = new cVector();
    /**
     * Local-frame limits: x for strafing, y vertical, z forward. move lets forward speed reach
     * three times maxPosVel.z when running.
     */
    public static final cVector maxPosVel = new cVector(50.0F, 300.0F, 100.0F);
    public static final cVector maxPosAcc = new cVector(100.0F, 600.0F, 200.0F);
    public static final cVector maxRotVel = new cVector(0.0F, 180.0F, 0.0F);
    public static final cVector maxRotAcc = new cVector(0.0F, 2700.0F, 0.0F);
    public static final cVector gravity = new cVector(0, -322, 0);
    /**
     * Per-instance scratch vectors reused across methods to avoid allocation; their contents are
     * not meaningful between calls.
     */
    private cVector lastGoodPos = new cVector();
    private cVector tempPos = new cVector();
    private cVector stepPos = new cVector();
    private cVector bestNormal = new cVector();
    private cVector bestPoint = new cVector();
    private cVector tVec = new cVector();
    private cVector startingVel = new cVector();
    /**
     * Action requests, cleared every frame by reactToPlayer. checkForSpecialMoves turns them into
     * special moves, and moveWarp switches move to its direct-velocity branch.
     */
    private boolean moveRun;
    private boolean moveJump;
    private boolean moveCrouch;
    private boolean movePunch;
    private boolean moveKick;
    private boolean moveDefend;
    private boolean moveDodge;
    private boolean movePerch;
    private boolean moveSit;
    private boolean moveWarp;
    private int jumpFrames;
    private boolean inAir;
    /**
     * Built fresh in move from up and forward; worldToLocal is its inverse and converts
     * worldPosVel into the local frame.
     */
    private cMatrix localToWorld = new cMatrix();
    private cMatrix worldToLocal = new cMatrix();
    /**
     * When true, the next checkMovementCollision searches up to SNAP_HEIGHT above and below and
     * snaps to a flat floor. It is cleared after a successful snap and set again on respawn and
     * warp.
     */
    private boolean firstCheck = true;
    /**
     * Last object hit while moving. It is reset at the start of each collision pass, and the
     * steering methods bend their direction around it.
     */
    private GameObject obstacle = null;
    /**
     * A crate-like block hit while moving. logicBoucher attacks it while it is visible, and
     * hitBySnake clears it once it is struck.
     */
    private BuildingBlock crateObstacle = null;
    /**
     * Static scratch state for the movement sweep, shared by every NPC and only meaningful inside
     * one checkMovementCollision call.
     */
    static cVector startPos = new cVector();
    static cVector startPosVel = new cVector();
    static cVector destPos = new cVector();
    WTCollisionInfo cInfo = null;
    static cVector cPos = new cVector();
    static cVector cNormal = new cVector();
    static cVector c2Pos = new cVector();
    static cVector c2Normal = new cVector();
    /**
     * Movement sweep distances: step up at most 5, probe 50 down for ground, and search 500 for
     * the first snap. VERT_Y and FLAT_Y are thresholds on a normal's y; 0.7071 is cos 45°, so
     * flatter than 45° counts as floor.
     */
    static final float STEP_HEIGHT = 5.0F;
    static final float DROP_HEIGHT = 50.0F;
    static final float SNAP_HEIGHT = 500.0F;
    static final float VERT_Y = 0.1F;
    static final float FLAT_Y = 0.7071F;
    static final float COR = 1.01F;
    /**
     * Set once this NPC has started its dialog or engaged. Each behaviour routine decides when to
     * clear it again, usually when the player moves far away.
     */
    private boolean talkFlag = false;
    private cVector playerVec = new cVector();
    private cVector homeVec = new cVector();
    /**
     * Static shot timing shared by all NPCs, so one clone's shot delays every other clone's next
     * shot. deleteStuffOnExit restores the initial values.
     */
    private static boolean firstShot = true;
    private static float lastShot = 0.0F;
    private static float shotDelay = 5.0F;
    /**
     * Seconds until a shot that has been decided on is fired; any value above zero makes
     * logicClone do nothing but aim.
     */
    private float timeToFire = 0.0F;
    /**
     * Shot wind-up indexed by GameObject.difficulty 0 to 2.
     */
    private static final float[] timeToFireDelays = {0.5F, 0.4F, 0.3F};
    /**
     * A dance step lasts 0.5 s and is followed by a 1 s pause before the NPC closes in again.
     */
    static final float DANCE_DURATION = 0.5F;
    static final float DANCE_DELAY = 1.0F;
    boolean dance = false;
    float danceTime = 0.0F;
    float danceChance = 0.0F;
    /**
     * Set when DamageCallback applies full damage; it enables the chance to dance and is cleared
     * when a dance starts.
     */
    boolean hasBeenHit = false;
    private cVector danceVec = new cVector();
    private boolean nodeWalk = false;
    /**
     * Radius at which logicJake starts dialog. startWalking sets it to 0 so no talk starts
     * mid-walk, and walkTo restores 30 when a node is reached.
     */
    private float talkDistance = 30.0F;
    private cVector nodeVec = new cVector();
    /**
     * Counter in runTo; every fifth call sets moveWarp for that frame.
     */
    private int ianWarp = 0;
    /**
     * Countdown in seconds until the next attack choice; DamageCallback lowers it to a random
     * value below 0.5.
     */
    private float attackDelay = 0.0F;
    /**
     * Thug attack delays indexed [GameObject.currentLevel - 1][GameObject.difficulty], so levels 1
     * to 3 and difficulties 0 to 2.
     */
    private static final float[][] thugAttackDelays = {
            {0.7F, 0.6F, 0.4F}, {0.5F, 0.4F, 0.2F}, {0.4F, 0.3F, 0.1F}};
    private static final float[][] thug2AttackDelays = {
            {0.6F, 0.4F, 0.2F}, {0.4F, 0.2F, 0.1F}, {0.3F, 0.1F, 0.1F}};
    private static final float[][] thug3AttackDelays = {
            {0.4F, 0.3F, 0.2F}, {0.3F, 0.2F, 0.1F}, {0.2F, 0.1F, 0.1F}};
    /**
     * Single-row delay tables indexed only by difficulty.
     */
    private static final float[] boucherAttackDelays = {0.3F, 0.2F, 0.1F};
    private static final float[] nottinghamAttackDelays = {0.3F, 0.2F, 0.1F};
    private static final float[] cloneAttackDelays = {0.3F, 0.2F, 0.1F};
    private static final float[] ironsAttackDelays = {0.3F, 0.2F, 0.1F};
    /**
     * Chance per call that a defendLogic routine reacts, indexed [npcType][difficulty]; there is
     * one row for each of the 11 types 0 to 10.
     */
    private static final float[][] defenseChances = {
            {0.4F, 0.5F, 0.7F}, {1.0F, 1.0F, 1.0F}, {0.5F, 0.7F, 0.9F}, {0.5F, 0.7F, 0.9F}, {1.0F, 1.0F, 1.0F},
            {0.5F, 0.7F, 0.9F}, {1.0F, 1.0F, 1.0F}, {1.0F, 1.0F, 1.0F}, {0.5F, 0.7F, 0.9F}, {0.4F, 0.6F, 0.8F},
            {0.5F, 0.7F, 0.9F}};
    /**
     * Ensures turnOnWarehouseLight runs its light scan once per NPC.
     */
    boolean lightsOn = false;
    /**
     * Local-frame velocities that specialMovesLogic writes into worldPosVel during moves 12, 16
     * and 17, after rotating them into world space.
     */
    private static final cVector tornadoVel = new cVector(5.0F, 0.0F, 0.0F);
    private static final cVector dodgeRVel = new cVector(300.0F, 0.0F, 0.0F);
    private static final cVector dodgeLVel = new cVector(-300.0F, 0.0F, 0.0F);
    /**
     * Objects already struck during the current attack, so each takes damage once per move. It is
     * emptied whenever specialMovesLogic sees a move without a hit window.
     */
    private Vector hitObjects = null;
    /**
     * Engine group used as a sweep probe; it is added to the stage only for the length of each
     * check.
     */
    private WTGroup hitGroup = null;
    /**
     * Bone positions this frame and last frame. Punch and kick checks use two entries and the
     * snake check uses four. Both are reset to null alongside hitObjects, so the next check
     * allocates a fresh array of its own size.
     */
    private cVector[] hitPos = null;
    private cVector[] prevHitPos = null;
    private cVector prevHitPos1 = null;
    private cVector prevHitPos2 = null;
    private cVector prevHitPos3 = null;
    private cVector prevHitPos4 = null;
    String behavior = "";
    String aiStyle = "";
    int weapon = 0;

    public NPC() {
    }

    /**
     * Builds the NPC from editor data through initObject with the "NPC" class tag.
     */
    public NPC(Hashtable theGameObject) {
        initObject(theGameObject, "NPC");
    }

    /**
     * Like the other pose setters here, it finishes with UpdateXForm so the character, bounding
     * box, quad tree entry and rot.y follow the new orientation.
     */
    public void setForward(cVector forward) {
        this.forward.set(forward);
        UpdateXForm();
    }

    public cVector getForward() {
        return this.forward;
    }

    /**
     * Shared entry for all defence routines. playerVec points from this NPC to the player, so a
     * positive dot product with the player's forward means the player faces away, and then no
     * defence is tried. Otherwise the per-type routine decides. Types outside 0 to 10 match no
     * case and return false.
     */
    private boolean defendLogic(float tDelta) {
        boolean hasSet = false;
        this.playerVec.set(Player.thePlayer.position);
        this.playerVec.sub(this.position);
        if (this.playerVec.dotProduct(Player.thePlayer.forward) > 0.0F)
            return hasSet;
        switch (this.npcType.getType()) {
            case 0 -> hasSet = defendLogicThug(tDelta);
            case 1 -> hasSet = defendLogicDrunk(tDelta);
            case 2 -> hasSet = defendLogicBoucher(tDelta);
            case 3 -> hasSet = defendLogicNottingham(tDelta);
            case 4 -> hasSet = defendLogicPedestrian(tDelta);
            case 5 -> hasSet = defendLogicClone(tDelta);
            case 6 -> hasSet = defendLogicJake(tDelta);
            case 7 -> hasSet = defendLogicDanny(tDelta);
            case 8 -> hasSet = defendLogicIrons(tDelta);
            case 9 -> hasSet = defendLogicThug2(tDelta);
            case 10 -> hasSet = defendLogicThug3(tDelta);
        }
        return hasSet;
    }

    /**
     * Runs after the behaviour routine and before move. It starts a special move from the flags,
     * advances the move timer, then damps input and runs hit checks inside each move's time
     * window.
     */
    private void specialMovesLogic(float tDelta) {
        checkForSpecialMoves();
        this.character.updateSpecialMove(tDelta);
        int currentMove = this.character.getSpecialMove();
        float time = this.character.getSpecialTime();
        // Move 14 cancels all translation input; any other active move except 18 halves it, for
        // example a forward of 0.8 becomes 0.4. Clearing the flags stops a second move being
        // requested on the same frame.
        if (currentMove == 14) {
            this.key_val_forward = this.key_val_back = this.key_val_strafe_r = this.key_val_strafe_l = 0.0F;
            this.moveRun = this.moveJump = this.moveCrouch = this.movePunch = this.moveKick = this.moveDefend = this.moveWarp = false;
        } else if (currentMove != 0 && currentMove != 18) {
            this.key_val_forward *= 0.5F;
            this.key_val_back *= 0.5F;
            this.key_val_strafe_r *= 0.5F;
            this.key_val_strafe_l *= 0.5F;
            this.moveRun = this.moveJump = this.moveCrouch = this.movePunch = this.moveKick = this.moveDefend = this.moveWarp = false;
        }
        // Each attacking move only tests for hits within a window of its elapsed time; move 1, for
        // instance, checks from 0.1 s to 0.3 s. Leaving a window with break keeps the hit list, so
        // an object struck earlier in the move is not hit twice.
        switch (currentMove) {
            case 1:
                if (time >= 0.1F && time <= 0.3F) {
                    checkPunchCollision();
                    return;
                }
                break;
            case 2:
                if (time >= 0.4F && time <= 0.6F) {
                    checkPunchCollision();
                    return;
                }
                break;
            // These moves have no hit window, so the hit list and stored bone positions are reset,
            // ready for the next attack.
            case 3:
            case 4:
            case 5:
            case 13:
            case 14:
            case 15:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                hitObjects.removeAllElements();
                this.hitPos = null;
                this.prevHitPos = null;
                return;
            case 6:
                // For type 2, move 6 sweeps the four snake bones instead of the hand.
                if (this.npcType.getType() == 2) {
                    if (time >= 0.3F && time <= 0.55F) {
                        checkSnakeCollision();
                        return;
                    }
                    break;
                } else {
                    if (time >= 0.35F && time <= 0.55F) {
                        checkPunchCollision();
                        return;
                    }
                    break;
                }
            case 7:
                if (time >= 0.3F && time <= 0.5F) {
                    checkSnakeCollision();
                    return;
                }
                break;
            case 8:
                if (time >= 0.4F && time <= 0.6F) {
                    checkPunchCollision();
                    return;
                }
                break;
            case 9:
                if (time >= 0.2F && time <= 0.5F) {
                    checkPunchCollision();
                    return;
                }
                break;
            case 10:
                if (time >= 0.2F && time <= 0.5F) {
                    checkKickCollision();
                    return;
                }
                break;
            case 11:
                if (time >= 0.25F && time <= 0.5F) {
                    checkKickCollision();
                    return;
                }
                break;
            // Adds a small sideways push during move 12. move reads worldPosVel as its starting
            // velocity, so the push carries into that frame's integration.
            case 12:
                this.worldPosVel.set(tornadoVel);
                this.localToWorld.transform3x3Vector(this.worldPosVel);
                if (time >= 0.4F && time <= 0.75F) {
                    checkKickCollision();
                    return;
                }
                break;
            // For the first 0.3 s of moves 16 and 17, the NPC slides at 300 units/s to one side
            // while turning to the player; afterwards it returns without resetting the hit list.
            case 16:
                if (time <= 0.3F) {
                    this.worldPosVel.set(dodgeLVel);
                    this.localToWorld.transform3x3Vector(this.worldPosVel);
                    facePlayer();
                    return;
                }
                return;
            case 17:
                if (time <= 0.3F) {
                    this.worldPosVel.set(dodgeRVel);
                    this.localToWorld.transform3x3Vector(this.worldPosVel);
                    facePlayer();
                    return;
                }
                return;
            default:
                this.hitObjects.removeAllElements();
                this.hitPos = null;
                this.prevHitPos = null;
        }
    }

    /**
     * Re-applies the stored position once the engine finishes loading, so the loaded actor picks
     * up the placement.
     */
    public void onLoadComplete(WTObject container) {
        setPosition(this.position);
    }

    /**
     * Handles one snake-sweep hit. hitObjects makes each object count once per move, and the
     * player's damage depends on the current move: 5 for moves 2 and 7, 10 for move 6.
     */
    private void hitBySnake(WTCollisionInfo c1) {
        if (c1 == null)
            return;
        Object obj = c1.getHitObject().getUserData();
        if (this.hitObjects.contains(obj))
            return;
        this.hitObjects.addElement(obj);
        if (obj instanceof Player) {
            Player p = (Player) obj;
            switch (this.character.getSpecialMove()) {
                case 2:
                    p.DamageCallback(-5.0F, this);
                    return;
                case 6:
                    p.DamageCallback(-10.0F, this);
                    return;
                case 7:
                    p.DamageCallback(-5.0F, this);
                    return;
            }
        } else if (obj instanceof BuildingBlock) {
            BuildingBlock block = (BuildingBlock) obj;
            if (block == this.crateObstacle)
                this.crateObstacle = null;
            // Blocks with these names take 1 damage at the impact point and are removed from
            // hitObjects again, so they stay hittable during the same move.
            if (block.getName().indexOf("Vorschlag") != -1 || block.getName().indexOf("Gateway") != -1 || block.getName().indexOf("Pallette") != -1) {
                WTVector3D pos = c1.getNewPosition();
                block.DamageCallback(1.0F, new cVector(pos.getX(), pos.getY(), pos.getZ()));
                this.hitObjects.removeElement(obj);
                WTCollisionInfo c2;
                Object prevObj = null;
                // Sweeps up DROP_HEIGHT from the block to reach whatever rests on it, and feeds
                // each hit back through hitBySnake. The loop runs until that sweep hits nothing,
                // the block itself, an object already struck, or the same object again.
                // Afterwards the box goes back to the 5-unit cube that checkSnakeCollision uses.
                do {
                    ((WTContainer) this.hitGroup).makeCollisionBox(1);
                    ((WTContainer) this.hitGroup).setAbsolutePosition(block.position.x, block.position.y, block.position.z);
                    // The hit group is swept upward from the block's position.
                    c2 = ((WTContainer) this.hitGroup).checkCollision(block.position.x, block.position.y + DROP_HEIGHT, block.position.z, false, 35);
                    ((WTContainer) this.hitGroup).setCollisionBox(-5.0F, 5.0F, -5.0F, 5.0F, -5.0F, 5.0F);
                    if (c2 != null) {
                        Object hitObj = c2.getHitObject().getUserData();
                        if (hitObj == block || hitObj == prevObj || this.hitObjects.contains(hitObj))
                            break;
                        prevObj = hitObj;
                    }
                    hitBySnake(c2);
                } while (c2 != null);
            }
        }
    }

    /**
     * Refreshes the character's bounding box from min, max and size, then re-places the NPC
     * through setPosition.
     */
    void updateBoundingBox() {
        this.character.setBBox(this.position, min, max, this.size);
        setPosition(this.position);
    }

    /**
     * Steers toward a path node: it turns at a rate scaled to the angle error and only walks
     * forward at 0.6 once within 5° of the heading. Within 25 units it advances the start location
     * with nextNodeNoReturn and stops for this frame.
     */
    private void spreadTo(PathNode n) {
        float distToCrate;
        this.playerVec.set(n.getPosition());
        this.playerVec.sub(this.position);
        distToCrate = this.playerVec.length();
        float headingTo = GameObject.headingTo(this.position, n.getPosition());
        float angleDiff = GameObject.turnTo(this.rot.y, headingTo);
        if (distToCrate < 25.0F) {
            this.homePos.nextNodeNoReturn();
            return;
        }
        if (angleDiff > 5.0F) {
            this.key_val_turn_r = GameObject.clamp((angleDiff - 5.0F) / 5.0F, 0.2F, 1.0F);
        } else if (angleDiff < -5.0F) {
            this.key_val_turn_l = GameObject.clamp((-5.0F - angleDiff) / 5.0F, 0.2F, 1.0F);
        } else {
            this.rot.y = headingTo;
            this.key_val_forward = 0.6F;
        }
    }

    /**
     * Within 69 units the pedestrian first tries to defend. Within 100, when not already talked
     * and the player is not fighting, it turns to the player and starts dialog once it both faces
     * them and is under 30 units. Otherwise it walks its path, or just faces the player. Talk is
     * re-armed beyond 500 units.
     */
    public void logicPedestrian(float tDelta) {
        this.playerVec.set(Player.thePlayer.getPosition());
        this.playerVec.sub(this.position);
        float playerDist = this.playerVec.length();
        if (playerDist < 69.0F && defendLogic(tDelta)) {
            return;
        }
        if (playerDist < 100.0F && !this.talkFlag && !Player.thePlayer.isFighting()) {
            if (facePlayer() && playerDist < 30.0F) {
                GameObject.levelScript.dlgTrig_Ped(this);
                this.talkFlag = true;
                Player.thePlayer.startTalking(this);
            }
        } else if (this.homePos.getPathNode() != null && !this.talkFlag) {
            walkTo(this.homePos.getPathNode());
        } else {
            facePlayer();
        }
        if (playerDist > 500.0F)
            this.talkFlag = false;
    }

    /**
     * Picks an attack only when no special move is running and no defence was started. After each
     * choice it waits nottinghamAttackDelays[difficulty] seconds. The random roll gives move 8 5%,
     * 12 10%, 9 25%, 2 30% and 10 30%.
     */
    private void fightLogicNottingham(float tDelta) {
        if (this.character.getSpecialMove() == 0 && !defendLogic(tDelta)) {
            this.attackDelay -= tDelta;
            if (this.attackDelay > 0.0F)
                return;
            this.attackDelay = nottinghamAttackDelays[GameObject.difficulty];
            float f = (float) Math.random();
            if (f > 0.95F) {
                this.character.startSpecialMove(8);
            } else if (f > 0.85F) {
                this.character.startSpecialMove(12);
            } else if (f > 0.6F) {
                this.character.startSpecialMove(9);
            } else if (f > 0.3F) {
                this.character.startSpecialMove(2);
            } else {
                this.character.startSpecialMove(10);
            }
        }
    }

    /**
     * Reacts only while the player runs moves 1 to 12. If this NPC is already in move 14 it
     * restarts that move and reports success. Otherwise, when the defence roll passes, moves 1 and
     * 10 always get move 13. Other attacks are answered only within their first 0.3 s, with 10%
     * each for 17, 16 and 15 and 35% each for 13 and 14.
     */
    private boolean defendLogicNottingham(float tDelta) {
        boolean hasSet = false;
        int attMove = Player.thePlayer.character.getSpecialMove();
        float attTime = Player.thePlayer.character.getSpecialTime();
        if (attMove >= 1 && attMove <= 12) {
            if (this.character.getSpecialMove() == 14) {
                this.character.startSpecialMove(14);
                return true;
            }
            if ((float) Math.random() < defenseChances[this.npcType.getType()][GameObject.difficulty]) {
                if (attMove != 1 && attMove != 10) {
                    if (attTime <= 0.3F) {
                        float f = (float) Math.random();
                        if (f > 0.9F) {
                            this.character.startSpecialMove(17);
                        } else if (f > 0.8F) {
                            this.character.startSpecialMove(16);
                        } else if (f > 0.7F) {
                            this.character.startSpecialMove(15);
                        } else if (f > 0.35F) {
                            this.character.startSpecialMove(13);
                        } else {
                            this.character.startSpecialMove(14);
                        }
                        hasSet = true;
                    }
                } else {
                    this.character.startSpecialMove(13);
                    hasSet = true;
                }
            }
        }
        return hasSet;
    }

    /**
     * Turns toward the player and returns true once facing. Turn strength is (error - 5)/5 clamped
     * to 0.2 to 1: an error of 7.5° gives 0.5, 20° gives 1, and 5.5° is raised to 0.2. Within ±5°
     * the heading snaps exactly to the player and the method returns true.
     */
    private boolean facePlayer() {
        boolean result = false;
        float headingTo = GameObject.headingTo(this.position, Player.thePlayer.getPosition());
        float angleDiff = GameObject.turnTo(this.rot.y, headingTo);
        if (angleDiff > 5.0F) {
            this.key_val_turn_r = GameObject.clamp((angleDiff - 5.0F) / 5.0F, 0.2F, 1.0F);
        } else if (angleDiff < -5.0F) {
            this.key_val_turn_l = GameObject.clamp((-5.0F - angleDiff) / 5.0F, 0.2F, 1.0F);
        } else {
            this.rot.y = headingTo;
            result = true;
        }
        return result;
    }

    /**
     * Lights up the level area named by the home path id, once per NPC. For the "DynamicBoucher"
     * path, every light whose name starts with "Dynamic" is hidden first; the second loop then
     * shows the light named exactly after the path, so that one ends up visible.
     */
    public void turnOnWarehouseLight() {
        if (this.lightsOn)
            return;
        this.lightsOn = true;
        String theLevel = this.homePos.getPathId();
        Light l;
        int i;
        if (theLevel.equals("DynamicBoucher")) {
            for (i = 0; i < GameObject.object_list.length; i++) {
                if (GameObject.object_list[i] instanceof Light) {
                    l = (Light) GameObject.object_list[i];
                    if (l.getName().startsWith("Dynamic"))
                        l.setVisible(false);
                }
            }
        }
        for (i = 0; i < GameObject.object_list.length; i++) {
            if (GameObject.object_list[i] instanceof Light) {
                l = (Light) GameObject.object_list[i];
                if (l.getName().equals(theLevel))
                    l.setVisible(true);
            }
        }
    }

    /**
     * Sweeps the probe from the weapon bone to the hand bone and damages the first new object hit.
     * Bones that are not loaded skip the check.
     */
    public void checkPunchCollision() {
        if (this.character.handBone == null || this.character.weaponBone == null)
            return;
        WTVector3D handPos = this.character.handBone.getAbsolutePosition();
        WTVector3D weapPos = this.character.weaponBone.getAbsolutePosition();
        if (this.hitPos == null)
            this.hitPos = new cVector[2];
        this.hitPos[0] = new cVector(weapPos.getX(), weapPos.getY(), weapPos.getZ());
        this.hitPos[1] = new cVector(handPos.getX(), handPos.getY(), handPos.getZ());
        GameObject.stage.addObject(this.hitGroup);
        ((WTContainer) this.hitGroup).makeCollisionBox(1);
        ((WTContainer) this.hitGroup).setAbsolutePosition(this.hitPos[0].x, this.hitPos[0].y, this.hitPos[0].z);
        WTCollisionInfo c1 = ((WTContainer) this.hitGroup).checkCollision(this.hitPos[1].x, this.hitPos[1].y, this.hitPos[1].z, false, 35);
        int i;
        // Fall back to sweeping from the previous frame's positions when the current sweep missed
        for (i = 0; i < 2; i++) {
            if (c1 == null && this.prevHitPos != null && this.prevHitPos[i] != null) {
                ((WTContainer) this.hitGroup).setAbsolutePosition(this.prevHitPos[i].x, this.prevHitPos[i].y, this.prevHitPos[i].z);
                c1 = ((WTContainer) this.hitGroup).checkCollision(this.hitPos[i].x, this.hitPos[i].y, this.hitPos[i].z, false, 35);
            }
        }
        // Damage to the player depends on the move: 2 deals 2, 4 and 9 deal 5, and 6 and 8 deal 3.
        // A false result, including moves without a case here, shows the block effect instead of
        // the hit effect.
        if (c1 != null) {
            Object obj = c1.getHitObject().getUserData();
            if (!this.hitObjects.contains(obj)) {
                this.hitObjects.addElement(obj);
                cVector hitPos = new cVector(c1.getNewPosition());
                boolean result = false;
                if (obj instanceof Player) {
                    Player p = (Player) obj;
                    switch (this.character.getSpecialMove()) {
                        case 2:
                            result = p.DamageCallback(-2.0F, this);
                            break;
                        case 4:
                            result = p.DamageCallback(-5.0F, this);
                            break;
                        case 6:
                            result = p.DamageCallback(-3.0F, this);
                            break;
                        case 8:
                            result = p.DamageCallback(-3.0F, this);
                            break;
                        case 9:
                            result = p.DamageCallback(-5.0F, this);
                            break;
                    }
                    if (result) {
                        if (p.hitEmitter != null && !p.isDead())
                            p.showHitEffect(hitPos);
                    } else if (p.blockEmitter != null && !p.isDead()) {
                        p.showBlockEffect(hitPos);
                    }
                }
            }
        }
        GameObject.stage.removeObject(this.hitGroup);
        // Saves this frame's bone positions so the next frame can sweep from them when the direct
        // sweep misses.
        if (this.prevHitPos == null)
            this.prevHitPos = new cVector[2];
        for (i = 0; i < 2; i++) {
            if (this.prevHitPos[i] == null) {
                this.prevHitPos[i] = new cVector(this.hitPos[i].x, this.hitPos[i].y, this.hitPos[i].z);
            } else {
                this.prevHitPos[i].set(this.hitPos[i].x, this.hitPos[i].y, this.hitPos[i].z);
            }
        }
    }

    /**
     * Same scheme as checkPunchCollision, but the sweep runs from knee to foot. Moves 10 and 11
     * deal 5 and move 12 deals 10.
     */
    public void checkKickCollision() {
        if (this.character.footBone == null || this.character.kneeBone == null)
            return;
        WTVector3D kneePos = this.character.kneeBone.getAbsolutePosition();
        WTVector3D footPos = this.character.footBone.getAbsolutePosition();
        if (this.hitPos == null)
            this.hitPos = new cVector[2];
        this.hitPos[0] = new cVector(kneePos.getX(), kneePos.getY(), kneePos.getZ());
        this.hitPos[1] = new cVector(footPos.getX(), footPos.getY(), footPos.getZ());
        GameObject.stage.addObject(this.hitGroup);
        ((WTContainer) this.hitGroup).makeCollisionBox(1);
        ((WTContainer) this.hitGroup).setAbsolutePosition(this.hitPos[0].x, this.hitPos[0].y, this.hitPos[0].z);
        WTCollisionInfo c1 = ((WTContainer) this.hitGroup).checkCollision(this.hitPos[1].x, this.hitPos[1].y, this.hitPos[1].z, false, 35);
        int i;
        // Falls back to sweeping each bone from its previous-frame position when the knee-to-foot
        // sweep found nothing.
        for (i = 0; i < 2; i++) {
            if (c1 == null && this.prevHitPos != null && this.prevHitPos[i] != null) {
                ((WTContainer) this.hitGroup).setAbsolutePosition(this.prevHitPos[i].x, this.prevHitPos[i].y, this.prevHitPos[i].z);
                c1 = ((WTContainer) this.hitGroup).checkCollision(this.hitPos[i].x, this.hitPos[i].y, this.hitPos[i].z, false, 35);
            }
        }
        if (c1 != null) {
            Object obj = c1.getHitObject().getUserData();
            if (!this.hitObjects.contains(obj)) {
                this.hitObjects.addElement(obj);
                cVector hitPos = new cVector(c1.getNewPosition());
                boolean result = false;
                if (obj instanceof Player) {
                    Player p = (Player) obj;
                    switch (this.character.getSpecialMove()) {
                        case 10:
                            result = p.DamageCallback(-5.0F, this);
                            break;
                        case 11:
                            result = p.DamageCallback(-5.0F, this);
                            break;
                        case 12:
                            result = p.DamageCallback(-10.0F, this);
                            break;
                    }
                    if (result) {
                        if (p.hitEmitter != null && !p.isDead())
                            p.showHitEffect(hitPos);
                    } else if (p.blockEmitter != null && !p.isDead()) {
                        p.showBlockEffect(hitPos);
                    }
                }
            }
        }
        GameObject.stage.removeObject(this.hitGroup);
        if (this.prevHitPos == null)
            this.prevHitPos = new cVector[2];
        for (i = 0; i < 2; i++) {
            if (this.prevHitPos[i] == null) {
                this.prevHitPos[i] = new cVector(this.hitPos[i].x, this.hitPos[i].y, this.hitPos[i].z);
            } else {
                this.prevHitPos[i].set(this.hitPos[i].x, this.hitPos[i].y, this.hitPos[i].z);
            }
        }
    }

    public void setRotation(float xrad, float yrad, float zrad, float ang) {
        super.setRotation(xrad, yrad, zrad, ang);
        UpdateXForm();
    }

    public void setRotation(float rx, float ry, float rz, float ang, int order) {
        super.setRotation(rx, ry, rz, ang, order);
        UpdateXForm();
    }

    /**
     * Places the NPC on a start location and rebuilds an orthonormal frame, with right taken as up
     * × forward after both are normalised. The location's unique id is copied for saving and for
     * level-script callbacks.
     */
    public void setStartLocation(StartLocation startLoc) {
        this.homePos = startLoc;
        setPosition(startLoc.getPosition());
        this.forward.set(startLoc.getForward());
        this.forward.normalize();
        this.up.set(startLoc.getUp());
        this.up.normalize();
        this.right.makeCrossProduct(this.up, this.forward);
        this.right.normalize();
        UpdateXForm();
        this.uniqueId = startLoc.getUniqueId();
    }

    public void moveBy(float xm, float ym, float zm) {
        super.moveBy(xm, ym, zm);
        UpdateXForm();
    }

    /**
     * Fixed radius of 20 units.
     */
    public float getRadius() {
        return 20.0F;
    }

    /**
     * Turns the move flags into one special move, with priority punch, kick, defend, dodge, perch,
     * sit. Punch and kick pick a variant from the forward or back input above 0.2. For example, a
     * punch with forward 0.5 starts move 4, or move 7 for type 2. A dodge goes to move 17 unless
     * strafe left outweighs strafe right.
     */
    private void checkForSpecialMoves() {
        if (this.character == null)
            return;
        if (this.movePunch) {
            if (this.key_val_forward > 0.2F) {
                if (this.npcType.getType() == 2) {
                    this.character.startSpecialMove(7);
                } else {
                    this.character.startSpecialMove(4);
                }
            } else if (this.key_val_back > 0.2F) {
                this.character.startSpecialMove(6);
            } else {
                this.character.startSpecialMove(2);
            }
        } else if (this.moveKick) {
            if (this.key_val_forward > 0.2F) {
                this.character.startSpecialMove(11);
            } else if (this.key_val_back > 0.2F) {
                this.character.startSpecialMove(12);
            } else {
                this.character.startSpecialMove(10);
            }
        } else if (this.moveDefend) {
            this.character.startSpecialMove(14);
        } else if (this.moveDodge) {
            if (this.key_val_strafe_r - this.key_val_strafe_l >= 0.0F) {
                this.character.startSpecialMove(17);
            } else {
                this.character.startSpecialMove(16);
            }
        } else if (this.movePerch) {
            this.character.startSpecialMove(18);
        } else if (this.moveSit) {
            this.character.startSpecialMove(19);
        }
    }

    /**
     * Creates the bar only once and only after the actor has loaded, placing it 65 units above the
     * actor.
     */
    public void createHealthBar() {
        if (this.healthBar != null || this.character.actor == null)
            return;
        this.healthBar = new HealthBar(this, this.character.actor, 15.0F, 2.0F);
        this.healthBar.setPosition(0.0F, 65.0F, 0.0F);
    }

    /**
     * Uses the same move odds as fightLogicNottingham, with delays from ironsAttackDelays.
     */
    private void fightLogicIrons(float tDelta) {
        if (this.character.getSpecialMove() == 0 && !defendLogic(tDelta)) {
            this.attackDelay -= tDelta;
            if (this.attackDelay > 0.0F)
                return;
            this.attackDelay = ironsAttackDelays[GameObject.difficulty];
            float f = (float) Math.random();
            if (f > 0.95F) {
                this.character.startSpecialMove(8);
            } else if (f > 0.85F) {
                this.character.startSpecialMove(12);
            } else if (f > 0.6F) {
                this.character.startSpecialMove(9);
            } else if (f > 0.3F) {
                this.character.startSpecialMove(2);
            } else {
                this.character.startSpecialMove(10);
            }
        }
    }

    /**
     * Narrower reactions than the thug: moves 1 and 10 are answered with 13 only in their first
     * 0.1 s, and moves 2 and 11 with 14 only in their first 0.3 s. A passed roll outside those
     * windows starts nothing and returns false.
     */
    private boolean defendLogicIrons(float tDelta) {
        boolean hasSet = false;
        float attTime;
        int attMove = Player.thePlayer.character.getSpecialMove();
        attTime = Player.thePlayer.character.getSpecialTime();
        if (attMove >= 1 && attMove <= 12) {
            if (this.character.getSpecialMove() == 14) {
                this.character.startSpecialMove(14);
                return true;
            }
            if ((float) Math.random() < defenseChances[this.npcType.getType()][GameObject.difficulty])
                if ((attMove == 1 || attMove == 10) && attTime <= 0.1F) {
                    this.character.startSpecialMove(13);
                    hasSet = true;
                } else if ((attMove == 2 || attMove == 11) && attTime <= 0.3F) {
                    this.character.startSpecialMove(14);
                    hasSet = true;
                }
        }
        return hasSet;
    }

    /**
     * Copies through the saved-state table, then postCreate loads the actor and registers the copy
     * with the level script.
     */
    public Object clone() {
        NPC n = (NPC) super.clone();
        n.setCurrentState(getCurrentState());
        n.postCreate();
        return n;
    }

    /**
     * Brings this NPC back at its home position with 150 hp, a 100000-point defeat value and a
     * doubled approach range. firstCheck makes the next movement pass snap it onto the floor.
     */
    public void spawnButtClone() {
        this.firstCheck = true;
        this.deathTime = 0.0F;
        this.hp = 150.0F;
        this.defeatPointValue = 100000;
        this.approachRange = MAX_APPROACH_RANGE * 2.0F;
        this.dead = false;
        this.character.reset();
        setPosition(this.homePos.getPosition());
        setVisible(true);
    }

    /**
     * Talk radius 0 blocks dialog until walkTo reaches a node, and nodeWalk lets logicJake follow
     * the path.
     */
    public void startWalking() {
        this.talkFlag = false;
        this.talkDistance = 0.0F;
        this.nodeWalk = true;
    }

    /**
     * Always false, so type 1 never defends and defendLogic returns false for it.
     */
    private boolean defendLogicDrunk(float tDelta) {
        return false;
    }

    /**
     * Integrates one frame of motion into worldPosVel and rot; position itself only moves here in
     * warp mode, otherwise checkMovementCollision applies the velocity. The frame is rebuilt and
     * renormalised from up and forward first, so right is consistent before any local conversion.
     */
    private void move(float tDelta) {
        this.localToWorld.setIdentity();
        this.right.makeCrossProduct(this.up, this.forward);
        this.localToWorld.setRight(this.right);
        this.localToWorld.setUp(this.up);
        this.localToWorld.setForward(this.forward);
        this.localToWorld.normalize();
        this.localToWorld.getRight(this.right);
        this.localToWorld.getUp(this.up);
        this.localToWorld.getForward(this.forward);
        this.worldToLocal.copy(this.localToWorld);
        this.worldToLocal.invert();
        this.pos.set(this.position);
        // The previous world velocity, which may include a dodge or push from specialMovesLogic,
        // becomes the local starting velocity.
        this.posVel.set(this.worldPosVel);
        this.worldToLocal.transform3x3Vector(this.posVel);
        // Warp mode ignores acceleration. Velocity is four times the input, so full forward moves
        // at 400 units/s, and the position is written directly. firstCheck is set so the next
        // normal frame snaps back to the ground.
        if (this.moveWarp) {
            this.posVel.set(0.0F, 0.0F, 0.0F);
            this.posAcc.set(0.0F, 0.0F, 0.0F);
            this.posVel.x = (this.key_val_strafe_r - this.key_val_strafe_l) * maxPosVel.x * 4.0F;
            this.posVel.y = (this.key_val_jump - this.key_val_crouch) * maxPosVel.y * 4.0F;
            this.posVel.z = (this.key_val_forward - this.key_val_back) * maxPosVel.z * 4.0F;
            this.worldPosVel.set(this.posVel);
            this.localToWorld.transform3x3Vector(this.worldPosVel);
            this.pos.addScaled(this.worldPosVel, tDelta);
            this.position.set(this.pos);
            this.rotVel.set(0.0F, 0.0F, 0.0F);
            this.rotAcc.set(0.0F, 0.0F, 0.0F);
            this.rotVel.y += (this.key_val_turn_r - this.key_val_turn_l) * maxRotVel.y;
            this.rot.addScaled(this.rotVel, tDelta);
            this.localToWorld.setIdentity();
            this.localToWorld.setYRotation(this.rot.y);
            this.localToWorld.getRight(this.right);
            this.localToWorld.getUp(this.up);
            this.localToWorld.getForward(this.forward);
            this.character.setOrientation(this.forward, this.up);
            this.firstCheck = true;
            return;
        }
        this.inAir = false;
        float inverseStep = 1.0F / tDelta;
        // Target local velocity from the inputs: full forward is 100 units/s and full strafe 50.
        desiredPosVel.set((this.key_val_strafe_r - this.key_val_strafe_l) * maxPosVel.x, 0.0F, (this.key_val_forward - this.key_val_back) * maxPosVel.z);
        // Running only boosts an almost full forward input (above 90): ×2.5 for most types and ×3
        // for type 3, so 100 becomes 250 or 300.
        if (this.moveRun && desiredPosVel.z > maxPosVel.z * 0.9F)
            if (this.npcType.getType() == 3)
                desiredPosVel.z *= 3.0F;
            else
                desiredPosVel.z *= 2.5F;
        this.posAcc.set(0.0F, 0.0F, 0.0F);
        // Acceleration toward the target is capped both by the maximum and by the gap divided by
        // the frame time, so the target is never overshot. Example: gap 100, tDelta 0.05,
        // gap/tDelta 2000, so acceleration is 200 and the speed after this frame is 10.
        if (desiredPosVel.z > this.posVel.z) {
            this.posAcc.z = GameObject.clamp(maxPosAcc.z * (this.inAir ? 0.15F : 1.0F), 0.0F, (desiredPosVel.z - this.posVel.z) * inverseStep);
        } else {
            this.posAcc.z = GameObject.clamp((-maxPosAcc.z) * (this.inAir ? 0.15F : 1.0F), (desiredPosVel.z - this.posVel.z) * inverseStep, 0.0F);
        }
        if (desiredPosVel.x > this.posVel.x) {
            this.posAcc.x = GameObject.clamp(maxPosAcc.x * (this.inAir ? 0.15F : 1.0F), 0.0F, (desiredPosVel.x - this.posVel.x) * inverseStep);
        } else {
            this.posAcc.x = GameObject.clamp((-maxPosAcc.x) * (this.inAir ? 0.15F : 1.0F), (desiredPosVel.x - this.posVel.x) * inverseStep, 0.0F);
        }
        this.posVel.addScaled(this.posAcc, tDelta);
        // Forward speed may reach 300 (three times maxPosVel.z) so the running boost survives;
        // sideways and backward speeds keep their normal limits.
        this.posVel.x = GameObject.clamp(this.posVel.x, -maxPosVel.x, maxPosVel.x);
        this.posVel.y = GameObject.clamp(this.posVel.y, -maxPosVel.y, maxPosVel.y);
        this.posVel.z = GameObject.clamp(this.posVel.z, -maxPosVel.z, maxPosVel.z * 3.0F);
        // Turning uses the same capped-acceleration scheme: 2700°/s² reaches the 180°/s limit in
        // about 0.067 s.
        desiredRotVel.set(0.0F, (this.key_val_turn_r - this.key_val_turn_l) * maxRotVel.y, 0.0F);
        this.rotAcc.set(0.0F, 0.0F, 0.0F);
        if (desiredRotVel.y > this.rotVel.y) {
            this.rotAcc.y = GameObject.clamp(maxRotAcc.y * (this.inAir ? 0.15F : 1.0F), 0.0F, (desiredRotVel.y - this.rotVel.y) * inverseStep);
        } else {
            this.rotAcc.y = GameObject.clamp((-maxRotAcc.y) * (this.inAir ? 0.15F : 1.0F), (desiredRotVel.y - this.rotVel.y) * inverseStep, 0.0F);
        }
        this.rotVel.addScaled(this.rotAcc, tDelta);
        this.rotVel.x = GameObject.clamp(this.rotVel.x, -maxRotVel.x, maxRotVel.x);
        this.rotVel.y = GameObject.clamp(this.rotVel.y, -maxRotVel.y, maxRotVel.y);
        this.rotVel.z = GameObject.clamp(this.rotVel.z, -maxRotVel.z, maxRotVel.z);
        this.rot.addScaled(this.rotVel, tDelta);
        // The new frame comes from the heading alone, so the character stays upright. Right is not
        // refreshed here; the next call rebuilds it from up × forward.
        this.localToWorld.setIdentity();
        this.localToWorld.setYRotation(this.rot.y);
        this.localToWorld.getUp(this.up);
        this.localToWorld.getForward(this.forward);
        this.worldPosVel.set(this.posVel);
        this.localToWorld.transform3x3Vector(this.worldPosVel);
    }

    /**
     * While a crate blocks it, this NPC turns to the crate and strikes it with move 6 once facing.
     * Otherwise it either starts dialog on first coming within 60 units or runs the shared
     * approach, fight and dance loop. approachPlayer also sets steering inputs, so even a failed
     * range test moves the NPC closer.
     */
    public void logicBoucher(float tDelta) {
        this.playerVec.set(Player.thePlayer.getPosition());
        this.playerVec.sub(this.position);
        float playerDist = this.playerVec.length();
        turnOnWarehouseLight();
        if (this.crateObstacle != null && this.crateObstacle.visible) {
            if (faceCrate())
                this.character.startSpecialMove(6);
        } else if (this.talkFlag || !approachPlayer(0.0F, 60.0F)) {
            // While a modal dialog is open, the NPC stays near the player if it is the one
            // talking, and otherwise just watches.
            if (GameObject.hud.isModal()) {
                if (Player.thePlayer.isTalkingTo(this)) {
                    approachPlayer(0.0F, 30.0F);
                } else {
                    facePlayer();
                }
                return;
            }
            // During a dance the NPC backs away and sidesteps along danceVec while facing the
            // player, then pauses for DANCE_DELAY.
            if (this.dance) {
                facePlayer();
                this.key_val_back = -this.danceVec.z;
                if (this.danceVec.x > 0.0F) {
                    this.key_val_strafe_r = this.danceVec.x;
                } else {
                    this.key_val_strafe_l = -this.danceVec.x;
                }
                this.danceTime -= tDelta;
                if (this.danceTime <= 0.0F) {
                    this.danceTime = DANCE_DELAY;
                    this.dance = false;
                }
            } else if (this.danceTime > 0.0F && playerDist > 35.0F) {
                this.danceTime -= tDelta;
                if (this.danceTime <= 0.0F)
                    this.danceTime = 0.0F;
            } else if (approachPlayer(0.0F, 35.0F)) {
                approachPlayer(0.0F, 25.0F);
                fightPlayer(tDelta);
                if (this.hasBeenHit) {
                    // Dance chance per frame grows with damage taken: at 40 of 100 hp it is 0.05 -
                    // 0.02 = 0.03. The direction is straight back rotated by a random -90° to 90°.
                    this.danceChance = 0.05F - this.hp / this.maxHP * 0.05F;
                } else {
                    this.danceChance = 0.0F;
                }
                if (Math.random() < this.danceChance) {
                    this.dance = true;
                    this.danceTime = 0.5F;
                    this.danceVec.set(0.0F, 0.0F, -1.0F);
                    this.danceVec.rotateY(GameObject.degreesToRadians((float) Math.random() * 180.0F - 90.0F));
                    this.hasBeenHit = false;
                }
            }
        } else {
            GameObject.levelScript.dlgTrig_SnakeWoman();
            this.talkFlag = true;
            Player.thePlayer.startTalking(this);
        }
    }

    /**
     * Defends within 69 units. After its dialog has finished and no talk is queued, it walks its
     * path. Otherwise it starts a camera cinematic and dialog once facing the player within 50
     * units.
     */
    public void logicIrons(float tDelta) {
        this.playerVec.set(Player.thePlayer.getPosition());
        this.playerVec.sub(this.position);
        float placeHolderRange = this.playerVec.length();
        if (placeHolderRange < 69.0F && defendLogic(tDelta)) {
            return;
        }
        if (this.talkFlag && !GameObject.hud.hudTalk.isActive() && !GameObject.hud.hudTalk.isQueue()) {
            walkTo(this.homePos.getPathNode());
            return;
        }
        if (facePlayer() && placeHolderRange < 50.0F && !this.talkFlag) {
            GameObject.camera.startGenericCinematic(2.0F, 10.0F, this.position, "IronsCamera");
            GameObject.levelScript.dlgTrig_Irons();
            this.talkFlag = true;
            Player.thePlayer.startTalking(this);
        }
    }

    /**
     * Like walkTo, but it allows full forward input, runs when forward is above 0.5, and advances
     * with nextNodeNoReturn within 30 units. The distance used for arrival is taken before any
     * obstacle detour bends the direction.
     */
    private void runTo(PathNode n) {
        float len;
        this.nodeVec.set(n.getPosition());
        this.nodeVec.sub(this.position);
        len = this.nodeVec.length();
        float headingTo = GameObject.headingTo(this.position, n.getPosition());
        float angleDiff = GameObject.turnTo(this.rot.y, headingTo);
        if (angleDiff > 5.0F) {
            this.key_val_turn_r = GameObject.clamp((angleDiff - 5.0F) / 5.0F, 0.2F, 1.0F);
        } else if (angleDiff < -5.0F) {
            this.key_val_turn_l = GameObject.clamp((-5.0F - angleDiff) / 5.0F, 0.2F, 1.0F);
        } else {
            this.rot.y = headingTo;
        }
        // To pass an obstacle, the sign of (obstacle × target).y picks a side, and the new
        // direction is up or down × obstacle, a horizontal vector at right angles to the obstacle
        // direction.
        if (this.obstacle != null) {
            cVector obstPos = new cVector(this.obstacle.position);
            obstPos.sub(this.position);
            this.tVec.makeCrossProduct(obstPos, this.nodeVec);
            if (this.tVec.y > 0.0F) {
                this.tVec.set(0.0F, 1.0F, 0.0F);
            } else {
                this.tVec.set(0.0F, -1.0F, 0.0F);
            }
            this.nodeVec.makeCrossProduct(this.tVec, obstPos);
        }
        if (len < 30.0F) {
            this.homePos.nextNodeNoReturn();
            return;
        }
        this.nodeVec.normalize();
        this.key_val_forward = this.nodeVec.dotProduct(this.forward);
        this.key_val_strafe_r = this.nodeVec.dotProduct(this.right);
        // At a node with no left link, forward is clamped to (distance - 100)/100 with a floor of
        // 0.4, slowing the approach: at 150 units the input is at most 0.5.
        if (n.left == null)
            this.key_val_forward = GameObject.clamp((len - 100.0F) / 100.0F, 0.4F, this.key_val_forward);
        if (len > 30.0F && this.key_val_forward > 0.5F)
            this.moveRun = true;
        this.ianWarp++;
        if (this.ianWarp > 4) {
            this.ianWarp = 0;
            this.moveWarp = true;
        }
        // Squaring the forward input slows movement while the heading is off, and strafe is scaled
        // by the squared value. Example: with directions of 0.8 forward and 0.6 right, forward
        // becomes 0.64 and strafe 0.384. Negative strafe is moved to the left input because move
        // subtracts left from right.
        if (this.key_val_forward <= 0.0F) {
            this.key_val_forward = 0.0F;
            this.key_val_strafe_r = 0.0F;
        } else {
            this.key_val_forward *= this.key_val_forward;
            this.key_val_strafe_r *= this.key_val_forward;
        }
        if (this.key_val_strafe_r < 0.0F) {
            this.key_val_strafe_l = -this.key_val_strafe_r;
            this.key_val_strafe_r = 0.0F;
        }
    }

    /**
     * Chooses attacks while idle or in move 14, so a defending thug can switch to attacking. Odds:
     * 12 5%, 9 20%, 8 20%, 2 20%, 10 30%. The remaining 5% starts nothing and clears the delay so
     * it rolls again next frame.
     */
    private void fightLogicThug(float tDelta) {
        if (this.character.getSpecialMove() == 0 || this.character.getSpecialMove() == 14) {
            if (defendLogic(tDelta)) {
                return;
            }
            this.attackDelay -= tDelta;
            if (this.attackDelay > 0.0F) {
                return;
            }
            this.attackDelay = thugAttackDelays[GameObject.currentLevel - 1][GameObject.difficulty];
            float f = (float) Math.random();
            if (f > 0.95F) {
                this.character.startSpecialMove(12);
            } else if (f > 0.75F) {
                this.character.startSpecialMove(9);
            } else if (f > 0.55F) {
                this.character.startSpecialMove(8);
            } else if (f > 0.35F) {
                this.character.startSpecialMove(2);
            } else if (f > 0.05F) {
                this.character.startSpecialMove(10);
            } else {
                this.attackDelay = 0.0F;
            }
        }
    }

    /**
     * Loads the actor file for the type and applies per-type setup, then tells the level script
     * the NPC exists. Types 9 and 10 reuse other actor files with their own outfits. Returns 0.
     */
    public int postCreate() {
        String[] volChars = {"thug", "drunk", "medusa", "ian", "ped", "clone", "jake", "danny", "irons", "danny", "thug"};
        this.character.setActorFile(GameObject.media.getCharacterString(volChars[this.npcType.getType()]));
        float r;
        switch (this.npcType.getType()) {
            case 0 -> {
                r = (float) Math.random();
                // At detail level 1 or higher, a thug gets the blue outfit for a roll below 0.33,
                // green below 0.67, and the default otherwise; either recolour marks altThug.
                if (GameObject.detailLevel >= 1) {
                    if (r < 0.33F) {
                        this.character.setOutfitFile("textures/characters/thug_blue.wjp");
                        this.altThug = true;
                    } else if (r < 0.67F) {
                        this.character.setOutfitFile("textures/characters/thug_green.wjp");
                        this.altThug = true;
                    }
                    break;
                }
            }
            case 1 -> {
                this.character.idleMoveName = "sit";
            }
            case 2 -> {
                if (GameObject.currentLevelFileID == 2 && GameObject.currentLevel == 2)
                    ((Level2) GameObject.levelScript).trackBoucher(this);
            }
            case 3 -> {
                if (GameObject.currentLevelFileID == 1 && GameObject.currentLevel == 1)
                    ((Level1) GameObject.levelScript).trackNottingham(this);
            }
            case 5 -> {
                if (GameObject.currentLevelFileID == 3 && GameObject.currentLevel == 3) {
                    ((Level3) GameObject.levelScript).trackClone(this);
                }
                this.character.setGunFile(GameObject.media.getCharacterString("pistol"));
                // A random index into cloneNumbers, with random × 6 clamped to 0..5 so a roll near
                // 1 cannot run past the end.
                this.cloneNumber = cloneNumbers[(int) GameObject.clamp((float) Math.random() * cloneNumbers.length, 0.0F, cloneNumbers.length - 1)];
                this.character.setCloneNumber(this.cloneNumber);
                this.firstShot = true;
                this.lastShot = 0.0F;
                if (this.pistolEmitter == null) {
                    // Clones the last matching scene emitter found, scanning object_list from its
                    // end; if none matches, the field stays null.
                    for (int i = GameObject.object_list.length; --i >= 0;) {
                        if (GameObject.object_list[i] instanceof Emitter) {
                            if (((Emitter) GameObject.object_list[i]).getName().indexOf("gunEffect") != -1) {
                                this.pistolEmitter = (Emitter) ((Emitter) GameObject.object_list[i]).clone();
                                this.pistolEmitter.in_view = true;
                                this.pistolEmitter.setVisible(false);
                                break;
                            }
                        }
                    }
                }
                if (this.bulletEmitter == null) {
                    for (int i = GameObject.object_list.length; --i >= 0;) {
                        if (GameObject.object_list[i] instanceof Emitter) {
                            if (((Emitter) GameObject.object_list[i]).getName().indexOf("bulletEffect") != -1) {
                                this.bulletEmitter = (Emitter) ((Emitter) GameObject.object_list[i]).clone();
                                this.bulletEmitter.timeStep = 2;
                                this.bulletEmitter.in_view = true;
                                this.bulletEmitter.setVisible(false);
                                this.bulletEmitter.setEnabled(true);
                                break;
                            }
                        }
                    }
                }
            }
            case 6 -> {
                if (GameObject.currentLevelFileID == 1 && GameObject.currentLevel == 1)
                    ((Level1) GameObject.levelScript).trackJake(this);
                if (GameObject.currentLevelFileID == 3)
                    this.character.idleMoveName = "bound";
            }
            case 8 -> {
                if (GameObject.currentLevelFileID == 3 && GameObject.currentLevel == 3) {
                    ((Level3) GameObject.levelScript).trackIrons(this);
                }
            }
            case 9 -> {
                this.character.setActorFile(GameObject.media.getCharacterString("danny"));
                this.character.setOutfitFile("textures/characters/thug2.wjp");
            }
            case 10 -> {
                this.character.setActorFile(GameObject.media.getCharacterString("jake"));
                this.character.setOutfitFile("textures/characters/thug3.wjp");
            }
        }
        GameObject.levelScript.onNPCCreate(this.npcType.getType(), this, uniqueId != null ? uniqueId : "");
        UpdateXForm();
        return 0;
    }

    /**
     * Reacts only while the player runs moves 1 to 12. Moves 1 and 10 always get move 13 when the
     * roll passes. Moves 2 and 11 are answered only between 0.1 s and 0.4 s: 5% 17, 5% 16, 5% 15,
     * 40% 13, 45% 14. Any other attack starts nothing and returns false.
     */
    private boolean defendLogicThug(float tDelta) {
        boolean hasSet = false;
        int attMove = Player.thePlayer.character.getSpecialMove();
        float attTime = Player.thePlayer.character.getSpecialTime();
        if (attMove >= 1 && attMove <= 12) {
            if (this.character.getSpecialMove() == 14) {
                this.character.startSpecialMove(14);
                return true;
            }
            if ((float) Math.random() < defenseChances[this.npcType.getType()][GameObject.difficulty]) {
                if (attMove != 1 && attMove != 10) {
                    if ((attMove == 2 || attMove == 11) && (attTime >= 0.1F && attTime <= 0.4F)) {
                        float f = (float) Math.random();
                        if (f > 0.95F) {
                            this.character.startSpecialMove(17);
                        } else if (f > 0.9F) {
                            this.character.startSpecialMove(16);
                        } else if (f > 0.85F) {
                            this.character.startSpecialMove(15);
                        } else if (f > 0.45F) {
                            this.character.startSpecialMove(13);
                        } else {
                            this.character.startSpecialMove(14);
                        }
                        hasSet = true;
                    }
                } else {
                    this.character.startSpecialMove(13);
                    hasSet = true;
                }
            }
        }
        return hasSet;
    }

    public void setUp(cVector up) {
        this.up.set(up);
        UpdateXForm();
    }

    public cVector getUp() {
        return this.up;
    }

    public boolean getTalkFlag() {
        return this.talkFlag;
    }

    public int getCollisionType() {
        return 2;
    }

    public String get_npcType() {
        return this.npcType.toString();
    }

    /**
     * The walk animation is driven only while no special move plays, so attacks and dodges are not
     * overridden.
     */
    public void updateCharacter(float tDelta) {
        this.character.setPosition(this.position);
        this.character.setOrientation(this.forward, this.up);
        if (this.character.getSpecialMove() == 0)
            this.character.updateWalk(this.forward, this.worldPosVel, tDelta);
    }

    /**
     * Sets both current and maximum, so the health bar and dance chance start from full.
     */
    public void set_hp(float hp) {
        this.maxHP = hp;
        this.hp = hp;
    }

    public float get_hp() {
        return this.hp;
    }

    /**
     * Tests a line of fire. The probe starts 9 units right of the hand and 3 back. The target is
     * 10 × (3 × up + forward) from the player, about 30 up and 10 ahead, with its height levelled
     * to the muzzle. The shot is clear only when the sweep hits nothing; without a hand bone the
     * result is false.
     */
    private boolean hasClearShot() {
        boolean result = false;
        if (this.character.handBone != null) {
            WTContainer hand = this.character.handBone;
            WTVector3D hFor = hand.getAbsoluteOrientationVector();
            WTVector3D hUp = hand.getAbsoluteOrientationUp();
            cVector handForward = new cVector(hFor.getX(), hFor.getY(), hFor.getZ());
            cVector handUp = new cVector(hUp.getX(), hUp.getY(), hUp.getZ());
            cVector handRight = new cVector();
            handRight.makeCrossProduct(handUp, handForward);
            this.tVec.set(hand.getAbsolutePosition().getX(), hand.getAbsolutePosition().getY(), hand.getAbsolutePosition().getZ());
            this.tVec.addScaled(handRight, 9.0F);
            this.tVec.addScaled(handForward, -3.0F);
            this.tempPos.copy(Player.thePlayer.up);
            this.tempPos.scale(3.0F);
            this.tempPos.add(Player.thePlayer.forward);
            this.tempPos.scale(10.0F);
            this.tempPos.add(Player.thePlayer.position);
            this.tempPos.y = this.tVec.y;
            GameObject.stage.addObject(this.hitGroup);
            ((WTContainer) this.hitGroup).setCollisionBox(-1.0F, 1.0F, -1.0F, 1.0F, -1.0F, 1.0F);
            ((WTContainer) this.hitGroup).setAbsolutePosition(this.tVec.x, this.tVec.y, this.tVec.z);
            WTCollisionInfo c1 = ((WTContainer) this.hitGroup).checkCollision(this.tempPos.x, this.tempPos.y, this.tempPos.z, false, 62);
            GameObject.stage.removeObject(this.hitGroup);
            if (c1 == null)
                result = true;
        }
        return result;
    }

    public void set_npcType(String nt) {
        this.npcType.setType(nt);
    }

    /**
     * Forward and up edits from the editor need UpdateXForm so the character and heading follow.
     */
    public void NotifyPropertyChanged(String pn) {
        super.NotifyPropertyChanged(pn);
        if (pn.equals("forward")) {
            UpdateXForm();
        } else if (pn.equals("up")) {
            UpdateXForm();
        }
    }

    public boolean isDead() {
        return this.dead;
    }

    /**
     * Outside level 1, this NPC jumps to the start location nearest the player and perches facing
     * them. On level 1 it first runs its path, then watches from over 100 units, starts dialog on
     * reaching 100 units, and afterwards fights with the same dance scheme as the thug.
     */
    public void logicNottingham(float tDelta) {
        this.playerVec.set(Player.thePlayer.getPosition());
        this.playerVec.sub(this.position);
        float playerDist = this.playerVec.length();
        if (GameObject.currentLevel != 1) {
            StartLocation sl = GameObject.levelScript.getClosestNottinghamLocation(Player.thePlayer.getPosition());
            if (sl != null && sl != this.homePos)
                setStartLocation(sl);
            this.movePerch = true;
            facePlayer();
            return;
        }
        if (this.homePos.getPathNode() != null && !this.talkFlag) {
            runTo(this.homePos.getPathNode());
            return;
        }
        if (playerDist > 100.0F && !this.talkFlag) {
            facePlayer();
            return;
        }
        if (!this.talkFlag) {
            if (approachPlayer(0.0F, 100.0F)) {
                GameObject.levelScript.dlgTrig_Nottingham();
                this.talkFlag = true;
                Player.thePlayer.startTalking(this);
            }
            return;
        }
        if (GameObject.hud.isModal()) {
            if (Player.thePlayer.isTalkingTo(this)) {
                approachPlayer(0.0F, 30.0F);
            } else {
                facePlayer();
            }
            return;
        }
        if (this.dance) {
            facePlayer();
            this.key_val_back = -this.danceVec.z;
            if (this.danceVec.x > 0.0F) {
                this.key_val_strafe_r = this.danceVec.x;
            } else {
                this.key_val_strafe_l = -this.danceVec.x;
            }
            this.danceTime -= tDelta;
            if (this.danceTime <= 0.0F) {
                this.danceTime = DANCE_DELAY;
                this.dance = false;
            }
        } else if (this.danceTime > 0.0F && playerDist > 35.0F) {
            this.danceTime -= tDelta;
            if (this.danceTime <= 0.0F) {
                this.danceTime = 0.0F;
            }
        } else if (approachPlayer(0.0F, 35.0F)) {
            approachPlayer(0.0F, 25.0F);
            fightPlayer(tDelta);
            if (this.hasBeenHit) {
                this.danceChance = 0.05F - this.hp / this.maxHP * 0.05F;
            } else {
                this.danceChance = 0.0F;
            }
            if (Math.random() < this.danceChance) {
                this.dance = true;
                this.danceTime = 0.5F;
                this.danceVec.set(0.0F, 0.0F, -1.0F);
                this.danceVec.rotateY(GameObject.degreesToRadians((float) Math.random() * 180.0F - 90.0F));
                this.hasBeenHit = false;
            }
        }
    }

    public void set_uniqueId(String id) {
        this.uniqueId = id;
    }

    /**
     * Clears every input and flag, then lets the per-type routine set only what it wants this
     * frame. A dead type 3 keeps turning away from the player. A dead player, or the freeze cheat
     * for the listed fighting types, leaves everything cleared.
     */
    public void reactToPlayer(float tDelta) {
        this.key_val_forward = this.key_val_back = this.key_val_strafe_l = this.key_val_strafe_r = 0.0F;
        this.key_val_turn_l = this.key_val_turn_r = 0.0F;
        this.moveRun = this.moveJump = this.moveCrouch = this.movePunch = this.moveKick = this.moveDefend = this.moveDodge = this.movePerch = this.moveSit = this.moveWarp = false;
        int type = this.npcType.getType();
        if (this.dead) {
            if (type == 3)
                faceAwayFromPlayer();
            return;
        }
        if (Player.thePlayer.isDead()) {
            return;
        }
        if (GameObject.cheats.freezeEnemies && (type == 0 || type == 9 || type == 10 || type == 2 || type == 3 || type == 5 || type == 8)) {
            return;
        }
        switch (type) {
            case 0 -> logicThug(tDelta);
            case 1 -> logicDrunk(tDelta);
            case 2 -> logicBoucher(tDelta);
            case 3 -> logicNottingham(tDelta);
            case 4 -> logicPedestrian(tDelta);
            case 5 -> logicClone(tDelta);
            case 6 -> logicJake(tDelta);
            case 7 -> logicDanny(tDelta);
            case 8 -> logicIrons(tDelta);
            case 9 -> logicThug2(tDelta);
            case 10 -> logicThug3(tDelta);
        }
    }

    public String get_uniqueId() {
        return this.uniqueId;
    }

    public static Projectile[] getBullets() {
        return bullets;
    }

    public cVector getWorldCollPosition() {
        return this.position;
    }

    /**
     * Moves the NPC along worldPosVel for one frame, splitting the motion into sweeps that slide
     * along, step over or stop at geometry. Each sweep ends by sliding off the hit surface with a
     * horizontal-only velocity. The result is written back to position and worldPosVel.
     */
    private void checkMovementCollision(float tDelta) {
        this.obstacle = null;
        if (this.character == null || this.character.actor == null)
            return;
        int loopCounter = 0;
        WTContainer actor = this.character.actor;
        float delta = tDelta;
        cVector testPos = new cVector();
        startPos.copy(this.position);
        startPosVel.copy(this.worldPosVel);
        while (delta > 0.0F && startPosVel.length() > 0.0F) {
            collisionOut("Movement step: " + loopCounter);
            loopCounter++;
            destPos.copy(startPos);
            destPos.addScaled(startPosVel, delta);
            // Remaining motion under 0.1 unit ends the loop.
            if (startPos.distToPoint(destPos) < 0.1F) {
                tDelta = 0.0F;
                break;
            }
            actor.setPosition(startPos.x, startPos.y, startPos.z);
            this.cInfo = actor.checkCollision(destPos.x, destPos.y, destPos.z, false, -1);
            // testPos is the unit vector from the destination back toward the start. A surface
            // whose normal is nearly at right angles to it is treated as if it faced straight
            // back, so the slide does not run along it.
            testPos.set(startPos);
            testPos.sub(destPos);
            testPos.normalize();
            if (this.cInfo != null) {
                Object obj = this.cInfo.getHitObject().getUserData();
                BuildingBlock theBlock = null;
                if (obj instanceof BuildingBlock) {
                    theBlock = (BuildingBlock) obj;
                    if (theBlock.getName().indexOf("Vorschlag") != -1 || theBlock.getName().indexOf("Pallette") != -1 || theBlock.getName().indexOf("Gateway") != -1)
                        this.crateObstacle = theBlock;
                }
                if (obj instanceof GameObject)
                    this.obstacle = (GameObject) obj;
                cNormal.set(this.cInfo.getImpactNormal());
                cPos.set(this.cInfo.getNewPosition());
                if (testPos.dot(cNormal) < 0.001F) {
                    collisionOut(" Hit a parallel poly, assume there is a perpendicular one");
                    cNormal.set(testPos);
                }
                // Named props are never stepped over: the NPC stops at the first hit and slides
                // off its horizontal normal.
                if (theBlock != null &&
                        (theBlock.getName().indexOf("Subaru") != -1 || theBlock.getName().indexOf("Vorschlag") != -1 || theBlock.getName().indexOf("Pallette") != -1 || theBlock.getName().indexOf("Gateway") != -1 || theBlock.getName().equals("Chair") || theBlock.getName().equals("FH") || theBlock.getName().equals("FireH") || theBlock.getName().equals("Barricade") || theBlock.getName().indexOf("Dumpster") != -1)) {
                    collisionOut("   Hit obstacle that can't be stepped over, so use first collision");
                    // The frame time left shrinks by the fraction of the sweep travelled, at least
                    // 10% of the frame. Example: tDelta 0.05 and a hit 40% of the way subtract
                    // 0.02. The minimum stops the loop after roughly ten collision steps.
                    delta -= tDelta * Math.max(startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1F);
                    cNormal.y = 0.0F;
                    cNormal.normalize();
                    startPosVel.reflect(cNormal, 1.01F);
                    startPosVel.y = 0.0F;
                    startPos.copy(cPos);
                    continue;
                }
                // Floor-like surfaces (normal y above cos 45°) are accepted as ground and the
                // slide continues from the contact point.
                if (cNormal.y > 0.7071F) {
                    collisionOut(" First movement hit a flat poly, so adjust and continue");
                    delta -= tDelta * Math.max(startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1F);
                    startPosVel.reflect(cNormal, 1.01F);
                    startPosVel.y = 0.0F;
                    startPos.copy(cPos);
                    continue;
                }
                collisionOut(" First movement hit a steep poly, so try to step up (y=" + cNormal.y + ")");
                cNormal.y = 0.0F;
                cNormal.normalize();
                // For a steep hit below step height: probe upward 5 units, then forward at that
                // height, then down 50 units to find footing. Any failure falls back to sliding
                // off the first wall hit.
                if (cPos.y < this.position.y + STEP_HEIGHT) {
                    collisionOut("  Move up");
                    actor.setPosition(cPos.x, cPos.y, cPos.z);
                    this.cInfo = actor.checkCollision(cPos.x, this.position.y + STEP_HEIGHT, cPos.z, false, -1);
                    if (this.cInfo != null) {
                        collisionOut("   Hit something, so use first collision");
                        delta -= tDelta * Math.max(startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1F);
                        startPosVel.reflect(cNormal, 1.01F);
                        startPosVel.y = 0.0F;
                        startPos.copy(cPos);
                        continue;
                    }
                    collisionOut("   Hit nothing, so move forward");
                    actor.setPosition(cPos.x, this.position.y + STEP_HEIGHT, cPos.z);
                    this.cInfo = actor.checkCollision(destPos.x, this.position.y + STEP_HEIGHT, destPos.z, false, -1);
                    testPos.set(cPos.x, this.position.y + STEP_HEIGHT, cPos.z);
                    testPos.sub(destPos.x, this.position.y + STEP_HEIGHT, destPos.z);
                    testPos.normalize();
                    if (this.cInfo != null) {
                        c2Normal.set(this.cInfo.getImpactNormal());
                        c2Pos.set(this.cInfo.getNewPosition());
                        if (testPos.dot(c2Normal) < 0.001F) {
                            collisionOut(" Hit a parallel poly, assume there is a perpendicular one");
                            c2Normal.set(testPos);
                        }
                        if (c2Normal.y > 0.7071F) {
                            collisionOut("    Hit flat poly, so adjust and continue");
                            delta -= tDelta * Math.max(startPos.distToPoint(c2Pos) / startPos.distToPoint(destPos), 0.1F);
                            startPosVel.reflect(c2Normal, 1.01F);
                            startPosVel.y = 0.0F;
                            startPos.copy(c2Pos);
                            continue;
                        }
                        collisionOut("    Hit steep poly, so use first collision (y=" + c2Normal.y + ")");
                        delta -= tDelta * Math.max(startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1F);
                        startPosVel.reflect(cNormal, 1.01F);
                        startPosVel.y = 0.0F;
                        startPos.copy(cPos);
                        continue;
                    }
                    collisionOut("    Hit nothing, so drop down and check");
                    actor.setPosition(destPos.x, this.position.y + STEP_HEIGHT, destPos.z);
                    this.cInfo = actor.checkCollision(destPos.x, this.position.y - DROP_HEIGHT, destPos.z, false, -1);
                    if (this.cInfo != null) {
                        c2Normal.set(this.cInfo.getImpactNormal());
                        c2Pos.set(this.cInfo.getNewPosition());
                        // A nearly vertical normal found while probing down is treated as a floor.
                        if (c2Normal.y < 0.1F) {
                            collisionOut("     Hit a vertical poly, so assume there is a horizontal poly");
                            c2Normal.set(0.0F, 1.0F, 0.0F);
                        }
                        if (c2Normal.y > 0.7071F) {
                            collisionOut("     Hit a flat poly, so adjust and continue");
                            delta -= tDelta * Math.max(startPos.distToPoint(c2Pos) / startPos.distToPoint(destPos), 0.1F);
                            startPosVel.reflect(c2Normal, 1.01F);
                            startPosVel.y = 0.0F;
                            startPos.copy(c2Pos);
                            continue;
                        }
                        collisionOut("     Hit a steep poly, so use first collision (y=" + c2Normal.y + ")");
                        delta -= tDelta * Math.max(startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1F);
                        startPosVel.reflect(cNormal, 1.01F);
                        startPosVel.y = 0.0F;
                        startPos.copy(cPos);
                        continue;
                    }
                    collisionOut("     Hit nothing, so use first collision");
                    delta -= tDelta * Math.max(startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1F);
                    startPosVel.reflect(cNormal, 1.01F);
                    startPosVel.y = 0.0F;
                    startPos.copy(cPos);
                    continue;
                }
                collisionOut("  Already above step height, so use first collision");
                delta -= tDelta * Math.max(startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1F);
                startPosVel.reflect(cNormal, 1.01F);
                startPosVel.y = 0.0F;
                startPos.copy(cPos);
                continue;
            }
            // Open space still needs ground within 50 units below the destination. Steep ground or
            // no ground stops the NPC for the rest of the frame rather than letting it walk off an
            // edge.
            collisionOut(" First movement hit nothing, so drop down and check");
            actor.setPosition(destPos.x, destPos.y, destPos.z);
            this.cInfo = actor.checkCollision(destPos.x, destPos.y - DROP_HEIGHT, destPos.z, false, -1);
            if (this.cInfo != null) {
                cNormal.set(this.cInfo.getImpactNormal());
                cPos.set(this.cInfo.getNewPosition());
                if (cNormal.y < 0.1F) {
                    collisionOut("  Hit a vertical poly, so assume there is a horizontal poly");
                    cNormal.set(0.0F, 1.0F, 0.0F);
                }
                if (cNormal.y > 0.7071F) {
                    collisionOut("  Hit a flat poly, so adjust and continue");
                    delta -= tDelta * Math.max(startPos.distToPoint(cPos) / startPos.distToPoint(destPos), 0.1F);
                    startPosVel.reflect(cNormal, 1.01F);
                    startPosVel.y = 0.0F;
                    startPos.copy(cPos);
                    continue;
                }
                collisionOut("  Hit a steep poly, so don't move (y=" + cNormal.y + ")");
                delta = 0.0F;
                continue;
            }
            collisionOut("  Hit nothing, so don't move");
            delta = 0.0F;
        }
        // Once after spawn or warp, looks for ground within 500 units below, then from 500 above
        // if nothing was below, and snaps only onto flat ground.
        if (this.firstCheck) {
            collisionOut("Making first check for ground");
            actor.setPosition(startPos.x, startPos.y, startPos.z);
            this.cInfo = actor.checkCollision(startPos.x, startPos.y - SNAP_HEIGHT, startPos.z, false, -1);
            if (this.cInfo == null) {
                actor.setPosition(startPos.x, startPos.y + SNAP_HEIGHT, startPos.z);
                this.cInfo = actor.checkCollision(startPos.x, startPos.y - SNAP_HEIGHT, startPos.z, false, -1);
            }
            if (this.cInfo != null) {
                cNormal.set(this.cInfo.getImpactNormal());
                cPos.set(this.cInfo.getNewPosition());
                if (cNormal.y > 0.7071F) {
                    collisionOut(" Hit a flat poly, so snap to it");
                    startPos.copy(cPos);
                    this.firstCheck = false;
                } else {
                    collisionOut(" Hit a steep poly, so don't snap to it");
                }
            }
        }
        this.position.copy(startPos);
        this.worldPosVel.copy(startPosVel);
    }

    /**
     * Same timing as fightLogicThug with thug2AttackDelays. Odds: 12 5%, 6 5%, 11 15%, 2 15%, 10
     * 25%, 1 30%; the last 5% starts nothing and retries next frame.
     */
    private void fightLogicThug2(float tDelta) {
        if (this.character.getSpecialMove() == 0 || this.character.getSpecialMove() == 14) {
            if (defendLogic(tDelta)) {
                return;
            }
            this.attackDelay -= tDelta;
            if (this.attackDelay > 0.0F) {
                return;
            }
            this.attackDelay = thug2AttackDelays[GameObject.currentLevel - 1][GameObject.difficulty];
            float r = (float) Math.random();
            if (r > 0.95F) {
                this.character.startSpecialMove(12);
            } else if (r > 0.9F) {
                this.character.startSpecialMove(6);
            } else if (r > 0.75F) {
                this.character.startSpecialMove(11);
            } else if (r > 0.6F) {
                this.character.startSpecialMove(2);
            } else if (r > 0.35F) {
                this.character.startSpecialMove(10);
            } else if (r > 0.05F) {
                this.character.startSpecialMove(1);
            } else {
                this.attackDelay = 0.0F;
            }
        }
    }

    /**
     * When the roll passes, it starts move 14 only within the first 0.3 s of the attack, yet
     * returns true either way. The caller therefore skips its own action that frame even when no
     * move was started.
     */
    private boolean defendLogicThug2(float tDelta) {
        boolean hasSet = false;
        int attMove = Player.thePlayer.character.getSpecialMove();
        float attTime = Player.thePlayer.character.getSpecialTime();
        if (attMove >= 1 && attMove <= 12) {
            if (this.character.getSpecialMove() == 14) {
                this.character.startSpecialMove(14);
                return true;
            }
            if ((float) Math.random() < defenseChances[this.npcType.getType()][GameObject.difficulty]) {
                if (attTime <= 0.3F) {
                    this.character.startSpecialMove(14);
                }
                hasSet = true;
            }
        }
        return hasSet;
    }

    public void setPosition(float x, float y, float z) {
        try {
            this.position.set(x, y, z);
            UpdateXForm();
        } catch (Exception e) {
        }
    }

    public void setPosition(cVector position) {
        super.setPosition(position);
        UpdateXForm();
    }

    /**
     * Loads the shared clips and the projectile pool on the first call only, and creates this
     * NPC's hit list and probe group. Both must exist before handleRenderEvent runs
     * specialMovesLogic.
     */
    public int init() {
        super.init();
        if (deathSound == null)
            deathSound = GameObject.getClip3D(deathAudioFile);
        if (rattleSound == null)
            rattleSound = GameObject.getClip3D(rattleAudioFile);
        if (gunclickSound == null)
            gunclickSound = GameObject.getClip3D(gunclickAudioFile);
        if (glockSound == null)
            glockSound = GameObject.getClip3D(glockAudioFile);
        if (hitSounds == null) {
            hitSounds = new WTAudioClip3D[hitAudioFiles.length];
            for (int i = 0; i < hitAudioFiles.length; i++)
                hitSounds[i] = GameObject.getClip3D(hitAudioFiles[i]);
        }
        if (this.hitObjects == null)
            this.hitObjects = new Vector(5);
        if (this.hitGroup == null)
            this.hitGroup = GameObject.wt.createGroup();
        if (bullets == null) {
            bullets = new Projectile[BULLET_COUNT];
            int i = 0;
            do {
                bullets[i] = new Projectile();
            } while (++i < BULLET_COUNT);
        }
        return 0;
    }

    /**
     * Shows the cloned muzzle emitter at the given point for 0.1 s of logicClone time; it needs
     * the emitter that postCreate sets up for type 5.
     */
    public void showPistolEffect(cVector hp) {
        this.pistolEffect = true;
        this.pistolEmitter.setPosition(hp.x, hp.y, hp.z);
        this.pistolEmitter.setVisibleTimer(1.0F);
        this.pistolEmitter.setVisible(true);
        this.pistolEffectTime = 0.1F;
    }

    /**
     * True if any pooled projectile is still visible.
     */
    public static boolean areBulletsVisible() {
        boolean result = false;
        if (bullets != null) {
            int i = 0;
            do {
                if (bullets[i].isVisible())
                    result = true;
            } while (++i < BULLET_COUNT);
        }
        return result;
    }

    public void hidePistolEffect() {
        this.pistolEmitter.setVisible(false);
    }

    /**
     * The bar exists only while the NPC is visible and alive; it is rebuilt on demand after being
     * destroyed.
     */
    public void updateHealthBar(float tDelta) {
        if (!this.visible || this.dead) {
            destroyHealthBar();
        } else {
            createHealthBar();
        }
        if (this.healthBar != null) {
            this.healthBar.setVisible(this.visible);
            this.healthBar.updateHealthBar(this.hp, this.maxHP, tDelta);
        }
    }

    /**
     * Takes in_view from the start location, then keeps the render event list in step: the NPC is
     * added when it comes into view and removed when it leaves, using render_index to tell whether
     * it is listed.
     */
    public void updateVisibility(float tDelta) {
        if (this.homePos != null)
            this.in_view = this.homePos.in_view;
        if ((!this.in_view) || (!this.visible))
            destroyHealthBar();
        this.character.updateVisibility(this.position, this.forward, this.up, (this.in_view && this.visible), tDelta);
        if ((this.in_view) && (this.render_index < 0))
            GameObject.addToRenderEventList(this);
        else if ((!this.in_view) && (this.render_index > -1))
            GameObject.removeFromRenderEventList(this);
    }

    /**
     * Same as defendLogicThug2: true whenever the roll passes, with move 14 only inside the first
     * 0.3 s.
     */
    private boolean defendLogicDanny(float tDelta) {
        boolean hasSet = false;
        int attMove = Player.thePlayer.character.getSpecialMove();
        float attTime = Player.thePlayer.character.getSpecialTime();
        if (attMove >= 1 && attMove <= 12) {
            if (this.character.getSpecialMove() == 14) {
                this.character.startSpecialMove(14);
                return true;
            }
            if ((float) Math.random() < defenseChances[this.npcType.getType()][GameObject.difficulty]) {
                if (attTime <= 0.3F) {
                    this.character.startSpecialMove(14);
                }
                hasSet = true;
            }
        }
        return hasSet;
    }

    /**
     * Applies a hit from the player; fDamage is negative. Types 1, 4, 6, 7 and 8 take no damage
     * and make the player play move 28. The return value is true only when the hit landed at full
     * strength.
     */
    public boolean DamageCallback(float fDamage) {
        boolean blocked = false;
        int cMove = 0;
        if ((this.npcType.getType() == 1) || (this.npcType.getType() == 4) || (this.npcType.getType() == 7) ||
                (this.npcType.getType() == 8) || (this.npcType.getType() == 6)) {
            Player.thePlayer.character.startSpecialMove(28);
            return blocked;
        }
        cMove = this.character.getSpecialMove();
        // Moves 15 to 17 and death ignore the hit completely.
        if ((this.dead) || (cMove == 15) || (cMove == 16) || (cMove == 17))
            return blocked;
        // Move 13, or move 14 after its first 0.2 s, cuts damage to a fifth (-20 becomes -4) and
        // makes the player play move 28.
        if (((cMove == 14) && (this.character.getSpecialTime() > 0.2F)) || (cMove == 13)) {
            Player.thePlayer.character.startSpecialMove(28);
            fDamage /= 5.0F;
        } else {
            blocked = true;
            this.hasBeenHit = true;
        }
        // Type 6 on level file 3 never loses hp; the level script is told of a fixed -10 instead.
        if ((this.npcType.getType() == 6) && (GameObject.currentLevelFileID == 3))
            fDamage = -10.0F;
        else
            this.hp += fDamage;
        // Being hit shortens the wait before the next counterattack to at most a random half
        // second.
        this.attackDelay = Math.min(this.attackDelay, 0.5F * (float) Math.random());
        if ((this.npcType.getType() == 0) || (this.npcType.getType() == 9) || (this.npcType.getType() == 10))
            this.talkFlag = true;
        GameObject.levelScript.onNPCDamage(this.npcType.getType(), this, fDamage);
        // First time hp reaches zero: the fight ends, points are added and the level script is
        // told. Type 3 only plays move 28 and a pain sound instead of dying; other types pick a
        // death move, may drop health for thugs, and play a death sound.
        if (this.hp <= 0.0F) {
            if (!this.dead) {
                this.dead = true;
                Player.thePlayer.stopFighting(this);
                GameObject.hud.addPoints(this.defeatPointValue);
                GameObject.levelScript.onNPCDead(this.npcType.getType(), this, uniqueId != null ? uniqueId : "");
                if (this.npcType.getType() != 3) {
                    if ((this.npcType.getType() == 5) && (BuildingBlock.car != null))
                        BuildingBlock.car.parkCar();
                    if (this.npcType.getType() == 2) {
                        this.character.startSpecialMove(30);
                        this.character.disableDeathFade();
                    } else if ((this.npcType.getType() == 6) || (this.npcType.getType() == 8) ||
                            (this.npcType.getType() == 5) || (this.npcType.getType() == 1) ||
                            (this.npcType.getType() == 0) || (this.npcType.getType() == 10)) {
                        if (Math.random() > 0.3F) {
                            this.character.startSpecialMove(30);
                        } else {
                            this.character.startSpecialMove(31);
                        }
                    } else if (Math.random() > 0.3F) {
                        this.character.startSpecialMove(30);
                    } else {
                        this.character.startSpecialMove(29);
                    }
                    if (((this.npcType.getType() == 0) || (this.npcType.getType() == 9) ||
                            (this.npcType.getType() == 10)) && (Game_2.inNYC == true))
                        Player.thePlayer.dropHealth(this.position);
                    if (this.npcType.getType() == 2)
                        GameObject.playClip3D(Player.deathSound, this.character.position, true);
                    else
                        GameObject.playClip3D(deathSound, this.character.position, true);
                } else {
                    this.character.startSpecialMove(28);
                    if ((hitSounds != null) && (GameObject.soundFX == true)) {
                        int st = 0;
                        if (hitSounds.length > 1) {
                            // With more than one clip, rolls until the index differs from the last
                            // one played, so the same pain clip never plays twice in a row.
                            while (true) {
                                st = (int) GameObject.clamp((float) Math.random() * hitSounds.length, 0.0F, hitSounds.length - 1);
                                if (st != lastHitSound)
                                    break;
                            }
                            lastHitSound = st;
                        }
                        hitSounds[st].setPosition(this.character.position.x, this.character.position.y, this.character.position.z);
                        hitSounds[st].start();
                    }
                }
            }
        } else {
            // Damage is capped at 100 for the reaction. Hits of up to 10 restart move 0; bigger
            // ones start move 28 with 2 + 1.5 × (d + 10)/90, so -55 gives 1.25 and -100 gives 0.5.
            float ou = GameObject.clamp(fDamage, -100.0F, 0.0F);
            if (ou >= -10.0F) {
                this.character.startSpecialMove(0);
            } else {
                this.character.startSpecialMove(28, 2.0F + 1.5F * (ou + 10.0F) / 90.0F);
            }
            if ((hitSounds != null) && (GameObject.soundFX == true)) {
                int st = 0;
                if (hitSounds.length > 1) {
                    while (true) {
                        st = (int) GameObject.clamp((float) Math.random() * hitSounds.length, 0.0F, hitSounds.length - 1);
                        if (st != lastHitSound)
                            break;
                    }
                    lastHitSound = st;
                }
                hitSounds[st].setPosition(this.character.position.x, this.character.position.y, this.character.position.z);
                hitSounds[st].start();
            }
            GameObject.hud.addPoints(this.strikePointValue);
        }
        return blocked;
    }

    /**
     * Per-frame entry, using the game's enemy time step. Dead NPCs hide, except type 2, and thugs
     * may respawn. Living visible ones run behaviour, special moves, motion, collision, character
     * and health bar in that order; each step reads what the previous one wrote.
     */
    public void handleRenderEvent(float timePassed) {
        float localDelta = GameObject.game.enemyTimeStep;
        if (this.homePos == null)
            return;
        if (this.character.isDead()) {
            if (this.npcType.getType() != 2)
                setVisible(false);
            if ((this.npcType.getType() == 0) || (this.npcType.getType() == 9) || (this.npcType.getType() == 10)) {
                float dist = cVector.distanceSquared(this.position, Player.thePlayer.getPosition());
                this.deathTime += localDelta;
                // Thugs respawn at home after 10 s dead, when respawning is enabled, difficulty is
                // at least 1, and the player is over 1000 units away (distance squared above
                // 1,000,000).
                if ((this.deathTime >= 10.0F) && (this.respawnActive) && (GameObject.difficulty >= 1) &&
                        (dist > 1000000.0F)) {
                    this.firstCheck = true;
                    this.deathTime = 0.0F;
                    this.hp = 100.0F;
                    this.approachRange = MAX_APPROACH_RANGE;
                    this.dead = false;
                    setVisible(true);
                    this.character.reset();
                    setPosition(this.homePos.getPosition());
                    return;
                }
            }
        } else {
            if (!this.visible) {
                return;
            }
            reactToPlayer(localDelta);
            // A modal dialog freezes movement and pushes the shot timer back. A pending shot is
            // reset to a 0.5 s wind-up so it does not fire the instant the dialog closes.
            if (GameObject.hud.isModal()) {
                this.key_val_forward = this.key_val_back = this.key_val_strafe_l = this.key_val_strafe_r = 0.0F;
                this.moveRun = this.moveJump = this.moveCrouch = this.movePunch = this.moveKick = this.moveDefend = this.moveDodge = this.moveWarp = false;
                this.lastShot = GameObject.game.enemyTime;
                if (this.timeToFire > 0.0F)
                    this.timeToFire = 0.5F;
            }
            specialMovesLogic(localDelta);
            move(localDelta);
            // Warp frames and type 6 on level 3 skip collision and keep the position move
            // produced.
            if ((!moveWarp) && (!((this.npcType.getType() == 6) && (GameObject.currentLevel == 3))))
                checkMovementCollision(localDelta);
            updateCharacter(localDelta);
            updateHealthBar(localDelta);
        }
    }

    public int getTeam() {
        return 2;
    }

    /**
     * Starts dialog once within 50 units, and otherwise occasionally (1% of idle frames) plays
     * move 23 at 0.69. Talk is re-armed beyond 100 units.
     */
    public void logicDrunk(float tDelta) {
        this.playerVec.set(Player.thePlayer.getPosition());
        this.playerVec.sub(this.position);
        float playerDist = this.playerVec.length();
        if ((playerDist < 50.0F) && (!this.talkFlag)) {
            GameObject.levelScript.dlgTrig_Bum(this);
            this.talkFlag = true;
            Player.thePlayer.startTalking(this);
        } else if ((this.character.getSpecialMove() == 0) && ((float) Math.random() > 0.99F)) {
            this.character.startSpecialMove(23, 0.69F);
        }
        if (playerDist > 100.0F)
            this.talkFlag = false;
    }

    /**
     * Same odds as fightLogicThug with thug3AttackDelays.
     */
    private void fightLogicThug3(float tDelta) {
        if (this.character.getSpecialMove() == 0 || this.character.getSpecialMove() == 14) {
            if (defendLogic(tDelta)) {
                return;
            }
            this.attackDelay -= tDelta;
            if (this.attackDelay > 0.0F) {
                return;
            }
            this.attackDelay = thug3AttackDelays[GameObject.currentLevel - 1][GameObject.difficulty];
            float r = (float) Math.random();
            if (r > 0.95F) {
                this.character.startSpecialMove(12);
            } else if (r > 0.75F) {
                this.character.startSpecialMove(9);
            } else if (r > 0.55F) {
                this.character.startSpecialMove(8);
            } else if (r > 0.35F) {
                this.character.startSpecialMove(2);
            } else if (r > 0.05F) {
                this.character.startSpecialMove(10);
            } else {
                this.attackDelay = 0.0F;
            }
        }
    }

    /**
     * Turns toward home and walks only when facing it. Forward is (distance - 5)/5 clamped to
     * 0..1, so 7.5 units gives 0.5. Returns true within 5 units, measured on the ground plane.
     */
    private boolean goHome() {
        boolean result = false;
        this.homeVec.set(this.homePos.getPosition());
        this.homeVec.sub(this.position);
        this.homeVec.y = 0.0F;
        float len = this.homeVec.length();
        float headingTo = GameObject.headingTo(this.position, this.homePos.getPosition());
        float angleDiff = GameObject.turnTo(this.rot.y, headingTo);
        if (len < 5.0F) {
            result = true;
        } else if (angleDiff > 5.0F) {
            this.key_val_turn_r = GameObject.clamp((angleDiff - 5.0F) / 5.0F, 0.2F, 1.0F);
        } else if (angleDiff < -5.0F) {
            this.key_val_turn_l = GameObject.clamp((-5.0F - angleDiff) / 5.0F, 0.2F, 1.0F);
        } else {
            this.rot.y = headingTo;
            this.key_val_forward = GameObject.clamp((len - 5.0F) / 5.0F, 0.0F, 1.0F);
        }
        return result;
    }

    /**
     * Same reactions and windows as defendLogicThug.
     */
    private boolean defendLogicThug3(float tDelta) {
        boolean hasSet = false;
        int attMove = Player.thePlayer.character.getSpecialMove();
        float attTime = Player.thePlayer.character.getSpecialTime();
        if (attMove >= 1 && attMove <= 12) {
            if (this.character.getSpecialMove() == 14) {
                this.character.startSpecialMove(14);
                return true;
            }
            if ((float) Math.random() < defenseChances[this.npcType.getType()][GameObject.difficulty]) {
                if (attMove != 1 && attMove != 10) {
                    if ((attMove == 2 || attMove == 11) && (attTime >= 0.1F && attTime <= 0.4F)) {
                        float f = (float) Math.random();
                        if (f > 0.95F) {
                            this.character.startSpecialMove(17);
                        } else if (f > 0.9F) {
                            this.character.startSpecialMove(16);
                        } else if (f > 0.85F) {
                            this.character.startSpecialMove(15);
                        } else if (f > 0.45F) {
                            this.character.startSpecialMove(13);
                        } else {
                            this.character.startSpecialMove(14);
                        }
                        hasSet = true;
                    }
                } else {
                    this.character.startSpecialMove(13);
                    hasSet = true;
                }
            }
        }
        return hasSet;
    }

    public void set_defeatPointValue(int v) {
        this.defeatPointValue = v;
    }

    public int get_defeatPointValue() {
        return this.defeatPointValue;
    }

    public void set_strikePointValue(int v) {
        this.strikePointValue = v;
    }

    public int get_strikePointValue() {
        return this.strikePointValue;
    }

    /**
     * Leash and fight routine shared with logicThug2 and most thug3s. Distance is measured from
     * home to the player: beyond approachRange the thug disengages and returns home. Otherwise it
     * approaches, may start dialog once, then runs the fight and dance loop.
     */
    public void logicThug(float tDelta) {
        int combatMove;
        float playerDist = cVector.distance(this.homePos.getPosition(), Player.thePlayer.getPosition());
        if (this.approachCheck)
            this.approachTime += tDelta;
        if (playerDist > this.approachRange) {
            Player.thePlayer.stopFighting(this);
            if (goHome())
                facePlayer();
            if (!this.approachCheck) {
                this.approachCheck = true;
                this.approachTime = 0.0F;
            }
        } else if (!this.talkFlag) {
            if (approachPlayer(0.0F, 40.0F)) {
                combatMove = Player.thePlayer.character.getSpecialMove();
                // Dialog starts only if the player is not mid-attack (moves 1 to 12), the thug is
                // not recoloured, and the level script accepts; talkFlag is set regardless, so the
                // attempt happens once.
                if (((combatMove < 1) || (combatMove > 12)) && (!this.altThug) &&
                        (GameObject.levelScript.dlgTrig_Thug(this) == true))
                    Player.thePlayer.startTalking(this);
                this.talkFlag = true;
            } else {
                return;
            }
        } else {
            if (GameObject.hud.isModal()) {
                if (Player.thePlayer.isTalkingTo(this)) {
                    approachPlayer(0.0F, 30.0F);
                } else {
                    facePlayer();
                }
            } else {
                if (this.dance) {
                    facePlayer();
                    this.key_val_back = -this.danceVec.z;
                    if (this.danceVec.x > 0.0F) {
                        this.key_val_strafe_r = this.danceVec.x;
                    } else {
                        this.key_val_strafe_l = -this.danceVec.x;
                    }
                    this.danceTime -= tDelta;
                    if (this.danceTime <= 0.0F) {
                        this.danceTime = DANCE_DELAY;
                        this.dance = false;
                    }
                } else if (this.danceTime > 0.0F && playerDist > 35.0F) {
                    this.danceTime -= tDelta;
                    if (this.danceTime <= 0.0F) {
                        this.danceTime = 0.0F;
                    }
                } else if (approachPlayer(0.0F, 35.0F)) {
                    approachPlayer(0.0F, 25.0F);
                    fightPlayer(tDelta);
                    if (this.hasBeenHit) {
                        this.danceChance = 0.05F - this.hp / this.maxHP * 0.05F;
                    } else {
                        this.danceChance = 0.0F;
                    }
                    if (Math.random() < this.danceChance) {
                        this.dance = true;
                        this.danceTime = DANCE_DURATION;
                        this.danceVec.set(0.0F, 0.0F, -1.0F);
                        this.danceVec.rotateY(GameObject.degreesToRadians((float) Math.random() * 180.0F - 90.0F));
                        this.hasBeenHit = false;
                    }
                }
            }
            // If the player came back within 3 s of leaving range, the leash grows by 100, so 500
            // becomes 600.
            if (this.approachCheck) {
                this.approachCheck = false;
                if (this.approachTime < 3.0F)
                    this.approachRange += 100.0F;
            }
        }
    }

    public void setOrientationVector(float forwardX, float forwardY, float forwardZ, float upX, float upY, float upZ) {
        super.setOrientationVector(forwardX, forwardY, forwardZ, upX, upY, upZ);
        UpdateXForm();
    }

    /**
     * Pushes position and orientation to the character, rebuilds its bounding box and collision
     * mask, and re-inserts the NPC in the quad tree. rot.y becomes the heading atan2(forward.x,
     * forward.z) in degrees, so forward (1,0,0) gives 90.
     */
    private void UpdateXForm() {
        this.character.setPosition(this.position);
        this.character.setOrientation(this.forward, this.up);
        this.character.setBBox(this.position, min, max, this.size);
        this.character.setCollisionMask(4);
        GameObject.reAddToQuadTree(this);
        this.rot.x = 0.0F;
        this.rot.y = GameObject.radiansToDegrees((float) Math.atan2(this.forward.x, this.forward.z));
        this.rot.z = 0.0F;
    }

    public void setWeapon(int index) {
        this.weapon = index;
    }

    /**
     * When the roll passes, attacks other than 1 and 10 get move 13 25% of the time and 14
     * otherwise; moves 1 and 10 always get 13. There is no timing window.
     */
    private boolean defendLogicJake(float tDelta) {
        boolean moveChosen = false;
        int attMove = Player.thePlayer.character.getSpecialMove();
        float attTime = Player.thePlayer.character.getSpecialTime();
        if (attMove >= 1 && attMove <= 12) {
            if (this.character.getSpecialMove() == 14) {
                this.character.startSpecialMove(14);
                moveChosen = true;
            } else if ((float) Math.random() < defenseChances[this.npcType.getType()][GameObject.difficulty]) {
                if ((attMove != 1) && (attMove != 10)) {
                    if ((float) Math.random() > 0.75F)
                        this.character.startSpecialMove(13);
                    else
                        this.character.startSpecialMove(14);
                    moveChosen = true;
                } else {
                    this.character.startSpecialMove(13);
                    moveChosen = true;
                }
            }
        }
        return moveChosen;
    }

    /**
     * Marks this NPC as fighting the player, then lets the per-type attack routine pick a move.
     * Non-combat types only register.
     */
    private void fightPlayer(float tDelta) {
        Player.thePlayer.startFighting(this);
        switch (this.npcType.getType()) {
            case 0:
                fightLogicThug(tDelta);
                break;
            case 1:
            case 4:
            case 6:
            case 7:
            default:
                break;
            case 2:
                fightLogicBoucher(tDelta);
                break;
            case 3:
                fightLogicNottingham(tDelta);
                break;
            case 5:
                fightLogicClone(tDelta);
                break;
            case 8:
                fightLogicIrons(tDelta);
                break;
            case 9:
                fightLogicThug2(tDelta);
                break;
            case 10:
                fightLogicThug3(tDelta);
        }
    }

    /**
     * Fires the first free pooled projectile from a muzzle point offset from the body toward the
     * player's position at muzzle height. Speed is 400 and the gravity value rises with
     * difficulty: -35, -50, -90. Nothing fires if all 20 are in flight.
     */
    private void shootPlayer() {
        int i = 0;
        do {
            if (!bullets[i].isVisible()) {
                this.tVec.set(this.position);
                this.tVec.addScaled(this.right, 5.96F);
                this.tVec.addScaled(this.up, 50.26F);
                this.tVec.addScaled(this.forward, 19.97F);
                this.tempPos.copy(Player.thePlayer.position);
                this.tempPos.y = this.tVec.y;
                float gravity = -35.0F;
                if (GameObject.difficulty == 1) {
                    gravity = -50.0F;
                } else if (GameObject.difficulty == 2) {
                    gravity = -90.0F;
                }
                bullets[i].shoot(this.tVec, this.tempPos, 400.0F, gravity, this.bulletEmitter);
                this.lastShot = GameObject.game.enemyTime;
                Player.thePlayer.startFighting(this);
                Player.thePlayer.shotFired();
                GameObject.playClip3D(glockSound, this.tVec, false);
                showPistolEffect(this.tVec);
                return;
            }
        } while (++i < BULLET_COUNT);
    }

    public int getWeapon() {
        return this.weapon;
    }

    public void setAIStyle(String aiStyle) {
        this.aiStyle = aiStyle;
    }

    public String getAIStyle() {
        return this.aiStyle;
    }

    /**
     * Mirror of facePlayer with the heading reversed, so the NPC turns its back to the player.
     */
    private boolean faceAwayFromPlayer() {
        boolean result = false;
        float headingTo = GameObject.headingTo(Player.thePlayer.getPosition(), this.position);
        float angleDiff = GameObject.turnTo(this.rot.y, headingTo);
        if (angleDiff > 5.0F) {
            this.key_val_turn_r = GameObject.clamp((angleDiff - 5.0F) / 5.0F, 0.2F, 1.0F);
        } else if (angleDiff < -5.0F) {
            this.key_val_turn_l = GameObject.clamp((-5.0F - angleDiff) / 5.0F, 0.2F, 1.0F);
        } else {
            this.rot.y = headingTo;
            result = true;
        }
        return result;
    }

    /**
     * Steers toward the player and returns true once the distance lies between minRange and
     * maxRange. Beyond maxRange it moves using the squared-forward scheme of runTo and runs past
     * 50 units. Inside minRange it backs off at (min - distance)/5 clamped to 0.2..1. Distance is
     * measured before the obstacle detour.
     */
    private boolean approachPlayer(float minRange, float maxRange) {
        boolean result = false;
        this.playerVec.set(Player.thePlayer.getPosition());
        this.playerVec.sub(this.position);
        float playerDist = this.playerVec.length();
        float headingTo = GameObject.headingTo(this.position, Player.thePlayer.getPosition());
        float angleDiff = GameObject.turnTo(this.rot.y, headingTo);
        if (angleDiff > 5.0F) {
            this.key_val_turn_r = GameObject.clamp((angleDiff - 5.0F) / 5.0F, 0.2F, 1.0F);
        } else if (angleDiff < -5.0F) {
            this.key_val_turn_l = GameObject.clamp((-5.0F - angleDiff) / 5.0F, 0.2F, 1.0F);
        } else {
            this.rot.y = headingTo;
        }
        if (this.obstacle != null) {
            cVector obstPos = new cVector(this.obstacle.position);
            obstPos.sub(this.position);
            this.tVec.makeCrossProduct(obstPos, this.playerVec);
            if (this.tVec.y > 0.0F) {
                this.tVec.set(0.0F, 1.0F, 0.0F);
            } else {
                this.tVec.set(0.0F, -1.0F, 0.0F);
            }
            this.playerVec.makeCrossProduct(this.tVec, obstPos);
        }
        if (playerDist > maxRange) {
            this.playerVec.normalize();
            this.key_val_forward = this.playerVec.dotProduct(this.forward);
            this.key_val_strafe_r = this.playerVec.dotProduct(this.right);
            if (playerDist > 50.0F && this.key_val_forward > 0.5F)
                this.moveRun = true;
            if (this.key_val_forward <= 0.0F) {
                this.key_val_forward = 0.0F;
                this.key_val_strafe_r = 0.0F;
            } else {
                this.key_val_forward *= this.key_val_forward;
                this.key_val_strafe_r *= this.key_val_forward;
            }
            if (this.key_val_strafe_r < 0.0F) {
                this.key_val_strafe_l = -this.key_val_strafe_r;
                this.key_val_strafe_r = 0.0F;
            }
        } else if (playerDist < minRange) {
            this.key_val_back = GameObject.clamp((minRange - playerDist) / 5.0F, 0.2F, 1.0F);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Outside level file 3: defends within 69, starts dialog within talkDistance when facing and
     * the player is not fighting, walks its path once nodeWalk is set, and otherwise faces the
     * player. Beyond 100 units both flags reset on every level.
     */
    public void logicJake(float tDelta) {
        this.playerVec.set(Player.thePlayer.getPosition());
        this.playerVec.sub(this.position);
        float playerDist = this.playerVec.length();
        if (GameObject.currentLevelFileID != 3) {
            if (playerDist < 69.0F && defendLogic(tDelta)) {
                return;
            }
            if (playerDist < this.talkDistance && !this.talkFlag && !Player.thePlayer.isFighting()) {
                if (facePlayer()) {
                    GameObject.levelScript.dlgTrig_Jake();
                    this.talkFlag = true;
                    Player.thePlayer.startTalking(this);
                }
            } else if (this.homePos.getPathNode() != null && !this.talkFlag && this.nodeWalk) {
                walkTo(this.homePos.getPathNode());
            } else {
                facePlayer();
            }
        }
        if (playerDist > 100.0F) {
            this.nodeWalk = true;
            this.talkFlag = false;
        }
    }

    public void logicThug2(float tDelta) {
        logicThug(tDelta);
    }

    /**
     * Sweeps a 10-unit cube along the chain of four snake bones (0 to 1, 1 to 2, 2 to 3), then
     * each bone from its previous-frame position. Every sweep reports through hitBySnake, and the
     * bones are saved for the next frame.
     */
    public void checkSnakeCollision() {
        if (this.character.snakeBones == null || this.character.snakeBones[0] == null || this.character.snakeBones[1] == null || this.character.snakeBones[2] == null || this.character.snakeBones[3] == null)
            return;
        if (this.hitPos == null) {
            this.hitPos = new cVector[4];
        }
        int i = 0;
        do {
            this.hitPos[i] = new cVector(this.character.snakeBones[i].getAbsolutePosition().getX(), this.character.snakeBones[i].getAbsolutePosition().getY(), this.character.snakeBones[i].getAbsolutePosition().getZ());
        } while (++i < 4);
        GameObject.stage.addObject(this.hitGroup);
        ((WTContainer) this.hitGroup).setCollisionBox(-5.0F, 5.0F, -5.0F, 5.0F, -5.0F, 5.0F);
        WTCollisionInfo c1 = null;
        i = 0;
        do {
            ((WTContainer) this.hitGroup).setAbsolutePosition(this.hitPos[i].x, this.hitPos[i].y, this.hitPos[i].z);
            c1 = ((WTContainer) this.hitGroup).checkCollision(this.hitPos[i + 1].x, this.hitPos[i + 1].y, this.hitPos[i + 1].z, false, 35);
            hitBySnake(c1);
        } while (++i < 3);
        i = 0;
        do {
            if (this.prevHitPos != null && this.prevHitPos[i] != null) {
                ((WTContainer) this.hitGroup).setAbsolutePosition(this.prevHitPos[i].x, this.prevHitPos[i].y, this.prevHitPos[i].z);
                c1 = ((WTContainer) this.hitGroup).checkCollision(this.hitPos[i].x, this.hitPos[i].y, this.hitPos[i].z, false, 35);
                hitBySnake(c1);
            }
        } while (++i < 4);
        GameObject.stage.removeObject(this.hitGroup);
        if (this.prevHitPos == null) {
            this.prevHitPos = new cVector[4];
        }
        i = 0;
        do {
            if (this.prevHitPos[i] == null) {
                this.prevHitPos[i] = new cVector(this.hitPos[i].x, this.hitPos[i].y, this.hitPos[i].z);
            } else {
                this.prevHitPos[i].set(this.hitPos[i].x, this.hitPos[i].y, this.hitPos[i].z);
            }
        } while (++i < 4);
    }

    /**
     * Same as defendLogicThug2: any passed roll returns true, with move 14 only inside the first
     * 0.3 s.
     */
    private boolean defendLogicPedestrian(float tDelta) {
        boolean hasSet = false;
        int attMove = Player.thePlayer.character.getSpecialMove();
        float attTime = Player.thePlayer.character.getSpecialTime();
        if (attMove >= 1 && attMove <= 12) {
            if (this.character.getSpecialMove() == 14) {
                this.character.startSpecialMove(14);
                return true;
            }
            if ((float) Math.random() < defenseChances[this.npcType.getType()][GameObject.difficulty]) {
                if (attTime <= 0.3F) {
                    this.character.startSpecialMove(14);
                }
                hasSet = true;
            }
        }
        return hasSet;
    }

    /**
     * Attacks only while idle, with the same odds as fightLogicNottingham and delays from
     * cloneAttackDelays.
     */
    private void fightLogicClone(float tDelta) {
        if (this.character.getSpecialMove() == 0) {
            if (defendLogic(tDelta)) {
                return;
            }
            this.attackDelay -= tDelta;
            if (this.attackDelay > 0.0F) {
                return;
            }
            this.attackDelay = cloneAttackDelays[GameObject.difficulty];
            float f = (float) Math.random();
            if (f > 0.95F) {
                this.character.startSpecialMove(8);
            } else if (f > 0.85F) {
                this.character.startSpecialMove(12);
            } else if (f > 0.6F) {
                this.character.startSpecialMove(9);
            } else if (f > 0.3F) {
                this.character.startSpecialMove(2);
            } else {
                this.character.startSpecialMove(10);
            }
        }
    }

    /**
     * Ignores the player's moves 3 to 5. Moves 1 and 10 within 0.2 s get 13, and moves 2 and 11
     * within 0.3 s get 14; other cases return false.
     */
    private boolean defendLogicClone(float tDelta) {
        boolean hasSet = false;
        int attMove = Player.thePlayer.character.getSpecialMove();
        float attTime = Player.thePlayer.character.getSpecialTime();
        if (attMove >= 1 && attMove <= 12 && attMove != 3 && attMove != 4 && attMove != 5) {
            if (this.character.getSpecialMove() == 14) {
                this.character.startSpecialMove(14);
                return true;
            }
            if ((float) Math.random() < defenseChances[this.npcType.getType()][GameObject.difficulty]) {
                if ((attMove == 1 || attMove == 10) && attTime <= 0.2F) {
                    this.character.startSpecialMove(13);
                    hasSet = true;
                } else if (attMove == 2 || attMove == 11) {
                    if (attTime <= 0.3F) {
                        this.character.startSpecialMove(14);
                        hasSet = true;
                    }
                }
            }
        }
        return hasSet;
    }

    /**
     * Returns the first visible pooled projectile, or null if none is visible or the pool is gone.
     */
    public static Projectile getBulletsVisible() {
        if (bullets != null) {
            int i = 0;
            do {
                if (bullets[i].isVisible())
                    return bullets[i];
            } while (++i < BULLET_COUNT);
        }
        return null;
    }

    /**
     * Keeps the animated character's visibility in step with the object's.
     */
    public void setVisible(boolean v) {
        super.setVisible(v);
        this.character.setVisible(v);
    }

    public void destroyHealthBar() {
        if (this.healthBar != null) {
            this.healthBar.destroy();
            this.healthBar = null;
        }
    }

    /**
     * Backs toward home while keeping its face toward the player, turning its inputs into
     * forward/back and left/right parts without squaring. The obstacle detour applies as
     * elsewhere, and it returns true within 5 units of home on the ground plane.
     */
    private boolean goBackHome() {
        boolean result = false;
        float headingTo = GameObject.headingTo(this.position, Player.thePlayer.getPosition());
        float angleDiff = GameObject.turnTo(this.rot.y, headingTo);
        if (angleDiff > 5.0F) {
            this.key_val_turn_r = GameObject.clamp((angleDiff - 5.0F) / 5.0F, 0.2F, 1.0F);
        } else if (angleDiff < -5.0F) {
            this.key_val_turn_l = GameObject.clamp((-5.0F - angleDiff) / 5.0F, 0.2F, 1.0F);
        } else {
            this.rot.y = headingTo;
        }
        this.homeVec.set(this.homePos.getPosition());
        this.homeVec.sub(this.position);
        this.homeVec.y = 0.0F;
        float len = this.homeVec.length();
        if (this.obstacle != null) {
            cVector obstPos = new cVector(this.obstacle.position);
            obstPos.sub(this.position);
            this.tVec.makeCrossProduct(obstPos, this.homeVec);
            if (this.tVec.y > 0.0F) {
                this.tVec.set(0.0F, 1.0F, 0.0F);
            } else {
                this.tVec.set(0.0F, -1.0F, 0.0F);
            }
            this.homeVec.makeCrossProduct(this.tVec, obstPos);
        }
        if (len > 5.0F) {
            this.homeVec.normalize();
            this.key_val_forward = this.homeVec.dotProduct(this.forward);
            this.key_val_strafe_r = this.homeVec.dotProduct(this.right);
            if (this.key_val_forward < 0.0F) {
                this.key_val_back = -this.key_val_forward;
                this.key_val_forward = 0.0F;
            }
            if (this.key_val_strafe_r < 0.0F) {
                this.key_val_strafe_l = -this.key_val_strafe_r;
                this.key_val_strafe_r = 0.0F;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Defends within 69 units and starts dialog once facing the player within 30; talk is re-armed
     * beyond 100.
     */
    public void logicDanny(float tDelta) {
        this.playerVec.set(Player.thePlayer.getPosition());
        this.playerVec.sub(this.position);
        float playerDist = this.playerVec.length();
        if (playerDist < 69.0F && defendLogic(tDelta)) {
            return;
        }
        if (facePlayer()) {
            if ((playerDist < 30.0F) && (!this.talkFlag)) {
                GameObject.levelScript.dlgTrig_Danny();
                this.talkFlag = true;
                Player.thePlayer.startTalking(this);
            }
        }
        if (playerDist > 100.0F)
            this.talkFlag = false;
    }

    private void collisionOut(String s) {
    }

    /**
     * Gunman routine for type 5. A pending shot takes over the frame until it fires. Otherwise the
     * NPC walks its path, returns home beyond 500 units, covers the player from 25 to 500 units
     * with a chance to shoot, and fights hand-to-hand within 50.
     */
    public void logicClone(float tDelta) {
        this.playerVec.set(Player.thePlayer.getPosition());
        this.playerVec.sub(this.position);
        float playerDist = this.playerVec.length();
        if (this.pistolEffectTime > 0.0F) {
            this.pistolEffectTime -= tDelta;
            if (this.pistolEffectTime < 0.0F) {
                hidePistolEffect();
                this.pistolEffectTime = 0.0F;
            }
        }
        // Once a shot is decided, the NPC holds move 22 while facing the player. The wind-up only
        // counts down after the move reaches 0.9 s, then shootPlayer fires.
        if (this.timeToFire > 0.0F) {
            facePlayer();
            this.character.startSpecialMove(22);
            if (this.character.getSpecialTime() >= 0.9F) {
                this.timeToFire -= tDelta;
                if (this.timeToFire <= 0.0F) {
                    this.timeToFire = 0.0F;
                    shootPlayer();
                }
            }
            return;
        }
        if (this.homePos.getPathNode() != null && !this.talkFlag) {
            spreadTo(this.homePos.getPathNode());
            return;
        }
        if (playerDist > 500.0F) {
            Player.thePlayer.stopFighting(this);
            goHome();
            return;
        }
        // A lost line of fire ends the fight registration. A shot is only decided after the shared
        // 5 s cooldown, while aiming in move 21 past 0.5 s, with a 10% chance per frame.
        if (playerDist > 50.0F) {
            if (approachPlayer(25.0F, 500.0F)) {
                if (facePlayer()) {
                    this.character.startSpecialMove(21);
                }
                if (!hasClearShot()) {
                    Player.thePlayer.stopFighting(this);
                    return;
                }
                if (GameObject.game.enemyTime > this.lastShot + shotDelay && this.character.getSpecialMove() == 21 && this.character.getSpecialTime() > 0.5F && Math.random() < 0.1F) {
                    decideToShoot();
                }
            }
        } else if (this.dance) {
            facePlayer();
            this.key_val_back = -this.danceVec.z;
            if (this.danceVec.x > 0.0F) {
                this.key_val_strafe_r = this.danceVec.x;
            } else {
                this.key_val_strafe_l = -this.danceVec.x;
            }
            this.danceTime -= tDelta;
            if (this.danceTime <= 0.0F) {
                this.danceTime = DANCE_DELAY;
                this.dance = false;
            }
        } else if (this.danceTime > 0.0F && playerDist > 35.0F) {
            this.danceTime -= tDelta;
            if (this.danceTime <= 0.0F) {
                this.danceTime = 0.0F;
            }
        } else if (approachPlayer(0.0F, 35.0F)) {
            approachPlayer(0.0F, 25.0F);
            fightPlayer(tDelta);
            if (this.hasBeenHit) {
                this.danceChance = 0.05F - this.hp / this.maxHP * 0.05F;
            } else {
                this.danceChance = 0.0F;
            }
            if (Math.random() < this.danceChance) {
                this.dance = true;
                this.danceTime = DANCE_DURATION;
                this.danceVec.set(0.0F, 0.0F, -1.0F);
                this.danceVec.rotateY(GameObject.degreesToRadians((float) Math.random() * 180.0F - 90.0F));
                this.hasBeenHit = false;
            }
        }
    }

    public int getRenderEventIndex() {
        return this.render_index;
    }

    public void setRenderEventIndex(int index) {
        this.render_index = index;
    }

    /**
     * On level file 2 this thug only fights within 50 units of home, measured on the ground plane,
     * switching on the area lights when it engages; beyond that it backs home. Elsewhere it
     * behaves like logicThug.
     */
    public void logicThug3(float tDelta) {
        this.playerVec.set(Player.thePlayer.getPosition());
        this.playerVec.sub(this.homePos.getPosition());
        this.playerVec.y = 0.0F;
        float playerDist = this.playerVec.length();
        if (GameObject.currentLevelFileID == 2) {
            if (playerDist > 50.0F) {
                Player.thePlayer.stopFighting(this);
                if (goBackHome())
                    facePlayer();
                return;
            }
            if (approachPlayer(0.0F, 25.0F)) {
                turnOnWarehouseLight();
                fightPlayer(tDelta);
                return;
            }
        } else {
            logicThug(tDelta);
        }
    }

    /**
     * Alternates at random between moves 7 and 6, both of which sweep the snake bones, and plays
     * the rattle sound with each.
     */
    private void fightLogicBoucher(float tDelta) {
        if (this.character.getSpecialMove() == 0 || this.character.getSpecialMove() == 14) {
            if (defendLogic(tDelta)) {
                return;
            }
            this.attackDelay -= tDelta;
            if (this.attackDelay > 0.0F) {
                return;
            }
            this.attackDelay = boucherAttackDelays[GameObject.difficulty];
            if ((float) (100.0D * Math.random()) > 50.0F) {
                this.character.startSpecialMove(7);
                GameObject.playClip3D(rattleSound, this.position, true);
            } else {
                this.character.startSpecialMove(6);
                GameObject.playClip3D(rattleSound, this.position, true);
            }
        }
    }

    /**
     * Starts move 14 only against attacks in their first 0.4 s and only when the roll passes; an
     * ongoing move 14 is restarted to hold it.
     */
    private boolean defendLogicBoucher(float tDelta) {
        boolean hasSet = false;
        int attMove = Player.thePlayer.character.getSpecialMove();
        float attTime = Player.thePlayer.character.getSpecialTime();
        if (attMove >= 1 && attMove <= 12) {
            if (this.character.getSpecialMove() == 14) {
                this.character.startSpecialMove(14);
                return true;
            }
            if (attTime <= 0.4F && (float) Math.random() < defenseChances[this.npcType.getType()][GameObject.difficulty]) {
                this.character.startSpecialMove(14);
                hasSet = true;
            }
        }
        return hasSet;
    }

    /**
     * Path walking at up to 0.8 forward, using the same squaring and obstacle detour as runTo.
     * Within 25 units it calls nextNode, and for type 6 it also restores the 30-unit talk radius.
     */
    private void walkTo(PathNode n) {
        float len;
        this.nodeVec.set(n.getPosition());
        this.nodeVec.sub(this.position);
        len = this.nodeVec.length();
        float headingTo = GameObject.headingTo(this.position, n.getPosition());
        float angleDiff = GameObject.turnTo(this.rot.y, headingTo);
        if (angleDiff > 5.0F) {
            this.key_val_turn_r = GameObject.clamp((angleDiff - 5.0F) / 5.0F, 0.2F, 1.0F);
        } else if (angleDiff < -5.0F) {
            this.key_val_turn_l = GameObject.clamp((-5.0F - angleDiff) / 5.0F, 0.2F, 1.0F);
        } else {
            this.rot.y = headingTo;
        }
        if (this.obstacle != null) {
            cVector obstPos = new cVector(this.obstacle.position);
            obstPos.sub(this.position);
            this.tVec.makeCrossProduct(obstPos, this.nodeVec);
            if (this.tVec.y > 0.0F) {
                this.tVec.set(0.0F, 1.0F, 0.0F);
            } else {
                this.tVec.set(0.0F, -1.0F, 0.0F);
            }
            this.nodeVec.makeCrossProduct(this.tVec, obstPos);
        }
        if (len < 25.0F) {
            if (this.npcType.getType() == 6)
                this.talkDistance = 30.0F;
            this.homePos.nextNode();
            return;
        }
        this.nodeVec.normalize();
        this.key_val_forward = Math.min(this.nodeVec.dotProduct(this.forward), 0.8F);
        this.key_val_strafe_r = this.nodeVec.dotProduct(this.right);
        if (this.key_val_forward <= 0.0F) {
            this.key_val_forward = 0.0F;
            this.key_val_strafe_r = 0.0F;
        } else {
            this.key_val_forward *= this.key_val_forward;
            this.key_val_strafe_r *= this.key_val_forward;
        }
        if (this.key_val_strafe_r < 0.0F) {
            this.key_val_strafe_l = -this.key_val_strafe_r;
            this.key_val_strafe_r = 0.0F;
        }
    }

    /**
     * Removes the NPC from the health bar, quad tree and render list before the base delete, then
     * deletes the character and drops references to its vectors and helpers.
     */
    public void delete() {
        destroyHealthBar();
        GameObject.removeFromQuadTree(this);
        GameObject.removeFromRenderEventList(this);
        super.delete();
        this.character.delete();
        this.character = null;
        this.npcType = null;
        this.velocity = null;
        this.homePos = null;
        this.hitGroup = null;
        this.pos = null;
        this.posVel = null;
        this.posAcc = null;
        this.rot = null;
        this.rotVel = null;
        this.rotAcc = null;
        this.worldPosVel = null;
        this.lastGoodPos = null;
        this.localToWorld = null;
        this.worldToLocal = null;
        this.playerVec = null;
    }

    /**
     * Releases the shared clips and pooled projectiles and resets every static scratch vector and
     * shot timer, so the next level starts as if no NPC had run.
     */
    public static void deleteStuffOnExit() {
        GameObject.releaseClip3D(deathSound);
        GameObject.releaseClip3D(gunclickSound);
        GameObject.releaseClip3D(glockSound);
        GameObject.releaseClip3D(rattleSound);
        GameObject.releaseClip3DList(hitSounds);
        deathSound = null;
        gunclickSound = null;
        glockSound = null;
        rattleSound = null;
        hitSounds = null;
        if (bullets != null) {
            for (int i = 0; i < bullets.length; i++)
                if (bullets[i] != null) {
                    bullets[i].destroy();
                    bullets[i] = null;
                }
            bullets = null;
        }
        desiredPosVel.zero();
        desiredRotVel.zero();
        startPos.zero();
        startPosVel.zero();
        destPos.zero();
        cPos.zero();
        cNormal.zero();
        c2Pos.zero();
        c2Normal.zero();
        lastHitSound = -1;
        firstShot = true;
        lastShot = 0.0F;
        shotDelay = 5.0F;
    }

    /**
     * Same turning scheme as facePlayer, aimed at the remembered crate; false when there is none.
     */
    private boolean faceCrate() {
        boolean result = false;
        if (this.crateObstacle == null)
            return result;
        float headingTo = GameObject.headingTo(this.position, this.crateObstacle.getPosition());
        float angleDiff = GameObject.turnTo(this.rot.y, headingTo);
        if (angleDiff > 5.0F) {
            this.key_val_turn_r = GameObject.clamp((angleDiff - 5.0F) / 5.0F, 0.2F, 1.0F);
        } else if (angleDiff < -5.0F) {
            this.key_val_turn_l = GameObject.clamp((-5.0F - angleDiff) / 5.0F, 0.2F, 1.0F);
        } else {
            this.rot.y = headingTo;
            result = true;
        }
        return result;
    }

    /**
     * Stores name, pose, character state and type in a Hashtable; hp and point values are stored
     * only when they differ from their defaults of 100, 10000 and 0.
     */
    public Object getCurrentState() {
        Hashtable state = new Hashtable();
        state.put("objectName", this.objectName);
        state.put("position", this.position.getArray());
        state.put("forward", this.forward.getArray());
        state.put("up", this.up.getArray());
        state.put("character", this.character.getCurrentState());
        if (this.hp != 100.0F)
            state.put("hp", new Float(this.hp));
        if (this.defeatPointValue != 10000)
            state.put("defeatPointValue", new Integer(this.defeatPointValue));
        if (this.strikePointValue != 0)
            state.put("strikePointValue", new Integer(this.strikePointValue));
        state.put("NPCType", new Integer(this.npcType.getType()));
        return state;
    }

    /**
     * Restores a table from getCurrentState. The type is set before the pose so the pose setters
     * see it, and maxHP is set to the loaded hp. Any cast or lookup failure prints a stack trace
     * and leaves the remaining fields unchanged.
     */
    public void setCurrentState(Object inState) {
        try {
            Hashtable state = (Hashtable) inState;
            setName((String) state.get("objectName"));
            this.npcType.setType(((Integer) state.get("NPCType")).intValue());
            setPosition((float[]) state.get("position"));
            if (state.containsKey("forward")) {
                this.tempPos.set((float[]) state.get("forward"));
                setForward(this.tempPos);
            }
            if (state.containsKey("up")) {
                this.tempPos.set((float[]) state.get("up"));
                setUp(this.tempPos);
            }
            if (state.containsKey("hp"))
                this.hp = ((Float) state.get("hp")).floatValue();
            if (state.containsKey("defeatPointValue"))
                this.defeatPointValue = ((Integer) state.get("defeatPointValue")).intValue();
            if (state.containsKey("strikePointValue"))
                this.strikePointValue = ((Integer) state.get("strikePointValue")).intValue();
            this.maxHP = this.hp;
            this.character.setCurrentState(state.get("character"));
            this.character.setUserData(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public String getBehavior() {
        return this.behavior;
    }

    /**
     * Commits to a shot if a projectile is free. The first shot also waits for a camera state of 0
     * and forces the player's weapon. lastShot is set to now plus the wind-up, so the shared 5 s
     * cooldown starts when the bullet actually leaves.
     */
    private void decideToShoot() {
        if (this.timeToFire > 0.0F)
            return;
        if ((this.firstShot == true) && (Camera.cameraState != 0))
            return;
        if (GameObject.cheats.freezeEnemies)
            return;
        int i = 0;
        do {
            if (!bullets[i].isVisible()) {
                this.timeToFire = timeToFireDelays[GameObject.difficulty];
                if (this.firstShot == true) {
                    if (Game_2.inNYC == true)
                        Player.thePlayer.forceWeapon(1, true);
                    else
                        Player.thePlayer.forceWeapon(2, true);
                    this.firstShot = false;
                }
                this.lastShot = GameObject.game.enemyTime + this.timeToFire;
                Player.thePlayer.startFighting(this);
                Player.thePlayer.shotWillBeFired();
                GameObject.playClip3D(gunclickSound, this.tVec, false);
                return;
            }
        } while (++i < BULLET_COUNT);
    }
}
