/*
 * Places a spinning health pickup in the level and gives health to the player who walks into it.
 * postCreate builds the actor and finds a named emitter, and init loads one pickup sound shared by
 * all instances. While the object is in view, the render list drives handleRenderEvent each frame.
 * A pickup fires once when the player stands inside its square range with under 100 HP, then over
 * later frames spins faster and shrinks before hiding itself. For the editor, name, position and
 * orientation are saved and restored through a Hashtable, and UpdateBoundingInfo turns the fixed
 * mesh box into world-space bounds.
 */
package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;
import BaseClasses.IRenderEvent;
import BaseClasses.WorldGroup;

import Utils.Geom.cMatrix;
import Utils.Geom.cVector;
import Utils.collision.iCollidable;

import java.util.Hashtable;

import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTAudioClip3D;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

public final class PowerUp extends BaseEditorObject implements WTOnLoadEvent, IRenderEvent, iCollidable
{
	static boolean first = true;
	/**
	 * Half-width of the pickup square, indexed by type: type 0 reaches 30 units each way in x and
	 * z, and type 1 reaches 20.
	 */
	private static final float[] pickupRanges =
	{ 30f, 20f };
	public static boolean allShutdown = false;
	private WTActor actor = null;
	private int opacity = 0xff;
	private float scale = 1.0f;
	private float constantRotation = 30.0f;
	private final String actorFile = "media/actors/health/health.wsad";
	private static WTAudioClip3D pickupSound = null;
	private static final String pickupAudioFile = "health.wwv";
	private Emitter powerupEmitter = null;
	/**
	 * Health awarded, indexed by the inherited difficulty value: 0 gives 20, 1 gives 15 and 2
	 * gives 10.
	 */
	private int[] hpValue =
	{ 20, 15, 10 };
	/**
	 * Cleared on pickup; while false, the render handler plays the shrink animation instead of
	 * checking the player.
	 */
	public boolean active = true;
	public int type = 0;

	/**
	 * Rebuilds right as up cross forward so the basis follows the new heading; up itself is kept
	 * as it was.
	 */
	public void setForward(cVector forward)
	{
		super.forward.set(forward);
		super.forward.normalize();
		super.right.makeCrossProduct(super.up, super.forward);
		super.right.normalize();
	}

	/**
	 * Below zero means not on the render event list; updateVisibility and delete test it before
	 * adding or removing.
	 */
	private int render_index = -1;
	public cMatrix localToWorld = cMatrix.MakeIdentity();
	public cMatrix worldToLocal = cMatrix.MakeIdentity();
	/**
	 * Refers to the same vector object as the inherited min, so UpdateBoundingInfo writes the
	 * bounds straight into it; maxExtent does the same with max.
	 */
	public cVector minExtent = min;
	public cVector maxExtent = max;
	/**
	 * Fixed 40-unit local box around the pickup, matching the radius of 20 returned by getRadius.
	 */
	public cVector meshMinExtent = new cVector(-20, -20, -20);
	public cVector meshMaxExtent = new cVector(20, 20, 20);
	/**
	 * Scratch corners of the oriented box, overwritten on every UpdateBoundingInfo call.
	 */
	public cVector[] extents =
	{ new cVector(), new cVector(), new cVector(), new cVector(), new cVector(), new cVector(), new cVector(), new cVector() };
	public cVector blockCenter = new cVector();
	public cVector blockExtents = new cVector();

	public String[] getEvents()
	{
		return new String[]
		{ "onCreate" };
	}

	/**
	 * Registers or unregisters only when in_view disagrees with the current list membership, so
	 * repeated calls never add the object twice.
	 */
	public void updateVisibility(float range)
	{
		// if InView is true, and this is not currently on the render list, add it
		if (super.in_view && this.render_index < 0)
			GameObject.addToRenderEventList(this);
		else
		// if InView is false and this is on the render list, remove it.
		if (!super.in_view && this.render_index > -1)
			GameObject.removeFromRenderEventList(this);
	}

	/**
	 * Re-applies the stored position once the actor has finished loading.
	 */
	public void onLoadComplete(WTObject object)
	{
		// once our actor has loaded, set our position
		this.setPosition(super.position);
	}

	public void handleRenderEvent(float etime)
	{

		// Hidden pickups do nothing this frame, which also stops a shrink that is under way.
		if (!super.visible)
			return;

		if (this.active && this.inRegion(Player.thePlayer.position))
		{
			// A player at 100 HP or more walks through without using the pickup, so it stays
			// active.
			if (Player.thePlayer.getHP() < 100)
			{
				// The emitter is found by name in postCreate and may be absent; when present, it
				// is moved here and given a three-second burst at 200 particles.
				if (this.powerupEmitter != null)
				{
					this.powerupEmitter.setPosition(super.position);
					this.powerupEmitter.setVisibleTimer(3.0f);
					this.powerupEmitter.setVisible(true);
					this.powerupEmitter.particleEmitRate = 200.0f;
				}
				GameObject.playClip3D(PowerUp.pickupSound, null, true);
				Player.thePlayer.awardHealth(hpValue[difficulty]);
				// From the next frame on, the shrink branch runs instead.
				this.active = false;
			}
		}
		else if (!this.active && this.scale > 0.25f)
		{
			// Each frame adds 5 to the spin and takes 0.01 off the scale, so going from 1.0 down
			// to 0.25 takes about 75 frames.
			this.constantRotation += 5.0f;
			((WTContainer) this.actor).setConstantRotation(0.0f, 1.0f, 0.0f, this.constantRotation);
			this.scale -= 0.01f;
			((WTContainer) this.actor).setAbsoluteScale(this.scale);
		}
		else if (!this.active && this.scale <= 0.25f)
		{
			// Type 0 also drops out of view, so a later updateVisibility call takes it off the
			// render list; other types stay in view.
			if (this.type == 0)
				super.in_view = false;

			// Spin and scale go back to their starting values so the actor looks normal if shown
			// again; active stays false.
			this.constantRotation = 30.0f;
			this.scale = 1.0f;
			((WTContainer) this.actor).setConstantRotation(0.0f, 1.0f, 0.0f, this.constantRotation);
			((WTContainer) this.actor).setAbsoluteScale(1.0f);
			this.setVisible(false);
		}
	}

	public static void onLevelOpen()
	{
		PowerUp.first = true;
	}

	public int getTeam()
	{
		return 2;
	}

	public String[] getMethods()
	{
		return new String[] { "" };
	}

	public cVector getOrientationVector()
	{
		return super.forward;
	}

	/**
	 * Sets both axes and rebuilds right from them; forward and up are not forced to be
	 * perpendicular.
	 */
	public void setOrientationVector(float x, float y, float z, float ux, float uy, float uz)
	{

		super.forward.set(x, y, z);
		super.forward.normalize();

		super.up.set(ux, uy, uz);
		super.up.normalize();

		super.right.makeCrossProduct(super.up, super.forward);
		super.right.normalize();
	}

	private void UpdateXForm()
	{
		if (this.actor != null)
		{
			((WTContainer) this.actor).setPosition(super.position.x, super.position.y, super.position.z);
			((WTContainer) this.actor).setOrientationVector(super.forward.x, super.forward.y, super.forward.z, super.up.x, super.up.y, super.up.z);
		}
	}

	public float getRadius()
	{
		return 20.0f;
	}

	public PowerUp()
	{
	}

	public PowerUp(Hashtable s)
	{
		this.initObject(s, "PowerUp");
		return;

	}

	/**
	 * Copies the saved name, position and orientation onto the clone, then runs postCreate so it
	 * fetches an actor and emitter.
	 */
	public Object clone()
	{
		PowerUp obj = (PowerUp) super.clone();
		obj.setCurrentState(this.getCurrentState());
		obj.postCreate();
		return obj;
	}

	/**
	 * Needs object_list filled, since it searches it for the effect emitter. The search walks
	 * backwards, so among several emitters with healthEffect in their name, the last in the list
	 * wins; that emitter stays silent until a pickup.
	 */
	public int postCreate()
	{
		media.preloadActor(actorFile);

		for (int i = object_list.length; --i >= 0;)
		{
			if (object_list[i] instanceof Emitter && ((Emitter) object_list[i]).getName().indexOf("healthEffect") != -1)
			{
				this.powerupEmitter = (Emitter) object_list[i];
				this.powerupEmitter.particleEmitRate = 0.0f;
				this.powerupEmitter.setVisible(false);
				break;
			}
		}

		actor = media.getActor(actorFile);
		actor.setUserData(this);
		actor.setName(actorFile);
		// delete removes the actor from this same group.
		nocollision_group.addObject(actor);
		((WTContainer) actor).setVisible(super.visible);
		((WTContainer) actor).setConstantRotation(0.0f, 1.0f, 0.0f, this.constantRotation);
		UpdateXForm();
		updateVisibility(100);
		UpdateXForm();
		return 0;
	}

	public void setUp(cVector up)
	{
		super.up.set(up);
		super.up.normalize();
		super.right.makeCrossProduct(super.up, super.forward);
		super.right.normalize();
	}

	public cVector getUp()
	{
		return super.up;
	}

	public void setSelectionState(boolean selected)
	{
		super.setSelectionState(selected);
		if (this.actor != null)
			((WTContainer) this.actor).highlight(selected);
	}

	public int getCollisionType()
	{
		return 2;
	}

	public void setVisible(boolean vis)
	{
		super.setVisible(vis);
		if (this.actor != null)
			((WTContainer) this.actor).setVisible(vis);
	}

	public void NotifyPropertyChanged(String propertyName)
	{
		super.NotifyPropertyChanged(propertyName);
	}

	public int getRenderEventIndex()
	{
		return this.render_index;
	}

	public void setRenderEventIndex(int index)
	{
		this.render_index = index;
	}

	/**
	 * Rotates each corner of the mesh box by the right/up/forward basis, offsets it by position
	 * and keeps the per-axis min and max. For an unrotated pickup at (100,0,0), this gives min
	 * (80,-20,-20) and max (120,20,20); turning it 45 degrees about y widens the x and z spans to
	 * about 28.3 each way.
	 */
	public void UpdateBoundingInfo()
	{
		this.localToWorld.setIdentity();
		this.localToWorld.setRight(super.right);
		this.localToWorld.setUp(super.up);
		this.localToWorld.setForward(super.forward);

		/* Create obb points. */
		extents[0].set(meshMinExtent.x, meshMinExtent.y, meshMinExtent.z); // xyz
		cMatrix.Transform3x3(localToWorld, extents[0], extents[0]);
		extents[0].add(super.position);

		extents[1].set(meshMinExtent.x, meshMinExtent.y, meshMaxExtent.z); // xyZ
		cMatrix.Transform3x3(localToWorld, extents[1], extents[1]);
		extents[1].add(super.position);

		extents[2].set(meshMaxExtent.x, meshMinExtent.y, meshMaxExtent.z); // XyZ
		cMatrix.Transform3x3(localToWorld, extents[2], extents[2]);
		extents[2].add(super.position);

		extents[3].set(meshMaxExtent.x, meshMinExtent.y, meshMinExtent.z); // Xyz
		cMatrix.Transform3x3(localToWorld, extents[3], extents[3]);
		extents[3].add(super.position);

		extents[4].set(meshMinExtent.x, meshMaxExtent.y, meshMinExtent.z); // xYz
		cMatrix.Transform3x3(localToWorld, extents[4], extents[4]);
		extents[4].add(super.position);

		extents[5].set(meshMinExtent.x, meshMaxExtent.y, meshMaxExtent.z); // xYZ
		cMatrix.Transform3x3(localToWorld, extents[5], extents[5]);
		extents[5].add(super.position);

		extents[6].set(meshMaxExtent.x, meshMaxExtent.y, meshMaxExtent.z); // XYZ
		cMatrix.Transform3x3(localToWorld, extents[6], extents[6]);
		extents[6].add(super.position);

		extents[7].set(meshMaxExtent.x, meshMaxExtent.y, meshMinExtent.z); // XYz
		cMatrix.Transform3x3(localToWorld, extents[7], extents[7]);
		extents[7].add(super.position);

		minExtent.copy(extents[0]);
		maxExtent.copy(extents[0]);

		for (int i = 1; i < 8; ++i)
		{
			if (extents[i].x < minExtent.x)
			{
				minExtent.x = extents[i].x;
			}
			if (extents[i].y < minExtent.y)
			{
				minExtent.y = extents[i].y;
			}
			if (extents[i].z < minExtent.z)
			{
				minExtent.z = extents[i].z;
			}

			if (extents[i].x > maxExtent.x)
			{
				maxExtent.x = extents[i].x;
			}
			if (extents[i].y > maxExtent.y)
			{
				maxExtent.y = extents[i].y;
			}
			if (extents[i].z > maxExtent.z)
			{
				maxExtent.z = extents[i].z;
			}
		}

		// blockExtents is half the box size and blockCenter its middle; in the example above,
		// these are (20,20,20) and (100,0,0).
		this.blockExtents.copy(this.maxExtent);
		this.blockExtents.sub(this.minExtent);
		this.blockExtents.scale(0.5f);

		this.blockCenter.copy(this.minExtent);
		this.blockCenter.add(this.blockExtents);

		return;
	}

	// we got an event, this will give us the data types.
	public Class[] getEventDataTypes(String eventID)
	{

		try
		{
			// Only the onCreate event carries data, a single GameObject; any other id returns
			// null.
			if (eventID.equals("onCreate"))
				return new Class[]
				{ Class.forName("BaseClasses.GameObject") };
		}
		catch (Exception e)
		{
			GameObject.out(e);
		}
		return null;
	}

	public cVector getWorldCollPosition()
	{
		return super.position;
	}

	/**
	 * Tests a square in the x-z plane around the pickup and ignores height, with lower edges
	 * inclusive and upper edges exclusive. For type 0 at x=100, a player at x=70 is inside and one
	 * at x=130 is not.
	 */
	final public boolean inRegion(cVector pos)
	{
		if (pos.x >= super.position.x - PowerUp.pickupRanges[this.type] && pos.x < super.position.x + PowerUp.pickupRanges[this.type] && pos.z >= super.position.z - PowerUp.pickupRanges[this.type] && pos.z < super.position.z + PowerUp.pickupRanges[this.type])
			return true;
		else
			return false;
	}

	public void setPosition(float x, float y, float z)
	{

		try
		{
			// Before postCreate the actor is null, so only the stored position changes.
			super.position.set(x, y, z);
			UpdateXForm();
		}
		catch (Exception e)
		{
			out(e);
		}

		return;
	}

	public void setWorldGroup(WorldGroup worldGroup)
	{
		super.setWorldGroup(worldGroup);
		this.updateLightMask();
	}

	/**
	 * Loads the pickup sound only once; it is static and shared by all pickups until
	 * deleteStuffOnExit releases it.
	 */
	public int init()
	{
		super.init();
		if (PowerUp.pickupSound == null)
			PowerUp.pickupSound = getClip3D(PowerUp.pickupAudioFile);

		return 0;
	}

	/**
	 * Takes the object off the render list and hands the actor back to media after clearing its
	 * user data link to this object.
	 */
	public void delete()
	{
		super.delete();
		super.in_view = false;
		super.visible = false;
		if (this.render_index > -1)
			GameObject.removeFromRenderEventList(this);

		if (this.actor != null)
		{
			GameObject.nocollision_group.removeObject(this.actor);
			actor.setUserData("");
			media.releaseActor(this.actorFile, actor);
			this.actor = null;
		}
		this.powerupEmitter = null;
	}

	public static void deleteStuffOnExit()
	{
		releaseClip3D(PowerUp.pickupSound);
		PowerUp.pickupSound = null;
		PowerUp.first = true;

	}

	/**
	 * Saves exactly the keys that setCurrentState reads back.
	 */
	public Object getCurrentState()
	{
		Hashtable returnValue = new Hashtable();
		returnValue.put("objectName", super.objectName); // name
		returnValue.put("position", super.position.getArray()); // position in
		// world
		returnValue.put("forward", super.forward.getArray()); // direction
		returnValue.put("up", super.up.getArray()); // direction
		return returnValue;
	}

	public void postLink()
	{
	}

	/**
	 * forward and up are optional and keep their current values when absent; both are renormalised
	 * and right is rebuilt either way. An exception is printed and can leave the state partly
	 * applied.
	 */
	public void setCurrentState(Object objData)
	{

		try
		{
			Hashtable state = (Hashtable) objData;

			this.setName((String) state.get("objectName"));
			this.setPosition((float[]) state.get("position"));
			if (state.containsKey("forward"))
				super.forward.set((float[]) state.get("forward"));
			if (state.containsKey("up"))
				super.up.set((float[]) state.get("up"));

			super.forward.normalize();
			super.up.normalize();
			super.right.makeCrossProduct(super.up, super.forward);
			super.right.normalize();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return;
	}

	public cVector getForward()
	{
		return super.forward;
	}

}
