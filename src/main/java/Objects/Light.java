/*
 * Editor and runtime light that mirrors its settings into a renderer group holding one renderer
 * light. Most property setters store a value and then call postCreate, which tears down any
 * existing group and light and rebuilds them from the fields; the attenuation setters first
 * recompute lightRange with CalcRange. Position and orientation changes go through UpdateXForm,
 * which moves the group and refreshes the quad tree. Timeline references register the light for
 * per-frame render events that reapply its fields, while flicker or pulse registers it for
 * post-render events that animate the range. getCurrentState and setCurrentState convert the
 * settings to and from a Hashtable.
 */
package Objects;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;
import BaseClasses.IPostRenderEvent;
import BaseClasses.IRenderEvent;
import BaseClasses.WorldGroup;

import Utils.Geom.cVector;

import java.util.Hashtable;

import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTLight;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTVector3D;

public final class Light extends BaseEditorObject implements IRenderEvent, IPostRenderEvent {
	
         /**
          * Only the low 24 bits are read, as red, green and blue bytes, so the top byte has no
          * effect on the renderer light; getCurrentState omits the value when it equals this
          * default.
          */
         public int lightColor = 0xFFFFFFFF;
         /**
          * getCurrentState omits this default of 0.3 from the saved table.
          */
         private float lightSize = 0.3f;
         public LightType lightType = new LightType();
         private boolean showLight = false;
         private boolean showRange = false;
         /**
          * init and the attenuation setters overwrite this with CalcRange, and it changes every
          * frame while pulsing.
          */
         public float lightRange = 100;
         public float lightMultiply = 1;
         public float constantAttenuation = 1;
         public float linearAttenuation = 0;
         public float quadraticAttenuation = 0;
         private cVector rotation = new cVector();
         /**
          * Sits on the stage, or inside another group after attachTo, and the renderer light hangs
          * under it; it is null while nothing is built.
          */
         private WTGroup lightGroup = null;
         private WTLight lightObject = null;
         private WTModel lightMesh = null;
         private WTModel rangeMesh = null;
         public int lightMask = 0xFFFFFFFF;
         private boolean enabled = true;
         private boolean attached = false;
         /**
          * A value of -1 means the light is not in the render event list; the list records the
          * slot through setRenderEventIndex.
          */
         private int render_index = -1;
         private int post_index = -1;
         private boolean flickerLight = false;
         // Private data used to make a light flicker
         private boolean flickerDirection = false;
         private float flickerRate = 1;
         /**
          * The current animated range while flickering; it wanders between 0 and lightRange.
          */
         private float flickerRange = 0;
         private boolean pulseLight = false;
         // Private data used to make a light pulse
         private boolean pulseDirection = false;
         /**
          * Pulse bounds and step, set together by adjust_pulse.
          */
         private float pulseMin = 0;
         private float pulseMax = 100;
         private float pulseRate = 1;
	 
	  /**
	   * An unrecognised name makes the type Unknown, for which postCreate builds a group but no
	   * light object.
	   */
	  public void set_lightType( final String type )
	  {
	    lightType.setType( type );
	    postCreate();
	  }
     
	  public void setRotation( final float rx, final float ry, final float rz, final float r ) {
	   super.setRotation( rx, ry, rz, r );
	  }

	  public void setRotation( final float rx, final float ry, final float rz, final float r, final int o ) {
	    super.setRotation( rx, ry, rz, r, o );
	  }
	   
	  public float get_lightRange() {
	  	return lightRange;
	  }
	  
	  public void set_lightRange( float lrange ) {
		  lightRange = lrange;
		  postCreate();
	  }

          public float get_constantAttenuation() {
	  	return constantAttenuation;
	  }

          /**
           * Attenuation changes alter the reach, so the range is recomputed before the rebuild;
           * this replaces any value set through set_lightRange.
           */
          public void set_constantAttenuation(float attenuation) {
		  constantAttenuation = attenuation;
                  lightRange = CalcRange();
		  postCreate();
	  }

          public boolean get_showRange() {
	  	return showRange;
	  }

          public void set_showRange(boolean showRangeVal) {
		  showRange = showRangeVal;
		  postCreate();
	  }

          public int get_lightColor() {
	  	return lightColor;
	  }
	  
	  public void set_lightColor( int lcolor ) {
		  lightColor = lcolor;
		  postCreate();
	  }
	  
	  public void enable()
	  {
              setEnabled( true );
	  }
          
	  public void disable()
	  {
	    setEnabled( false );
	  }

	  public void moveBy( final float x, final float y, final float z )
	  {
		  super.moveBy(x, y, z);
        	  UpdateXForm();
	  }

	  public boolean get_showLight() {
	  	return showLight;
	  }

	  public void set_showLight( boolean show ) {
		  showLight = show;
		  postCreate();
	  }
   
	  /**
	   * Copies the light settings onto the base copy, then positions it and calls postCreate so it
	   * builds renderer objects from them.
	   */
	  public Object clone() {
        	Light newsc = (Light)super.clone();
        	newsc.lightColor = lightColor;
		newsc.lightType.setType(lightType.toString());
		newsc.lightSize = lightSize;
		newsc.showLight = showLight;
		newsc.showRange = showRange;
		newsc.lightRange = lightRange;
		newsc.lightMultiply = lightMultiply;
		newsc.lightMask = lightMask;
                newsc.constantAttenuation = constantAttenuation;
                newsc.linearAttenuation = linearAttenuation;
                newsc.quadraticAttenuation = quadraticAttenuation;
                // Copy flicker data
                newsc.flickerLight = flickerLight;
                newsc.flickerRate = flickerRate;
		// Update the position right away
        	newsc.setPosition(position);
		// Try to create gameobject light data from what we have already
		newsc.postCreate();
        	return newsc;
      	  }
	  
	  /**
	   * Counts down timeline users and clamps at 0; at zero the light leaves the render event
	   * list, so handleRenderEvent stops reapplying fields.
	   */
	  public void removeTimelineRef() {
	   --timelineRef;
	   if( timelineRef <= 0 ) {
	     timelineRef = 0;
	     if( render_index > -1 )
	       GameObject.removeFromRenderEventList( this );
	   }
	  }
          
	  /**
	   * Always returns 0. The first four blocks release whatever the previous call built, so
	   * calling it repeatedly never leaves an old group on the stage.
	   */
	  public int postCreate()
	  {
    		// If we have previously loaded lightdata, it's time to destroy it!
    		if (lightGroup != null && lightMesh != null) {
	  		((WTContainer)lightGroup).detach();
			((WTObject)lightMesh).setUserData("");
    			lightMesh = null;
		}
		if (lightObject != null && rangeMesh != null) {
	  		((WTContainer)lightObject).detach();
			((WTObject)rangeMesh).setUserData("");
    			rangeMesh = null;
		}
		if (lightGroup != null && lightObject != null) {
	  		lightGroup.removeObject(lightObject);
			((WTObject)lightObject).setUserData("");
    			lightObject = null;
		}
    		if (lightGroup != null) {
			((WTObject)lightGroup).setUserData("");
			GameObject.stage.removeObject(lightGroup);
    			lightGroup = null;
		}
    		// LightType.toString returns these same compile-time string constants, so the identity
    		// comparisons below match the literals.
    		String lType = lightType.toString();
		// In low graphics mode we don't create anything
		if (GameObject.detailLevel == 0 && (flickerLight == false) && (pulseLight == false)) {
			// If the light type is Ambient then set the color for the current map version
			if (lType == "Ambient") {
				// Ambient lights are still built at detail level 0, with their color taken from
				// this array by the current level file id, which must lie in 0 to 3.
				int[] bcolor = new int[4];
				bcolor[1] = 0xD2D2D2;
				bcolor[2] = 0xC0C0C0;
				bcolor[3] = 0xFFFFFF;
				lightColor = bcolor[GameObject.currentLevelFileID];
			} else {
	       			// Other types return with no group or light, so the frame handlers and
	       			// updateVisibility find null fields and do nothing.
	       			UpdateXForm();
        			updateVisibility(0.0f);
				return 0;
			}
		}

    		lightGroup = GameObject.wt.createGroup();
		((WTObject)lightGroup).setName(objectName+" : lightGroup");
	        ((WTObject)lightGroup).setUserData(this);
                // Add the group to the stage
                GameObject.stage.addObject(lightGroup);
                // Add the light to the group
    		if (lType == "Ambient") {
                	// createLight gets 0 for ambient and 1 for both point kinds; an Unknown type
                	// leaves lightObject null, so only the empty group exists.
                	lightObject = GameObject.wt.createLight(0);
		} else if (lType == "Point") {
                	lightObject = GameObject.wt.createLight(1);
		} else if (lType == "DynamicPoint") {
                	lightObject = GameObject.wt.createLight(1);
		}
                if( lightObject != null )
                {
		        ((WTObject)lightObject).setName(objectName+" : lightObject");
                   	// Splits the color into channels; for example, 0xFF8040 gives 255, 128 and 64.
                   	lightObject.setColor( (lightColor>>16)&0xFF,(lightColor>>8)&0xFF,lightColor&0xFF);
			// Applies the mask, or 0 when the light is disabled.
			updateLightMask();
			lightObject.setRange(lightRange);
                        lightObject.setConstantAttenuation(constantAttenuation);
                        lightObject.setLinearAttenuation(linearAttenuation);
                        lightObject.setQuadraticAttenuation(quadraticAttenuation);
		        ((WTObject)lightObject).setUserData(this);
			lightGroup.addObject( lightObject );
		}
		// An animated light is registered for post-render updates on every rebuild.
		if (flickerLight || pulseLight) {
			GameObject.addToPostRenderEventList(this);
		}
       		// Applies the stored position, orientation and visibility to the freshly built group.
       		UpdateXForm();
        	updateVisibility(0.0f);
		return 0;
	  }

          public void set_flickerRate( float flrate ) {
		  flickerRate = flrate;
	  }

          public float get_flickerRate() {
	  	return flickerRate;
	  }

          /**
           * Any earlier registration is removed first; after that the light is added if flicker is
           * now on, or removed again if it is off.
           */
          public void set_flicker( boolean flicker ) {
		  if (flickerLight) {
			GameObject.removeFromPostRenderEventList(this);
		  }
		  flickerLight = flicker;
		  if (flickerLight) {
			GameObject.addToPostRenderEventList(this);
		  } else {
			GameObject.removeFromPostRenderEventList(this);
		  }
	  }

          public boolean get_flicker() {
		  return flickerLight;
	  }

          /**
           * Uses the same remove-then-add sequence as set_flicker, keyed on the pulse flag.
           */
          public void set_pulse( boolean pulse ) {
		  if (pulseLight) {
			GameObject.removeFromPostRenderEventList(this);
		  }
		  pulseLight = pulse;
		  if (pulseLight) {
			GameObject.addToPostRenderEventList(this);
		  } else {
			GameObject.removeFromPostRenderEventList(this);
		  }
	  }

          public void NotifyPropertyChanged(String propertyName) {
            super.NotifyPropertyChanged(propertyName);
	  }

          public float get_lightMultiply() {
	  	return lightMultiply;
	  }
          
          public void set_lightMultiply(float lightm) {
		  lightMultiply = lightm;
	  }

          /**
           * Each position overload ends with UpdateXForm, so the renderer group and the quad tree
           * follow the base position.
           */
          public void setPosition(WTVector3D pos)
          {
        	  super.setPosition(pos.getX(), pos.getY(), pos.getZ());
        	  UpdateXForm();
          }

          public void setPosition(float x, float y, float z)
          {
                  super.setPosition(x, y, z);
                  UpdateXForm();
          }

          public void setPosition(cVector pos)
          {
        	  super.setPosition(pos);
        	  UpdateXForm();
          }

          public float get_linearAttenuation() {
	  	return linearAttenuation;
	  }

          public void set_linearAttenuation(float linear) {
		  linearAttenuation = linear;
                  lightRange = CalcRange();
		  postCreate();
	  }
          
          /**
           * GameObject.maskFromString also receives the current mask, and the result reaches the
           * renderer light right away only if one is built.
           */
          public void setLightMask(String mask) {
             lightMask = GameObject.maskFromString( mask, lightMask );
    	     if (lightObject != null) {
			updateLightMask();
    	     }
          }

          public String getLightMask() {
            return GameObject.stringFromMask(lightMask);
          }
          
	  /**
	   * Runs after each frame only while a renderer light exists; fMod is not read.
	   */
	  public void handlePostRenderEvent(float fMod) {
		if (lightObject == null) return;
		if (flickerLight) {
			if (flickerDirection) {
         			// Each frame moves the range by a random amount in [0, flickerRate), bouncing
         			// at lightRange and at 0; with rate 1 and range 100 a full sweep takes at
         			// least 100 frames.
         			flickerRange += Math.random() * flickerRate;
				if (flickerRange > lightRange) {
         				flickerRange = lightRange;
					flickerDirection = (!flickerDirection);
				}
				lightObject.setRange(flickerRange);
			} else {
         			flickerRange -= Math.random() * flickerRate;
				if (flickerRange < 0) {
         				flickerRange = 0;
					flickerDirection = (!flickerDirection);
				}
				lightObject.setRange(flickerRange);
			}
		}
		if (pulseLight) {
			if (pulseDirection) {
         			// Pulse changes lightRange itself. For example, with max 100 and rate 10,
         			// rising from 90 reaches 100, skips setRange and reverses. When both effects
         			// run, the pulse value is set last in the frame.
         			lightRange += pulseRate;
				if (lightRange < pulseMax) {
					lightObject.setRange(lightRange);
				} else {
					pulseDirection = (!pulseDirection);
				}
			} else {
         			lightRange -= pulseRate;
				if (lightRange > pulseMin) {
					lightObject.setRange(lightRange);
				} else {
					pulseDirection = (!pulseDirection);
				}
			}
		}
          }

	  /**
	   * The range is derived from color and attenuation after base initialisation, replacing any
	   * loaded range.
	   */
	  public int init() {
	    super.init();
            lightRange = CalcRange();
	    return 0;
	  }
	  
	  public cVector get_rotation()
	  {
	    return rotation;
          }
	  
	  public float get_lightSize()
	  {
	    return lightSize;
	  }
	  
          /**
           * An ambient light stays visible whatever the view, object and world-group flags say;
           * distance is not consulted.
           */
          public void updateVisibility(float distance) {
        	boolean show = ( in_view && visible && worldgroup.visible );
		if (lightType.getType() == LightType.iAmbient) {
			show = true;
		}
        	if (lightGroup != null)	{
          		((WTContainer)lightGroup).setVisible( show );
        	}
        	if (lightObject != null) {
          		((WTContainer)lightObject).setVisible( show );
        	}
      	  }

	  public void set_lightSize( float lsize )
	  {
	    lightSize = lsize;
	    postCreate();
	  }
	  
          /**
           * While a timeline holds a reference, this pushes the fields to the renderer light every
           * frame, so values written to the public fields take effect without a rebuild.
           */
          public void handleRenderEvent( float distance ) {
		if ((timelineRef > 0) && (lightObject != null)) {
                   	lightObject.setColor( (lightColor>>16)&0xFF,(lightColor>>8)&0xFF,lightColor&0xFF);
			updateLightMask();
			lightObject.setRange(lightRange);
                        lightObject.setConstantAttenuation(constantAttenuation);
                        lightObject.setLinearAttenuation(linearAttenuation);
                        lightObject.setQuadraticAttenuation(quadraticAttenuation);
		}
	  }	  

	  /**
	   * Only the first reference registers the light, because registration sets render_index to a
	   * non-negative slot.
	   */
	  public void addTimelineRef() {
	   ++timelineRef;
           if( render_index < 0 )
             GameObject.addToRenderEventList( this );
	  }
	  
	  public int getPostRenderEventIndex() {
	    return post_index;
	  }

	  public void setPostRenderEventIndex( int index) {
	    post_index = index;
	  }

    /**
     * Returns the names of the four action methods this light offers by name.
     */
    public String[] getMethods() 
	  {
      return new String[] { "setEnabled", "enable", "disable", "setLightMask" };
    }
   
    public void setOrientationVector(float fx, float fy, float fz, float ux, float uy, float uz)
    {
	    super.setOrientationVector(fx, fy, fz, ux, uy, uz);
	    UpdateXForm();
    }

    /**
     * Copies the base position and orientation onto the group even when attached; only the
     * quad-tree re-insertion is skipped while attached.
     */
    private void UpdateXForm()
    {
    	if (lightGroup != null) {
		((WTContainer)lightGroup).setPosition(position.x, position.y, position.z);
    		((WTContainer)lightGroup).setOrientationVector(forward.x, forward.y, forward.z, up.x, up.y, up.z);
	}
    	if (attached == false) {
		GameObject.reAddToQuadTree(this);
    	}
    }

    /**
     * Returns the distance at which the brightest channel, divided by the attenuation sum, falls
     * to bestRange. For example, white with constant 1 and linear 1 gives k = 10/255, b ≈ 0.0392
     * and c ≈ -0.961, so r = 24.5.
     */
    private float CalcRange() 
    {
        float bestRange = 10.0f;
        float maxColor = Math.max( Math.max((float)((lightColor>>16)&0xFF), 
                                            (float)((lightColor>>8)&0xFF)), 
                                            (float)(lightColor&0xFF) );
        // A black light reaches nowhere.
        if( maxColor<=0.0f )
        {
            return 0.0f;
        }

        float k = bestRange / (maxColor * 1.0f);

        float a = k * quadraticAttenuation;
        float b = k * linearAttenuation;
        // These terms give a r² + b r + c = 0, which is maxColor / (constant + linear·r +
        // quadratic·r²) = 10 multiplied through by k.
        float c = k * constantAttenuation - 1.0f;

        if( a==0.0f && b==0.0f )
        {
            // With only a constant term, the light never fades to the threshold, so a fixed large
            // range is returned.
            return 100000.0f;
        }

        if( a==0.0f )
        {
            return -c/b;
        } else
        {
            float d = b * b - 4.0f * a * c;
            if( d<0.0f )
            {
                return 100000.0f;
            } else
            {
                // Takes the larger root; a negative discriminant or a negative root means no
                // positive distance, so the fixed large range is returned.
                float r = -b + (float)Math.sqrt(d);
                if( r<0.0f )
                {
                    return 100000.0f;
                }
                r = r / (2 * a);
                return r;
            }
        }
    }

      // Set pulse minimum, maximum, and rate
      public void adjust_pulse( float pmin, float pmax, float prate ) {
		  pulseMin = pmin;
		  pulseMax = pmax;
		  pulseRate = prate;
	  }

      // Detach from the specified WTGroup
      public void detachFrom(WTGroup group) {
		group.removeObject(lightGroup);
        	GameObject.stage.addObject(lightGroup);
		attached = false;
	  }

	  public float get_quadraticAttenuation() {
	  	return quadraticAttenuation;
	  }

	  public void set_quadraticAttenuation(float quadratic) {
		  quadraticAttenuation = quadratic;
                  lightRange = CalcRange();
		  postCreate();
	  }

          /**
           * A disabled light keeps its renderer light but gets mask 0, and re-enabling restores
           * lightMask.
           */
          public void updateLightMask() {
    	     if (lightObject != null) {
		if (enabled) {
			lightObject.setLightMask(lightMask);
		} else {
			lightObject.setLightMask(0x00000000);
		}
    	     }
          }


	  public Light() {
        }
        
	  /**
	   * Builds the light from a property table through the base initObject, under the kind name
	   * "Light".
	   */
	  public Light(Hashtable t) {
           super();
           initObject(t,"Light");
	  }
   
	  public void setVisible(boolean v) {
	    super.setVisible(v);
	    // The distance argument is ignored by updateVisibility.
	    updateVisibility(100.0f);
	  }
	  
      /**
       * Places the group at the parent's origin and stops quad-tree updates; it expects postCreate
       * to have built a group.
       */
      public void attachTo(WTGroup g) {
			attached = true;
			GameObject.stage.removeObject(lightGroup);
			g.addObject(lightGroup);
			((WTContainer)lightGroup).setPosition(0, 0, 0);
      }
	  
	  public int getRenderEventIndex() {
	    return render_index;
	  }
	  
	  public void setRenderEventIndex( int index) {
	    render_index = index;
	  }
	  
	  public void setWorldGroup( final WorldGroup g ) {
	    super.setWorldGroup(g);
            // Reapplies the mask after the world group changes.
            updateLightMask();
	  }
	  
      /**
       * Uses the same teardown as postCreate and leaves the post-render list, then nulls the
       * transform and type references, so the object cannot be used afterwards.
       */
      public void delete() {
	    super.delete();
	    
	    if (object_index > -1) {
	      GameObject.removeFromObjectList(this);
	    }

    		// If we have previously loaded lightdata, it's time to destroy it!
    		if (lightGroup != null && lightMesh != null) {
	  		((WTContainer)lightGroup).detach();
			((WTObject)lightMesh).setUserData("");
    			lightMesh = null;
		}
		if (lightObject != null && rangeMesh != null) {
	  		((WTContainer)lightObject).detach();
			((WTObject)rangeMesh).setUserData("");
    			rangeMesh = null;
		}
		if (lightGroup != null && lightObject != null) {
	  		lightGroup.removeObject(lightObject);
			((WTObject)lightObject).setUserData("");
    			lightObject = null;
		}
    		if (lightGroup != null) {
			((WTObject)lightGroup).setUserData("");
			GameObject.stage.removeObject(lightGroup);
    			lightGroup = null;
		}
		if (flickerLight || pulseLight) {
			GameObject.removeFromPostRenderEventList(this);
		}	    
		position = null;
		forward = null;
		up = null;
		right = null;
		lightType = null;
		rotation = null;
      }
	  
	  public void setEnabled( final boolean e ) {
    		enabled = e;
    	        updateLightMask();
	  }
	  
	  public boolean getEnabled() {
	    return enabled;
	  }
	  
	  // Save and load functions ///////////////////////////////////////////////////////////////////
	  
	  public Object getCurrentState()
	  {
		  // Color, show flags, size, flicker and flicker rate are written only when they differ
		  // from the defaults, and setCurrentState leaves a missing key's field untouched.
		  Hashtable t = new Hashtable();
		  t.put("NAME",objectName);
		  t.put("POSITION",new float[] {position.getX(),position.getY(),position.getZ()});
		  t.put("ROTATION",new float[] {rotation.getX(),rotation.getY(),rotation.getZ()});
		  t.put("LIGHTTYPE",lightType.toString());
		  if (lightColor != 0xFFFFFFFF) {
			  t.put("LIGHTCOLOR", new Integer(lightColor));
		  }
		  // The order range, multiply, constant, linear, quadratic must match the reads in
		  // setCurrentState.
		  t.put("LIGHTDATA",new float[] {lightRange,lightMultiply,constantAttenuation,linearAttenuation,quadraticAttenuation});
		  if (this.showLight == true) {
			  t.put("SHOWLIGHT", new Boolean(showLight));
		  }
		  if (this.showRange == true) {
			  t.put("SHOWRANGE", new Boolean(showRange));
		  }
		  if (lightSize != 0.3f) {
		  	  t.put("LIGHTSIZE", new Float(lightSize));
		  }
		  if (flickerLight) {
		  	  t.put("FLICKER", new Boolean(flickerLight));
		  }
		  if (flickerRate != 1.0f) {
		  	  t.put("FLICKERRATE", new Float(flickerRate));
		  }
                  BaseEditorObject.setParam(t, "lightMask", lightMask);
		  return t;
	  }
	  
	  public void setCurrentState(Object o)
	  {
		  // Keys are applied in order. A wrong type or a short array throws, is reported through
		  // GameObject.out, and leaves the keys read before it applied. Nothing here calls
		  // postCreate, so the renderer objects keep their old settings until a rebuild.
		  try {
			  Hashtable t = (Hashtable)o;
			  if (t.containsKey("NAME")) {
				  objectName = (String)t.get("NAME");
			  }
			  if (t.containsKey("lightMask")) {
			      lightMask = BaseEditorObject.getParamInt(t, "lightMask", 1);
			  }
			  if (t.containsKey("POSITION")) {
				  float[] v = (float[])t.get("POSITION");
				  if (v != null) {
					  setPosition(v[0],v[1],v[2]);
				  }
			  }
			  if (t.containsKey("ROTATION")) {
				  float[] r = (float[])t.get("ROTATION");
				  if (r != null) {
			  		  // The rotation is stored only; it is not applied to the group here.
			  		  rotation.set(r);
				  }
			  }
			  if (t.containsKey("LIGHTTYPE")) {
				  lightType.setType((String)t.get("LIGHTTYPE"));
			  }
			  if (t.containsKey("LIGHTCOLOR")) {
				  lightColor = ((Integer)t.get("LIGHTCOLOR")).intValue();
			  }
			  if (t.containsKey("LIGHTDATA")) {
				  float[] dat = (float[])t.get("LIGHTDATA");
				  if (dat != null) {
					  lightRange = dat[0];
					  lightMultiply = dat[1];
                                          constantAttenuation = dat[2];
                                          linearAttenuation = dat[3];
                                          quadraticAttenuation = dat[4];
				  }
			  }
			  if (t.containsKey("SHOWLIGHT")) {
				  showLight = ( (Boolean) t.get("SHOWLIGHT") ).booleanValue();
			  }
			  if (t.containsKey("SHOWRANGE")) {
				  showRange = ( (Boolean) t.get("SHOWRANGE") ).booleanValue();
			  }
			  if (t.containsKey("LIGHTSIZE")) {
				  lightSize = ( (Float) t.get("LIGHTSIZE") ).floatValue();
			  }
			  if (t.containsKey("FLICKER")) {
				  flickerLight = ( (Boolean) t.get("FLICKER") ).booleanValue();
			  }
			  if (t.containsKey("FLICKERRATE")) {
				  flickerRate = ( (Float) t.get("FLICKERRATE") ).floatValue();
			  }
		  } catch (Exception e) {
			  GameObject.out(e);
		  }
	  }
	  
	  // End of save and load functions /////////////////////////////////////////////////////
  public String get_lightType() {
    return lightType.toString();
  }

}
