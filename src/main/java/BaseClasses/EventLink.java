/*
 * Binds one named event to a list of target methods and calls them when the event fires. Four
 * parallel arrays, objects, methods, use_params and param_values, share one index per link;
 * addLink appends to all of them, while removeLink and relink compact them together. On invoke
 * each target gets either its own fixed argument expressions, evaluated at that moment, or the
 * event's arguments, or none. getCurrentState turns the links into 'worldGuid:key:method' strings
 * plus parameter text, setCurrentState stores that data, and relink resolves it back into live
 * objects and methods.
 */
package BaseClasses;

import Utils.Script.WTExpression;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public final class EventLink {

    public String eventName;
    public ILinkable[] objects;
    public Method[]  methods;
    /**
     * param_values[i] is null when link i has no fixed arguments; otherwise its expressions are
     * evaluated on every invoke.
     */
    public WTExpression[][] param_values;
    /**
     * True when link i receives the event's own arguments; addLink sets it from whether the
     * exact-type lookup worked, relink from whether the method declares any parameter.
     */
    boolean[] use_params;
    /**
     * Parameter types of the event, used for the exact getMethod lookup in canLink, addLink and
     * relink.
     */
    public Class[] types;
    /**
     * Link strings held between setCurrentState or getCurrentState and relink; relink sets it back
     * to null.
     */
    String[] links;
    /**
     * Link index to argument strings, carried from setCurrentState to relink and built only
     * transiently inside getCurrentState.
     */
    Hashtable param_hash = null;
    
    
    /**
     * Targets are matched by getKey alone and methodName only appears in the debug message, so any
     * link to the same object passes.
     */
    public boolean verifyMethod(ILinkable object,String methodName)
    {
          for (int x=0;x<objects.length;x++)
          {
           if (((IEditorObject)objects[x]).getKey() == ((IEditorObject)object).getKey())
           {
              return true;
           }
          }
          GameObject.wt.outDebugString(methodName+" verify failed for "+eventName);
          return false;
    }
    
    /**
     * Returns the unevaluated expression array of the first link whose object has the same key, or
     * null when none matches or that link has no fixed arguments.
     */
    public Object[] getParameterValues(ILinkable object, String methodName)
    {
    	  
          for (int x=0;x<objects.length;x++)
          {
           if (((IEditorObject)objects[x]).getKey() == ((IEditorObject)object).getKey())
           {
              return param_values[x];
           }
          }
          return null;
    }
    
    /**
     * Replaces, rather than merges, the first matching link's arguments; each string becomes an
     * expression bound to that link's object. Gives false for null values or when no key matches.
     */
    public boolean setParameterValues(ILinkable object, String methodName, String[] values)
    {
	  if (values == null) return false;
          for (int x=0;x<objects.length;x++)
          {
           if (((IEditorObject)objects[x]).getKey() == ((IEditorObject)object).getKey())
           {
           	WTExpression[] newExpressions = new WTExpression[values.length];
           	for (int y=0;y<newExpressions.length;y++)
           	{
           	  newExpressions[y] = new WTExpression(values[y], objects[x], GameObject.evaluator);
           	}
           	param_values[x] = newExpressions;
             
              return true;
           }
          }
          return false;
    }
    
    /**
     * A failing call is logged and counted and later links still run; the result is true only when
     * every call succeeded, which includes the case of no links.
     */
    public boolean invoke(Object[] parameters)
    {
        int count = 0;
        for (int i=0;i<methods.length;i++)
        {
           try{
              GameObject.out(eventName + "--->" + objects[i].getClass().getName() + "." + methods[i].getName() + "()");
                // Fixed arguments take precedence over use_params; with neither, null is passed,
                // which reflection treats as no arguments.
                if (param_values[i] != null)
                {
                    Object[] values = new Object[param_values[i].length];
                    for (int j=0;j<values.length;j++)
                    {
                      // Evaluating here means the expressions see the state at the moment the
                      // event fires, not when they were set.
                      Object value = param_values[i][j].eval();
                    values[j] = value; 
                    }
                   methods[i].invoke(objects[i],values);
                }else
                if (use_params[i]) 
                methods[i].invoke(objects[i],parameters);
                else methods[i].invoke(objects[i],null);
           }catch(Exception ex)
           {
              GameObject.out(ex);
              count++;
           }
        }

        if (count != 0) 
        	return false; 
        else 
        	return true;
    }

    /**
     * A null types array makes the exact lookups search for a no-argument method, and
     * getCurrentState then saves no types entry.
     */
    public EventLink(String name,Class[] _types)
    {
        eventName = name;
        types = _types;
    }

    /**
     * Same lookup as addLink without storing anything: exact parameter types first, then any
     * public method of that name; exceptions are logged and give false.
     */
    public boolean canLink(ILinkable obj, String funcName)
    {
        try{
            Method m = null;
            try{
                     m = obj.getClass().getMethod( funcName, types);
            }catch(Exception ex1){}
            
        	if (m == null)
        	{
        	/**
        	 * Look for the function by name only if the lookup with the
        	 * event's parameter types has not found it.
        	 */ 	
        		Method[] methods = obj.getClass().getMethods();
				for (int i = 0; i < methods.length; i++)
				{
					// Every name match overwrites m, so the last one in getMethods order is used,
					// whereas relink stops at the first.
					if (methods[ i ].getName().equals( funcName ))
					{
						m = methods[ i ];
					}
				}
            }
            if (m == null)
                return false;
            return true;            
        
        }catch(Exception ex)
        {
            GameObject.out(ex);
        }
        return false;
    }

    /**
     * Appends a link at the end and never checks for an existing one, so the same object and
     * method can be linked twice.
     */
    public boolean addLink(ILinkable obj, String funcName)
    {    
        try{  
            Method m = null;
            // Becomes use_params for the new link, so a method found only by name is called
            // without the event's arguments.
            boolean hasExactParams = true;
            try{
                    m = obj.getClass().getMethod( funcName, types);
            }catch(Exception ex1){}
              
        if (m == null)
        {
        /**
         * Look for the function by name only if the lookup with the
         * event's parameter types has not found it.
         */ 
         hasExactParams = false;
         Method[] methods = obj.getClass().getMethods();
         for (int i = 0; i < methods.length; i++)
         {
             if (methods[ i ].getName().equals( funcName ))
             {
                m = methods[ i ];
             }
         }
             
        if (m == null)    
            return false;
        }
           
           // Existing entries are copied into vectors and the new one appended, so all parallel
           // arrays grow by one at the same index.
           Vector tmp = new Vector();
           Vector tmp2 = new Vector();
           Vector tmp3 = new Vector();
           if (objects != null)
           {
	           for (int i=0;i<objects.length;i++)
	           {
	              tmp.addElement(objects[i]);
	              tmp2.addElement(methods[i]);
	              tmp3.addElement(new Boolean(use_params[i]));
	           }
           }
           
           tmp.addElement(obj);
           tmp2.addElement(m); 
           tmp3.addElement(new Boolean(hasExactParams));
           
           objects = new ILinkable[tmp.size()];  
           tmp.copyInto(objects);
           methods = new Method[tmp2.size()];
           tmp2.copyInto(methods);
           use_params = new boolean[tmp3.size()];
           for (int i=0;i<tmp3.size();i++)
           {
           	 use_params[i] = ((Boolean)tmp3.elementAt(i)).booleanValue();
           }
           // Existing fixed arguments keep their index; the new link's slot stays null.
           WTExpression[][] newParamValues = new WTExpression[objects.length][];
           if (param_values != null)
           {
              for (int i=0;i<param_values.length;i++)
              {
                newParamValues[i] = param_values[i];
              }
           }
           param_values = newParamValues;
           return true;
		} catch (Exception ex)
		{
		   GameObject.out(ex);
		}
	    return false;
	}

    /**
     * Example: an object with key 42 in a group whose guid is g1, linked to method open, gives
     * 'g1:42:open'. 'params' is added only when some link has fixed arguments; no objects gives an
     * empty table and an exception gives null. links stays set, so a later relink rebuilds the
     * arrays from these strings.
     */
    public Object getCurrentState()
    {
    	try{
	        Hashtable hash = new Hashtable();
			if (objects == null) return hash;
	        links = new String[objects.length];
	        param_hash = new Hashtable();
	        
	        for (int i=0;i< objects.length;i++)
	        {
	            IEditorObject IEO = (IEditorObject)objects[i]; 
	            links[i] = IEO.getWorldGroup().getGuid() + ":" + IEO.getKey() + ":" + methods[i].getName();
	            if (param_values[i] != null)
	            {
                    String[] newParams = new String[param_values[i].length];
                    for (int j=0;j<newParams.length;j++)
                    {
                        newParams[j] = param_values[i][j].toString();
                    }
                    param_hash.put(new Integer(i), newParams);
	            }
	        }
	        
	        
	        hash.put("links",links);
	        
            if (types != null)
            {
                String[] typs = new String[types.length];
                for (int i=0;i<types.length;i++)
                {
                	typs[i] = types[i].getName();
                }
                hash.put("types", typs);
            }
            
            if (param_hash.size() > 0)
            	hash.put("params",param_hash);
            
            param_hash = null;
	        
	        return hash;
    	}catch(Exception ex)
    	{
    		GameObject.out(ex);
    	}
    	return null;
    }

    /**
     * Stores only the raw links, types and params, resolving nothing until relink runs; without a
     * 'links' entry it returns before touching types or params.
     */
    public void setCurrentState(Object obj)
    {
    	try{
    	    Hashtable hash = (Hashtable)obj;
    	    links = (String[])hash.get("links");
    	    if (links == null) return;
    	    
    	    
            String[] names = (String[])hash.get("types");
            if (names != null)
            {
                types = new Class[names.length];
                for (int i=0;i<types.length;i++)
                {
                    // An unknown class name throws here, which is logged and leaves param_hash not
                    // taken from this state.
                    types[i] = Class.forName(names[i]);
                }
            }
            
	        param_hash = (Hashtable)hash.get("params");
            
    	}catch(Exception ex)
    	{
    		GameObject.out(ex);
    	}
    }
    
    /**
     * Text form of the first matching link's fixed arguments, as getCurrentState saves them; null
     * when no link matches or none are set.
     */
    public String[] getParameterValuesString(ILinkable object, String methodName)
    {
    	  
          for (int x=0;x<objects.length;x++)
          {
           if (((IEditorObject)objects[x]).getKey() == ((IEditorObject)object).getKey())
           {
              if (param_values[x] == null) return null;
               String[] newParams = new String[param_values[x].length];
               for (int j=0;j<newParams.length;j++)
               {
                 newParams[j] = param_values[x][j].toString();
               }
               return newParams;
               
           }
          }
          return null;
    }
    
    
    /**
     * Reports use_params of the first link to that object; false when the object is not linked.
     */
    public boolean isMethodUsingEventParams(ILinkable object, String methodName)
    {
          for (int x=0;x<objects.length;x++)
          {
           if (((IEditorObject)objects[x]).getKey() == ((IEditorObject)object).getKey())
           {
              return use_params[x];
           }
          }
          return false;
    }
    
    /**
     * Rebuilds all four arrays from links, resolving each object through GameObject.game.getObject
     * and its method by name, then drops entries that could not be resolved.
     */
    public void relink() 
    {
    	try{
	        if (links == null) return;
	        objects = new ILinkable[links.length];
	        methods = new Method[links.length];
	        param_values = new WTExpression[links.length][];
	        use_params = new boolean[links.length];
	        for (int i=0;i<links.length;i++)
	        {
	            String worldguid;
	            int key;
				// each link has the form "worldGuid:key:methodName"
				int index = links[i].indexOf( ':' );
                // The key is the text between the first and last colon and the method name follows
                // the last, so 'g1:42:open' yields g1, 42 and open; a non-numeric key throws and
                // ends relink through the outer catch.
                int index2 = links[i].lastIndexOf( ":" );

                worldguid = links[i].substring( 0, index );
	                String temp = links[i].substring( index + 1, index2 );
				key = Integer.parseInt( temp );
	            objects[i] = (ILinkable)GameObject.game.getObject( worldguid, key );
	            if (objects[i] == null) continue;
				String methodName = links[i].substring( index2 + 1 );
				
				try{
				   methods[i] = objects[i].getClass().getMethod(methodName , types);
    			}catch(Exception ex1){}
        
		        if (methods[i] == null)
		        {
		        	Method[] m_list = objects[i].getClass().getMethods();
					for (int x = 0; x < m_list.length; x++)
					{
						if (m_list[ x ].getName().equals( methodName ))
						{
							methods[i] = m_list[ x ];
							break;
						}
					}
		        }
				if (methods[i] == null) continue;
				Class[] parameterTypes = methods[i].getParameterTypes();
				// Unlike addLink, use_params here depends only on whether the found method
				// declares parameters.
				use_params[i] = (parameterTypes == null || parameterTypes.length <= 0) ? false:true;
			    // A bad parameter string is only logged and leaves that link without fixed
			    // arguments.
			    try{
	                if (param_hash != null)
	                {
	                   // Looked up by the index in links before compaction, which matches the
	                   // order getCurrentState saved.
	                   String[] newParams = (String[])param_hash.get(new Integer(i));
	                   if (newParams != null)
	                   {
	                        WTExpression[] newExpressions = new WTExpression[newParams.length];
	                        for (int j=0;j<newExpressions.length;j++)
	                        {
	                            newExpressions[j] = new WTExpression(newParams[j],objects[i],GameObject.evaluator);
	                        }
	                        param_values[i] = newExpressions;
	                   }
	                }
	            }catch(Exception ex)
	            {
	                GameObject.out(ex);
	            }
			}
			
			// Links whose target object or method no longer exists are dropped.
			int n = 0;
			for (int i=0;i<links.length;i++)
			{
				// A link whose object was not found also has a null method, so it is dropped here
				// too; kept links stay in order.
				if (methods[i] == null)
				{
					GameObject.wt.outDebugString(links[i]+" relink failed for "+eventName);
					continue;
				}
				objects[n] = objects[i];
				methods[n] = methods[i];
				use_params[n] = use_params[i];
				param_values[n] = param_values[i];
				n++;
			}
			objects = Arrays.copyOf(objects, n);
			methods = Arrays.copyOf(methods, n);
			use_params = Arrays.copyOf(use_params, n);
			param_values = Arrays.copyOf(param_values, n);
			
			param_hash = null;
			
			// With links cleared, another relink does nothing until new link strings are set.
			links = null;
			
		} catch (Exception ex)
		{
			GameObject.out(ex);
		}
    }

    /**
     * Removes every link whose object key and method name both match. Returns true even when
     * nothing matched, and false only when there are no links or an exception occurs.
     */
    public boolean removeLink(ILinkable obj, String funcName)
    {
        try{
			if (objects == null) return false;
			Vector tmp = new Vector();
			Vector tmp2 = new Vector();
			Vector tmp3 = new Vector();
			Vector tmp4 = new Vector();
			int removeIndex = -1;
			for (int i=0; objects != null && i < objects.length; i++)
			{
				if (((IEditorObject)objects[ i ]).getKey() == ((IEditorObject)obj).getKey() &&
					funcName.equals( methods[ i ].getName() ))
				{
					removeIndex = i;
					continue;
				}
	            tmp.addElement(objects[i]);
	            tmp2.addElement(methods[i]);
	            tmp3.addElement(new Boolean(use_params[i]));
	            // param_values may be null here, in which case the remaining links get null slots.
	            tmp4.addElement(param_values != null ? param_values[i] : null);
			}
			
			objects = new ILinkable[tmp.size()];  
		    tmp.copyInto(objects);
		    methods = new Method[tmp2.size()];
		    tmp2.copyInto(methods);
		    use_params = new boolean[tmp3.size()];
			for (int i=0;i<tmp3.size();i++)
			{
				use_params[i] = ((Boolean)tmp3.elementAt(i)).booleanValue();
			}
		    WTExpression[][] newParamValues = new WTExpression[objects.length][];
	         
	        // Kept entries stay in the same order as the other arrays.
	        tmp4.copyInto(newParamValues);
	        param_values = newParamValues;
			
			
        	} catch (Exception ex)
        	{
           		GameObject.out(ex);
    	        return false;
        	}	           
        	return true;
    }
}
