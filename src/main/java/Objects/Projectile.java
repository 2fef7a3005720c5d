/*
 * Moves one bullet in a straight line from a start point toward an end point, testing each frame's
 * step for hits and passing a struck Player to its damage callback. shoot sets the path and makes
 * the bullet visible, which puts it on the render event list. handleRenderEvent then advances,
 * spins and orients it until it hits something or passes its range, when reset hides it and takes
 * it off the list. All projectiles share one static collision group to sweep each step, and a
 * static scratch vector for the next position.
 */
package Objects;

import BaseClasses.GameObject;
import BaseClasses.IRenderEvent;

import Utils.Geom.cVector;

import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTCollisionInfo;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

public final class Projectile extends GameObject implements WTOnLoadEvent, IRenderEvent
{
	private Emitter bulletEmitter = null;

	private String shapeFile = "";
	private WTActor shapeActor = null;
	private boolean loaded = false;
	/**
	 * Given to the actor only while visible; a hidden bullet's actor gets mask 0.
	 */
	private int collisionMask = 0x80;
	private int lightMask = 0xffffffff;
	private boolean visible = false;
	private cVector startPos = new cVector();
	private cVector endPos = new cVector();
	private cVector posVel = new cVector();
	private float vel;
	private float damage;
	private float spinAngle;

	/**
	 * Range limit of 2000 units, compared squared against the distance from the start point.
	 */
	private static final float MAX_DIST_SQUARED = 2000000f * 2;
	/**
	 * Scratch vector shared by all projectiles; its value only matters within a single call.
	 */
	private static cVector destPos = new cVector();

	/**
	 * Small box swept along each step to find hits, created by the first constructor and shared by
	 * all projectiles.
	 */
	private static WTGroup hitGroup = null;
	int render_index = -1;

	private void unloadShape()
	{
		if (shapeActor != null)
		{
			stage.removeObject(shapeActor);
			shapeActor.setUserData("");
			shapeActor = null;
		}
		shapeFile = "";
		loaded = false;
	}

	/**
	 * posVel keeps the start-to-end direction scaled to the speed, so the path is fixed until
	 * changeEndPos; for example, start (0,0,0), end (0,0,50) and velocity 100 give posVel
	 * (0,0,100).
	 */
	public void shoot(cVector startPosition, cVector endPosition, float velocity, float damageAmount, Emitter emitterObject)
	{
		this.bulletEmitter = emitterObject;
		if (this.bulletEmitter != null)
			this.bulletEmitter.setVisible(true);
		this.startPos.copy(startPosition);
		this.endPos.copy(endPosition);
		this.vel = velocity;
		this.damage = damageAmount;
		this.posVel.copy(this.endPos);
		this.posVel.sub(this.startPos);
		this.posVel.setMagnitude(this.vel);
		super.position.copy(startPosition); // update the position

		this.setVisible(true);
	}

	/**
	 * Loads the actor on entering view if none exists, and unloads only after onLoadComplete has
	 * set loaded.
	 */
	public void updateVisibility(boolean in_view)
	{
		if (in_view && !this.loaded && this.shapeActor == null)
			this.loadShape();

		if (!in_view && this.loaded)
			this.unloadShape();

		this.setVisible(in_view);
	}

	public void onLoadComplete(WTObject object)
	{
		this.loaded = true;
	}

	/**
	 * Steps by game.enemyTimeStep rather than the time argument; with vel 100 and a step of 0.5,
	 * the bullet moves 50 units and spins 90 degrees this frame.
	 */
	public void handleRenderEvent(float time)
	{
		// update the position of the bullet this frame
		float step = game.enemyTimeStep;
		this.destPos.copy(this.posVel);
		this.destPos.setMagnitude(this.vel * step);

		// update the spin of the bullet
		this.spinAngle += 180.0f * step;
		while (this.spinAngle > 360.0f)
			this.spinAngle -= 360.0f;

		// set the forward vector
		super.forward.copy(this.destPos);

		this.destPos.add(super.position);
		// sweep the hit group from the current position to the next one
		this.hitGroup.setPosition(super.position.x, super.position.y, super.position.z);
		// Sweeps from the current position to the next with collision mask 63; on a hit, the
		// bullet stops where it is instead of moving.
		WTCollisionInfo ci = this.hitGroup.checkCollision(this.destPos.x, this.destPos.y, this.destPos.z, false, 63);

		if (ci != null)
		{
			Object hitObj = null;
			// The hit object's user data is tested for a Player; any other hit just ends the shot.
			hitObj = ((WTGroup) ci.getHitObject()).getUserData();

			if (hitObj instanceof Player)
				((Player) hitObj).bulletDamageCallback(this);

			this.reset();
		}
		else
		{
			super.position.copy(this.destPos);
			if (this.bulletEmitter != null)
				this.bulletEmitter.setPosition(this.destPos);
		}

		// update the actor's xform
		if (this.shapeActor != null)
		{
			((WTContainer) this.shapeActor).setPosition(super.position.x, super.position.y, super.position.z);

			// Normalises forward, sets up to world y, makes right from up cross forward, and
			// rebuilds up as forward cross right, giving a perpendicular basis before the spin
			// about the actor's z axis.
			super.forward.normalize();

			super.up.set(0f, 1f, 0f);

			super.right.makeCrossProduct(super.up, super.forward);
			super.right.normalize();

			super.up.makeCrossProduct(super.forward, super.right);

			((WTContainer) this.shapeActor).setOrientationVector(super.forward.x, super.forward.y, super.forward.z, super.up.x, super.up.y, super.up.z);
			((WTContainer) this.shapeActor).setRotation(0.0f, 0.0f, 1.0f, this.spinAngle);
		}

		// A squared distance above 4,000,000, more than 2000 units from the start, ends the shot.
		if (cVector.distanceSquared(this.startPos, super.position) > this.MAX_DIST_SQUARED)
			this.reset();
	}

	public void reset()
	{
		this.setVisible(false);
		if (this.bulletEmitter != null)
			this.bulletEmitter.setVisible(false);
	}

	public void setCollisionMask(int mask)
	{
		this.collisionMask = mask;
		if (this.shapeActor != null)
			((WTContainer) this.shapeActor).setCollisionMask(this.collisionMask);
	}

	public Projectile()
	{
		// Only the first projectile builds the hit group, unless resetAllStatics has cleared it.
		if (this.hitGroup == null)
		{
			this.hitGroup = GameObject.wt.createGroup();
			((WTContainer) this.hitGroup).setCollisionMask(0x00);
			((WTContainer) this.hitGroup).setCollisionBox(-1f, 1f, -1f, 1f, -1f, 1f);
			this.stage.addObject(this.hitGroup);
		}
		this.loadShape();
	}

	/**
	 * Re-aims from the current position rather than the start and keeps the same speed; startPos
	 * is unchanged, so range is still measured from where the shot began.
	 */
	public void changeEndPos(cVector newEndPos)
	{
		this.endPos.copy(newEndPos);
		this.posVel.copy(this.endPos);
		this.posVel.sub(super.position);
		this.posVel.setMagnitude(this.vel);
	}

	public void destroy()
	{
		this.bulletEmitter = null;
		this.setVisible(false);
		this.unloadShape();
	}

	private void loadShape()
	{
		this.shapeActor = media.getActor(media.getCharacterString("bullet"));
		if (!this.visible)
			((WTContainer) this.shapeActor).setCollisionMask(0x00);
		else
			((WTContainer) this.shapeActor).setCollisionMask(this.collisionMask);
		((WTContainer) this.shapeActor).setVisible(this.visible);
		this.shapeActor.setUserData(this);
		this.shapeActor.setLightMask(this.lightMask);
		this.stage.addObject(this.shapeActor);

		( (WTObject) this.shapeActor).setOnLoadedWithChildren(this);
	}

	/**
	 * Touches the render list only when visibility changes, so repeated calls never add or remove
	 * twice; the actor has a nonzero collision mask only while visible.
	 */
	public void setVisible(boolean vis)
	{
		// check in check out from visibility rendering list
		if (this.visible != vis)
		{
			if (!vis)
				GameObject.removeFromRenderEventList(this);
			else
				GameObject.addToRenderEventList(this);
		}

		this.visible = vis;
		if (this.shapeActor != null)
		{
			((WTContainer) this.shapeActor).setVisible(this.visible);
			if (!this.visible)
				((WTContainer) this.shapeActor).setCollisionMask(0x00);
			else
				((WTContainer) this.shapeActor).setCollisionMask(this.collisionMask);
		}
	}

	public cVector getStartPos()
	{
		return this.startPos;
	}

	public int getRenderEventIndex()
	{
		return this.render_index;
	}

	public void setRenderEventIndex(int index)
	{
		this.render_index = index;
	}

	public static void resetAllStatics()
	{
		destPos.zero();
		hitGroup = null;
	}

	public boolean isVisible()
	{
		return this.visible;
	}

	public float getDamage()
	{
		return this.damage;
	}

	/**
	 * Looks ahead vel times 10 along the path with collision mask 1; a hidden bullet always
	 * returns false.
	 */
	public boolean willHitPlayer()
	{
		if (!this.visible)
			return false;

		this.destPos.copy(this.posVel);
		this.destPos.setMagnitude(this.vel * 10.0f);
		this.destPos.add(super.position);
		this.hitGroup.setPosition(super.position.x, super.position.y, super.position.z);
		WTCollisionInfo ci = this.hitGroup.checkCollision(this.destPos.x, this.destPos.y, this.destPos.z, false, 1);
		if (ci != null)
		{
			return true;
		}

		return false;
	}

	public void setLightMask(String lights)
	{
		this.lightMask = GameObject.maskFromString(lights, this.lightMask);
		if (this.shapeActor != null)
			this.shapeActor.setLightMask(this.lightMask);
	}

	public String getLightMask()
	{
		return GameObject.stringFromMask(this.lightMask);
	}

	public void delete()
	{
		this.unloadShape();
	}

	/**
	 * Backslashes become forward slashes before the actor is reloaded.
	 */
	public void setShapeFile(String file)
	{
		this.unloadShape();
		this.shapeFile = file.replace('\\', '/');
		this.loaded = false;
		this.loadShape();
	}

	public String getShapeFile()
	{
		return this.shapeFile;
	}

}
