/*
 * Runs script keyframes: each key holds a string that GameObject.evaluator.evalString runs against
 * the object passed to update once playback time passes the key's time. Keys live in a list sorted
 * by time and are mirrored into parallel times and vals arrays by buildArrays after each edit,
 * since playback reads only the arrays. start or runToKey resets the elapsed time and the i1
 * cursor before update calls. The Field argument is not stored and fieldname is only reported
 * back.
 */
package Objects.timeline;

import BaseClasses.GameObject;

import Objects.Timeline;

import Utils.Collections.Comparator;
import Utils.Collections.LinkedList;
import Utils.Collections.ListIterator;
import Utils.Geom.cVector;

import java.lang.reflect.Field;
import java.util.Hashtable;

public final class ObjectController implements Timeline.IController, Comparator {

	Object obj;
	String fieldname;
	float curr=0;
	LinkedList keyframes;
	float[] times;
	String[] vals;
	boolean active=false;
	int type=0;
	int targetKey=-1; //for specifying a certain key frame to go to
	float targetTime=0; //if a keyframe has been specified, the time to reach it in
	public boolean setInterpolationType(int type){
		this.type=type;
		return true;
	}
	public void buildList(){
			keyframes=new LinkedList();
			int i;
			if (times!=null)
				for (i=0;i<times.length;i++)
					keyframes.addAscending(new keyFrame(times[i],vals[i]),this);
	}
	public void buildArrays (){
			times=new float[keyframes.size()];
			vals=new String[times.length];
			ListIterator it=keyframes.listIterator();
			int i=0;
			while (it.hasNext()){
				keyFrame k=(keyFrame)it.next();
				times[i]=k.time;
				vals[i]=k.val;
				i++;
			}
	}
	public void setFromArrays(float[] times,String[] vals){
			this.times=new float[times.length];
			this.vals=new String[vals.length];
			System.arraycopy(times,0,this.times,0,times.length);
			System.arraycopy(vals,0,this.vals,0,vals.length);
	}
	/**
	 * Only a String replaces the script; other types leave it as it was and still return true.
	 */
	public boolean setKeyFrameVal(int index, Object math){
		try {
				keyFrame k=(keyFrame)keyframes.get(index);
				if (k==null) return false;
				if (math instanceof String) k.val=(String)math;
				buildArrays();
				return true;
		}
		catch(Exception E){	GameObject.out(E);}
		return false;
	}
	public Object getKeyFrameVal(int index){
		return ""+vals[index];
	}

	class keyFrame {
		float time;
		String val;
		keyFrame(float t,String v){
			time=t;
			val=v;
		}
	}
	/** Creates a new instance of ObjectController */
	public ObjectController(Object obj,String fieldname,Field field,boolean interpolate) {
			this.obj=obj;
			this.fieldname=fieldname;
			// Seeds keys at times 0 and 1 with null scripts.
			if (interpolate) {
				keyframes=new LinkedList();
				keyframes.addAscending(new keyFrame(0,null),this);
				keyframes.addAscending(new keyFrame(1,null),this);
			}
	}
	/**
	 * Step lookup: returns the script of the last key at or before seconds, or the first key's
	 * when seconds precedes every key; an empty list is logged and gives null.
	 */
	String valAtTime(float seconds){
		try{
				String returnval=null;
				ListIterator it=keyframes.listIterator();
				keyFrame curr=null,next=null;
				while (it.hasNext()){
					next=(keyFrame)it.next();
					if (curr!=null && next.time>seconds) {
						break;
					}
					curr=next;
				}
				returnval=curr.val;//scene use set(step interpolation)
				return returnval;
		}
		catch(Exception E){GameObject.out(E);}
		return null;
	}
	/**
	 * There is no property to capture into a script, so this does nothing and reports success.
	 */
	public boolean setKeyValFromProp(int seconds){
				return true;
	}
	/**
	 * The new key copies the script in effect at that time.
	 */
	public void   addKeyFrame	(float seconds){
				keyframes.addAscending(new keyFrame(seconds,valAtTime(seconds)),this);
				buildArrays();
	}

	public void runToKey(int target,float time){
		curr=0;
		i1=0;
		targetKey=target;
		targetTime=time;
		active=true;
	}
	/**
	 * Index of the next key to run; it only grows during a run, so each script runs at most once
	 * per start.
	 */
	int i1=0;
	/**
	 * For times {0,0.5,1}, an update of 0.6 runs keys 0 and 1 and leaves i1 at 2; a further 0.5
	 * runs key 2 and returns false because every key has run.
	 */
	public boolean update(Object obj,float time){
			try {
					if (times.length<1) return false;// make sure no null pointer errors happen
					boolean retval=true;
					curr+=time;
					// In target mode the target script runs once, when curr reaches targetTime,
					// and that call returns false; until then the call returns true.
					if (targetKey>-1){
						if (targetKey>=times.length) return false;//the indexed key frame hasn't been created
						else if (curr>=targetTime) {
								GameObject.evaluator.evalString(vals[targetKey],obj);
								targetKey=times.length+1;//trigger killing of the controller
								return false;
						}
					} else
					if (!(curr<times[0]))
					do {
						// Runs every due key in order, so one large step can run several scripts
						// in a single call.
						if (times[i1]<=curr) {
							GameObject.evaluator.evalString(vals[i1],obj);
							i1++;
						}
						else break;
						if (i1>=vals.length) return false;
					} while (true);
					return retval;
			}
			catch(Exception E){GameObject.out(E);}
			return false;
	}
	public void addPositionOffset(cVector translation){}
	void setKeyFrameValue(int index, String val){
		keyFrame k =(keyFrame) keyframes.get(index);
		if (k!=null) k.val=val;
		buildArrays();
	}
	public String getDataString(){
		String ret=fieldname;
		for (int i=0;i<times.length;i++)
			ret+=":"+times[i];
		return ret;
	}
	public void start(){
		curr=0;
		i1=0;
		active=true;
	}
	/**
	 * Time difference scaled by 10000 and truncated, so keys less than 0.0001 s apart compare
	 * equal.
	 */
	public int compare(Object obj1,Object obj2){
		return (int)((((keyFrame)obj1).time-((keyFrame)obj2).time)*10000);
	}
	public void	deleteKeyFrame	(int keyFrameIndex){
		keyframes.remove(keyFrameIndex);
		buildArrays();
	}
	public boolean setKeyFrameProperty(int index, String name, String newVal){
		try {
			if (name.equals("Value"))	 	 setKeyFrameValue(index,newVal);
			if (name.equals("Time"))	 	 setKeyFrameTime(index,Float.valueOf(newVal).floatValue());
			return true;
		}
		catch(Exception E){GameObject.out(E);}
		return false;
	}
	/**
	 * Every valid index gives the same three entries; a bad index is logged and gives null.
	 */
	public String[] getKeyFramePropertyList	(int keyFrameIndex){
		try {
			return new String[]{
					"Value:"+vals[keyFrameIndex],
					"Time:"+times[keyFrameIndex],
					"Controller:Object Script"
			};
		}
		catch(Exception E){GameObject.out(E);}
		return null;
	}
	public boolean setKeyFrameTime	(int keyFrameIndex, float fVal){
			keyFrame k=(keyFrame)keyframes.remove(keyFrameIndex);
			if (k==null) return false;
			k.time=fVal;
			keyframes.addAscending(k,this);
			buildArrays();
			return true;
	}
	/**
	 * Rebuilds the arrays first so the snapshot matches the list.
	 */
	public Object getCurrentState(){
		buildArrays();
		Hashtable h=new Hashtable();
		h.put("times",times);
		h.put("vals",vals);
		return h;
	}
	/**
	 * Only the arrays are restored; buildList must run afterwards before list-based edits see
	 * them.
	 */
	public void setCurrentState(Object state){
		Hashtable h=(Hashtable)state;
		float[] times=(float[])h.get("times");
		String[] vals=(String[])h.get("vals");
		setFromArrays(times,vals);
	}
	/**
	 * Runs the script against the object given to the constructor, not the one update receives.
	 */
	public boolean setPropFromKeyVal(int index){
		try {
			GameObject.evaluator.evalString(vals[index],obj);
			return true;
		}
		catch(Exception E){GameObject.out(E);}
		return false;
	}
	/**
	 * Returns the index of the first key whose time is strictly within threshold of time, or -1.
	 */
	public int getKeyFrameIndex(float time,float threshold){
		int index=0;
		ListIterator it=keyframes.listIterator();
		while (it.hasNext()){
			keyFrame k= (keyFrame)it.next();
			//get index to time
			if (Math.abs(k.time-time)<threshold) return index;
			index++;
		}
		return -1;
	}
	public String getFieldName(){
		return fieldname;
	}
}
