package wildtangent.webdriver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stands in for the 3D engine plug-in (absent; see README, "Stand-ins"). It renders nothing: it
 * keeps what the game reads back, reads files from disk (or HTTP), reads placeholders for missing
 * art, and delivers load callbacks, keys, clicks and frames when its driver steps it. The page
 * hands it to the applet as the control.
 *
 * Driving (the page example and tests only): {@link #frame}, {@link #key}, {@link #mouse},
 * {@link #loseFocus}, {@link #hasFocus}, {@link #trace}. Every file opened, every new text drawn
 * and every debug string is printed as a line starting with "[engine] ".
 */
public final class Engine implements WT, WTKeyboardPollInfo, WTMousePollInfo
{
	final List<Node> stages = new ArrayList<>();
	/** The placeholder world: collisions with the ground at y = 0 hit this (no user data). */
	final Node ground = new Node(this, Node.GROUP);
	/** Milliseconds of frames stepped. */
	long clock;

	private int width = 640, height = 480;
	private boolean fullScreen, started, shut, focused;
	private WTEventCallback onRender, onKeyboard, onMouse;
	private boolean notifyRender = true, notifyKeyboard = true;
	private int notifyMouse;
	private final List<Thing> loads = new ArrayList<>();
	private final ArrayDeque<Event> input = new ArrayDeque<>();
	private final Set<Integer> keysDown = new HashSet<>();
	private int mouseX, mouseY, buttons, queuedButtons;
	private final List<String> trace = new ArrayList<>();
	private final Map<WTBitmap, Map<String, String>> texts = new WeakHashMap<>();

	public Engine()
	{
		ground.name = "ground";
	}

	// Driving

	/**
	 * One frame of ms milliseconds, while started: queued load callbacks, then queued keys and
	 * mouse events, then the render callback.
	 */
	public void frame(int ms)
	{
		if(!started || shut)
			return;
		clock += ms;
		List<Thing> due = new ArrayList<>(loads);
		loads.clear();
		for(Thing t : due)
		{
			WTOnLoadEvent first = t.onLoad, second = t.onLoadedWithChildren;
			t.onLoad = t.onLoadedWithChildren = null;
			if(t.gone)
				continue;
			if(first != null)
				call(() -> first.onLoadComplete(t));
			if(second != null)
				call(() -> second.onLoadComplete(t));
		}
		for(int n = input.size(); n > 0 && started; n--)
		{
			Event e = input.poll();
			if(e.type < 0)
			{
				if(e.keyState != 0)
					keysDown.add(e.key);
				else
					keysDown.remove(e.key);
				WTEventCallback to = onKeyboard;
				if(to != null && notifyKeyboard)
					call(() -> to.onKeyboardEvent(e));
			}
			else
			{
				mouseX = e.x;
				mouseY = e.y;
				buttons = e.buttons;
				WTEventCallback to = onMouse;
				if(to != null && notifyMouse != 0)
					call(() -> to.onMouseEvent(e));
			}
		}
		WTEventCallback to = onRender;
		if(started && to != null && notifyRender)
			call(() -> to.onRenderEvent(new Event(ms, 0, 0, 0, 0, 0, 0)));
	}

	/** Queues a key (Windows virtual-key code) pressed or released, for the next frame. */
	public void key(int code, boolean pressed)
	{
		input.add(new Event(0, code, pressed ? 1 : 0, 0, 0, 0, -1));
	}

	/**
	 * Queues the mouse at window pixel x, y with these buttons held (bit 0 left), for the next
	 * frame. Its type is 1 when a button went down, 2 when one came up, else 0 (a move).
	 */
	public void mouse(int x, int y, int buttons)
	{
		int type = (buttons & ~queuedButtons) != 0 ? 1 : (queuedButtons & ~buttons) != 0 ? 2 : 0;
		queuedButtons = buttons;
		input.add(new Event(0, 0, 0, x, y, buttons, type));
	}

	/** The page took the focus away; focus() gives it back. */
	public void loseFocus() { focused = false; }
	public boolean hasFocus() { return focused; }

	/** The lines printed so far, without their "[engine] " prefix. */
	public List<String> trace() { return Collections.unmodifiableList(trace); }

	void say(String line)
	{
		trace.add(line);
		System.out.println("[engine] " + line);
	}

	/** A callback's exception is printed and the frame goes on, as in the plug-in. */
	private void call(Runnable callback)
	{
		try
		{
			callback.run();
		}
		catch(RuntimeException e)
		{
			say("exception in a callback: " + e);
			e.printStackTrace();
		}
	}

	void loaded(Thing thing)
	{
		if(!loads.contains(thing))
			loads.add(thing);
	}

	/** Traces a text unless the same text was last drawn at that place of that bitmap. */
	void drawn(WTBitmap bitmap, int x, int y, String text)
	{
		Map<String, String> at = texts.computeIfAbsent(bitmap, b -> new HashMap<>());
		if(!String.valueOf(text).equals(at.put(x + "," + y, String.valueOf(text))))
			say("text " + text);
	}

	// Files

	/** A path as the game gives it, on disk from the working directory, letter case aside. */
	static File find(String path)
	{
		String p = path.replace('\\', '/');
		File at = p.startsWith("/") ? new File("/") : new File(System.getProperty("user.dir"));
		for(String part : p.split("/"))
		{
			if(part.isEmpty() || part.equals("."))
				continue;
			File next = new File(at, part);
			if(!next.exists() && !part.equals(".."))
			{
				next = null;
				String[] names = at.list();
				for(int i = 0; names != null && i < names.length && next == null; i++)
					if(names[i].equalsIgnoreCase(part))
						next = new File(at, names[i]);
				if(next == null)
					return null;
			}
			at = next;
		}
		return at.isFile() ? at : null;
	}

	/** The file's bytes, or null when missing; traced as opened, art with its placeholder. */
	byte[] open(String path, boolean art)
	{
		byte[] data = null;
		File file;
		try
		{
			if(path.regionMatches(true, 0, "http://", 0, 7))
			{
				try(InputStream in = new URL(path).openStream())
				{
					data = in.readAllBytes();
				}
			}
			else if((file = find(path)) != null)
				data = Files.readAllBytes(file.toPath());
		}
		catch(IOException e)
		{
			data = null;
		}
		say("open " + path + (art ? (data == null ? " (missing, blank)" : " (placeholder)") : (data == null ? " (missing)" : "")));
		return data;
	}

	public WTFile readFile(String path) { return readFile(path, 0); }
	public WTFile readFile(String path, int mode) { return new FileData(this, open(path, false)); }

	// Objects

	public WTStage createStage()
	{
		Node stage = new Node(this, Node.STAGE);
		stages.add(stage);
		return stage;
	}

	public WTGroup createGroup() { return new Node(this, Node.GROUP); }
	public WTContainer createContainer() { return new Node(this, Node.CONTAINER); }
	public WTActor createActor(String path, int mode) { return Node.of(this, Node.ACTOR, open(path, true)); }
	public WTModel createModel(String path) { return createModel(path, 0); }
	public WTModel createModel(String path, int mode) { return new Model(this, Model.extents(open(path, true))); }
	public WTModel createBox(float width, float height, float depth) { return createBox(width, height, depth, 0); }

	public WTModel createBox(float width, float height, float depth, int options)
	{
		return new Model(this, new float[] {-width / 2, -height / 2, -depth / 2, width / 2, height / 2, depth / 2});
	}

	public WTModel createPatch(int columns, int rows, float width, float height, float x, float y, boolean inWorld)
	{
		return new Model(this, null);
	}

	/** A bitmap of its placeholder's size ("rgb=" names a plain colour, no file). */
	public WTBitmap createBitmap(String path, int mode)
	{
		return path.startsWith("rgb=") ? createBlankBitmap(Bitmap.DEFAULT_SIZE, Bitmap.DEFAULT_SIZE) : Bitmap.of(this, open(path, true));
	}

	public WTBitmap createBlankBitmap(int width, int height) { return new Bitmap(this, width, height); }
	public WTFont createFont() { return new Font(this); }
	public WTFont createFont(int type) { return new Font(this); }
	public WTLight createLight(int type) { return new Node(this, Node.LIGHT); }
	public WTSurfaceShader createSurfaceShader() { return new Shader(this); }
	public WTAudioClip createAudioClip(String path) { return createAudioClip(path, 0); }
	public WTAudioClip createAudioClip(String path, int mode) { return Node.of(this, Node.CLIP, open(path, true)); }
	public WTAudioClip3D createAudioClip3D(String path, int mode) { return Node.of(this, Node.CLIP3D, open(path, true)); }

	// Frames and input

	public void setOnRenderEvent(WTEventCallback callback) { onRender = callback; }
	public void setOnKeyboardEvent(WTEventCallback callback) { onKeyboard = callback; }
	public void setOnMouseEvent(WTEventCallback callback) { onMouse = callback; }
	public void setNotifyRenderEvent(boolean on) { notifyRender = on; }
	public void setNotifyKeyboardEvent(boolean on) { notifyKeyboard = on; }
	public void setNotifyMouseEvent(int on) { notifyMouse = on; }
	public WTKeyboardPollInfo pollKeyboard() { return this; }
	public WTMousePollInfo pollMouse() { return this; }
	public int isKeyDown(int key) { return keysDown.contains(key) ? 1 : 0; }
	public int getPixelX() { return mouseX; }
	public int getPixelY() { return mouseY; }
	public int getButtons() { return buttons; }
	public void focus() { focused = true; }
	public void start() { started = true; }
	public void stop() { started = false; }
	public void sleep(int ms) { }

	public void shutdown()
	{
		shut = true;
		started = false;
	}

	// Window and settings

	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public boolean setResolution(int width, int height) { return setResolution(width, height, 0); }

	/** Full screen at that size. */
	public boolean setResolution(int width, int height, int bitDepth)
	{
		this.width = width;
		this.height = height;
		fullScreen = true;
		return true;
	}

	/** Back to the 640x480 window. */
	public void restoreResolution()
	{
		width = 640;
		height = 480;
		fullScreen = false;
	}

	/** Only 5 (full screen now) can be true: no warnings, audio present. */
	public boolean getInitStatus(int index) { return index == 5 && fullScreen; }
	public int getInfo(int index) { return 0; }
	public void outDebugString(String text) { say("debug " + text); }
	public void designedForVersion(String version) { }
	public void debugWindow(boolean show) { }
	public void setOption(int option, int value) { }
	public void setErrorHandling(int mode) { }
	public void setRenderOption(int option, int value) { }
	public void setUseHAL(boolean hal) { }
	public void setMaxFramesPerSecond(int fps) { }
	public void setMouseCursorState(int state) { }

	/** A key, mouse or render event; type is -1 for keys. */
	private static final class Event implements WTEvent
	{
		final int interval, key, keyState, x, y, buttons, type;

		Event(int interval, int key, int keyState, int x, int y, int buttons, int type)
		{
			this.interval = interval;
			this.key = key;
			this.keyState = keyState;
			this.x = x;
			this.y = y;
			this.buttons = buttons;
			this.type = type;
		}

		public int getInterval() { return interval; }
		public int getKey() { return key; }
		public int getKeyState() { return keyState; }
		public int getX() { return x; }
		public int getY() { return y; }
		public int getButtonState() { return buttons; }
		public int getType() { return type; }
	}
}
