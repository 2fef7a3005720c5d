package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser page the applet lives in (JDK 17 has no JSObject.getWindow(Applet);
 * see README, "Stand-ins").
 */
public class JSObject
{
	public static JSObject getWindow(Applet applet)
	{
		return new JSObject();
	}

	public Object eval(String command)
	{
		System.out.println("[page] " + command);
		return null;
	}

	public Object call(String name, Object [] args)
	{
		System.out.println("[page] " + name);
		return null;
	}
}
