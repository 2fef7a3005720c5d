package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;
import BaseClasses.IRenderEvent;

import Utils.Geom.cVector;

import java.util.Hashtable;

import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;

public final class PathNode extends BaseEditorObject implements IRenderEvent
{

	private WTGroup group=null;	
	private WTGroup lineGroup=null;
	private int	render_index=-1;

	public float radius=50.f;		

	public boolean lineDrawn=false;
	
	public PathNode left=null;
	public PathNode right=null;
	
	private	cVector last_position=new cVector();

	private String	leftId;
	private String	rightId;

/**
 * Returns array of defined events that this editor object supports
 * @return the event types that this editor object supports
 */

public String[] getEvents()
{
	return new String[]{"onCreate"};
}

/**
 * Override to implement specific control over manipulation from the editor.
 * Joins this node to the far end of its chain when that end lies within the radius.
 * @param  dx,dy,dz the delta change for x,y and z.
 */
public void incrementSize(float dx, float dy, float dz)
{
	if (left == null && right != null)
	{
		PathNode	p;
		// Walks to the far end of the chain. The guard above admits only a node with exactly one
		// neighbour, so the chain is open and the walk stops at a node whose right is null.
		for (p=right;p.right!=null;p=p.right);
		// Squared distances avoid a square root: with radius 50, the ends join when they are
		// closer than 2500 squared units. Joining closes the chain into a loop, after which
		// neither branch applies again.
		if (p.position.distSquaredToPoint(position) < radius * radius)
		{
			p.right=this;
			left=p;
		}
	}
	else if (left != null && right == null)
	{
		PathNode	p;
		for (p=left;p.left!=null;p=p.left);
		if (p.position.distSquaredToPoint(position) < radius * radius)
		{
			p.left=this;
			right=p;
		}
	}

}

public PathNode()
{
}
/**
 * Override: Factory constructor for building objects from our parameter map 
 * @param  params the ParameterMap to use for constructing the object.
 */
 
public PathNode(Hashtable params)
{
	initObject(params, "PathNode");
}
/**
 * Override: Called after initObject but before the object is added to the world.
 * @return return negative result to prevent placement in the world. 
 */

public int postCreate() 
{
	updateVisibility(100.0F);
	UpdateXForm();
	return 0;
}
/**
 * Override: Called when the selection state has been modified

 * @param state The new selection state of the object.
 */

public void setSelectionState(boolean state)
{
	super.setSelectionState(state);
	if (lineGroup != null)
	{
		((WTContainer)lineGroup).highlight(state);
	}

	if (group != null)
	{
		((WTContainer)group).highlight(state);
	}
}
/**
 * Override: Called when the visible state has been modified

 * @param state the new visible state to set viibility to.
 */

public void setVisible(boolean state)
{
	super.setVisible(state);
	updateVisibility(100.0F);

}
/**
 * Override: Return a list of all methods we wish to be accessible from outside the object.
 * These methods can be called by schedule events or reflection in the Interpreter  
 * @return an empty array
 */

public String[] getMethods()
{
	return new String[]{};
}
/**
 * Override: A PropName was modified by the editor, or by an Interface.  Reflect the data 
 * through this object to ensure proper bounds & cleanups are handled.
 * @param prop the PropName that was modified [can be used for quick comparisons]
 */
 
public void NotifyPropertyChanged(String prop)
{
	super.NotifyPropertyChanged(prop);
}

/**
 * This is static, so the setting applies to every node at once.
 */
public static boolean drawLines=true;
public void setLinesEnabled(boolean newState)
{
	drawLines=newState;
	updateVisibility(100.0F);
}
public boolean getLinesEnabled()
{
	return drawLines;
}

/**
 * Implement IRenderEvent.getRenderEventIndex.
 * @return the render index.
 */
 
public int getRenderEventIndex() { return render_index; }

/**
 * Implement IRenderEvent.setRenderEventIndex.
 * @param newIndex the new index.
 */
 
public void setRenderEventIndex(int newIndex) { render_index=newIndex; }

/**
 * Override: Called to move this object. 
 * It syncs the XForm for the placement system.
 * @param dx,dy,dz the delta change for x,y and z.
 */

public void moveBy(float dx, float dy, float dz)
{
	super.moveBy(dx, dy, dz);
	UpdateXForm();
}

/**
 * Update the placement XForm 
 */

private void UpdateXForm()
{
	if(group!=null)
		((WTContainer)group).setPosition(position.x,position.y+(30),position.z);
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
		if(eventName.equals("onCreate"))
			return new Class[]{this.getClass()};

	} catch (Exception e) { GameObject.out(e);}
	
	// Events other than onCreate have no data types.
	return null;
}

public void setRadius(float r)
{
	radius=r;
	updateVisibility(100.0F);
}

public float getRadius()
{
	return radius;
}

/**
 * Create a copy of this object
 * @return The cloned object
 */

public Object clone()
{
	PathNode n = (PathNode)super.clone();

	n.setCurrentState(getCurrentState());

	// A copy of an end node is attached on the open side and becomes the new end.
	if (left == null)
	{
		left = n;
		n.right = this;
	}
	else if (right == null)
	{
		right = n;
		n.left = this;
	}
	else
	{
		// Both neighbours are set, so the copy is spliced in between left and this node. The old
		// left now points right at the copy.
		left.right = n;
		n.left = left;
		left = n;
		left.right = this;
	}

	n.postCreate();

	return n;
}
/**
 * Override: Called to instantiate this object.
 * @return 0
 */
 
public int init() 
{ 
	super.init(); 
	return 0; 
}
/**
 * Override: Removes this node from the render list and unlinks it from its neighbours.
 */

public void delete()
{
	super.delete();
	if (render_index > -1)
		GameObject.removeFromRenderEventList(this);
	visible=false;

	// The neighbours are joined to each other so the chain stays connected. This node keeps its
	// own links.
	if (left != null)
		left.right = right;
	if (right != null)
		right.left = left;

	updateVisibility(1000.0F);
}
/**
 * Override: Used by subclasses to take action or find out when a timeline reference gained ownership
 */
public void addTimelineRef()
{
	timelineRef++;
	// A render_index of -1 means the node is not in the render list, so it is added only once
	// however many references arrive.
	if(render_index<0) GameObject.addToRenderEventList(this);
}

public void removeTimelineRef()
{
	timelineRef--;
	// The count is clamped at zero so extra removals cannot push it negative. The node leaves the
	// render list with its last reference.
	if(timelineRef<=0)
	{
		timelineRef=0;
		if(render_index>-1) GameObject.removeFromRenderEventList(this);
	}
}

 
public void updateVisibility(float distSquared)
{
}

/**
 * This is static and shared by all nodes, like drawLines.
 */
public static boolean showbox=true;
public void setBoxEnabled(boolean state)
{
	showbox=state;
	updateVisibility(100.0F);
}
public boolean getBoxEnabled()
{
	return showbox;
}

static cVector scratch1=new cVector();
static cVector scratch2=new cVector();



/**
 * Override: Render stuff is done here
 */

public void handleRenderEvent(float dt)
{
	// The position is synced only while some timeline references this node.
	if(timelineRef>0)
	{
		UpdateXForm();
		last_position.set(position);
	}
}
/**
 * Override: Return the current state of this object.  In most cases this should be 
 * sufficient for restoring its saved state.

 */

public Object getCurrentState()
{
	Hashtable r = new Hashtable();
	
	setParam(r, "objectName", objectName);
	setParam(r, "position", position);
	setParam(r, "radius", radius);

	if (left != null)
		setParam(r, "left", left.worldgroup.getGuid() + ":" + left.getKey());
	if (right != null)
		setParam(r, "right", right.worldgroup.getGuid() + ":" + right.getKey());

	return r;
}
/**
 * Override: Set the current state of this object.
 */

public void setCurrentState(Object state)
{
	Hashtable r = (Hashtable) state;

	objectName = getParamString(r, "objectName", "Sound");
	setPosition(getParamVector(r, "position", position));
	this.radius = getParamFloat(r, "radius", 10000.f );
	// Only the ids are kept here. The neighbour references are set later, in postLink.
	leftId = getParamString(r, "left", null);
	rightId = getParamString(r, "right", null);
}

public void postLink()
{
	super.postLink();

	try
	{
		if (leftId != null)
			left = (PathNode) GameObject.game.getObject(
				leftId.substring(0, leftId.indexOf(':')),
				Integer.parseInt(leftId.substring(leftId.indexOf(':') + 1)));
		if (rightId != null)
			right = (PathNode) GameObject.game.getObject(
				rightId.substring(0, rightId.indexOf(':')),
				Integer.parseInt(rightId.substring(rightId.indexOf(':') + 1)));
	}
	catch (Exception e)
	{
		// Any failure is logged and stops resolving, so a bad left id also leaves right
		// unresolved.
		GameObject.out(e);
		return;
	}
}

}
