/*
 * Declares what the editor needs from a placeable world object: position, size, rotation and
 * orientation, extents, selection and visibility, naming and key, world group, cloning, saved
 * state, and picking and drawing in orthographic views.
 */
package BaseClasses;

import Utils.Geom.cVector;

import java.util.Hashtable;

public interface IEditorObject{
    /**
     * Codes 0, 1 and 2 for the three orthographic views that the ortho methods take.
     */
    public final int ORTHO_TOP      = 0;
    public final int ORTHO_RIGHT    = 1;
    public final int ORTHO_FRONT    = 2;  
    
    public void incrementSize(float x, float y, float z);
    public void updateVisibility(float elapsedTime);
    public void addTimelineRef();
    public Object[] getClonedChildren();
    public void setRotation(float x, float y, float z, float degrees);
    public void setRotation(float x, float y, float z, float degrees, int degreeMode);
    public cVector getMinExtent();
    public cVector getOrientationVector();
    public void setOrientationVector(float dirX, float dirY, float dirZ,
        float upX, float upY, float upZ);
    public void moveBy(float x, float y, float z);
	public String getName();
	public void setKey(int key);
	/**
	 * EventLink identifies link targets by comparing this key with ==, and saves it with the world
	 * group's guid as 'guid:key:method' so relink can look the object up again.
	 */
	public int getKey();
	public void setName(String string);
    public Object clone();
    public cVector getOrientationUp();
    public void removeTimelineRef();
    public boolean orthoSelect(float x, float y, int viewDirection);
    public boolean orthoSelect(float x, float y, float x2, float y2, int viewDirection);
    public int postCreate();
    public void setSelectionState(boolean state);
    public boolean getSelectionState();
    public void setVisible(boolean visible);
    public void NotifyPropertyChanged(String propName);
    public cVector getPosition();
    public void setPosition(float[] position);
    public void setPosition(float x,float y,float z);
    public WorldGroup getWorldGroup();
    public void setWorldGroup(WorldGroup g);
    public void setPosition(cVector position);
    public Object getCurrentState();
    public int init();
    public void setCurrentState(Object state);
    public cVector getMaxExtent();
    public void postLink();
	public void orthoDraw(
		int ORTHO_VIEW,
		float onscreen_zoom_value,
		float aspectRatio,
		float fov,
		int viewPortRight,
		int viewPortLeft,
		Object graphics,
		boolean draw_tones
	);
    public void delete();
    public void setNameSpace(Hashtable nameValues);
}
