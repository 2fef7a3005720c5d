package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;

import Utils.Geom.cMatrix;
import Utils.Geom.cVector;

import java.util.Hashtable;

import wildtangent.webdriver.WTObject;

/**
 * Manages the viewpoint that the player has at the level.
 */

public final class PlayerStart  extends BaseEditorObject
{
	private boolean done=false;

	public cMatrix localToWorld=cMatrix.MakeIdentity();
	public cMatrix worldToLocal=cMatrix.MakeIdentity();

	/**
	 * This is the same object as the inherited min, not a copy, so UpdateBoundingInfo writes
	 * through to it. The same holds for maxExtent and max.
	 */
	public cVector minExtent=min;
	public cVector maxExtent=max;
	public cVector meshMinExtent=new cVector(-20,-20,-20);
	public cVector meshMaxExtent=new cVector(20,20,20);
	public cVector extents[]=new cVector[]{new cVector(),new cVector(),new cVector(),new cVector(),new cVector(),new cVector(),new cVector(),new cVector()};
	public cVector blockCenter=new cVector();
	public cVector blockExtents=new cVector();

    /**
     * Called to retrieve orientation info.
     * @return the forward vector being used.
     */
      
	public cVector getForward() { return forward; }
/**
 * Returns array of defined events that this editor object supports
 * @return the event types that this editor object supports
 */

	public String[] getEvents()
	{
		return new String[]{"onCreate"};
	}

	public void updateVisibility(float distSquared)
	{
	}

/**
 * Called when the viewpoint has loaded; re-applies the current position.
 * @param  viewPoint the WTObject representing a mesh or object.
 */

	public void onLoadComplete(WTObject viewPoint)
	{
	    // Re-applies the stored position once the viewpoint exists.
	    setPosition(position);
	}

/**
 * Simply constructs super
 */
	public PlayerStart()
	{
	}
 
/**
 * player start game object factory
 * @param params the ParameterMap to use for constructing the object.
 */
	public PlayerStart(Hashtable params)
	{
		initObject(params, "PlayerStart");
	}
/**
 * Sets the players orientation vectors
 * @param  up the cVector+ of the up vector to set
 */
	public void setUp(cVector up)
	{
	    this.up.set(up);
	    this.up.normalize();
	    // right is recomputed after every change to up or forward so the three vectors stay in
	    // step.
	    right.makeCrossProduct(this.up, forward);
	    right.normalize();
	}

/**
 * Returns the up vector.
 * @return  cVector the up vector for this camera.
 */
	public cVector getUp() { return up; }
	/**
	 * Sets the visibility of this player start and updates its visibility status
	 * @param  state the new visibility state to set
	 */
	public void setVisible(boolean state)
	{
		super.setVisible(state);
		updateVisibility(0);
	}
/**
 * Returns an array of accessible method names for outside callers.
 * @return the String []{""} here
 */
	public String[] getMethods()
	{
		return new String[]{""};
	}
/**
 * PlayerStart object equivalent of notifyPropertyChanged. 
 */
	public void NotifyPropertyChanged(String prop)
	{
		super.NotifyPropertyChanged(prop);
	        // A size change re-applies the position through the three-float setPosition, which
	        // also syncs the placement XForm.
	        if (prop.equals("size"))
	        {
		setPosition(position.x, position.y, position.z);
	        }
	}
/**
 * Gets the orientation of the play viewpoint
 * @return  cVector of the forward vector of the camera
 */  
    public cVector getOrientationVector()
    {
        return forward ;
    }
/**
 * Sets the orientation of the play viewpoint
 * @param  x, y, z the components of the forward vector for the camera
 */
	public void setOrientationVector(float x, float y, float z, float upX, float upY, float upZ)
	{
	    forward.set(x,y,z);
	    forward.normalize();

	     up.set(upX,upY,upZ);
	     up.normalize();
	     
	      right.makeCrossProduct(up, forward);
	      right.normalize();
	}
	
	 public void UpdateBoundingInfo()
	   {
	         // The basis is built from the current right, up and forward. The setters keep right
	         // equal to up × forward, so it matches the orientation.
	         localToWorld.setIdentity();
		localToWorld.setRight(right);
		localToWorld.setUp(up);
		localToWorld.setForward(forward);
		
		// Each of the eight box corners is rotated by the 3x3 part only and then offset by
		// position.
		extents[0].set(meshMinExtent.x,meshMinExtent.y,meshMinExtent.z);
		cMatrix.Transform3x3(localToWorld,extents[0],extents[0]);
		extents[0].add(position);
		
	      	extents[1].set(meshMinExtent.x,meshMinExtent.y,meshMaxExtent.z);
	      	cMatrix.Transform3x3(localToWorld,extents[1],extents[1]);
	      	extents[1].add(position);
	      	
	      	extents[2].set(meshMaxExtent.x,meshMinExtent.y,meshMaxExtent.z);
	      	cMatrix.Transform3x3(localToWorld,extents[2],extents[2]);
	      	extents[2].add(position);
	      	
	      	extents[3].set(meshMaxExtent.x,meshMinExtent.y,meshMinExtent.z);
	      	cMatrix.Transform3x3(localToWorld,extents[3],extents[3]);
	      	extents[3].add(position);
	      	
	      	extents[4].set(meshMinExtent.x,meshMaxExtent.y,meshMinExtent.z);
	      	cMatrix.Transform3x3(localToWorld,extents[4],extents[4]);
	      	extents[4].add(position);
	      	
	      	extents[5].set(meshMinExtent.x,meshMaxExtent.y,meshMaxExtent.z);
	      	cMatrix.Transform3x3(localToWorld,extents[5],extents[5]);
	      	extents[5].add(position);
	      	
	      	extents[6].set(meshMaxExtent.x,meshMaxExtent.y,meshMaxExtent.z);
	      	cMatrix.Transform3x3(localToWorld,extents[6],extents[6]);
	      	extents[6].add(position);
	      	
	      	extents[7].set(meshMaxExtent.x,meshMaxExtent.y,meshMinExtent.z);
	      	cMatrix.Transform3x3(localToWorld,extents[7],extents[7]);
	      	extents[7].add(position);
	      	
	      	// These are the axis-aligned bounds of the rotated corners. With identity orientation,
	      	// position at the origin and the ±20 mesh box, min is (-20,-20,-20) and max is
	      	// (20,20,20). Rotated 45 degrees about up, the x and z spans grow to about ±28.28.
	      	minExtent.copy(extents[0]);
	      	maxExtent.copy(extents[0]);
	      	int i=1;
	      	
	      	do
	      	{
	      	      if (extents[i].x < minExtent.x)
			minExtent.x = extents[i].x;
		if (extents[i].y < minExtent.y)
			minExtent.y = extents[i].y;
	      	      if (extents[i].z < minExtent.z)
			minExtent.z = extents[i].z;
		if (extents[i].x > maxExtent.x)
			maxExtent.x = extents[i].x;
		if (extents[i].y > maxExtent.y)
			maxExtent.y = extents[i].y;
		if (extents[i].z > maxExtent.z)
			maxExtent.z = extents[i].z;
	      	} while (++i < 8);
	      	
	      	// blockExtents is the half-size and blockCenter the midpoint. For min -20 and max 20
	      	// on an axis, that gives half-size 20 and center 0.
	      	blockExtents.copy(maxExtent);
	      	blockExtents.sub(minExtent);
	      	blockExtents.scale(0.5f);
	      	blockCenter.copy(minExtent);
	      	blockCenter.add(blockExtents);
	}
	
/**
 * Update the placement XForm 
 */

	private void UpdateXForm()
	{
		
	}

/**
 * Override: Return an array of Classes matching the event datatypes of each argument

 *	@param  eventName the method to query
 * @return array of Classes matching args for each param
 */

	public Class[] getEventDataTypes(String eventName)
	{
		try
		{
			// Class.forName can throw. The error is logged and null is returned.
			if(eventName.equals("onCreate"))
				return new Class[]{Class.forName( "BaseClasses.GameObject" )};

		} catch (Exception e) { GameObject.out(e);}
		
		return null;
	}
/**
 * Override: Sets the position and syncs the placement XForm.
 */
 
	public void setPosition(float x, float y, float z)
	{
		super.setPosition(x, y, z);
		UpdateXForm();
	}


      public Object getCurrentState()
      {
            Hashtable r = new Hashtable();
            
	    r.put("objectName", objectName);
	    // Vectors are stored as float arrays, the form that setCurrentState casts them back from.
	    r.put("position", position.getArray());
	    r.put("forward", forward.getArray());
	    r.put("up", up.getArray());
	    return r;
      }
/**
 * Override: Sets the current state from a PlayerStart Hashtable, allowing editor
 * changes to transfer to the engine.
 * @param state the Hashtable representing this PlayerStart.
 */

      public void setCurrentState(Object state )
      {
            try
            {
                  Hashtable r = (Hashtable) state;
                  setName((String) r.get("objectName"));
                  setPosition((float[]) r.get("position"));
                  
                 // forward and up are optional. Missing keys keep the current vectors, which are
                 // then renormalized, and right is rebuilt.
                 if(r.containsKey("forward"))forward.set((float[]) r.get("forward"));
                  
                 if (r.containsKey("up"))up.set((float[])r.get("up"));
                  
                  forward.normalize();
            	     up.normalize();
            	     right.makeCrossProduct(up, forward);
            	     right.normalize();
                  
            }
            catch (Exception e)
            {
                  // A wrong type or a missing position ends loading here, leaving the fields
                  // applied before it in place.
                  e.printStackTrace();
            }
      }
      
      public cVector getOrientationUp()
      { 
            return up; 
      }
      
/**
 * Override: Set this as the player start.
 */
 
    public void postLink()
    {
    	// Only the first call positions the player; later links leave it alone.
    	if (done)
    		return;
    	done = true;

    	// The shared player is created if none exists yet, before position and orientation are
    	// applied.
    	if (Player.thePlayer == null)
    		Player.thePlayer = new Player();
    	
		Player.thePlayer.setPosition(position.x, position.y, position.z);
		Player.thePlayer.setOrientation(forward, up);
	}
      
	public void setForward(cVector forward)
	{
	    this.forward.set(forward);
	    this.forward.normalize();
		right.makeCrossProduct(up, this.forward);
		right.normalize();
	}
}
