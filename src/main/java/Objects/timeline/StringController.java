/*
 * Steps one String field of an object through keyframes: when playback time passes a key's time,
 * update writes that key's string into the field by reflection and calls NotifyPropertyChanged,
 * which requires the object to be an IEditorObject. Editing methods change the time-sorted
 * keyframes list and then buildArrays refreshes the parallel times and vals arrays that update and
 * the getters read. start or runToKey resets the elapsed time curr and the i1 cursor before update
 * calls. No interpolation is done, whatever type holds.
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

public final class StringController implements Timeline.IController, Comparator {

	Object obj;
	String fieldname;
	Field field;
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
	/** Creates a new instance of StringController */
	public StringController(Object obj,String fieldname,Field field,boolean interpolate) {
			this.obj=obj;
			this.fieldname=fieldname;
			this.field=field;
			// Seeds keys at times 0 and 1, both with the field's current string.
			if (interpolate) {
				keyframes=new LinkedList();
				keyframes.addAscending(new keyFrame(0,currentVal()),this);
				keyframes.addAscending(new keyFrame(1,currentVal()),this);
			}
	}
	/**
	 * Step lookup: returns the string of the last key at or before seconds, or the first key's
	 * when seconds precedes every key; an empty list is logged and gives null.
	 */
	String valAtTime(float seconds){
		try{
				String returnval=null;
				ListIterator it=keyframes.listIterator();
				keyFrame curr=null,next=null;
				while (it.hasNext()){
					next=(keyFrame)it.next();
					if (curr!=null && seconds<next.time) break;
					curr=next;
				}
				returnval=curr.val;//scene use set(step interpolation)
				return returnval;
		}
		catch(Exception E){GameObject.out(E);}
		return null;
	}
	/**
	 * The argument is used as a key index, not a time: that key takes the field's current string.
	 */
	public boolean setKeyValFromProp(int seconds){
				setKeyFrameValue(seconds,currentVal());
				buildArrays();
				return true;
	}
	/**
	 * The new key copies the string in effect at that time.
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
	 * Index of the next key to write; it only grows during a run, so each key is written at most
	 * once per start.
	 */
	int i1=0;
	/**
	 * For times {1,2} and vals {"a","b"}: at curr 0.5 nothing is written and true is returned; at
	 * 1.5 "a" is written and i1 becomes 1; at 2.0 "b" is written, i1 reaches 2 and false is
	 * returned.
	 */
	public boolean update(Object obj,float time){
			try {
					if (times.length<1) return false;// make sure no null pointer errors happen
					boolean retval=true;
					curr+=time;
					// In target mode the target string is written once curr reaches targetTime and
					// that call returns false; until then the field is untouched and true is
					// returned.
					if (targetKey>-1){
						if (targetKey>=times.length) return false;//the indexed key frame hasn't been created
						else if (curr>=targetTime) {
								field.set(obj,vals[targetKey]);
								((IEditorObject)obj).NotifyPropertyChanged(fieldname);
								targetKey=times.length+1;//trigger killing of the controller
								return false;
						}
						return retval;
					} else
					if (curr<times[0]) return true;
					// Writes each due key in order; with several due in one step the field ends on
					// the latest, and each write is notified.
					do {
						if (times[i1]<=curr) {
							field.set(obj,vals[i1]);
							((IEditorObject)obj).NotifyPropertyChanged(fieldname);
							i1++;
						} else break;
						if (i1>=vals.length) return false;
					} while (true);
					return retval;
			}
			catch(Exception E){GameObject.out(E);}
			return false;
	}
	public void addPositionOffset(cVector translation){}
	/**
	 * A failed read or a non-String value is logged and gives null.
	 */
	String currentVal(){
		try {
			return (String)field.get(obj);
		}
		catch(Exception E){GameObject.out(E);}
		return null;
	}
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
					"Controller:String"
			};
		}
		catch(Exception E){GameObject.out(E);}
		return null;
	}
	/**
	 * Removing and reinserting keeps the list sorted, so the key's index can change.
	 */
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
	 * Writes the key's string without calling NotifyPropertyChanged.
	 */
	public boolean setPropFromKeyVal(int index){
		try {
			field.set(obj,vals[index]);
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
