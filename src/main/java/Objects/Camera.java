/*
 * Implements the game's cameras, each picking one behaviour from an int type: a static view, a
 * camera that follows a target from a fixed offset, one that aims at the player's waist, and a
 * cinematic camera run by a state machine. The start methods copy the active game camera's view
 * into the shared GameObject.cinematicCamera, keyframe its position toward a destination, make it
 * the game camera and give it a look target. handleRenderEvent then steps ZOOM_IN, WATCHING,
 * ZOOM_OUT and back to WAITING, or MOVE_TO then WAITING, and restores nextCamera at the end. Most
 * cinematic state is static, so every instance shares it. Post-render events also drive
 * updateVisible, which maps the player to a world-group grid cell and refreshes object visibility
 * on a timer. getCurrentState and setCurrentState save and load the camera as a Hashtable.
 */
package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;
import BaseClasses.IPostRenderEvent;
import BaseClasses.IRenderEvent;
import BaseClasses.WorldGroup;

import Game.Game_2;

import Objects.timeline.cVectorController;

import Utils.Collections.LinkedList;
import Utils.Geom.cMatrix;
import Utils.Geom.cRect;
import Utils.Geom.cVector;

import java.util.Hashtable;

import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTVector3D;

public final class Camera extends BaseEditorObject implements IRenderEvent, IPostRenderEvent, Input.callback
{
	/**
	 * When set, the next startTransition switches straight to this camera with no animated move,
	 * then clears the flag.
	 */
	static boolean jumpTo = false;

	//- Fields
	private static cRect view_rect = new cRect();
	private static float FOV = 30;
	/**
	 * Rotation matrix kept in step with the inherited forward, up and right vectors.
	 * setMatrixFromVectors copies the vectors into it, and setVectorsFromMatrix copies them back
	 * out.
	 */
	private cMatrix orientation = new cMatrix();

	//- Event Values
	private int render_index = -1;
	private int post_index = -1;
	private int mouse_index = -1;
	private int key_index = -1;

	/**
	 * Both constructors pass these through computeDfltFrontClip and computeDfltBackClip, so the
	 * real defaults depend on the detail level. For example, at detailLevel 0 the back clip
	 * becomes 2000 * 0.6 = 1200.
	 */
	private float frontClip = 1;
	private float backClip = 2000;

	private boolean lock = false;
	/**
	 * One of the TYPE_ constants; 1 is TYPE_STATIC. It selects the branch in handleRenderEvent,
	 * handlePostRenderEvent, postCreate and delete.
	 */
	private int type = 1;

	//- Static constants for camera modes
	public static final int TYPE_EDITOR = 0;
	public static final int TYPE_STATIC = 1;
	public static final int TYPE_GAME = 2;
	public static final int TYPE_LOOK_AT = 3;
	public static final int TYPE_CINEMATIC = 4;

	/**
	 * Camera the game returns to when a cinematic or transition ends. The start methods set it
	 * only when called on a camera that is not TYPE_CINEMATIC, so a cinematic started from the
	 * cinematic camera keeps the earlier return camera.
	 */
	public static Camera nextCamera = null;

	public static final int NO_CLOSEUP = 0;
	public static final int FIGHTING = 1;
	public static final int DIALOG = 2;
	/**
	 * Shared close-up kind. DIALOG makes the cinematic camera aim waistOffset above its target.
	 * Any value other than NO_CLOSEUP makes startCloseupCinematic drop the last target before
	 * adding its own.
	 */
	private static int closeUp = NO_CLOSEUP;

	/**
	 * In the MOVE_TO state, elapsed time is multiplied by this before it is passed to the
	 * controller update.
	 */
	public static float transitionRate = 2.0f;

	/**
	 * Keyframed animator of the cinematic camera's public "position" field, which is looked up by
	 * reflection. Every start method and restoreTransition rebuild it, and handleRenderEvent steps
	 * it.
	 */
	private static cVectorController camController = null;
	/**
	 * Reused vector holding the absolute position of the player character's weapon bone. It is
	 * both keyframe value and look target, and the cinematic post-render rewrites it every frame.
	 */
	private static cVector witchbladePos = new cVector();
	private static cVector camControlPos = null;

	//- Cinematic states
	public static final int WAITING = 0;
	public static final int ZOOM_IN = 1;
	public static final int WATCHING = 2;
	public static final int ZOOM_OUT = 3;
	public static final int MOVE_TO = 4;

	/**
	 * Look targets. Only the last one is aimed at. addTarget registers for post-render when it
	 * creates the list; removeTarget and clearTargets unregister when they drop it.
	 */
	private LinkedList targets = null;
	public static int cameraState = WAITING;
	private static float cameraSpeed = 1.0f;
	/**
	 * Time spent in WATCHING, summed from render deltas and compared with watchTime. Each start
	 * method resets it to 0.
	 */
	private static float cameraTimer = 0;
	private static float watchTime = 2.0f;			
	/**
	 * In ZOOM_IN the move stops early once the cinematic camera is nearer than this to the last
	 * target. A value of 0 can never be undercut, so the move runs to its end. Leaving ZOOM_IN
	 * resets it to 30.
	 */
	private static float maxDistance = 30;
	/**
	 * Aim point 30 units above a position, used for the player and for dialog targets.
	 */
	private static final cVector waistOffset = new cVector (0,30,0);

	private static final int moveDistance = 25;

	/**
	 * Follow offset used by camFollow: 200 up and 200 back along z from the target.
	 */
	private final cVector camOffset = new cVector(0,200,-200);
	private final float f_camSpeed = 5;
	/**
	 * Scratch vectors reused every frame to avoid allocating per render.
	 */
	private cVector tVec = new cVector();
	private cVector tPos = new cVector();

	//- Static variables for dynamic visibility loading
	public static int lastWG = -1;
	/**
	 * Time since the last per-object visibility pass. onLevelOpen sets it to 999 so the first
	 * updateVisible in a new level runs that pass at once.
	 */
	private static float updateVisibleTimer = 0;

	/**
	 * With no list it returns immediately, so a second call does nothing; otherwise it leaves the
	 * post-render list, which stops target following.
	 */
	private void clearTargets() {
		if( targets == null ) return;
		targets.clear();
		targets = null;
		GameObject.removeFromPostRenderEventList( this );
	}

	public static void onLevelOpen() {
		// Forces the next updateVisible to refresh object visibility without waiting for the
		// delay.
		updateVisibleTimer = 999;
		// A close-up cut off by the level change must not make the new level's first one take the
		// game camera's target (startCloseupCinematic).
		closeUp = NO_CLOSEUP;
	}

	/**
	 * Sets closeUp to DIALOG and looks for an NPC whose npcType is 3. That NPC's position is both
	 * the keyframe destination and the look target. If no such NPC exists, only the shared
	 * settings and nextCamera change, and no cinematic starts.
	 */
	public void startNottinghamCinematic( float _cameraSpeed, float _watchTime, float _maxDistance ) {
		closeUp = DIALOG;
		maxDistance = _maxDistance;
		cameraSpeed = _cameraSpeed;
		watchTime = _watchTime;

		if( type != TYPE_CINEMATIC )
			nextCamera = GameObject.game.getCamera();

		camControlPos = null;

		// Scans from the end of object_list and breaks on the first match, so the highest index
		// wins.
		for(int i = GameObject.object_list.length; --i >= 0;)
			if( GameObject.object_list[i] instanceof NPC ) {
				if( ((NPC)GameObject.object_list[i]).npcType.getType() == 3 ) {
					camControlPos = ((NPC)GameObject.object_list[i]).getPosition();
					break;
				}
			}

		if( camControlPos != null ) {
			cameraTimer = 0f;
			cameraState = ZOOM_IN;

			// The cinematic camera starts from the current game camera's position and axes, so the
			// move begins from what the player sees.
			GameObject.cinematicCamera.setView( GameObject.game.getCamera() );
			try {
			   camController = new cVectorController( GameObject.cinematicCamera, "position", GameObject.cinematicCamera.getClass().getField("position"), true );
			}
			catch( Exception e ) {}

			// Keyframe 1 is placed at time cameraSpeed, so cameraSpeed acts as the move's
			// duration. For example, a value of 2 keys arrival at time 2.
			camController.setKeyFrameTime( 0, 0 );
			camController.setKeyFrameVal( 1, camControlPos );
			camController.setKeyFrameTime( 1, cameraSpeed );
			camController.start();

			// From here the state machine in the cinematic camera's handleRenderEvent takes over.
			GameObject.game.setCamera( GameObject.cinematicCamera );

			GameObject.cinematicCamera.addTarget( camControlPos );
		}

	}

	/**
	 * Flies to the position of the Camera named "ClonesCamera" and aims at the StartLocation whose
	 * id is "focus". The camera scan does not break, so the lowest-index match wins; the target
	 * scan keeps the first match found from the end. maxDistance 0 makes the move run to its end.
	 * Nothing starts unless both are found.
	 */
	public void startClonesCinematic() {
		maxDistance = 0f;
		cameraSpeed = 1f;
		watchTime = 1f;

		cVector target = null;
		Camera cam;
		camControlPos = null;

		for(int i = GameObject.object_list.length; --i >= 0;) {
			if( GameObject.object_list[i] instanceof Camera ) {
				cam = (Camera)GameObject.object_list[i];
				if( cam.getName().equals("ClonesCamera") ) {
					camControlPos = cam.getPosition();
				}
			}
			if( GameObject.object_list[i] instanceof StartLocation && target == null ) {
				StartLocation sl = (StartLocation)GameObject.object_list[i];
				if( sl.getUniqueId().equals("focus") ) {
					target = sl.getPosition();
				}
			}
			
		}

		if( type != TYPE_CINEMATIC )
			nextCamera = GameObject.game.getCamera();

		if( camControlPos != null && target != null ) {
			cameraTimer = 0f;
			cameraState = ZOOM_IN;

			GameObject.cinematicCamera.setView( GameObject.game.getCamera() );
			try {
			   camController = new cVectorController( GameObject.cinematicCamera, "position", GameObject.cinematicCamera.getClass().getField("position"), true );
			}
			catch( Exception e ) {}

			camController.setKeyFrameTime( 0, 0 );
			camController.setKeyFrameVal( 1, camControlPos );
			camController.setKeyFrameTime( 1, cameraSpeed );
			camController.start();

			GameObject.game.setCamera( GameObject.cinematicCamera );

			GameObject.cinematicCamera.addTarget( target );
		}

	}

	/**
	 * Removing the last target also leaves the post-render list, which ends following and aiming.
	 * Does nothing when there are no targets.
	 */
	public void removeTarget( cVector target ) {
		if( targets == null ) return;

		targets.remove( target );
		if( targets.size() == 0 ) {
			targets = null;
			GameObject.removeFromPostRenderEventList( this );
		}
	}

	/**
	 * Stores the angle and pushes it to the shared view at once.
	 */
	private static void setFOV( float fov ) {
		FOV = fov;
		GameObject.view.setFieldOfView(FOV);
	}

	public void notifyOfChange( int reasonId, String parameterName, float factor ) {}

	/**
	 * Rebuilds the matrix, copies its axes back into the vectors, then updates the view if this
	 * camera is active.
	 */
	public void setRotation( float rotx, float roty, float rotz, float angle ) {
		orientation.setRotation( rotx, roty, rotz, angle );
		setVectorsFromMatrix();
		updateXForm();
	}

	/**
	 * Each axis whose flag is positive gets a_Degrees, applied in the order x, y, z, before the
	 * axes are copied back out.
	 */
	public void setRotation( float x, float y, float z, float a_Degrees, int val ) {
		if(x > 0) orientation.setXRotation( a_Degrees );
		if(y > 0) orientation.setYRotation( a_Degrees );
		if(z > 0) orientation.setZRotation( a_Degrees );
		setVectorsFromMatrix();
		updateXForm();
	}

	/**
	 * Keyframes the cinematic camera from this camera's position to nextCamera's position over
	 * _cameraSpeed. It reads nextCamera, so that field must be set. WATCHING calls it to start
	 * ZOOM_OUT.
	 */
	public void restoreTransition( float _cameraSpeed ) {
		cameraSpeed = _cameraSpeed;

		try {
		   camController = new cVectorController( GameObject.cinematicCamera, "position", GameObject.cinematicCamera.getClass().getField("position"), true );
		}
		catch( Exception e ) {}

		camController.setKeyFrameVal( 0, this.position );
		camController.setKeyFrameTime( 0, 0 );
		camController.setKeyFrameVal( 1, nextCamera.getPosition() );
		camController.setKeyFrameTime( 1, cameraSpeed );
		camController.start();
	}

	public boolean get_lock()            { return lock; }
    public void set_lock(boolean value)  { lock = value; }

	/**
	 * Copies the inherited axis vectors into the matrix. Every pose change calls it before
	 * updateXForm.
	 */
	private final void setMatrixFromVectors()
	{
		orientation.setForward( forward );
		orientation.setUp( up );
		orientation.setRight( right );
	}

	/**
	 * Moves along the camera's own axes. setPosition already refreshes the matrix and view, and
	 * the two calls after it repeat that.
	 */
	public void moveBy( float right_dist, float up_dist, float forward_dist )
	{
		position.moveBy( forward, up, right, right_dist, up_dist, forward_dist );
		setPosition( position.x, position.y, position.z );
		setMatrixFromVectors();
		updateXForm();
	}

	/**
	 * Counts timeline users down. At zero (clamped so it never goes negative) the camera leaves
	 * the post-render list, but only if it is registered.
	 */
	public void removeTimelineRef() {
		timelineRef--;
		if( timelineRef <= 0 ) {
			timelineRef = 0;
			if( post_index > -1 )
				GameObject.removeFromPostRenderEventList( this );
		}
	}

	/**
	 * Moves on the ground plane. Forward and right lose their y, and up keeps its x and z with y
	 * forced to 1. The flattened vectors are not renormalized, so a tilted camera's forward is
	 * shorter than 1.
	 */
	public void cameraMoveBy( float right_dist, float up_dist, float front_dist )
	{
		cVector forw = new cVector( 0, 0, 1 );
		cVector upvec = new cVector( 0, 1, 0 );
		cVector rightvec = new cVector( 1, 0, 0 );
		orientation.getForward( forw );
		orientation.getUp( upvec );
		orientation.getRight( rightvec );
		forw.y = 0;
		upvec.y = 1;
		rightvec.y = 0;

		position.moveBy( forw, upvec, rightvec, right_dist, up_dist, front_dist );

		// Copies the inherited axes into the matrix; setPosition below repeats this and then
		// updates the view.
		orientation.setForward(forward);
        orientation.setUp(up);
        orientation.setRight(right);
		setPosition( position.x, position.y, position.z );
	}

	public void setSelectionState( boolean _isSelected )
	{
		super.setSelectionState( _isSelected );
	}

	/**
	 * Registers the camera, and any type except TYPE_EDITOR becomes the game camera when none is
	 * set yet.
	 */
	public int postCreate()
	{
		GameObject.addToObjectList( this );

		switch ( type )
		{
			case  TYPE_STATIC:
            case  TYPE_GAME:
            case  TYPE_LOOK_AT:
			case  TYPE_CINEMATIC:
				if( GameObject.game.getCamera() == null ) {
					GameObject.game.setCamera( this );
				}
				break;
		}

		updateXForm();
		return 0;
	}

	/**
	 * Only the active camera (GameObject.camera) moves the view group. Other cameras keep their
	 * pose in fields until they become active.
	 */
	private void updateXForm()
	{
		if( GameObject.camera == this )
		{
			((WTContainer) GameObject.vgroup).setPosition( position.x, position.y, position.z );
			((WTContainer) GameObject.vgroup).setAbsoluteOrientationVector( forward.x, forward.y, forward.z, up.x, up.y, up.z );
		}
	}

	/**
	 * Any value other than 1 is kept as given. A value of 1 becomes 5 at detailLevel 0 or 2
	 * otherwise, plus 10 when init status 6 holds. For example, detailLevel 0 with status 6 gives
	 * 15.
	 */
	private float computeDfltFrontClip(float fc) {
		if( fc != 1 ) return fc;
		float clip = ( GameObject.detailLevel == 0 ) ? 5f : 2f;
		if( GameObject.wt.getInitStatus( 6 ) ) {
			clip += 10f;
		}
		return clip;
	}

	/**
	 * At detailLevel 0 the value is scaled by 0.6, so 2000 becomes 1200. getCurrentState divides
	 * by 0.6 to save the unscaled value.
	 */
	private float computeDfltBackClip(float bc) {
		if( GameObject.detailLevel == 0 ) {
			return bc * 0.6f;
		}
		return bc;
	}

	/**
	 * A null position or target returns with nothing changed. Unlike the overload that takes a
	 * camera name, this one keeps the current maxDistance.
	 */
	public void startGenericCinematic( float _cameraSpeed, float _watchTime, cVector camPos, cVector target ) {
		if( camPos == null || target == null ) return;

		cameraSpeed = _cameraSpeed;
		watchTime = _watchTime;

		if( type != TYPE_CINEMATIC )
			nextCamera = GameObject.game.getCamera();

		cameraTimer = 0f;
		cameraState = ZOOM_IN;

		GameObject.cinematicCamera.setView( GameObject.game.getCamera() );
		try {
		   camController = new cVectorController( GameObject.cinematicCamera, "position", GameObject.cinematicCamera.getClass().getField("position"), true );
		}
		catch( Exception e ) {}

		camController.setKeyFrameTime( 0, 0 );
		camController.setKeyFrameVal( 1, camPos );
		camController.setKeyFrameTime( 1, cameraSpeed );
		camController.start();

		GameObject.game.setCamera( GameObject.cinematicCamera );

		GameObject.cinematicCamera.addTarget( target );

	}

	/**
	 * Flies to the position of the camera named camName and aims at target. The scan does not
	 * break, so the lowest-index match wins. With no match, only the shared settings and
	 * nextCamera change.
	 */
	public void startGenericCinematic( float _cameraSpeed, float _watchTime, cVector target, String camName ) {
		maxDistance = 0f;
		cameraSpeed = _cameraSpeed;
		watchTime = _watchTime;

		Camera cam;
		camControlPos = null;

		for(int i = GameObject.object_list.length; --i >= 0;) {
			if( GameObject.object_list[i] instanceof Camera ) {
				cam = (Camera)GameObject.object_list[i];
				if( cam.getName().equals(camName) ) {
					camControlPos = cam.getPosition();
				}
			}
		}

		if( type != TYPE_CINEMATIC )
			nextCamera = GameObject.game.getCamera();

		if( camControlPos != null ) {
			cameraTimer = 0f;
			cameraState = ZOOM_IN;

			GameObject.cinematicCamera.setView( GameObject.game.getCamera() );
			try {
		   		camController = new cVectorController( GameObject.cinematicCamera, "position", GameObject.cinematicCamera.getClass().getField("position"), true );
			}
			catch( Exception e ) {}

			camController.setKeyFrameTime( 0, 0 );
			camController.setKeyFrameVal( 1, camControlPos );
			camController.setKeyFrameTime( 1, cameraSpeed );
			camController.start();

			GameObject.game.setCamera( GameObject.cinematicCamera );

			GameObject.cinematicCamera.addTarget( target );
		}

	}

	/**
	 * Creating the list also registers the camera for post-render events. Duplicates are kept, and
	 * the newest entry is the one aimed at.
	 */
	public void addTarget( cVector target ) {
		if( targets == null ) {
			targets = new LinkedList();
			GameObject.addToPostRenderEventList( this );
		}
		targets.addLast( target );
	}


	public void NotifyPropertyChanged( String data )
	{
		super.NotifyPropertyChanged( data );
	}

// Gets & Sets
	public void set_frontClip(float value)
    {
        frontClip = value;
        // Pushes both clips to the shared view at once, even when this camera is not the active
        // one. setClipping takes the back clip first.
        GameObject.view.setClipping(backClip, frontClip);
    }

    public float get_frontClip()
    {
        return frontClip;
    }

    public void set_backClip(float value)
    {
        backClip = value;
        GameObject.view.setClipping(backClip, frontClip);
    }

    public float get_backClip()
    {
        return backClip;
    }

	public boolean isLocked() {
		return false;
	}

    /**
     * Copies position, axes and clip planes, and rebuilds the matrix. A null source does nothing.
     * It does not call updateXForm, so the view group is not moved here.
     */
    public void setView( Camera src )
	{
		if( src != null )
		{
			position.set( src.position );
			forward.set( src.forward );
			up.set( src.up );
			right.set( src.right );

			set_frontClip( src.frontClip );
			set_backClip( src.backClip );
			setMatrixFromVectors();
		}
	}


	public void startPezVialCinematic( float _cameraSpeed, float _watchTime ) {
		// Returns at once if inventory item 2 is already held, so the cinematic runs once.
		// Otherwise the item is given before the search, even if no decoration matches.
		if( GameObject.hud.hudInv.hasItem( 2, 1 ) ) return;

		cameraSpeed = _cameraSpeed;
		watchTime = _watchTime;
		maxDistance = 30;
		GameObject.hud.hudInv.giveItem( 2, 1 );

		if( type != TYPE_CINEMATIC )
			nextCamera = GameObject.game.getCamera();

		Decoration pVial;
		cVector pos = null;
		for(int i = GameObject.object_list.length; --i >= 0;)
		{
			if( GameObject.object_list[i] instanceof Decoration ) {
				pVial = (Decoration)GameObject.object_list[i];
				// Takes the first Decoration, scanning from the end, whose name contains the
				// search text. It is stored in GameObject.pezVial, and a copy of its position
				// becomes the destination and target.
				if( pVial.getName().indexOf("PezVial") != -1 ) {
					GameObject.pezVial = pVial;
					pos = new cVector( pVial.getPosition() );
					break;
				}
			}
		}

		if( pos != null ) {
			cameraTimer = 0f;
			cameraState = ZOOM_IN;

			GameObject.cinematicCamera.setView( GameObject.game.getCamera() );
			try {
		   		camController = new cVectorController( GameObject.cinematicCamera, "position", GameObject.cinematicCamera.getClass().getField("position"), true );
			}
			catch( Exception e ) {}

			camController.setKeyFrameTime( 0, 0 );
			camController.setKeyFrameVal( 1, pos );
			camController.setKeyFrameTime( 1, cameraSpeed );
			camController.start();

			GameObject.game.setCamera( GameObject.cinematicCamera );

			GameObject.cinematicCamera.addTarget( pos );

		}

		// Discovery points are added only when the decoration was found.
		if( pos != null )
			GameObject.hud.addPoints( GameObject.pezVial.get_discoveryValue() );
	}

	/**
	 * Flies to the weapon bone's current absolute position and always starts; there is no search
	 * and no failure case. The view is copied only when called on a camera that is not
	 * TYPE_CINEMATIC.
	 */
	public void startWitchbladeCinematic( float _cameraSpeed, float _watchTime, float _maxDistance ) {

		maxDistance = _maxDistance;
		cameraSpeed = _cameraSpeed;
		watchTime = _watchTime;

		WTVector3D wtV = (WTVector3D)((WTContainer)Player.thePlayer.character.weaponBone).getAbsolutePosition();
		witchbladePos.set( wtV );

		if( type != TYPE_CINEMATIC ) {
			nextCamera = GameObject.game.getCamera();
			GameObject.cinematicCamera.setView( GameObject.game.getCamera() );
		}

			cameraTimer = 0f;
			cameraState = ZOOM_IN;

			try {
		   		camController = new cVectorController( GameObject.cinematicCamera, "position", GameObject.cinematicCamera.getClass().getField("position"), true );
			}
			catch( Exception e ) {}

			camController.setKeyFrameTime( 0, 0 );
			camController.setKeyFrameVal( 1, witchbladePos );
			camController.setKeyFrameTime( 1, cameraSpeed );
			camController.start();

			GameObject.game.setCamera( GameObject.cinematicCamera );

			GameObject.cinematicCamera.addTarget( witchbladePos );

	}

	public void startSlipCinematic( float _cameraSpeed, float _watchTime ) {
		// Same pattern with inventory item 3. The found decoration goes into
		// GameObject.packingSlip, which the WATCHING state consumes on its first frame.
		if( GameObject.hud.hudInv.hasItem( 3, 1 ) ) return;

		cameraSpeed = _cameraSpeed;
		watchTime = _watchTime;
		maxDistance = 30;
		GameObject.hud.hudInv.giveItem( 3, 1 );

		if( type != TYPE_CINEMATIC )
			nextCamera = GameObject.game.getCamera();

		Decoration slip;
		cVector pos = null;
		for(int i = GameObject.object_list.length; --i >= 0;)
		{
			if( GameObject.object_list[i] instanceof Decoration ) {
				slip = (Decoration)GameObject.object_list[i];
				if( slip.getName().indexOf("Packing") != -1 ) {
					GameObject.packingSlip = slip;
					pos = new cVector( slip.getPosition() );
					break;
				}
			}
		}

		if( pos != null ) {
			cameraTimer = 0f;
			cameraState = ZOOM_IN;

			GameObject.cinematicCamera.setView( GameObject.game.getCamera() );
			try {
		   		camController = new cVectorController( GameObject.cinematicCamera, "position", GameObject.cinematicCamera.getClass().getField("position"), true );
			}
			catch( Exception e ) {}

			camController.setKeyFrameTime( 0, 0 );
			camController.setKeyFrameVal( 1, pos );
			camController.setKeyFrameTime( 1, cameraSpeed );
			camController.start();

			GameObject.game.setCamera( GameObject.cinematicCamera );

			GameObject.cinematicCamera.addTarget( pos );

		}

		if( pos != null )
			GameObject.hud.addPoints( GameObject.packingSlip.get_discoveryValue() );
	}

	/**
	 * A watchTime of -1 ends WATCHING on its next frame, since the timer exceeds -1 after adding
	 * any non-negative delta. Dropping the targets makes the cinematic post-render aim at the
	 * player's waist.
	 */
	public void endNottinghamCinematic() {
		watchTime = -1f;
		if( targets != null )
		{
			targets.clear();
			targets = null;
		}
		closeUp = NO_CLOSEUP;
	}

	/**
	 * Each position setter rebuilds the matrix and updates the view when this camera is active.
	 */
	public void setPosition( cVector pos ) {
		super.setPosition( pos.x, pos.y, pos.z );
		setMatrixFromVectors();
		updateXForm();
	}

	public void setPosition( float x, float y, float z ) {
		super.setPosition( x, y, z );
		setMatrixFromVectors();
		updateXForm();
	}

	public void handlePostRenderEvent( float dt )
	{
		switch ( type )
		{
            case TYPE_STATIC:
				updateVisible( dt );
			break;

            case TYPE_GAME:

				// A game camera with no target unregisters itself. Following resumes only when
				// addTarget registers it again.
				if( targets == null ) {
					GameObject.removeFromPostRenderEventList( this );
					return;
				}

				cVector target = (cVector)targets.getLast();

				// Runs before updateVisible, so visibility uses the camera's pose after the follow
				// step.
				camFollow( target, dt );

                updateVisible( dt );
            break;

			case TYPE_LOOK_AT:
				updateVisible( dt );
			break;

			case TYPE_CINEMATIC:
				//- Has Focus
				if( targets != null )
				{
					// Refreshed every frame so the weapon-bone cinematic's shared keyframe value
					// and target track the moving character.
					witchbladePos.set( (WTVector3D)((WTContainer)Player.thePlayer.character.weaponBone).getAbsolutePosition() );
					//-- Slightly offset if closeup
					if( closeUp == DIALOG ) {
						cVector.add( (cVector) targets.getLast(), waistOffset, tVec );
						lookAt( tVec );
					}
					//-- Normal behavior
					else
						lookAt( (cVector) targets.getLast() );
				}
				else
				{
					// With no target, the cinematic camera aims at the player's waist.
					cVector.add( ((GameObject)Player.thePlayer).position, waistOffset, tVec );
					lookAt( tVec );
				}
			break;
		}

		// Cameras referenced by a timeline push their pose every frame so timeline-driven changes
		// reach the view.
		if( timelineRef > 0 ) {
			updateXForm();
		}
	}

	public int init()
	{
		super.init();
		// -1 sizes mark the viewport as not yet set; setViewRect later writes sizes of at least 1.
		view_rect.width = view_rect.height = -1;
		tVec = new cVector();
		return 0;
	}

	//Controls visibility of world groups - used mainly for dynamic loading of New York
	public static void updateVisible(float dt) {
		// In NYC the grid is 6 by 4 squares of 1200 units, with its top-left corner at x -3000, z
		// 3200 and z decreasing row by row. Cells are numbered 0 to 23 row by row. The row handled
		// last (i == 0) is 2400 deep. For example, a player at (700, -1000) is in row 3, column 3,
		// which is cell 21. Outside every cell, playerWG stays 0.
		int newWG = 0;
		int playerWG = 0;
		int count = 0;
		boolean upperBoundary = false;
		boolean lowerBoundary = false;

		//******************
		//Dynamic visibility grid controls:
		//******************
		int topX = -3000;
		int topZ = 3200;
		int gridSquareSize = 1200;
		int gridSizeX = 6;
		int gridSizeZ = 4;

		int x = topX;
		int z = topZ;

		if( Game_2.inNYC )
		{
			cVector pPos = new cVector(Player.thePlayer.getPosition());

			//Loops through each square in the grid starting from the top-left and finds the one containing the player
			for(int i = gridSizeZ; --i >= 0;) {
				for( int j = gridSizeX; --j >= 0;) {
					//the first pass checks a square twice as deep
					if( i == 0 ) {
						upperBoundary = ( pPos.x < x + gridSquareSize &&
							   pPos.x >= x &&
							   pPos.z < z &&
							   pPos.z >= z - (2 * gridSquareSize) );
						if( upperBoundary ) playerWG = newWG;
					}
					else if( i == gridSizeZ - 1 ) {
						lowerBoundary = ( pPos.x < x + gridSquareSize &&
							   pPos.x >= x &&
							   pPos.z < z &&
							   pPos.z >= z - (gridSquareSize) );
						if( lowerBoundary ) playerWG = newWG;
					}
					else if( pPos.x < x + gridSquareSize &&
							   pPos.x >= x &&
							   pPos.z < z &&
							   pPos.z >= z - (gridSquareSize) )
					{
						playerWG = newWG;
					}
					x = x + gridSquareSize;
					newWG++;
				}
				x = topX;
				z = z - gridSquareSize;
			}

			//notify render thread if we are in a new world group
			if( lastWG != playerWG ) {
				count = GameObject.media.setVisibilityGrid(playerWG, dt);
				lastWG = playerWG;
			}

			final float viewUpdateDelay = 1.5f; //global option to update faster / slower
			//--Call code to adjust discrete object visibility
			updateVisibleTimer += dt;
			if( updateVisibleTimer >= viewUpdateDelay )
			{
				updateVisibleTimer = 0.0f;

				int array_length;
				WorldGroup cur_wg;

				// The NYC pass starts at world group index 24.
				for(int i = 24; i < GameObject.game.wg_array.length; i++)
				{
					cur_wg = GameObject.game.wg_array[i];
					if( cur_wg.visible )
					{
						array_length = cur_wg.obj_array.length;

						for(int j = array_length; --j >= 0;)
						{
							GameObject obj = cur_wg.obj_array[j];

							obj.in_view = true;

							if( obj instanceof BuildingBlock || obj instanceof NPC )
							{
							 	// Buildings and NPCs stay in view only when flagged always_in_view
							 	// or when the world group at their position is visible. All other
							 	// objects are always marked in view.
							 	obj.in_view = obj.always_in_view || GameObject.media.isWorldGroupVisible( GameObject.media.getWorldGroup( obj.position ) );
							}
							// The delay is passed as the time step because this pass runs once per
							// delay.
							obj.updateVisibility(viewUpdateDelay); //fading in / out objects for higher framerate
							count++;
						}
					}
				}
			}
		}
		else
		{
			// Outside NYC the pass runs once per second over every visible world group and marks
			// all of their objects in view.
			final float viewUpdateDelay = 1.0f; //global option to update faster / slower
			//--Call code to adjust discrete object visibility
			updateVisibleTimer += dt;
			if( updateVisibleTimer >= viewUpdateDelay )
			{
				updateVisibleTimer = 0.0f;

				int array_length;
				WorldGroup cur_wg;

				for(int i = GameObject.game.wg_array.length; --i >= 0;)
				{
					cur_wg = GameObject.game.wg_array[i];
					if( cur_wg.visible)
					{
						array_length = cur_wg.obj_array.length;

						for(int j = array_length; --j >= 0;)
						{
							GameObject obj = cur_wg.obj_array[j];
							obj.in_view = true;
							obj.updateVisibility(viewUpdateDelay); //fading in / out objects for higher framerate
							count++;
						}
					}
				}
			}
		}
	}

	/**
	 * Animates the cinematic camera's position from the current view to this camera over
	 * _cameraSpeed, scaled by transitionRate. At the end, handleRenderEvent makes this camera the
	 * game camera.
	 */
	public void startTransition( float _cameraSpeed ) {
		if( !jumpTo )
		{
			nextCamera = this;

			cameraSpeed = _cameraSpeed;

			cameraTimer = 0f;
			cameraState = MOVE_TO;

			GameObject.cinematicCamera.setView( GameObject.game.getCamera() );
			try {
		   		camController = new cVectorController( GameObject.cinematicCamera, "position", GameObject.cinematicCamera.getClass().getField("position"), true );
			}
			catch( Exception e ) {}

			camController.setKeyFrameTime( 0, 0 );
			camController.setKeyFrameVal( 1, position );
			camController.setKeyFrameTime( 1, cameraSpeed );
			camController.start();

			GameObject.game.setCamera( GameObject.cinematicCamera );
		}
		else
		{
			// The jumpTo case skips the cinematic camera entirely and resets the flag for later
			// transitions.
			GameObject.game.setCamera( this );
			jumpTo = false;
		}
	}


	public void handleRenderEvent( float msSinceLastRender )
	{
		switch ( type )
		{
            case TYPE_STATIC:
            case TYPE_GAME:
                break;

			case TYPE_LOOK_AT:
				// Re-aims every render, so the camera tracks the player without moving.
				cVector.add( ((GameObject)Player.thePlayer).position, waistOffset, tVec );
				lookAt( tVec );
			break;

			case TYPE_CINEMATIC:
				switch( cameraState )
				{
					case WAITING:
					break;

					case ZOOM_IN:
						// Keeps animating while the controller reports it is still running and the
						// camera is not yet within maxDistance of the last target. Once either
						// condition ends, it falls through to WATCHING. With no targets it goes
						// straight to WATCHING. For example, with maxDistance 30 and the target 25
						// away, it switches on that frame.
						if( targets != null && !(((GameObject)GameObject.cinematicCamera).position.distToPoint( (cVector)targets.getLast() ) < maxDistance ) )
							if( camController.update( this, msSinceLastRender ) )
								return;
						cameraState = WATCHING;
						maxDistance = 30f;
					return;

					case WATCHING:
						// Only on the first WATCHING frame, while a found slip is pending:
						// activates item 3, hides and moves the decoration, clears the field and
						// runs the level's label dialog trigger.
						if( cameraTimer == 0 && GameObject.packingSlip != null ) {
							GameObject.hud.hudInv.activateItem( 3 );
							GameObject.packingSlip.setPosition( 0, -10, 0 );
							GameObject.packingSlip.setVisible(false);
							GameObject.packingSlip = null;
							GameObject.levelScript.dlgTrig_Label();
						}
						cameraTimer += msSinceLastRender;
						if( cameraTimer > watchTime )
						{
							cameraState = ZOOM_OUT;
							// Called on the cinematic camera itself, so the return move starts
							// from where the zoom ended and heads to nextCamera.
							restoreTransition( cameraSpeed );
						}
					return;

					case ZOOM_OUT:
						// When the return move ends, the targets are cleared and the game switches
						// back to nextCamera.
						if( !camController.update( this, msSinceLastRender ) ) {
							clearTargets();
							closeUp = NO_CLOSEUP;
							cameraState = WAITING;
							GameObject.game.setCamera( nextCamera );
						}
					return;

					case MOVE_TO:
						// Unlike ZOOM_OUT, the end of a transition leaves any targets in place.
						if( !camController.update( this, msSinceLastRender * transitionRate ) ) {
							closeUp = NO_CLOSEUP;
							cameraState = WAITING;
							GameObject.game.setCamera( nextCamera );
						}
					break;
				}
			break;
		}
	}

	public void addTimelineRef() {
		timelineRef++;
		// The first reference registers the camera for post-render events so its pose is pushed
		// every frame.
		if( post_index < 0 )
			GameObject.addToPostRenderEventList( this );
	}

	public int getPostRenderEventIndex() { return post_index; }
	public void setPostRenderEventIndex( int index ) { post_index = index; }

	public void setOrientationVector( float fx, float fy, float fz, float ux, float uy, float uz ) {
	   super.setOrientationVector( fx, fy, fz, ux, uy, uz );
	   setMatrixFromVectors();
	   updateXForm();
	}

	private final void setVectorsFromMatrix()
	{
		orientation.getForward( forward );
		orientation.getUp( up );
		orientation.getRight( right );
	}

	/**
	 * Restores the shared cinematic and visibility settings to their field defaults. view_rect,
	 * camController, camControlPos, witchbladePos and updateVisibleTimer keep their values.
	 */
	public static void resetAllStatics() {

		jumpTo = false;
		FOV = 30;

		lastWG = -1;

		nextCamera = null;
		closeUp = NO_CLOSEUP;
		transitionRate = 2.0f;
		cameraState = WAITING;
		cameraSpeed = 1.0f;
		cameraTimer = 0;
		watchTime = 2.0f;
		maxDistance = 30;

	}

	public void setType( int value ) { type = value; }
	public int getType() { return type; }
	public void set_type( int value )    { type = value; }
	public int get_type()                { return type; }
	public void setName( String newName )                 { super.setName( newName ); }


	/**
	 * Activating a cinematic camera drops old targets and registers it for post-render events, so
	 * it aims at the player's waist until a target is added. Deactivating unregisters it and asks
	 * the runtime to collect garbage.
	 */
	public void setActive( boolean active )
	{
		if( active )
		{
			GameObject.addToRenderEventList( this );
			if( type == Camera.TYPE_CINEMATIC )
			{
				clearTargets();
				GameObject.addToPostRenderEventList( this );
			}
			updateXForm();
		}
		else
		{
			GameObject.removeFromRenderEventList( this );
			if( type == Camera.TYPE_CINEMATIC )
				GameObject.removeFromPostRenderEventList( this );
			GameObject.rt.gc();
		}
	}

	/**
	 * Clamps the rectangle so the view never gets a negative origin or a size below 1.
	 */
	private static void setViewRect( int _left, int _top, int _width, int _height )
	{
		view_rect.left = Math.max(0, _left);
		view_rect.top = Math.max(0, _top);
		view_rect.width = Math.max(1, _width);
		view_rect.height = Math.max(1, _height);

		GameObject.view.setViewRect( view_rect.left, view_rect.top, view_rect.width, view_rect.height );
	}

	/**
	 * If a close-up is already running, its last target is removed first so the new one replaces
	 * it rather than piling up. The destination and target come from Player.calcCloseupInfo.
	 * maxDistance 0 makes the move run to its end.
	 */
	public void startCloseupCinematic( float _cameraSpeed, float _watchTime, float _maxDistance ) {

		cameraTimer = 0f;
		watchTime = _watchTime;

		if( closeUp != NO_CLOSEUP ) {
			if( targets != null ) {
				targets.removeLast();
			}
		}

		closeUp = FIGHTING;
		maxDistance = 0;
		cameraSpeed = _cameraSpeed;

		Player.thePlayer.calcCloseupInfo();
		camControlPos = Player.thePlayer.closeupCamPos;

		//- If it's not cinematic cam
		if( type != TYPE_CINEMATIC )
		{
			nextCamera = GameObject.game.getCamera();
			GameObject.cinematicCamera.setView( GameObject.game.getCamera() );
		}
		cameraState = ZOOM_IN;

		try {
			camController = new cVectorController( GameObject.cinematicCamera, "position", GameObject.cinematicCamera.getClass().getField("position"), true );
		}
		catch( Exception e ) {}

		camController.setKeyFrameTime( 0, 0 );
		camController.setKeyFrameVal( 1, camControlPos );
		camController.setKeyFrameTime( 1, cameraSpeed );
		camController.start();

		GameObject.game.setCamera( GameObject.cinematicCamera );

		GameObject.cinematicCamera.addTarget( Player.thePlayer.closeupTargetPos );
	}

// Ctor

	public Camera()
	{
		// Defaults are computed here so that a front clip of 1 is replaced and the back clip is
		// scaled for the detail level.
		frontClip = computeDfltFrontClip(frontClip);
		backClip = computeDfltBackClip(backClip);
	}

	public Camera( Hashtable data )
	{
		frontClip = computeDfltFrontClip(frontClip);
		backClip = computeDfltBackClip(backClip);

		// The clip defaults are set before initObject so the supplied data is applied after them.
		initObject( data, "Camera" );
	}

	/**
	 * Builds an orthonormal basis from world up: right = up × forward, then up = forward × right.
	 * If the target lies straight above or below, up × forward is zero and right has no direction.
	 */
	public void lookAt( cVector target )
	{
		cVector.subtract( target, position, forward );
		forward.normalize();

		up.set( 0, 1, 0 );
		right.makeCrossProduct( up, forward );
		right.normalize();

		up.makeCrossProduct( forward, right );

		setMatrixFromVectors();
		updateXForm();
	}

	/**
	 * The blend factor is min(1, 5 * dt). For example, dt 0.05 gives 0.25, and any dt of 0.2 or
	 * more gives 1. Any exception is logged rather than thrown, so a bad target does not stop the
	 * post-render loop.
	 */
	private void camFollow( cVector target, float dt ) {

		try {
			cVector.add( target, camOffset, tVec );
			cVector.addScaledDifference( this.position, tVec, java.lang.Math.min( 1, f_camSpeed * dt ), tPos );

			setPosition( tPos.x, tPos.y, tPos.z );

			lookAt( target );
		}catch(Exception e) {
			GameObject.out(e);
		}
	}





// Events

    public int getRenderEventIndex() {
        return render_index;
    }

    public void setRenderEventIndex(int value) {
        render_index = value;
    }

    public int getMouseEventIndex() {
        return mouse_index;
    }

    public void setMouseEventIndex(int value) {
        mouse_index = value;
    }

    public int getKeyEventIndex() {
        return key_index;
    }

    public void setKeyEventIndex(int value) {
        key_index = value;
    }

    /**
     * Unregisters from both event lists. If this was the game camera, the game is left with no
     * camera.
     */
    public void delete()
    {
		super.delete();
        if (render_index != -1) {
            GameObject.removeFromRenderEventList(this);
        }

		if( post_index != -1 ) {
			GameObject.removeFromPostRenderEventList(this);
		}

		targets = null;
		tVec = null;

		switch ( type )
		{
			case  TYPE_STATIC:
            case  TYPE_GAME:
            case  TYPE_LOOK_AT:
			case  TYPE_CINEMATIC:
							if( GameObject.game.getCamera() == this ) {
                				GameObject.game.setCamera(null);
            				}
							break;
		}
    }

	public Object getCurrentState()
	{
		Hashtable data = new Hashtable();
		data.put("name", objectName );
		// Values equal to the field defaults (static type, clips 1 and 2000, unlocked) are left
		// out of the table. The back clip is saved as it was before detailLevel 0 cut it, as
		// setCurrentState cuts it again.
		float bc = ( GameObject.detailLevel == 0 ) ? (float) ( backClip / 0.6 ) : backClip;
		if(type != Camera.TYPE_STATIC)
        	data.put("type", new Integer(type));
        if(frontClip != 1f)
        	data.put("frontClip", new Float(frontClip));
        if(bc != 2000)
        	data.put("backClip", new Float(bc));
		// Position and axis vectors are saved as float arrays, which setCurrentState reads back.
		data.put("POSITION", position.getArray());
		data.put("fwd", forward.getArray());
        data.put("up", up.getArray());
        data.put("right", right.getArray());
		if( lock )	data.put( "lock", new Boolean( lock ) );

		return data;
	}

	/**
	 * The front clip is passed through computeDfltFrontClip, so a saved 1 becomes the detail-based
	 * default. The position is set before the axes, and the matrix and view are rebuilt at the
	 * end. Every load also resets the shared field of view to 30 and the viewport to the full
	 * window size.
	 */
	public void setCurrentState(Object data)
	{
		Hashtable table = (Hashtable) data;

		if(table.containsKey("name"))
			objectName = (String) table.get("name");
		if(table.containsKey("type")) {
			type = ((Integer) table.get("type")).intValue();
		}
		if(table.containsKey("frontClip"))
		   set_frontClip( computeDfltFrontClip( ((Float)table.get("frontClip")).floatValue() ) );

		if(table.containsKey("POSITION"))
		{
			float[] pos = (float[]) table.get("POSITION");

      		float y = pos[1];
			if( Game_2.inNYC ) {
				switch( GameObject.detailLevel ) {
					case 0:
						// At detailLevel 0 in NYC, cameras are raised by 175.
						y += 50f + 125f;
					break;
				}
				// The cap applies in NYC at any detail level. For example, y 150 at detail 0
				// becomes 325 and is then capped to 275.
				if( y > 275f ) y = 275f;
			}
			setPosition( pos[0], y, pos[2] );
		}
		if(table.containsKey("backClip"))
		   set_backClip( computeDfltBackClip( ((Float)table.get("backClip")).floatValue() ) );

		if(table.containsKey("fwd"))
		{
			forward.set( (float[]) table.get("fwd") );
			forward.normalize();
		}
		if(table.containsKey("up"))
		{
			up.set( (float[]) table.get("up") );
			up.normalize();
		}
		if(table.containsKey("right"))
		{
			right.set( (float[]) table.get("right") );
			right.normalize();
		}
		if( table.containsKey("lock") ) lock = ((Boolean)table.get("lock")).booleanValue();

		setFOV( 30 );
		setMatrixFromVectors();
		setViewRect( 0, 0, GameObject.wt.getWidth(), GameObject.wt.getHeight() );
		updateXForm();
	}

	public int getCloseUp() {
		return closeUp;
	}

	/**
	 * Labels carry a leading space; values outside 0 to 4 give " INVALID".
	 */
	private String getTypeName()
	{
		switch ( type )
		{
			case  0:
				return " Editor";

            case  1:
				return " Static";

            case  2:
				return " Game";

            case  3:
				return " LookAt";

			case  4:
				return " Cinematic";
			default:
				return " INVALID";
		}
	}


}
