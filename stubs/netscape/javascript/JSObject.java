package netscape.javascript;

import java.applet.Applet;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the browser page the applet lives in (JDK 17 has no JSObject.getWindow(Applet);
 * see README, "Stand-ins"). It prints what it is asked ("[page] ..."), keeps the options cookie in
 * a file (system property page.cookie, default page-cookie.txt in the working directory), and
 * notes a request to quit for its driver, who then calls the applet's end() after the frame.
 */
public class JSObject
{
	private static final Map<Applet, JSObject> pages = new WeakHashMap<>();

	private final List<String> asked = new ArrayList<>();
	private boolean quitAsked;

	/** One page per applet. */
	public static synchronized JSObject getWindow(Applet applet)
	{
		return pages.computeIfAbsent(applet, a -> new JSObject());
	}

	public Object eval(String command)
	{
		say(command);
		String c = command.trim();
		if(c.startsWith("quit(") || c.startsWith("Quit("))
			quitAsked = true;
		return null;
	}

	public Object call(String name, Object [] args)
	{
		say(name + (args == null ? "()" : "(" + args.length + " arguments)"));
		Path cookie = Path.of(System.getProperty("page.cookie", "page-cookie.txt"));
		try
		{
			if(name.equals("getCookieString"))
				return Files.exists(cookie) ? Files.readString(cookie, StandardCharsets.UTF_8) : "";
			if(name.equals("setCookieString"))
				Files.writeString(cookie, args[0] + "=" + args[1], StandardCharsets.UTF_8);
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return null;
	}

	private void say(String what)
	{
		asked.add(what);
		System.out.println("[page] " + what);
	}

	/** What the page was asked, in order (eval commands; call names). */
	public List<String> asked()
	{
		return Collections.unmodifiableList(asked);
	}

	/** True once the applet asked the page to quit (quit() or Quit()). */
	public boolean quitAsked()
	{
		return quitAsked;
	}
}
