/*
 * Holds a tree of named settings, where each key maps to a text value, another cConfig, or any
 * object put in directly. Slash-separated paths such as "a/b/c" walk down through the nested
 * cConfig nodes. The tree can be filled from a CSV file, where each line becomes a child config
 * keyed by its first field. It can also be written to, and read back from, a bracketed text form
 * whose opener, delimiter, assignment and closer characters are chosen by the caller. Listeners
 * added before a load are told once when it completes, and are then dropped.
 */
package Utils.Collections;

import Utils.Interfaces.IConfig;

import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTFile;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTOnLoadEvent;

/**
 * The Collection view is keyed by name, but iteration yields the stored values, and add calls are
 * refused.
 */
public final class cConfig implements Collection , WTOnLoadEvent , IConfig {

    /**
     * Set only after a CSV or native read finishes; isLoaded reports it.
     */
    private boolean                loaded = false;

    @SuppressWarnings("unchecked")
    private Vector<LoadListener>     load_listeners;

    @SuppressWarnings("unchecked")
    Hashtable                       entries;

    String                          name = "root";
	
	public cConfig(String s) 
		{ this.name = s; }
	public cConfig() {}

    public interface LoadListener 
		{
        void notifyOfConfigLoad (cConfig config);
		}

    /**
     * Walks the values of one config level, in Hashtable key order, without descending into
     * children.
     */
    class cConfigIterator implements Iterator 
		{
        cConfig       cfg;
        Object        current;
        Enumeration   enumeration;
	
        cConfigIterator(cConfig cfg) 
			{ this.cfg = cfg; }
	
        /**
         * The key enumeration is created on first use, so an iterator made before any entry exists
         * still sees entries added later.
         */
        public boolean hasNext() 
			{
            if (cfg.entries == null) return false;
    		else if (enumeration == null) 
				enumeration = cfg.entries.keys ();
    		return enumeration.hasMoreElements ();
            }
	
	    /**
	     * Remembers the key of the value it returns, so that remove can delete that entry.
	     */
	    public Object next() 
			{
        	if (cfg.entries == null) return null;
    		else if (enumeration == null) 
				enumeration = cfg.entries.keys ();
    		current = enumeration.nextElement ();
    		return cfg.entries.get (current);
            }
	
	    public void remove() 
			{
            if (cfg.entries != null && current != null) 
				cfg.remove (current);
            }
		}

    /*****************************************
             Accessors
    ******************************************/
    public float  getFloat  (String path_name) 
		{ return getFloat (path_name, 0); }
	
    public int    getInt    (String path_name) 
		{ return getInt (path_name, 0); }
	
    public boolean getBool  (String path_name) 
		{ return getBool (path_name, false); }
	
    public String  getString (String path_name) 
		{ return getString (path_name, null); }
	
    public Object getObject (String path_name) 
		{ return getObject (path_name, null); }
	
	/**
	 * Converts whatever the path holds: for example Integer 3 gives 3.0, Boolean true gives 1.0,
	 * and the text "2.5" gives 2.5. Text that does not parse throws, which is caught, so dflt is
	 * returned after a stack trace.
	 */
	public float  getFloat (String path_name, float dflt) 
		{
        try 
			{
    		Object value = getObject (path_name, null);
    		if (value == null) return dflt;
    		else if (value instanceof Integer) 
				return ((Integer) value).floatValue ();
    		else if (value instanceof Float) 
				return ((Float) value).floatValue ();
    		else if (value instanceof Boolean) 
    			{
        		if (((Boolean) value).booleanValue ()) return 1.0f;
    			else return 0.0f; 
    			}
    		else if (value instanceof String) 
				return Float.valueOf ((String) value).floatValue ();
    		else return dflt;
    		}
        catch (Exception ioe) 
			{
    		ioe.printStackTrace ();; 
    		return dflt;
    		}
        }
	
	/**
	 * Float values are truncated, so 2.9 gives 2. Text must be a plain integer: "7" gives 7, but
	 * "1.0" throws and falls back to dflt.
	 */
	public int    getInt (String path_name, int dflt) 
		{
        try 
			{
    		Object value = getObject (path_name, null);
    		if (value == null) return dflt;
    		else if (value instanceof Integer) 
				return ((Integer) value).intValue ();
    		else if (value instanceof Float) 
				return ((Float) value).intValue ();
    		else if (value instanceof Boolean) 
    			{
        		if (((Boolean) value).booleanValue ()) return 1;
    			else return 0; 
    			}
    		else if (value instanceof String) 
				return Integer.valueOf ((String) value).intValue ();
    		else return dflt;
    		}
        catch (Exception ioe) 
			{
    		ioe.printStackTrace ();
    		return dflt;
    		}
        }
	
	/**
	 * Numbers count as true unless zero. Text is true only for "true" in any letter case, so "yes"
	 * gives false.
	 */
	public boolean getBool (String path_name, boolean dflt) 
		{
        try 
			{
    		Object value = getObject (path_name, null);
    		if (value == null) return dflt;
    		else if (value instanceof Integer) 
				return (((Integer) value).intValue () == 0) ? false : true;
    		else if (value instanceof Float) 
				return (((Float) value).floatValue () == 0.0f) ? false : true;
    		else if (value instanceof Boolean) 
				return ((Boolean) value).booleanValue ();
    		else if (value instanceof String) 
				return Boolean.valueOf ((String) value).booleanValue ();
    		else return dflt;
    		}
        catch (Exception ioe) 
			{
    		ioe.printStackTrace ();
    		return dflt;
    		}
        }
	
	/**
	 * dflt is passed down, so a missing path returns it directly. A non-text value fails the cast
	 * and also yields dflt.
	 */
	public String getString (String path_name, String dflt) 
		{
        try 
			{
    		Object value = getObject (path_name, dflt);
    		return (String) value;
    		}
        catch (Exception ioe) 
        	{
    		ioe.printStackTrace ();
    		return dflt;
        	}
        }
	
	/**
	 * Splits at the first slash and recurses into the child named by the front part; for example
	 * "a/b/c" looks up child "a" and then asks it for "b/c". A non-config value under a front
	 * part, or a level with no entries yet, throws inside the try, so dflt comes back.
	 */
	public Object getObject (String path_name, Object dflt) 
		{
        try 
			{
            int index = path_name.indexOf ('/');
			if (index < 0) 
				{
				Object value = entries.get (path_name);
				if (value == null) return dflt;
				else return value;
				}
	
			String front = path_name.substring (0, index);
			cConfig config = (cConfig) entries.get (front);
			if (config == null) return dflt;
			else return config.getObject (path_name.substring (index + 1), dflt);
            }
        catch (Exception ioe) 
			{
    		ioe.printStackTrace ();
    		return dflt;
			}
		}
	
	/**
	 * Returns null when the path is missing or holds something other than a cConfig.
	 */
	public IConfig getConfig (String path_name) 
		{
        try 
			{
    		cConfig value = (cConfig) getObject (path_name, null);
    		return value;
			}
        catch (Exception ioe) 
			{
    		ioe.printStackTrace ();
    		return null;
			}
        }

    /**
     * Missing intermediate levels are created and named after their own path segment. If an
     * intermediate key already holds a non-config value, the cast throws and nothing is stored. An
     * existing key is overwritten.
     */
    public void putObject (String path_name, Object obj) 
		{
        try 
			{
            int index = path_name.indexOf ('/');
			if (index < 0) 
				{
				if (entries == null) 
					entries = new Hashtable ();
				entries.put (path_name, obj);
				}
			else 
				{
				if (entries == null) 
					entries = new Hashtable ();
				String front = path_name.substring (0, index);
				cConfig config = (cConfig) entries.get (front);
				if (config == null) 
					{
					config = new cConfig (front);
					entries.put (front, config);
					}
				config.putObject (path_name.substring (index + 1), obj);
				}
            }
        catch (Exception ioe) 
			{ ioe.printStackTrace (); }
        }
	
    @SuppressWarnings("unchecked")
	public void   addLoadListener (LoadListener listener) 
		{
		if (listener == null) return;
		if (load_listeners == null) 
			load_listeners = new Vector ();
        load_listeners.addElement (listener);
		}

    /**
     * Listeners are called in the order added, and the list is then discarded, so each listener
     * hears about one completed load only.
     */
    private void notifyLoadListeners() 
		{
		if (load_listeners == null) return;
		for (int i=0;i<load_listeners.size ();i++) 
			{
            LoadListener listener = load_listeners.elementAt (i);
            listener.notifyOfConfigLoad (this);
            }
		load_listeners.removeAllElements ();
		load_listeners = null;
		}

    /********************************************************************
    /**  LOAD UTILITIES
    /**       ( Assume the incoming file is a cConfig encoded in 
    /**           CSV format                                       )
    /********************************************************************/
    public void      onLoadComplete (WTObject file) 
		{
        loaded = readCSV ((WTFile) file);
		}

    @SuppressWarnings("unchecked")
	public void      readCSV (WT wt, String filename, LoadListener listener, int timeout, boolean asynch) 
		{
        loaded = false;
        addLoadListener (listener);
        WTFile file = wt.readFile (filename);
		if (asynch) 
			{
            file.setOnLoad (this);
            return;
			}
		while (file.isLoaded () == false) 
			{
            wt.sleep (100);
			}
        readCSV (file);
        }


    @SuppressWarnings("unchecked")
    public boolean readCSV (WTFile file) 
		{
        try 
			{
            Vector cols = null;
            String buf = new String ();
			while (file.eof () == false) 
				{
				buf = file.readLine ();
				if (buf == null || buf.length () < 1) continue;
				// Returning the delimiters lets nextField tell an empty field apart from a missing
				// one.
				StringTokenizer parser = new StringTokenizer (buf, ",\n", true);
				if (parser.hasMoreTokens ()) 
					{
					String key = nextField (parser);
					// the first line holds the column labels
					if (cols == null) 
						{
						cols = new Vector ();
						while (parser.hasMoreTokens ()) 
							cols.addElement (nextField (parser));
						}
					else 
						{
						cConfig row = new cConfig ();
						// Each column label gets a value. If a line has fewer fields than there
						// are labels, the remaining columns are stored as empty strings.
						for (int i=1; i<=cols.size (); i++) 
							{
		                    String col_label = (String) cols.elementAt (i-1);
		
							String value;
							if (parser.hasMoreTokens () == false) value = "";
							else value = nextField (parser);
							// a quoted value may span several comma separated tokens
							if (value.startsWith ("\"")) 
								{
								// A quoted field may contain commas, so the quote is stripped and
								// later tokens are rejoined with commas until one ends in a quote.
								// For example, the line k,"x,y",z gives the fields "x and y",
								// which rejoin as x,y" and end up as x,y.
								value = value.substring (1);
								while (!value.endsWith ("\"") && parser.hasMoreElements ()) 
									{
									String result = nextField (parser);
									value = value.concat ("," + result);
									}
								if (value.endsWith ("\"")) value = value.substring (0, value.length () - 1);
								}
							row.putObject (col_label, value);
							}
						row.name = key;
						putObject (key, row);
						}
					}
				}
			file.close ();
			file = null;
			loaded = true;
			notifyLoadListeners ();
			return true;
            }
        catch (Exception ioe) 
			{
            ioe.printStackTrace (); 
            return false;
            }
        }


    /********************************************************************
    /**  STORAGE UTILITIES
    /********************************************************************/
    public boolean writeNative (Writer out, char opener, char delim, char assignment, char closer) 
		{ return writeNative (out, opener, delim, assignment, closer, true); }

    /**
     * Reads one field and swallows the delimiter that follows it. For example, "a,,b" yields "a",
     * then "" for the bare comma, then "b".
     */
    private static String nextField (StringTokenizer parser) 
		{
		// the tokenizer returns delimiters, so an empty field shows as a delimiter
		String token = parser.nextToken ();
		if (token.equals (",") || token.equals ("\n")) return "";
		if (parser.hasMoreTokens ()) parser.nextToken ();
		return token;
		}

    /**
     * Each text value is written as key, assignment, value. A child config is written as its key
     * followed by its own entries inside opener and closer, with no assignment character, which
     * matches how readNative opens a child. The top call (init true) writes no outer brackets. For
     * example, with braces, comma and '=', {a:"1", s:{b:"x y"}} becomes a=1,s{b='x y'}, in
     * Hashtable order. Values of other types are not written.
     */
    private boolean writeNative (Writer out, char opener, char delim, char assignment, char closer, boolean init) 
		{
        try 
			{
            Enumeration keys = (entries == null) ? new Hashtable ().keys () : entries.keys ();
    		if (init == false) out.write ("" + opener);
    		while (keys.hasMoreElements ()) 
				{
                String key = (String) keys.nextElement ();
                Object obj = entries.get (key);
    			if (obj instanceof String) 
					{
                    String s = (String) obj;
                    // A string containing a space or any of the four structural characters is wrapped in
                    // single quotes, which readNative's tokenizer reads back as one quoted value.
                    if (s.indexOf (opener)>=0 || s.indexOf (delim)>=0 || s.indexOf (assignment)>=0 || s.indexOf (closer)>=0 || s.indexOf (' ')>=0)
                        s = "'"+s+"'";
        			String output = key + assignment + s;
        			// The delimiter goes between entries only, so none trails the last one.
        			if (keys.hasMoreElements ()) output = output + delim;
        			out.write (output);
                    }
    			else if (obj instanceof cConfig) 
					{
                    cConfig config = (cConfig) obj;
                    out.write (key);
                    config.writeNative (out, opener, delim, assignment, closer, false);
        			if (keys.hasMoreElements ()) out.write ("" + delim);
                    }
    			}
    		if (init == false) out.write ("" + closer);
            }
        catch (Exception ioe) 
			{ 
    		ioe.printStackTrace ();
    		return false; 
    		}
    	return true;
        }

    public boolean readNative (Reader r, char opener, char delim, char assignment, char closer, LoadListener listener) 
		{
        loaded = false;
        StreamTokenizer parser = new StreamTokenizer (r);
        Stack key_stack = new Stack ();
        Stack cfg_stack = new Stack ();
        boolean in_key = false;
        cConfig cfg    = this;
        addLoadListener (listener);
		
        try 
			{ 
		    // ttype starts as a non-EOF value, so the loop runs at least once and stops after the
		    // token that reports end of stream.
		    while (parser.ttype != StreamTokenizer.TT_EOF) 
				{
				parser.nextToken ();
				switch (parser.ttype) 
					{
					case StreamTokenizer.TT_NUMBER:
						if (in_key) 
							{
							// Numbers are stored as the text of a double, so 1 is kept as "1.0".
							cfg.putObject ((String) key_stack.pop (), "" + parser.nval);
							in_key = false;
							}
                    	break;
					case StreamTokenizer.TT_WORD:
						if (in_key) 
							{
							cfg.putObject ((String) key_stack.pop (), parser.sval);
							in_key = false;
							}
						else 
							key_stack.push (parser.sval);
                    	break;
					default:
						// The word just before the opener names the new child, which becomes the
						// target until the matching closer restores its parent.
						if (parser.ttype == opener) 
							{
		                    String key = (String) key_stack.pop ();
							cConfig new_cfg = new cConfig (key);
							cfg.putObject (key, new_cfg);
							cfg_stack.push (cfg);
		                    cfg = new_cfg;
		                    }
						else if (parser.ttype == closer) 
		                    cfg = (cConfig) cfg_stack.pop ();
						else if (parser.ttype == delim) 
							break;
						else if (parser.ttype == assignment) 
							in_key = true;				
						else if ((parser.ttype == '"' || parser.ttype == '\'') && in_key) 
							{
							cfg.putObject ((String) key_stack.pop (), parser.sval);
							in_key = false;
							}
						break;
					}
				}
            }
        catch (Exception ioe) 
			{
    		ioe.printStackTrace ();
    		return false;
			}
        loaded = true;
		notifyLoadListeners ();
        return true;
        }

    /**********************************************************************/
    /** Collection Implementation
    /* WHAT:  Wrapper class for Hashtable
    /********************************************************************/
    public boolean equals       (Object obj) 
		{ if (obj != this) return false; else return true; }
    public boolean isEmpty      () 
		{
        if (entries == null || entries.size () == 0) return true;
        else return false;
		}
    /**
     * Checks each element of the other collection as a key at this level only, with no path
     * splitting; a config with no entries contains nothing.
     */
    public boolean containsAll  (Collection collection) 
		{ 
		if (entries == null) return false;
		Iterator i = collection.iterator ();
		while (i.hasNext ()) 
			{
            Object o = i.next ();
            if (entries.get (o) == null) return false;
            }
        return true;
		}
    public boolean add          (Object o) 
		{ return false; }
	public boolean addAll       (Collection collection) 
		{ return false; }
	/**
	 * Accepts slash paths and deletes at the deepest level; for example "a/b" removes b from child
	 * a. Non-text arguments are never removed.
	 */
	public boolean remove       (Object o) 
		{
        try 
			{
            if (entries == null || entries.size () == 0) return false;
    		else if (o instanceof String) 
    			{
    			String key = (String) o;
                int i = key.indexOf ('/');
    			if (i < 0) 
                    return entries.remove (key) != null;
    			else 
                    {
        			String front = key.substring (0, i);
                    IConfig cfg = getConfig (front);
    				if (cfg == null) return false;
    				else return cfg.remove (key.substring (i + 1));
                    }
    			}
            }	
        catch (Exception ioe) 
			{ ioe.printStackTrace (); return false; }
        return false;
        }
    /**
     * Removes each element as a key or path, and reports true whenever entries exist, whether or
     * not anything was removed.
     */
    public boolean removeAll    (Collection collection) 
		{
        if (entries == null) return false;
		Iterator i = collection.iterator ();
		while (i.hasNext ()) 
			remove (i.next ());
        return true;
        }
    /**
     * Nulling entries returns the config to the same state as a fresh one.
     */
    public void    clear        () 
		{
        if (entries != null) entries.clear ();
        entries = null;
        }
    public boolean contains     (Object o) 
		{
        if (entries != null && entries.get (o) != null) return true;
        else return false;
        }
    public int     size         () 
		{ 
		if (entries == null) return 0;
    	else return entries.size (); 
		}
    /**
     * Counts entries at every depth; for example, {a:"1", s:{b:"x"}} gives a, s and b, which is 3.
     */
    public int totalSize        () 
		{
		if (entries == null) return 0;
		int total = 0;
		Enumeration e = entries.elements ();
		while (e.hasMoreElements ()) 
			{
			Object o = e.nextElement ();
			total++;
			if (o instanceof cConfig) 
				total += ((cConfig) o).totalSize ();
			}
        return total;
		}
	
    /**
     * Returns null rather than an empty array when nothing was ever stored.
     */
    public  Object[] toArray    () 
		{
        if (entries == null) return null;
		Object[] newArray = new Object[size ()];
		Enumeration e = entries.elements ();
		int index = 0;
		while (e.hasMoreElements ()) 
			newArray[index++] = e.nextElement ();
		return newArray;
		}
    /**
     * Fills the given array up to its length and drops any extra values; it never allocates a
     * larger one.
     */
    public  Object[] toArray    (Object[] a) 
		{
        if (entries == null) return a;
		Enumeration e = entries.elements ();
		int index = 0;
		while (e.hasMoreElements () && index < a.length) 
			a[index++] = e.nextElement ();
		return a;
		}

    public Iterator iterator    () 
		{ return new cConfigIterator (this); }
	
    public boolean isLoaded     () 
		{ return loaded; }
	
	public String  getName     () 
		{ return name; }
	
    public String  toString    () 
		{ return name; }
	
}
