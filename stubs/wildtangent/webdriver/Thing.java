package wildtangent.webdriver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the engine plug-in (absent; see README, "Stand-ins"): what every engine object
 * has - name, user data and load callbacks. Settings nobody reads back (options, opacity, colour
 * and the like, here and in the other objects) are taken and dropped.
 */
class Thing implements WTObject
{
	final Engine engine;
	final int type;
	String name = "";
	Object userData;
	WTOnLoadEvent onLoad, onLoadedWithChildren;
	/** A destroyed bitmap or closed file gets no more load callbacks. */
	boolean gone;

	Thing(Engine engine, int type)
	{
		this.engine = engine;
		this.type = type;
	}

	/** A placeholder's lines as words: blank lines and lines starting with # are left out. */
	static List<String[]> facts(byte[] data)
	{
		List<String[]> facts = new ArrayList<>();
		if(data == null)
			return facts;
		for(String line : new String(data, StandardCharsets.ISO_8859_1).split("\r?\n"))
		{
			line = line.trim();
			if(!line.isEmpty() && !line.startsWith("#"))
				facts.add(line.split("\\s+"));
		}
		return facts;
	}

	/** The words of a fact from index from on, as numbers; null when one is not a number. */
	static float[] numbers(String[] words, int from)
	{
		try
		{
			float[] n = new float[words.length - from];
			for(int i = 0; i < n.length; i++)
				n[i] = Float.parseFloat(words[from + i]);
			return n;
		}
		catch(NumberFormatException e)
		{
			return null;
		}
	}

	public WT getCreator() { return engine; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getObjectType() { return type; }
	public Object getUserData() { return userData; }
	public void setUserData(Object data) { userData = data; }
	public boolean isLoaded() { return true; }
	public boolean isLoadedWithChildren() { return true; }

	/** Everything is loaded at once; the callback comes on a later frame. */
	public void setOnLoad(WTOnLoadEvent callback)
	{
		onLoad = callback;
		engine.loaded(this);
	}

	public void setOnLoadedWithChildren(WTOnLoadEvent callback)
	{
		onLoadedWithChildren = callback;
		engine.loaded(this);
	}

	public void setOption(int option, boolean value) { }
	public void setOpacity(int opacity) { }
	public void setColor(int r, int g, int b) { }
}
