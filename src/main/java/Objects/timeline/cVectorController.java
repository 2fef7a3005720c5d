/*
 * Animates a cVector field of a target object through keyframes, writing interpolated values into
 * that field by reflection as playback time advances. Keyframes sit in a LinkedList ordered by
 * compare, mirrored by times and vals arrays that update reads; editing methods change the list
 * and then rebuild the arrays. update either follows the keys in sequence, eases from the field's
 * current value to the first key, or, after runToKey, moves from the current value to one chosen
 * key over a given time. Interpolation is linear, hold or Hermite spline, and state snapshots
 * carry the arrays plus these mode settings.
 */
package Objects.timeline;

import BaseClasses.GameObject;
import BaseClasses.IEditorObject;

import Objects.Timeline;

import Utils.Collections.Comparator;
import Utils.Collections.LinkedList;
import Utils.Collections.ListIterator;
import Utils.Geom.cVector;

import java.lang.reflect.Field;
import java.util.Hashtable;

public final class cVectorController implements Timeline.IController, Comparator	
{
	Object obj;
	String fieldname;
	Field field;
	
	float curr = 0;	
	LinkedList keyframes;
	float[] times;		
	float[][] vals;	

	boolean active = false;	
	// 0 = linear, 1 = hold, 2 = spline
	int type = 2;
	/**
	 * When true, time before the first key blends from the field's value at that moment toward the
	 * first key; when false the field is left alone until the first key.
	 */
	boolean interpToFirstKey = true;
	int targetKey = -1;
	float targetTime = 0f;
	/**
	 * Keys bounding the current segment; endIndex only moves forward during playback and is reset
	 * by start and runToKey.
	 */
	int startIndex = 0;
	int endIndex = 1;
	/**
	 * Output buffer reused by every spline evaluation in update.
	 */
	float[] result = new float[3];
	
	/**
	 * Current segment's end values and times, captured from the field when easing toward the first
	 * key or toward a target key.
	 */
	float[] startVal;
	float[] endVal;
	float startTime;
	float endTime;
	
	
	public boolean setInterpolationType(int type)
	{
		this.type = type;
		return true;
	}
	
	public void buildList()
	{
		keyframes = new LinkedList();
		if(times == null)
			return;
		
		for(int i=0; i<times.length; i++)
			keyframes.addAscending(new keyFrame(times[i], vals[i]), this);
	}
	/**
	 * Copies the list into parallel arrays in ascending time order, so index i matches list
	 * position i.
	 */
	public void buildArrays() 
	{
		times = new float[keyframes.size()];
		vals = new float[times.length][3];
		ListIterator itr = keyframes.listIterator();
		int count = 0;
		while(itr.hasNext())
		{
			keyFrame k = (keyFrame)itr.next();
			times[count] = k.time;
			vals[count] = k.val.getArray();
			count++;
		}
	}
	
	/**
	 * Copies the first three components of each row into fresh rows; vals must have at least as
	 * many rows as times.
	 */
	public void setFromArrays(float[] times, float[][] vals)
	{
		this.times = new float[times.length];
		this.vals = new float[times.length][3];
		System.arraycopy(times, 0, this.times, 0, times.length);
		for(int i=0;i<times.length; i++)
		{
			this.vals[i] = new float[3];
			this.vals[i][0] = vals[i][0];
			this.vals[i][1] = vals[i][1];
			this.vals[i][2] = vals[i][2];
		}
	}

	
	/**
	 * Accepts a cVector or its String form; any other type returns false and leaves the arrays
	 * untouched.
	 */
	public boolean setKeyFrameVal(int index, Object val) 
	{
		try
		{
			keyFrame k = (keyFrame)keyframes.get(index);
			if(k == null)
				return false;
				
			if(val instanceof cVector)
			{
				k.val.set((cVector)val);
				buildArrays();
				return true;
			}
			else if(val instanceof String)
			{
				k.val.set((String)val);
				buildArrays();
				return true;
			}
			return false;
		}
		catch(Exception e)
		{
			GameObject.out(e);
			return false;
		}		
	}
	public Object getKeyFrameVal(int index)
	{	
		return ""+(new cVector(vals[index]));
	}

	
	/**
	 * Both default keys, at times 0 and 1, start from the field's current value, so a new track
	 * holds still until edited.
	 */
	public cVectorController(Object obj, String fieldName, Field field, boolean setDefaultKeys)
	{
		this.obj = obj;
		fieldname = fieldName;
		this.field = field;
		
		if(setDefaultKeys)
		{
			keyframes = new LinkedList();
			keyframes.addAscending(new keyFrame(0f, currentVal()), this);
			keyframes.addAscending(new keyFrame(1f, currentVal()), this);
		}
					
	}

	
	/**
	 * Scratch vectors shared by every instance and overwritten on each splineInterp call.
	 */
	static cVector tangent1=new cVector(), tangent2=new cVector();
	/**
	 * Cubic Hermite curve from p1 at u 0 to p2 at u 1, with the tangent at p1 built from p2 and p0
	 * and the tangent at p2 from p3 and p1, each scaled by s. Example u 0.5: the weights are 0.5,
	 * 0.5, 0.125 and -0.125, so the result is the average of p1 and p2 plus an eighth of the first
	 * tangent minus the second.
	 */
	public void splineInterp(float s, float u, float[] p0, float[] p1, float[] p2, float[] p3, float[] res)
	{	
		// Ends are copied exactly, skipping the basis arithmetic.
		if(u==0)
		{
			res[0]=p1[0];res[1]=p1[1];res[2]=p1[2];
			return;
		}
		if(u==1)
		{
			res[0]=p2[0];res[1]=p2[1];res[2]=p2[2];
			return;
		}
		
		//scale interpolating tangents
		cVector.sub(p2, p0, tangent1);tangent1.scale(s);
		cVector.sub(p3, p1, tangent2);tangent2.scale(s);
	
		//spline bases
		float a1 = 2*u*u*u - 3*u*u + 1;
		float a2 = -2*u*u*u + 3*u*u;
		float a3 = u*u*u - 2*u*u + u;
		float a4 = u*u*u - u*u;
	
		res[0] = a1*p1[0] + a2*p2[0] + a3*tangent1.x + a4*tangent2.x;
		res[1] = a1*p1[1] + a2*p2[1] + a3*tangent1.y + a4*tangent2.y;
		res[2] = a1*p1[2] + a2*p2[2] + a3*tangent1.z + a4*tangent2.z;
	}


	/**
	 * Picks the last key at or before time and the next key after it; before the first key both
	 * are the first key, and past the last key both are the last key, giving ratio 0. Modes 0 and
	 * 2 both blend linearly here; keys at 0 and 2 with time 0.5 give ratio 0.25. An empty list
	 * throws inside and returns null.
	 */
	cVector valAtTime(float time)
	{
		try
		{
			ListIterator itr = keyframes.listIterator();
			
			keyFrame keyBefore = null;
			keyFrame keyAfter = null;
			
			while(itr.hasNext())
			{
				keyAfter = (keyFrame)itr.next();
				if(time < keyAfter.time)
					break;
				keyBefore = keyAfter;
			}
			if(keyBefore == null)
				keyBefore = keyAfter;
			
			if(type == 0)
			{
				float total = keyAfter.time - keyBefore.time;
				float part = time - keyBefore.time;
				float ratio = (total > 0) ? part / total : 0;
				return cVector.interpolate(keyBefore.val, keyAfter.val, ratio);
			}
			else if(type == 1)
			{
				// Returns the stored key vector itself; keyFrame's constructor copies it, so
				// addKeyFrame does not share it.
				return keyBefore.val;
			}			
			else if(type == 2)
			{			
				float total = keyAfter.time - keyBefore.time;
				float part = time - keyBefore.time;
				float ratio = (total > 0) ? part / total : 0;
				return cVector.interpolate(keyBefore.val, keyAfter.val, ratio);
			}
			
			return null;
		}
		catch(Exception e)
		{
			GameObject.out(e);
			return null;
		}
	}

	/**
	 * Captures the field's present value into the given key.
	 */
	public boolean setKeyValFromProp(int keyFrameIndex)
	{
		setKeyFrameValue(keyFrameIndex, currentVal());
		buildArrays();
		return true;
	}

	public void addKeyFrame(float time)
	{
		// The new key inherits the value that valAtTime gives for its time.
		keyframes.addAscending(new keyFrame(time, valAtTime(time)), this);
		buildArrays();
	}

	/**
	 * Clearing startVal makes update capture a fresh starting value from the field on its next
	 * call.
	 */
	public void runToKey(int targetKey, float targetTime)
	{
		curr = 0;
		startIndex = 0;
		endIndex = 0;
		this.targetKey = targetKey;
		this.targetTime = targetTime;
		startVal = null;
		endVal = null;
		active = true;		
	}
	
	
	
	public boolean update(Object obj, float t)
    {
    		try
    		{
    			float total = times[times.length-1];			
			    
		    float ratio;
		    curr += t;
	    	
		    boolean changed = false;
			    
			    // Moves from the field's value at the first update after runToKey to the target
			    // key's value over targetTime.
			    if(targetKey > -1)
			    {
			    	    if(targetKey >= times.length)
			    		    return false;
				    
				    if(startVal == null)
				    {
					    startVal = ((cVector)field.get(obj)).getArray();
					    startTime = 0f;
					    endTime = targetTime;
					    endVal = vals[targetKey];
				    }
				    
			    	    // Setting targetKey to times.length makes the next call return false.
			    	    // The playhead stops at targetTime, and changed lets hold mode write the
			    	    // target value.
			    	    if(curr > targetTime)
			    	    {
			    		    targetKey = times.length;
			    		    curr = targetTime;
			    		    startVal = endVal;
			    		    changed = true;
			    	    }
			    }
			    else if(curr < times[0])
			    {
			    	    // With easing into the first key disabled, the field is untouched until
			    	    // times[0] is reached.
			    	    if(interpToFirstKey == false) 
			    		    return true;
				    
				    // The field is read once, on the first update before times[0]; start clears
				    // startVal so each playback captures afresh.
				    if(startVal == null)
				    {
					    startVal = ((cVector)field.get(obj)).getArray();
					    startTime = 0f;
					    endTime = times[0];
					    endVal = vals[0];
				    }
			    }
		    
			    else
			    {
				    // Clamping keeps endIndex inside the arrays: times[last] equals total, so the
				    // loop below stops at the last key at most.
				    if(curr > total)
					    curr = total;
					    
				    // Advances past every key the playhead has crossed; with times {0, 1, 2} and
				    // curr 1.5, endIndex moves from 1 to 2, giving the segment from key 1 to key
				    // 2. changed records the crossing for hold mode.
				    while(curr > times[endIndex])
				    {
					    endIndex++;
					    changed = true;
				    }
	
				    startIndex = endIndex - 1;
				    	
				    startVal = vals[startIndex];
				    endVal = vals[endIndex];

				    startTime = times[startIndex];
				    endTime = times[endIndex];
			    }				        	    	    
		    
		    if(type == 0)
		    {
			    // A zero-length segment snaps to the end value with ratio 1.
			    ratio = (endTime > startTime) ? (curr - startTime) / (endTime-startTime) : 1;
			    float x = startVal[0] + ratio * (endVal[0]-startVal[0]);
    	    		    float y = startVal[1] + ratio * (endVal[1]-startVal[1]);
    	    		    float z = startVal[2] + ratio * (endVal[2]-startVal[2]);
    	    		    ((cVector)field.get(obj)).set(x,y,z);
		    }
		    else if(type == 1)
		    {
			    // Hold mode writes only when a key boundary is crossed, setting the value of the
			    // key just passed and notifying obj, which must then be an IEditorObject.
			    if(changed)
			    {
			    	    ((cVector)field.get(obj)).set(startVal[0], startVal[1], startVal[2]);
			    	    ((IEditorObject)obj).NotifyPropertyChanged(fieldname);
			    }
		    }
		    else if(type == 2)
		    { 
			    // Outer control points are clamped to the array ends, so the first and last
			    // segments reuse an end key; tension 1 leaves both tangents unscaled.
			    ratio = (endTime > startTime) ? (curr - startTime) / (endTime-startTime) : 1;
			    float tension=1;
			    splineInterp(	tension, 
		    					ratio, 
		    					vals[Math.max(0,startIndex-1)], 
		    					startVal, 
		    					endVal, 
		    					vals[Math.min(vals.length-1, endIndex+1)],
		    					result);
		    		((cVector)field.get(obj)).set(result[0], result[1], result[2]);
		    }
		
		    
		    // Returns true while the playhead is before the last key; once it reaches total the
		    // final value has been written and playback reports done.
		    if(curr < total)
		    	return true;
		
		    return false;
    		}
    		catch(Exception e)
    		{
    			GameObject.out(e);
    			return false;
    		}
    }
    
    /**
     * Shifts every key's vector by off, moving the whole path while keeping its shape, then
     * refreshes the arrays.
     */
    public void addPositionOffset(cVector off)
    {
    	    ListIterator itr = keyframes.listIterator();
    	    
    	    while(itr.hasNext())
    	    {
    	    	    keyFrame k = (keyFrame)itr.next();
    	    	    k.val.add(off);
    	    }
    	    
    	    buildArrays();
    }



	/**
	 * Returns the live field object; keyFrame copies from it into its own vector.
	 */
	cVector currentVal()
	{
		try
		{
			return (cVector)(field.get(obj));
		}
		catch(Exception e)
		{
			GameObject.out(e);
			return null;
		}
	}
	void setKeyFrameValue(int index, cVector val)
	{
		keyFrame k = (keyFrame)keyframes.get(index);
		
		if(k != null)
			k.val.set(val);
			
		buildArrays();					
	}
	public String getDataString()
	{
		String toret = fieldname;
		for(int i=0;i<times.length; i++)
			toret += ":"+times[i];
		return toret;
	}

	public void start()
	{
		curr = 0f;
		startIndex = 0;
		endIndex = 1;
		startVal = null;
		endVal = null;
		targetKey = -1;
		active = true;
	}
	public int compare(Object k1, Object k2)
	{
		return (int)((((keyFrame)k1).time - ((keyFrame)k2).time)*10000f);
	}

	public void deleteKeyFrame(int index)
	{
		keyframes.remove(index);
		buildArrays();
	}


	/**
	 * Keys are matched exactly and an unknown key is ignored yet returns true. Interpolation takes
	 * 0, 1 or 2 as text; Interp To First Key takes 'true' or 'false'.
	 */
	public boolean setKeyFrameProperty(int index, String key, String val)
	{	
		try
		{		
			if(key.equals("Value"))
			{
				setKeyFrameValue(index, new cVector(val));					
			}
			
			if(key.equals("Time"))
			{
				setKeyFrameTime(index, Float.valueOf(val).floatValue());
			}
			
			if(key.equals("Interpolation"))
			{
				type = Integer.parseInt(val);
			}			
			if(key.equals("Interp To First Key"))
			{
				interpToFirstKey = Boolean.parseBoolean(val);
			}
	
			return true;
		}
		catch(Exception e)
		{
			GameObject.out(e);
			return false;
		}		
			
	}
	/**
	 * A negative index asks for the controller-wide settings rather than one key; their names
	 * match keys accepted by setKeyFrameProperty.
	 */
	public String[] getKeyFramePropertyList(int index)
	{
		try
		{
			if(index < 0)
			{
				return new String[] 
				{
					"Interpolation:"+type,
					"Interp To First Key:"+interpToFirstKey
				};
			}
			
			return new String[] 
			{
				"Value:"+new cVector(vals[index]).toString(),
				"Time:"+times[index],
				"Controller:cVector"
			};
		}
		catch(Exception e)
		{
			GameObject.out(e);
			return null;
		}
	}
	
	public boolean setKeyFrameTime(int index, float time)
	{
		keyFrame k = (keyFrame)keyframes.remove(index);
		if(k == null)
			return false;
		
		k.time = time;
		keyframes.addAscending(k, this);
 	        			
		buildArrays();
		return true;
	}
	/**
	 * Stores the current arrays, the interpolation mode and the first-key flag; setCurrentState
	 * expects all four entries.
	 */
	public Object getCurrentState()
	{
		buildArrays();
		Hashtable hash = new Hashtable();
		hash.put("times", times);
		hash.put("vals", vals);
		hash.put("type", new Integer(type));		
		hash.put("interpToFirstKey", new Boolean(interpToFirstKey));
		return hash;
	}
	
	/**
	 * Restores mode and flag and copies the arrays, but the keyframe list stays as it was until
	 * buildList is called.
	 */
	public void setCurrentState(Object state)
	{
		Hashtable hash = (Hashtable)state;
		
		type = ((Integer)hash.get("type")).intValue();
		interpToFirstKey = ((Boolean)hash.get("interpToFirstKey")).booleanValue();
		
		setFromArrays(	(float[])hash.get("times") ,  
						(float[][])hash.get("vals")); 
	}
	
	/**
	 * Sets the field directly to one key's value, without notifying obj.
	 */
	public boolean setPropFromKeyVal(int keyFrameIndex)
	{
		try
		{
			((cVector)(field.get(obj))).set(
				vals[keyFrameIndex][0],
				vals[keyFrameIndex][1],
				vals[keyFrameIndex][2]);
			
			return true;
		}
		catch(Exception e)
		{
			GameObject.out(e);
			return false;
		}
	}
	
	/**
	 * Returns the list position of the first key strictly within timeThreshold of time, or -1 if
	 * none is.
	 */
	public int getKeyFrameIndex(float time, float timeThreshold) 
	{
		ListIterator itr = keyframes.listIterator();
	
		int count = 0;
		while(itr.hasNext())
		{
			keyFrame k = (keyFrame)itr.next();
			if(Math.abs(k.time - time) < timeThreshold)
				return count;
			count++;
		}
		
		return -1;
	}
	
	public String getFieldName()
	{
		return fieldname;
	}	

	/**
	 * Each keyframe owns its own cVector and copies the source into it, so changing the source
	 * later does not move the key.
	 */
	class keyFrame	
	{
		keyFrame(float time, cVector src)
		{
			this.time = time;
			val.set(src);
		}
		keyFrame(float time, float[] srcarr)
		{
			this.time = time;
			val.set(srcarr);
		}
		float time;
		cVector val = new cVector();
	}
}
