/*
 * Animates one int field of an object over time from keyframes, reading and writing the field by
 * reflection. Editing methods change the keyframes list, which is kept sorted by time, and then
 * call buildArrays, because update and the property getters read only the parallel times and vals
 * arrays. Playback starts with start or runToKey, which reset the shared cursor fields. Each later
 * update adds a time step to curr and writes a linearly interpolated (type 0) or stepped (type 1)
 * value, returning false once the run has ended.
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

public final class IntegerController implements Timeline.IController, Comparator {

	Object obj;
	String fieldname;
	Field field;
	float curr=0;
	LinkedList keyframes;
	float[] times;
	int[] vals;
	boolean active=false;
	int type=0;
	boolean interpToFirstKey=true;//interpolate to first key when timeline active and game time < first key
	int targetKey=-1; //for specifying a certain key frame to go to
	float targetTime=0; //if a keyframe has been specified, the time to reach it in

	public boolean setInterpolationType(int type){
		this.type=type;
		return true;
	}
	/**
	 * Rebuilds the sorted list from the arrays, as needed after setFromArrays or setCurrentState;
	 * with no times the list is left empty.
	 */
	public void buildList(){
			keyframes=new LinkedList();
			int i;
			if (times!=null)
				for (i=0;i<times.length;i++)
					keyframes.addAscending(new keyFrame(times[i],vals[i]),this);
	}
	/**
	 * Copies the list, already in ascending time order, into fresh parallel arrays so index i of
	 * times and vals describes the same key.
	 */
	public void buildArrays (){
			times=new float[keyframes.size()];
			vals=new int[times.length];
			ListIterator it=keyframes.listIterator();
			int i=0;
			while (it.hasNext()){
				keyFrame k=(keyFrame)it.next();
				times[i]=k.time;
				vals[i]=k.val;
				i++;
			}
	}

	public void setFromArrays(float[] times,int[] vals){
			this.times=new float[times.length];
			this.vals=new int[vals.length];
			System.arraycopy(times,0,this.times,0,times.length);
			System.arraycopy(vals,0,this.vals,0,vals.length);
	}
	/**
	 * A Float is truncated toward zero (2.7f gives 2) and an Integer is stored as is; any other
	 * type leaves the value unchanged but still returns true, while a bad index is logged and
	 * gives false.
	 */
	public boolean setKeyFrameVal(int index, Object math){
			try {
				keyFrame k=(keyFrame)keyframes.get(index);
				if (k==null) return false;
				if (math instanceof Float) k.val=(int)((Float)math).floatValue();
				else if (math instanceof Integer) k.val=(Integer)math;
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
		int val;
		keyFrame(float t,int v){
			time=t;
			val=v;
		}
	}
	/** Creates a new instance of IntegerController */
	public IntegerController(Object obj,String fieldname,Field field,boolean interpolate) {
			this.obj=obj;
			this.fieldname=fieldname;
			this.field=field;
			// With interpolate set, two keys are seeded at times 0 and 1, both holding the field's
			// current value; otherwise the list stays null until buildList runs.
			if (interpolate) {
				keyframes=new LinkedList();
				keyframes.addAscending(new keyFrame(0,currentVal()),this);
				keyframes.addAscending(new keyFrame(1,currentVal()),this);
			}
	}
	/**
	 * Walks the sorted list so curr ends as the last key at or before seconds and next as the
	 * first key after it; before the first key both are that key, past the last both are the last,
	 * and then v is 0. For keys (0,10) and (2,30) at 0.5 s, v is 0.25 and the result is 15. Types
	 * other than 0 and 1 give 0.
	 */
	int valAtTime(float seconds){
		try{
				int returnval=0;
				ListIterator it=keyframes.listIterator();
				keyFrame curr=null,next=null;
				while (it.hasNext()){
					next=(keyFrame)it.next();
					if (seconds<next.time) break;
					curr=next;
				}
				if (curr==null) curr=next;
				//for values
				if (type==0)
				{//animation use linear interpolation
					float v=(next.time>curr.time)?(seconds-curr.time)/(next.time-curr.time):0;
					returnval=(int)(((next.val-curr.val)*v)+curr.val);
				} else
				if (type==1) returnval=curr.val;//scene use set(step interpolation)
				return returnval;
		}
		catch(Exception E){GameObject.out(E);}
		return 0;
	}
	/**
	 * The argument is used as a key index, not a time: the key at that index takes the field's
	 * current value.
	 */
	public boolean setKeyValFromProp(int seconds){
				setKeyFrameValue(seconds,currentVal());
				buildArrays();
				return true;
	}
	/**
	 * The new key is seeded with the value the existing keys already produce at that time.
	 */
	public void   addKeyFrame	(float seconds){
				keyframes.addAscending(new keyFrame(seconds,valAtTime(seconds)),this);
				buildArrays();
	}

	/**
	 * Makes update ease from the field's value at the next call (first is set so it is captured
	 * then) to key target over time seconds, ignoring the keys' own times.
	 */
	public void runToKey(int target,float time){
		curr=0;
		prevIndex=0;
		nextIndex=0;
		targetKey=target;
		targetTime=time;
		first=true;
		active=true;
	}
	/**
	 * Playback cursor shared by update, start and runToKey; nextIndex only grows during a run, so
	 * each update scans forward from where the previous one stopped.
	 */
	int prevIndex=0; //next index shouldn't be < this
	int nextIndex=0; //index of times[] bigger than current time
	int prevVal,nextVal; //values at current indices
	float prevTime,nextTime; //times at current indices
	boolean first;
	/**
	 * time is the step added to the elapsed curr. For times {0,1,2}, vals {0,10,30} and curr 1.5,
	 * nextIndex stops at 2, the span is keys 1 to 2, v is 0.5 and the field gets 20.
	 */
	public boolean update(Object obj,float time){
		try {
			boolean retval=true,honk=false;
			curr+=time;
			float maxtime=times[times.length-1];
			if (targetKey>-1){
				if (targetKey>=times.length) return false;//the indexed key frame hasn't been created
				if (first) {
					prevVal=((Integer)field.get(obj)).intValue();
					prevTime=0;
					nextTime=targetTime;
					nextVal=vals[targetKey];
					first=false;
				}
				// Clamping curr to targetTime makes v equal 1 below, so type 0 writes exactly the
				// target value on this last call.
				if (curr>targetTime) {
					// This makes the next call take the return false above. Step mode writes the
					// target.
					targetKey=times.length;// trigger killing of the controller
					curr=targetTime;
					prevVal=nextVal;
					honk=true;
				}
			} else
			//animate normally
			if (!(curr<times[0])){
				// Clamping keeps curr from passing the last key, so nextIndex stays inside the
				// arrays.
				if (curr>maxtime) curr=maxtime;//clamp
				// honk records that at least one key was crossed on this call; step mode writes
				// only then.
				while (curr>times[nextIndex]) {
					nextIndex++;
					honk=true;
				}
				prevIndex=nextIndex-1;
				prevTime=times[prevIndex];
				nextTime=times[nextIndex];
				prevVal=vals[prevIndex];
				nextVal=vals[nextIndex];
			}
			//interpolate to first key
			else {
				// Before the first key, the field's value at the first call is captured as time 0
				// and eased toward key 0; with interpToFirstKey off the field is left untouched
				// and playback goes on.
				if (interpToFirstKey){
					if (first) {
						prevTime=0;
						prevVal=((Integer)field.get(obj)).intValue();
						nextTime=times[0];
						nextVal=vals[0];
						first=false;
					}
				} else return true;
			}
			float tempval=0;
			if 	(type==0) //for values
				{//animation use linear interpolation
					// Equal span times give v 1, jumping straight to nextVal.
					float v=(nextTime>prevTime) ? (curr-prevTime)/(nextTime-prevTime) : 1;
					tempval=((nextVal-prevVal)*v)+prevVal;
				} else if (type==1 && honk){
					//first set to current val to time it at endtime;
					field.set(obj,new Integer(prevVal));
					((IEditorObject)obj).NotifyPropertyChanged(fieldname);
				}

			// Type 0 writes on every call; step mode wrote above, only on a crossing and with
			// notification.
			if (type==0) field.set	(obj,new Integer((int)tempval));
			// Returns false once curr reaches the last key time, in target mode as well.
			if (!(curr<maxtime)) return false;
			return retval;
		}
		catch(Exception E){GameObject.out(E);}
		return false;
	}
	public void addPositionOffset(cVector translation){}
	/**
	 * A failed read is logged and read as 0.
	 */
	int currentVal(){
		try {
			Integer i=(Integer)field.get(obj);
			return i.intValue();
		}
		catch(Exception E){GameObject.out(E);}
		return 0;
	}
	void setKeyFrameValue(int index, int val){
		keyFrame k =(keyFrame) keyframes.get(index);
		if (k!=null) k.val=val;
		buildArrays();
	}
	/**
	 * For field x with keys at 0 and 1 this gives "x:0.0:1.0".
	 */
	public String getDataString(){
		String ret=fieldname;
		for (int i=0;i<times.length;i++)
			ret+=":"+times[i];
		return ret;
	}
	public void start(){
		curr=0;
		prevIndex=0;
		nextIndex=0;
		targetKey=-1;
		first=true;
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
	/**
	 * Names are tested independently and a name matching none still returns true; parse failures
	 * are logged and give false.
	 */
	public boolean setKeyFrameProperty(int index, String name, String newVal){
		try {
			if (name.equals("Value"))	 	 setKeyFrameValue(index,Integer.parseInt(newVal));
			if (name.equals("Time"))	 	 setKeyFrameTime(index,Float.valueOf(newVal).floatValue());
			if (name.equals("Interpolation"))type=Integer.parseInt(newVal);
			if (name.equals("Interp To First Key"))interpToFirstKey=Boolean.valueOf(newVal).booleanValue();
			return true;
		}
		catch(Exception E){GameObject.out(E);}
		return false;
	}
	/**
	 * A negative index lists the controller-wide settings, in the same name:value form whose names
	 * setKeyFrameProperty accepts.
	 */
	public String[] getKeyFramePropertyList	(int keyFrameIndex){
		try {
			if (keyFrameIndex<0) return new String[]{
					"Interpolation:"+type,
					"Interp To First Key:"+interpToFirstKey
			};
			return new String[]{
					"Value:"+vals[keyFrameIndex],
					"Time:"+times[keyFrameIndex],
					"Controller:Integer"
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
		h.put("type",new Integer(type));
		h.put("interpToFirstKey",new Boolean (interpToFirstKey));
		return h;
	}
	/**
	 * Only the arrays are restored, copied by setFromArrays; buildList must run afterwards before
	 * list-based edits see them.
	 */
	public void setCurrentState(Object state){
		Hashtable h=(Hashtable)state;
		type=((Integer)h.get("type")).intValue();
		float[] times=(float[])h.get("times");
		int[] vals=(int[])h.get("vals");
		interpToFirstKey=((Boolean)h.get("interpToFirstKey")).booleanValue();
		setFromArrays(times,vals);
	}
	/**
	 * Writes the key's value without calling NotifyPropertyChanged.
	 */
	public boolean setPropFromKeyVal(int index){
		try {
			field.set(obj,new Integer(vals[index]));
			return true;
		}
		catch (Exception E){GameObject.out(E);}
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
