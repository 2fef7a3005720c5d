package page;

import Game.Main;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import netscape.javascript.JSObject;
import scoreserver.ScoreServer;
import wildtangent.webdriver.Engine;

/**
 * Plays the web page's part (the page is absent; see README, "Stand-ins"): creates the applet
 * beside the engine stand-in, calls beginGame, steps frames in real time, relays the player's
 * input lines (standard input, or the file named) and calls end() at the end of input or when the
 * applet asks the page to quit.
 *
 * Arguments: [demo=N] [detail=N] [music=N] [input file]. Input lines: key K, down K, up K,
 * type TEXT, move X Y, press X Y, release X Y, click X Y, wait SECONDS, blur, focus (README).
 * With -Dhttp.proxyHost=127.0.0.1 it starts the score server stand-in on http.proxyPort.
 */
public final class Page
{
	private static final int FRAME_MS = 25;
	private static final String END = new String("end of input");
	private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("enter", 13),
		Map.entry("space", 32), Map.entry("esc", 27), Map.entry("backspace", 8), Map.entry("tab", 9),
		Map.entry("shift", 16), Map.entry("ctrl", 17), Map.entry("left", 37), Map.entry("up", 38),
		Map.entry("right", 39), Map.entry("down", 40));

	private final Engine engine = new Engine();
	private final Main applet = new Main();
	private final ArrayDeque<Runnable> steps = new ArrayDeque<>();
	private long waitUntil;
	private int buttons;

	public static void main(String[] args) throws Exception
	{
		int[] options = {0, -1, -1};
		String file = null;
		for(String a : args)
		{
			String[] kv = a.split("=", 2);
			int i = kv.length < 2 ? -1 : java.util.List.of("demo", "detail", "music").indexOf(kv[0]);
			if(i >= 0)
				options[i] = Integer.parseInt(kv[1]);
			else
				file = a;
		}
		BufferedReader in = new BufferedReader(file == null || file.equals("-") ? new InputStreamReader(System.in) : new FileReader(file));
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() ->
		{
			try
			{
				for(String line; (line = in.readLine()) != null;)
					lines.add(line);
			}
			catch(IOException e)
			{
				System.out.println("[page] input: " + e);
			}
			lines.add(END);
		});
		reader.setDaemon(true);
		reader.start();
		if("127.0.0.1".equals(System.getProperty("http.proxyHost")))
			new ScoreServer(Integer.getInteger("http.proxyPort", 80), System.getProperty("scores.file", "scores.txt")).start();
		new Page().run(options, lines);
		System.exit(0);
	}

	private void run(int[] options, BlockingQueue<String> lines) throws InterruptedException
	{
		applet.beginGame(engine, options[0], options[1], options[2]);
		JSObject page = JSObject.getWindow(applet);
		boolean ended = false;
		long last = System.nanoTime();
		while(!page.quitAsked())
		{
			long now = System.nanoTime();
			if(now >= waitUntil && steps.isEmpty() && !ended)
			{
				String line = lines.poll();
				ended = line == END;
				if(line != null && !ended)
					read(line.trim());
			}
			if(now >= waitUntil && !steps.isEmpty())
				steps.poll().run();
			else if(ended && now >= waitUntil)
				break;
			engine.frame((int)Math.max(1, (now - last) / 1000000));
			last = now;
			Thread.sleep(FRAME_MS);
		}
		applet.end();
	}

	/** One input line as steps, one step a frame. */
	private void read(String line)
	{
		String[] w = line.split("\\s+");
		String what = w[0].toLowerCase();
		try
		{
			if(what.equals("key") || what.equals("down") || what.equals("up"))
			{
				int k = key(w[1]);
				if(!what.equals("up"))
					steps.add(() -> engine.key(k, true));
				if(!what.equals("down"))
					steps.add(() -> engine.key(k, false));
			}
			else if(what.equals("type"))
			{
				for(char c : line.substring(4).trim().toUpperCase().toCharArray())
				{
					if(Character.isLetterOrDigit(c) || c == ' ')
						read("key " + (int)c);
				}
			}
			else if(what.equals("move") || what.equals("press") || what.equals("release"))
			{
				int x = Integer.parseInt(w[1]), y = Integer.parseInt(w[2]);
				steps.add(() -> mouse(what, x, y));
			}
			else if(what.equals("click"))
			{
				read("move " + w[1] + " " + w[2]);
				read("press " + w[1] + " " + w[2]);
				read("release " + w[1] + " " + w[2]);
			}
			else if(what.equals("wait"))
			{
				long ns = (long)(Double.parseDouble(w[1]) * 1e9);
				steps.add(() -> waitUntil = System.nanoTime() + ns);
			}
			else if(what.equals("blur"))
				steps.add(() -> { engine.loseFocus(); applet.loseFocus(); });
			else if(what.equals("focus"))
				steps.add(() -> applet.gainFocus());
			else if(!what.isEmpty() && !what.startsWith("#"))
				System.out.println("[page] not understood: " + line);
		}
		catch(RuntimeException e)
		{
			System.out.println("[page] not understood: " + line);
		}
	}

	/** A key by name (enter, space, esc, backspace, tab, shift, ctrl, arrows), character or code. */
	private static int key(String name)
	{
		Integer k = KEYS.get(name.toLowerCase());
		if(k != null)
			return k;
		return name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : Integer.parseInt(name);
	}

	private void mouse(String what, int x, int y)
	{
		if(what.equals("press"))
			buttons |= 1;
		else if(what.equals("release"))
			buttons &= ~1;
		engine.mouse(x, y, buttons);
	}
}
