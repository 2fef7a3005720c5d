/*
 * An editor object that marks where an NPC of a chosen type is placed on a map. It carries an
 * orientation frame, an optional path to walk, and identifiers used for save states. Its settings
 * are written to a Hashtable by getCurrentState and read back by setCurrentState; clone uses the
 * same pair to copy them onto the new instance. The orientation setters rebuild right as the
 * normalized cross product of up and forward. UpdateBoundingInfo turns the local mesh box into a
 * world-space axis-aligned box using that frame and the position.
 */
package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;

import Utils.Geom.cMatrix;
import Utils.Geom.cVector;

import java.util.Hashtable;

import wildtangent.webdriver.WTObject;

public final class StartLocation extends BaseEditorObject {

	public static final int NUM_NOTTINGHAM_POS = 4;

	public static final int NUM_THUG_POS = 15;

	public static final int NUM_PEDESTRIAN_POS = 7;

	public static final int NUM_BUM_POS = 2;

	private boolean done = false;
	
	public NPCType npcType =  new NPCType();
	
	private int level  = 0;
	
	private boolean randomPosition = true;
	
	private PathNode pathNode = null;
	
	private String pathId = "";
	
	//
	// associates a unique entity with this map position for save states
	//
	private String uniqueId = "";
	
	//
	// other parms for unique entity
	//
	private String uniqueParms = "";
	

	
	public cMatrix localToWorld = cMatrix.MakeIdentity();
	public cMatrix worldToLocal = cMatrix.MakeIdentity();
	/**
	 * Points to the same vector object as the inherited min, so UpdateBoundingInfo writing into
	 * minExtent also changes min; maxExtent shares max the same way.
	 */
	public cVector minExtent = min;
	public cVector maxExtent = max;
	/**
	 * Local-space box of the marker, reaching 20 units each way from its origin on every axis.
	 */
	public cVector meshMinExtent = new cVector(-20,-20,-20);
	public cVector meshMaxExtent = new cVector(20,20,20);
	/**
	 * Scratch storage for the eight box corners, reused by every UpdateBoundingInfo call.
	 */
	public cVector[] extents= {new cVector(),new cVector(),new cVector(),new cVector(),new cVector(),new cVector(),new cVector(),new cVector()};
	public cVector blockCenter = new cVector();
	public cVector blockExtents = new cVector();
	
	
	/**
	 * True while nextNode walks through left links, false while it walks through right links.
	 */
	boolean direction = true;
	

	/**
	 * Only forward changes here; up is kept as it was, and right is rebuilt from the existing up
	 * and the new forward.
	 */
	public void setForward (cVector f)
	{
		super.forward.set (f);
		super.forward.normalize();
		super.right.makeCrossProduct(super.up, super.forward);
		super.right.normalize();
	}
	
	public void setUniqueId( String id ) {
		uniqueId = id;
	}
	
	public String getUniqueId() {
		return uniqueId;
	}
	

	
	public String[] getEvents()
	{
    	//the following event is sent when the object is created.
    	return new String[] { "onCreate" };
	}
	

	
	public void updateVisibility(float ticksThisFrame) {
	}
	
    /**
     * Re-applies the current position once loading finishes, so the setPosition override runs on
     * the loaded object.
     */
    public void onLoadComplete(WTObject obj)
    {
    	setPosition( super.position ); 
    }
	
    

    
    /**
     * pathNode must be set first, because a null pathNode throws a NullPointerException. For
     * example, moving left at a node whose left is null steps right and sets direction to false. A
     * node with neither neighbour leaves both pathNode and direction unchanged.
     */
    public void nextNode(){
    	
    	//
    	// keep walking in the current direction, turn around at the end
    	//
    	if ( direction ) {

    		if ( pathNode.left != null )
    			pathNode = pathNode.left;
    		else if ( pathNode.right != null ) {
    			pathNode = pathNode.right;
    			direction = !direction;
    		}
    	}
    	else {
    		
    		if ( pathNode.right != null )
    			pathNode = pathNode.right;
    		else if ( pathNode.left != null ) {
    			pathNode = pathNode.left;
    			direction = !direction;
    		}
    	}	
    }
    
	  public void setUniqueParms( String parms )
	  {
			uniqueParms = parms;
	  }

	  public String getUniqueParms( )
	  {
			return uniqueParms;
	  }
	

	/**
	 * Returns a one-element array holding an empty string, not an empty array.
	 */
	public String[] getMethods (){
		return new String[] {""};
	}
	
	public cVector getOrientationVector()
	{
		return super.forward;
	}
	
	public void setOrientationVector(float x, float y, float z, float u1, float u2, float u3)
	{
		super.forward.set(x,y,z);
		super.forward.normalize();
		super.up.set(u1,u2,u3);
		super.up.normalize();
		super.right.makeCrossProduct(super.up, super.forward);
		super.right.normalize();
	}
	
	/**
	 * Follows left with no end check, so at the last node pathNode becomes null and the next call
	 * throws.
	 */
	public void nextNodeNoReturn(){
		pathNode = pathNode.left;
	}
	
	private void UpdateXForm(){
	}

    
	/**
	 * Copies the editable settings by passing this object's state table to the clone's
	 * setCurrentState.
	 */
	public Object clone(){
    	StartLocation obj = (StartLocation)super.clone();
    	obj.setCurrentState( getCurrentState() );
    	return obj;
	}
    
	public cVector getOrientationUp() { return super.up; }
	
	public void set_level( int level ) { this.level = level; }
	public int  get_level() { return level; }

	public boolean isRandom()
	{
		return randomPosition;
	}
	
	public void set_randomPosition ( boolean value ) { this.randomPosition = value; }
	public boolean get_randomPosition () { return this.randomPosition; }
	
	public StartLocation() {
		
	}
	
	public StartLocation(Hashtable state) {
		super();
		initObject(state,"StartLocation");
	}
		
    public void setUp(cVector u)
    {
        super.up.set (u);
        super.up.normalize();
        super.right.makeCrossProduct(super.up, super.forward);
        super.right.normalize();
        
        
    }
    public cVector getUp()
    {
        return super.up;
    }
    
    public void setVisible(boolean vis)
    {
    	super.setVisible(vis);
    }
    
    
    
    public String get_npcType() {     	
    	return npcType.toString();
    } 
    public void set_npcType(String type) {  npcType.setType(type);}


	/**
	 * A change to "size" re-runs setPosition with the unchanged coordinates, so position-dependent
	 * updates happen again.
	 */
	public void NotifyPropertyChanged( String name ) {
	    super.NotifyPropertyChanged(name);
	    
	    if ( name.equals("size")) {
	    	setPosition( super.position.x, super.position.y,  super.position.z);
	    }
	}	
    
    public void setPathNode(PathNode node) { pathNode =  node; }
    public PathNode getPathNode() { return pathNode; }
    

	/**
	 * Corners 0 to 3 lie on the minimum-y face and 4 to 7 on the maximum-y face. Each corner is
	 * rotated by the 3x3 frame and then shifted by position. With identity orientation at position
	 * (100,0,0), the box runs from (80,-20,-20) to (120,20,20). Yawed 45 degrees, the x range
	 * widens to about 71.7 to 128.3, because the rotated corners stick out.
	 */
	public void UpdateBoundingInfo()
	{
		//-----------------------------------
		// update position stuff
		//-----------------------------------

		this.localToWorld.setIdentity ();
		this.localToWorld.setRight( this.right );
		this.localToWorld.setUp( this.up );
		this.localToWorld.setForward( this.forward );
		
		extents[0].set(meshMinExtent.x,meshMinExtent.y,meshMinExtent.z);
		cMatrix.Transform3x3(localToWorld,extents[0],extents[0]);
		extents[0].add(this.position);
		extents[1].set(meshMinExtent.x,meshMinExtent.y,meshMaxExtent.z);
		cMatrix.Transform3x3(localToWorld,extents[1],extents[1]);
		extents[1].add(this.position);
		extents[2].set(meshMaxExtent.x,meshMinExtent.y,meshMaxExtent.z);
		cMatrix.Transform3x3(localToWorld,extents[2],extents[2]);
		extents[2].add(this.position);
		extents[3].set(meshMaxExtent.x,meshMinExtent.y,meshMinExtent.z);
		cMatrix.Transform3x3(localToWorld,extents[3],extents[3]);
		extents[3].add(this.position);
	
		extents[4].set(meshMinExtent.x,meshMaxExtent.y,meshMinExtent.z);
		cMatrix.Transform3x3(localToWorld,extents[4],extents[4]);
		extents[4].add(this.position);
		extents[5].set(meshMinExtent.x,meshMaxExtent.y,meshMaxExtent.z);
		cMatrix.Transform3x3(localToWorld,extents[5],extents[5]);
		extents[5].add(this.position);
		extents[6].set(meshMaxExtent.x,meshMaxExtent.y,meshMaxExtent.z);
		cMatrix.Transform3x3(localToWorld,extents[6],extents[6]);
		extents[6].add(this.position);
		extents[7].set(meshMaxExtent.x,meshMaxExtent.y,meshMinExtent.z);
		cMatrix.Transform3x3(localToWorld,extents[7],extents[7]);
		extents[7].add(this.position);
		
		// Both bounds start at corner 0, so the loop only compares the other seven corners.
		minExtent.copy(extents[0]);
		maxExtent.copy(extents[0]);
		for (int i = 1; i<8; i++)
		{
			if (extents[i].x<minExtent.x)
				minExtent.x = extents[i].x;
			if (extents[i].y<minExtent.y)
				minExtent.y = extents[i].y;
			if (extents[i].z<minExtent.z)
				minExtent.z = extents[i].z;
			if (extents[i].x>maxExtent.x)
				maxExtent.x = extents[i].x;
			if (extents[i].y>maxExtent.y)
				maxExtent.y = extents[i].y;
			if (extents[i].z>maxExtent.z)
				maxExtent.z = extents[i].z;
		}
		
		// block center and half extents of the bounding box
		blockExtents.copy( maxExtent );
		// blockExtents becomes half the size of the box, for example (20,20,20) for the unrotated
		// case, and blockCenter is min plus that half size, giving (100,0,0).
		blockExtents.sub( minExtent );
		blockExtents.scale( 0.5f );
		blockCenter.copy( minExtent );
		blockCenter.add( blockExtents );
		
		
	}    
    
	
	public void setPathId( String id ) { pathId = id; }
	public String getPathId( ) {
		return pathId;
	}
	
	/**
	 * Only "onCreate" yields a type array; any other name returns null. A null eventType or a
	 * failed class lookup is caught, logged, and also returns null.
	 */
	public Class [] getEventDataTypes(String eventType)
	{
		 try {
		        if (eventType.equals("onCreate"))
		          return new Class[] { java.lang.Class.forName("BaseClasses.GameObject") };
		 } catch (Exception e) {
			 GameObject.out(e);
		 }
		 return null;
	 }
	
	/**
	 * UpdateXForm has an empty body, so this currently behaves like the inherited setPosition.
	 */
	public void setPosition (float x, float y, float z)
	{
        super.setPosition (x, y, z);
		UpdateXForm();
	}
	
	
    
    /**
     * "random" is stored only when false and "level" only when non-zero. setCurrentState keeps the
     * current values when those keys are missing, so the defaults true and 0 survive a round trip.
     */
    public Object getCurrentState() {
        Hashtable state = new Hashtable();
    	state.put("objectName", objectName ); 	
        state.put("position",position.getArray());
        state.put("forward",forward.getArray());
        state.put("up",up.getArray());
        state.put("NPCType", npcType.toString());
        
        if ( !randomPosition ) {
        	state.put("random", new Boolean( randomPosition ));
        }
        
        if ( level != 0 ) {
        	state.put("level",new Integer(level));
        }
        
        // Hashtable rejects null values, so each string is stored only when it is non-null.
        if ( pathId != null ) {
        	state.put( "pathId", pathId );
        }
        if ( uniqueId != null ) {
        	state.put( "uniqueId", uniqueId );
        }
        
		if ( uniqueParms != null ) {
    		state.put ( "uniqueParms", uniqueParms );
    	}


   	
        return state;
    }
    
    /**
     * Keys that are absent leave the matching fields unchanged. Any cast failure is printed and
     * skips the remaining steps, including rebuilding right.
     */
    public void setCurrentState(Object obj) {
		try {
	        Hashtable state = (Hashtable)obj;   
	        
	        //
	        // Start loc's type
	        //
	        if ( state.containsKey("NPCType")) {
	        	npcType.setType((String)state.get("NPCType"));
	        }
	        
	        // The name is built after the type is read, and it is set even when "NPCType" is
	        // absent, using the current type.
	        setName(npcType.toString() + " Position");
	        
	        if ( state.containsKey("position")) {
	            setPosition ((float [])state.get("position"));
		    }
		    
		    if ( state.containsKey("forward")) {
		    	forward.set((float[])state.get("forward"));
		    }
		    
		    if ( state.containsKey("up")) {
		    	up.set((float[])state.get("up"));
		    }
		    
		    if ( state.containsKey("random")) {
		    	randomPosition = ((Boolean)state.get("random")).booleanValue();
		    }
		    
		    if ( state.containsKey("level")) {
		    	level = ((Integer)state.get("level")).intValue();
		    }
		    
		    if ( state.containsKey("pathId")) {
		    	pathId = ((String)state.get("pathId"));
		    }
		    
		    if ( state.containsKey("uniqueId")) {
		    	uniqueId = ((String)state.get("uniqueId"));
		    }
		    
		    if ( state.containsKey("uniqueParms")) {
		    	uniqueParms = ((String)state.get("uniqueParms"));
		    }
		    
		    // Stored vectors are normalized after loading, and right is derived last so that it
		    // uses the final forward and up.
		    forward.normalize();
  	       	up.normalize();
	    
	        
	        right.makeCrossProduct(up, forward);
	        right.normalize();
	        
			
			
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
    }
    
	public void delete() {
		
		super.delete();
		
		// After delete, get_npcType and set_npcType throw a NullPointerException because npcType
		// is null.
		npcType = null;
	}
	
	public void postLink () {
		
		if ( !done ) {
			done = true;
		}
		
	}
	

	public cVector getForward()
	{
		return super.forward;
	}
	

}
