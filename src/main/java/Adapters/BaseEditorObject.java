/*
 * Editor-side game object that registers itself in a shared Hashtable namespace under a random
 * nonzero int key and keeps an axis-aligned box (min/max) centred on its position with extents
 * from size. It also manages named events: addEvent creates an EventLink, addEventTarget and
 * setMethodParameters bind target objects, methods and argument values, and postEvent or
 * invokeEvent run them. clone builds a fresh instance with copied geometry and event links,
 * cloning each distinct target once and handing the clones out through getClonedChildren. Static
 * getParam/setParam helpers read and write typed values in a Hashtable, falling back to a caller
 * default.
 */
package Adapters;

import BaseClasses.EventLink;
import BaseClasses.GameObject;
import BaseClasses.IEditorObject;
import BaseClasses.ILinkable;
import BaseClasses.WorldGroup;

import Utils.Geom.cVector;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class BaseEditorObject extends GameObject implements IEditorObject, ILinkable {
	public BaseEditorObject(){
	
	}

  /**
   * Returns false when no event was ever added or evt is not registered, otherwise delegates to
   * the EventLink; addEventTarget, invokeEvent, canEventLink and removeEventTarget follow the same
   * pattern.
   */
  public boolean verifyMethod(String evt,ILinkable l, String method){
    if (eventLinks==null)return false;
    EventLink e = (EventLink)eventLinks.get(evt);
    if (e==null)return false;
    return e.verifyMethod(l,method);
  }
	
	@Override
	public String[] getEvents() {
		return null;
	}
  public boolean addEventTarget(String evt,ILinkable obj, String methodName){
    if (eventLinks==null)return false;
    EventLink e = (EventLink)eventLinks.get(evt);
    if (e==null)return false;
    return e.addLink(obj,methodName);
  }
  /**
   * Builds one colon-separated string per link target: source name, source group guid, source key,
   * event name, target name, target group guid, target key and method name. Targets are cast to
   * BaseEditorObject, and both objects need a world group. Returns null with no events and an
   * empty array when events have no targets.
   */
  public String[] getEventLinkStrings(){
    if (eventLinks==null)return null;
    Vector v = new Vector();
    Enumeration e = eventLinks.elements();
    while (e.hasMoreElements()){
      EventLink el = (EventLink)e.nextElement();
      for (int i=0;i<el.objects.length; i++){
        v.addElement( this.getName()+
        		":"+getWorldGroup().getGuid()+
        	":"+getKey()+
            ":"+el.eventName+
            ":"+((IEditorObject)el.objects[i]).getName()+
            ":"+((BaseEditorObject)el.objects[i]).getWorldGroup().getGuid()+
            ":"+((IEditorObject)el.objects[i]).getKey()+
            ":"+el.methods[i].getName()
        );
      }
    }
    String[] ret = new String[v.size()];
    v.copyInto(ret);
    return ret;
  }

  
  public void setRotation(float w, float x, float y, float z) {  
  }



public void setRotation(float w, float x, float y, float z, int mode) {  
}

  public cVector getMinExtent() {
    return min;
  }

  public boolean invokeEvent(String evt, Object[] objs){
    if (eventLinks==null)return false;
    EventLink e = (EventLink)eventLinks.get(evt);
    if (e==null)return false;
    return e.invoke(objs);
  }
  public void moveBy(float x,float y,float z){
    // The offset is added in place, then setPosition is re-run so min and max follow the new
    // centre.
    this.position.add(x,y,z);
    setPosition(position);
  }
  public Object clone(){
    try{
      BaseEditorObject o;
      // Uses the no-argument constructor of the runtime class; any failure in cloning is logged
      // and null is returned.
      o = (BaseEditorObject)getClass().newInstance();
      String sub= objectName;
  	  // The name is cut before the first underscore, so "Door_3" becomes "Door"; initObject then
  	  // gives the copy a new key in the same namespace.
  	  if (objectName.indexOf("_")>-1)
  		  sub =  objectName.substring(0,objectName.indexOf("_"));
  	  o.initObject(nameSpace,sub); 
  	  o.init();
      // Size is copied before setPosition so the copy's min/max come from the copied size.
      o.size.set(size);
      o.setPosition(position);
      o.setOrientationVector(forward.x,forward.y,forward.z,up.x,up.y,up.z);
      o.worldgroup = this.worldgroup;
      o.setVisible(visible);
      // A first pass collects distinct targets, so a target linked by several events is cloned
      // once; its index in v is its slot in clones.
      if (eventLinks!=null){
        Enumeration e = eventLinks.elements();
        Vector v = new Vector();
        
        while (e.hasMoreElements()){
          EventLink el = (EventLink)e.nextElement();
          for (int i=0;i<el.objects.length; i++){
            if (!v.contains(el.objects[i]))
              v.addElement(el.objects[i]);
          }
        }
        Object[] clones = new Object[ v.size()];
        Vector v2 = new Vector();
        e = eventLinks.elements();
        while (e.hasMoreElements()){
          EventLink el = (EventLink)e.nextElement();
          // The event is re-added on the copy, so its data types come from the copy's
          // getEventDataTypes.
          o.addEvent(el.eventName);
          for (int i=0;i<el.objects.length; i++){
            int index = v.indexOf(el.objects[i]);
            if (clones[ index]==null){
              clones[ index] = ((IEditorObject)el.objects[i]).clone();
              v2.addElement( clones[ index]);
              // Each new target clone and the children it cloned are gathered in v2, which becomes
              // the copy's cloned_children.
              Object[] children = ((IEditorObject)clones[index]).getClonedChildren();
              for (int c=0;children!=null && c<children.length;c++){
            	  v2.addElement(children[c]);
              }

            }
            String methodName = el.methods[i].getName();
            o.addEventTarget(el.eventName, (ILinkable) clones[index], methodName);
            // Argument values are carried over as strings from the original link.
            o.setMethodParameters(el.eventName, (ILinkable) clones[index], methodName, el.getParameterValuesString(el.objects[i], methodName));
        		
          }
        }
        o.cloned_children = new Object[v2.size()];
        v2.copyInto(o.cloned_children);
      }
      // Links are complete by now, so an onCreate handler on the copy sees its cloned targets.
      o.postLink();
      return (Object)o;
    }catch (Exception ex){
      out(ex);
      return null;
    }
  }
  public void removeTimelineRef(){
    timelineRef--;
    // Clamps at zero so extra removals cannot drive the count negative.
    if (timelineRef<0)timelineRef = 0;
  }
  /**
   * Each entry is "typeName:value", e.g. "int:5" for one int parameter stored as 5. Without stored
   * values it reads "[value supplied by event]" when the method takes event parameters, else
   * "null". An unknown event or method, or one with no parameters, gives null.
   */
  public String[] getMethodParameters(String eventName,ILinkable obj, String methodName){
	  
	  
    try{
      EventLink el = (EventLink)eventLinks.get(eventName);
      Object[] parameters = el.getParameterValues(obj, methodName);
      boolean eventTypeParameter = el.isMethodUsingEventParams(obj,methodName);
      Method[] methods = obj.getClass().getMethods();
      // the first overload with the given name that takes parameters is used
      for (int mInd=0; mInd<methods.length; mInd++){
	if (methods[mInd].getName().equals(methodName)){
		Class[] parTypes = methods[mInd].getParameterTypes();
		if (parTypes!=null && parTypes.length>=1){
		String[] ret = new String[parTypes.length];
		for (int i=0; i<parTypes.length; i++){
		  if (parameters!=null)
            ret[i] = parTypes[i].getName()+":"+parameters[i];
		  else if (eventTypeParameter)
            ret[i] = parTypes[i].getName()+":"+"[value supplied by event]";
          else
		    ret[i] = parTypes[i].getName()+":"+"null";
		}
		return ret;
		}
	}
      }
      return null;
      
    }catch(Exception e){out(e);}
    return null;
  }
  public boolean setMethodParameters(String eventName,ILinkable obj, String methodName, String[] parTypeAndVals){
    try{
      // An unknown event makes el null; the exception is logged and false is returned.
      EventLink el = (EventLink)eventLinks.get(eventName);
      return el.setParameterValues(obj,methodName, parTypeAndVals);
    }catch (Exception ex){out(ex);}
    return false;
  }
 public boolean canEventLink(String evt,ILinkable obj, String methodName){
   if (eventLinks==null)return false;
   EventLink e = (EventLink)eventLinks.get(evt);
   if (e==null)return false;
   return e.canLink(obj,methodName);

  }  
  protected int timelineRef = 0;

  protected Hashtable nameSpace;
  protected String objectName = "BaseEditorObject";
  public boolean visible = true;
  public boolean selected;

  protected WorldGroup worldgroup;
  /**
   * Corners of the box around position; only setPosition recomputes them, so changing size alone
   * leaves them stale.
   */
  protected cVector min = new cVector();
  protected cVector max = new cVector();
  /**
   * Default extent 10, so at the origin the box spans -5 to 5 on each axis.
   */
  public cVector size = new cVector(10,10,10);
  /**
   * Nonzero and unique within nameSpace, assigned by setNameSpace.
   */
  protected int key;
  protected Hashtable eventLinks;

  /**
   * Filled by clone and handed out once by getClonedChildren.
   */
  protected Object[] cloned_children ;
  public int postCreate(){
    return 0;//do nothing by default
  }
  public static final cVector drawPointA = new cVector();
  public static final cVector drawPointB = new cVector();

  protected int select_color = 0xFF00FF00;
  
  public void setSelectionState(boolean selState) {
  	this.selected = selState;
  }
  
  public boolean getSelectionState() {
  	return this.selected;
  }
  
  public void NotifyPropertyChanged(String propertyPath) {
	  // Only "position", in any letter case, triggers a recompute of the box from the current
	  // position.
	  if(propertyPath.toLowerCase().equals("position")) {
		  this.setPosition(position);
	  }
  }
  
  
  public static cVector getParamVector(Hashtable nameSpace, String key, cVector defaultValue){
    try{
      
      // The stored float array is written into defaultValue, so the caller's object is changed and
      // returned; a missing or non-float[] value leaves it unchanged.
      float[] vec = (float[])getParamObject(nameSpace, key);
      if (vec==null)return defaultValue;
      defaultValue.set(vec);
      return defaultValue;
    }catch (Exception e){
      return defaultValue;
    }
  }
  public cVector getPosition() {

      return position;
  }
  public void setPosition(float[] newPos){
    try{
      setPosition(newPos[0],newPos[1],newPos[2]);
    }catch (Exception e){
      out(e);
    }
  }
  public void setPosition(float x, float y, float z) {
    try {
      position.setX(x);
      position.setY(y);
      position.setZ(z);
      // Each corner is centre minus or plus half the size, e.g. x=20 with size.x=10 gives min.x 15
      // and max.x 25.
      min.setX(x - (size.x * 0.5f));
      min.setY(y - (size.y * 0.5f));
      min.setZ( z - (size.z * 0.5f));
      max.setX(x + (size.x * 0.5f));
      max.setY(y + (size.y * 0.5f));
      max.setZ(z + (size.z * 0.5f));

    }
    catch (Exception e) {
    }
  }
  public void setPosition(cVector newPos){
    try{
      setPosition(newPos.x, newPos.y, newPos.z);
    }catch (Exception ex){}
  }
  

	public int init() {
		addToObjectList(this);
		return 0;
	}

  
  public void initObject(Hashtable nameSpace,String objectName){
  	// Registers under a fresh key before the name is set.
  	this.setNameSpace( nameSpace);
   this.objectName = objectName;
  }
  
  /**
   * Same as invokeEvent, but exceptions thrown while invoking are logged and reported as false.
   */
  public boolean postEvent(String evt, Object[] objs){
    try{
      
      if (eventLinks==null)return false;
      EventLink e = (EventLink)eventLinks.get(evt);
      if (e==null)return false;
      return e.invoke(objs);
    }catch (Exception e){out(e);}
    return false;
  }


  public cVector getMaxExtent() {
    return max;
  }
  public void orthoDraw(int dir,float x,float y,float z,int color, int viewport,Object state,boolean render_select){} 
	public void incrementSize(float x,float y,float z){} 

  /**
   * Bounds are inclusive, so a point on an edge counts as a hit.
   */
  public static final boolean boxPick(float x1,float y1,float x2,float y2,float x,float y){
    if (x<x1 || x>x2 || y<y1 || y>y2)
      return false;
    return true;

  }

  public boolean orthoSelect(float x, float y,int dir)
  {
    if (!visible)return false;
    // Direction 0 tests the x/z plane, 1 the z/y plane and 2 the x/y plane; other values or an
    // invisible object give false.
    switch (dir) {
      case 0:
        return (boxPick(min.x, min.z, max.x, max.z, x, y));
      case 1:
        return boxPick(min.z, min.y, max.z, max.y, x, y);

      case 2:
        return boxPick(min.x, min.y, max.x, max.y, x, y);

    }
    return false;
  }
  /**
   * The whole box must lie inside the selection rectangle: box 0..10 within 0..20 passes, box
   * 15..25 fails despite overlapping.
   */
  public static final boolean boxSelect(float x1,float y1,float x2,float y2,float sx1,float sy1,float sx2,float sy2){
    if (x1<sx1 || x2>sx2 || y1<sy1 || y2>sy2)
      return false;
    return true;

  }
  public boolean orthoSelect(float sx1, float sy1, float sx2,float sy2,int viewport) {

    if (!visible)return false;

    switch (viewport) {

      case 0:
        return boxSelect(min.x, min.z, max.x, max.z, sx1, sy1, sx2, sy2);

      case 1:
        return boxSelect(min.z, min.y, max.z, max.y, sx1, sy1, sx2, sy2);
      case 2:
        return boxSelect(min.x, min.y, max.x, max.y, sx1, sy1, sx2, sy2);
    }

    return false;
  }

  public int getKey(){
    return key;
  }
  public void setKey(int i){
	  key = i;

  }

  
  public void setVisible(boolean v){
    visible = v;
  }

  public boolean removeEvent(String evt){
    if (this.eventLinks==null) return false;
    if (eventLinks.remove(evt) ==null)return false;
    return true;
  }
  public void addTimelineRef(){
    timelineRef++;
  }
  public void updateLightMask(){}

  public boolean addEvent(String evt){
    if (eventLinks==null) eventLinks = new Hashtable();
    // A duplicate name is rejected and the existing link kept.
    if (eventLinks.get(evt)!=null) return false;
    Class[] cl = getEventDataTypes(evt);
    EventLink e = new EventLink(evt,cl);
    eventLinks.put(evt,e);
    return true;
  }
  public boolean verifyEvent(String evt){
    if ((eventLinks)==null) return false;
    if ((eventLinks).get(evt)==null) return false;
    return true;
  }
  
  public String getName(){
    return objectName;
  }
  
  public static String getParamString(Hashtable h,String k,String v){
    try{
      String s = (String)getParamObject(h,k);
      if (s==null)return v;
      return s;
    }catch(Exception e){return v;}
  }
  public Class[] getEventDataTypes(String evt){
  	return null;
  }
  public WorldGroup getWorldGroup(){
    return worldgroup;
  }
  public void setWorldGroup(WorldGroup wg){
    worldgroup = wg;
  }
  

  public Object getCurrentState(){
    return null;
  }
  public void setCurrentState(Object o){
  }

  public void delete() {
    super.delete();
    // If the entry under this key is a different object, it is put back and an error is written to
    // debug output.
    IEditorObject e = (IEditorObject)nameSpace.remove(new Integer(key));
    if (this!=e){
      nameSpace.put(new Integer(key),e);
    	GameObject.wt.outDebugString(("ERROR IN DELETE:  "+objectName+" : "+e.getName()));
    }
  }
  
 
  /**
   * Maps event name to each link's state, skipping null states; null when no events exist.
   */
  public Object getEventState(){
    if (eventLinks==null)return null;
    Hashtable v = new Hashtable();
    Enumeration e = eventLinks.elements();
    while (e.hasMoreElements()){
      EventLink el = (EventLink)e.nextElement();
      Object o = el.getCurrentState();
      if (o!=null)
        v.put(el.eventName, o);
    }
    return v;
  }
  public void postLink(){
	  if (this.eventLinks!=null && eventLinks.containsKey("onCreate")){
		  // The object itself is passed as the only event argument.
		  postEvent("onCreate",new Object[]{this});
	  }
  }
  public void relink(){
    if (eventLinks==null)return;
    Enumeration e = eventLinks.elements();
    while (e.hasMoreElements()){
      EventLink el = (EventLink)e.nextElement();
      el.relink();
    }
  }
  /**
   * Replaces all links with ones rebuilt from a map shaped like getEventState's result; the links
   * get no data types and are relinked at once.
   */
  public void setEventState(Object o){
    this.eventLinks = new Hashtable();
    Hashtable h = (Hashtable)o;
    Enumeration e = h.keys();
    while (e.hasMoreElements()){
      String s = (String)e.nextElement();
      Object obj = h.get(s);
      EventLink el = new EventLink(s,null);
      el.setCurrentState(obj);
      el.relink();
      eventLinks.put(s,el);

    }
  }
  
  public static  float getParamFloat(Hashtable h,String k,float v){
    try{
      // A missing or wrongly typed value makes the cast or unboxing fail, so the default is
      // returned; the int and boolean readers behave alike.
      return ((Float)getParamObject(h,k)).floatValue();
    }catch(Exception e){return v;}
  }
  public static  int getParamInt(Hashtable h,String k,int v){
    try{
      return ((Integer)getParamObject(h,k)).intValue();
    }catch(Exception e){return v;}
  }
  public static boolean getParamBool(Hashtable h,String k,boolean v){
    try{
      return ((Boolean)getParamObject(h,k)).booleanValue();
    }catch(Exception e){return v;}
  }

  public static Object getParamObject(Hashtable h,String k){
    try{
      // Hashtable.get throws on a null table or key; that case yields null.
      return h.get(k);
    }catch(Exception e){
      return null;
    }
  }
  public static void setParam(Hashtable h,String k, String v){
    h.put(k,v);
  }
  public static void setParam(Hashtable h,String k, boolean v){
    h.put(k,new Boolean(v));
  }
  public static void setParam(Hashtable h,String k, int v){
    h.put(k,new Integer(v));
  }
  public static void setParam(Hashtable h,String k,float v){
    h.put(k,new Float(v));
  }

  public cVector getOrientationVector() {
    return this.forward;
  }
  public void setOrientationVector(float forwardX,float forwardY, float forwardZ, float upX,float upY, float upZ){
      forward.set(forwardX, forwardY, forwardZ);
      up.set(upX, upY, upZ);
  }
  public cVector getOrientationUp() {
    return this.up;
  }


  public static void setParam(Hashtable h,String k,cVector v){
    // Stored as the vector's array, which getParamVector reads back as float[].
    h.put(k,v.getArray());
  }
  public boolean removeEventTarget(String evt,ILinkable obj, String methodName){
    if (eventLinks==null)return false;
    EventLink e = (EventLink)eventLinks.get(evt);
    if (e==null)return false;
    return e.removeLink(obj,methodName);
  }

  public String[] getMethods(){return null;}
  public void setName(String name){
    objectName = name;
  }
  public Object[] getClonedChildren(){
    Object[] cloned = this.cloned_children;
    // Cleared after reading, so a second call returns null.
    this.cloned_children =null;
    return cloned;
  }

  public void setNameSpace(Hashtable nameSpace) {
	  //if the object is already tied to a namespace, remove it from the current
	  // key/name space and create a new value
	  if (this.nameSpace != null)
		  this.nameSpace.remove(new Integer(this.getKey()));
	  this.nameSpace = nameSpace; 
	  Random r2 = new Random();
		key = r2.nextInt();
		// Redraws until the key is nonzero and not already used in the new namespace.
		while (key==0 ||
			nameSpace.containsKey(new Integer(key))){
			key = r2.nextInt();
		}
		nameSpace.put(new Integer(key),this);
  }
  
  

}
