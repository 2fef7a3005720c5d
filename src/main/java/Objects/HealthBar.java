/*
 * Draws a textured patch bar in a scene group whose right edge moves to show a health fraction.
 * The constructor builds the patch, its texture and two nested groups, adds the outer group to the
 * given parent group and hides it. updateHealthBar is called with elapsed time; it clamps the
 * fraction to 0..1, moves the patch points only when the fraction changes, and fades the bar out
 * over MAXFADETIME of accumulated timeDelta. setParent moves the outer group between groups, and
 * destroy detaches and drops the scene objects.
 */
package Objects;

import BaseClasses.GameObject;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTModel;

public class HealthBar
{
	private WTBitmap	health_bar_texture;
	private WTGroup		health_bar;
	private WTGroup		health_bar_model_group;
	private WTGroup		parent_group;
	private WTModel		health_bar_model;
	private float		last_health_bar_amount	= 1;
	private float		health_bar_amount		= 1;
	private float		Width					= 0.0f;
	private float		Height					= 0.0f;
	private final float	MAXFADETIME				= 2F;
	/**
	 * Starting at MAXFADETIME, with the last amount at 1, keeps the bar hidden until the fraction
	 * first moves away from full.
	 */
	private float		fadeTimer				= MAXFADETIME;
	private boolean		visible					= true;	

	public final boolean updateHealthBar(int currentHealth, int maxHealth, float timeDelta)
	{
		// Casting both operands avoids integer division; a zero maxHealth with positive health
		// gives infinity, which the clamp turns into 1.
		return updateHealthBar((float)currentHealth/(float)maxHealth, timeDelta);
	}	

	public final boolean updateHealthBar(float currentHealth, float maxHealth, float timeDelta)
	{
		return updateHealthBar(currentHealth/maxHealth, timeDelta);
	}
	
	public final boolean updateHealthBar(float currentHealthPercent, float timeDelta)
	{	
		health_bar_amount = currentHealthPercent;
		if (health_bar_amount < 0.0f)
		{
			health_bar_amount = 0.0f;			
		}

		if (health_bar_amount > 1.0f)
		{
			health_bar_amount = 1.0f;			
		}

		// Only a change resets the fade, so a steady value lets the bar fade away.
		if (health_bar_amount != last_health_bar_amount)
		{
			fadeTimer = 0;

			// The edge runs from -Width at 0 to +Width at 1; for Width 2 and amount 0.5, x = -2 +
			// 0.5 * 4 = 0, the middle.
			health_bar_model.setPatchPtPos(1, 0, -Width + health_bar_amount * (Width * 2), 0, Height / 2);
			health_bar_model.setPatchPtPos(1, 1, -Width + health_bar_amount * (Width * 2), 0, -(Height / 2));
			last_health_bar_amount = health_bar_amount;
		}

		// the bar fades out over MAXFADETIME after the last change
		int opacity = 0;
		fadeTimer += timeDelta;
		if (fadeTimer < MAXFADETIME)
		{
			float fadeFactor = fadeTimer / MAXFADETIME;
			// For fadeTimer 1 of 2, fadeFactor is 0.5 and opacity is 127.
			opacity = (int)(255 - 255 * fadeFactor);
		}		

		// Opacity falls below 20 once fadeTimer passes about 0.92 of MAXFADETIME; false tells the
		// caller the bar is now hidden.
		if (opacity < 20)
		{
			setVisible(false);
			return false;
		}

		setVisible(true);

		if(visible) {
			health_bar_model.setOpacity(opacity);
		}

		return true;
	}
	
	public void setParent(WTGroup previousParent, WTGroup newParent) {
		if(previousParent != null)
			previousParent.removeObject(health_bar);
		// A null newParent only removes the bar and leaves parent_group pointing at the old group.
		if(newParent != null) {
			newParent.addObject(health_bar);
			parent_group = newParent;
		}
	}	

	public HealthBar(GameObject parent, WTGroup parent_group, float boxSizeX, float boxSizeY) {
		this(parent, parent_group, boxSizeX, boxSizeY, false, false);
	}
	
	public HealthBar(GameObject parent, WTGroup parent_group, float boxSizeX, float boxSizeY, boolean in_world)
	{
		this(parent, parent_group, boxSizeX, boxSizeY, in_world, false);
	}

	public HealthBar(GameObject parent, WTGroup parent_group, float boxSizeX, float boxSizeY, boolean in_world, boolean mirror)
	{
		try
		{
			Width = boxSizeX; Height = boxSizeY;
			health_bar_model = GameObject.wt.createPatch(3, 2, Width, Height, -Width, Height / 2, in_world);
			health_bar_model.setOpacity(255/2);

			health_bar_texture = GameObject.media.getTexture(GameObject.wt, "textures/hud/healthbar.wpg", null);
			health_bar_model.setTexture(health_bar_texture);
			// Mirroring swaps which tile gets which texture range.
			if(mirror) {			
				health_bar_model.setPatchTileUV(1, 0, 0.1f, 0.0f, 0.2f, 0.0f, 0.2f, 1.0f, 0.1f, 1.0f);
				health_bar_model.setPatchTileUV(0, 0, 0.8f, 0.0f, 0.9f, 0.0f, 0.9f, 1.0f, 0.8f, 1.0f);				
			} else {
				health_bar_model.setPatchTileUV(0, 0, 0.1f, 0.0f, 0.2f, 0.0f, 0.2f, 1.0f, 0.1f, 1.0f);
				health_bar_model.setPatchTileUV(1, 0, 0.8f, 0.0f, 0.9f, 0.0f, 0.9f, 1.0f, 0.8f, 1.0f);
			}
			health_bar_model.setMaterial(255, 255, 255, 0.0f, 0, 0, 0);
			health_bar_model_group = GameObject.wt.createGroup();			
			health_bar_model_group.attach(health_bar_model);
			health_bar_model_group.setRotation(1, 0, 0, 90);
			health_bar_model_group.setRotation(0, 1, 0, 180);

			health_bar_model_group.setCollisionMask(0);
			health_bar = GameObject.wt.createGroup();
			health_bar.addObject(health_bar_model_group);
			health_bar.setCollisionMask(0);

			// The bar starts hidden and shows only after updateHealthBar sees a change.
			this.parent_group = parent_group;
			this.parent_group.addObject(health_bar);
			
			setVisible(false);
			
			health_bar.setLookAt(GameObject.view, 4);			
		}
		catch (Exception e)
		{
			GameObject.out(e);
		}
	}

	public final void setVisible(boolean b) {
		health_bar.setVisible(b);
		// visible mirrors the group's state so updateHealthBar sets opacity only on a shown bar.
		visible = b;
	}

	public void destroy()
	{
		// The outer group is taken out of its parent before its own children are released.
		parent_group.removeObject(health_bar);

		if (health_bar != null)
		{
			health_bar.removeObject(health_bar_model_group);
			health_bar = null;
		}

		if (health_bar_model_group != null)
		{
			health_bar_model_group.detach();
			health_bar_model_group = null;
		}

		if (health_bar_model != null)
		{
			health_bar_model = null;
		}

		health_bar_texture = null;

	}	

	public final void setPosition(float x, float y, float z)
	{
		health_bar.setPosition(x, y, z);
	}
}
