package Game;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;

import Objects.NPC;
import Objects.Player;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import netscape.javascript.JSObject;

import wildtangent.webdriver.Engine;

/**
 * Test setup shared by tests: starts the game on the engine stand-in as the page example does
 * (Main, beginGame, frames), with the page's cookie in a file of the test's own, and drives it.
 */
public final class GameHarness
{
	/** Windows virtual-key codes the tests press (letters and digits are their characters). */
	public static final int BACKSPACE = 8, ENTER = 13, SHIFT = 16, ESC = 27, SPACE = 32, UP = 38, RIGHT = 39, DOWN = 40;

	public final Engine engine = new Engine();
	public final Main main = new Main();
	private final String cookieWas = System.getProperty("page.cookie");

	/**
	 * beginGame(engine, isDemo, detail, music) with the page's cookie kept in cookie.txt in dir,
	 * then the frames its first menu takes to load.
	 */
	public GameHarness(Path dir, int isDemo, int detail, int music)
	{
		System.setProperty("page.cookie", dir.resolve("cookie.txt").toString());
		main.beginGame(engine, isDemo, detail, music);
		frames(5);
	}

	/** A visit with no trivia (demo 1) and the page's detail and music left to the cookie. */
	public GameHarness(Path dir)
	{
		this(dir, 1, -1, -1);
	}

	/** Steps n frames of 50 ms. */
	public void frames(int n)
	{
		while(n-- > 0)
			engine.frame(50);
	}

	/** Steps frames until done holds, at most 1000; returns whether it holds. */
	public boolean until(BooleanSupplier done)
	{
		return until(done, 1000, false);
	}

	/**
	 * Steps frames until done holds, at most n, with talk turning the pages of any talk with
	 * Space meanwhile; returns whether it holds.
	 */
	public boolean until(BooleanSupplier done, int n, boolean talk)
	{
		while(!done.getAsBoolean() && n-- > 0)
			if(talk && GameObject.hud.hudTalk.isActive())
				key(SPACE);
			else
				frames(1);
		return done.getAsBoolean();
	}

	/**
	 * Moves to, presses and releases the left button at x, y of the 640x480 menu layout, then
	 * steps the frames a menu it opens takes to load.
	 */
	public void click(int x, int y)
	{
		x += (engine.getWidth() - 640) / 2;
		y += (engine.getHeight() - 480) / 2;
		engine.mouse(x, y, 0);
		engine.mouse(x, y, 1);
		engine.mouse(x, y, 0);
		frames(5);
	}

	/** Presses and releases a key (virtual-key code), a frame each. */
	public void key(int code)
	{
		hold(code, 1);
	}

	/** Holds a key down for n frames, then lets it go for a frame. */
	public void hold(int code, int n)
	{
		engine.key(code, true);
		frames(n);
		engine.key(code, false);
		frames(1);
	}

	/** The player stands at x, z (on the ground) and the game runs on for n frames. */
	public void stand(float x, float z, int n)
	{
		Player.thePlayer.setPosition(x, 0, z);
		frames(n);
	}

	/** Keys each character of text (capital letters, digits, space). */
	public void type(String text)
	{
		for(char c : text.toCharArray())
			key(c);
	}

	/**
	 * Starts level number level as the page does (level 1: the city from the start) or as the
	 * level-select cheats do (level file file: 0 the city, 1 the warehouse, 2 the lab).
	 */
	public void start(int level, int file)
	{
		GameObject.currentLevel = level;
		if(level == 1)
			main.startFirstLevel();
		else
			main.playLevel(file);
	}

	/** Steps frames until the level is loaded and its load screen gone, at most 300. */
	public boolean loaded()
	{
		return until(() -> GameObject.game.loadScreen == null && GameObject.game.levelLoaded, 300, false);
	}

	/** start(level, file), then frames until it is loaded and past its opening cut-scene, at most 400. */
	public boolean play(int level, int file)
	{
		start(level, file);
		return until(() -> GameObject.game.loadScreen == null && GameObject.game.levelLoaded && GameObject.ni == null, 400, false);
	}

	/** The current menu, or null. */
	public Menu menu()
	{
		return GameObject.menu;
	}

	/** What the page was asked so far: eval commands, call names. */
	public List<String> page()
	{
		return JSObject.getWindow(main).asked();
	}

	/** The applet's end(), as the page calls it; then the page's cookie file is the usual one again. */
	public void end()
	{
		main.end();
		if(cookieWas == null)
			System.clearProperty("page.cookie");
		else
			System.setProperty("page.cookie", cookieWas);
	}

	/** The first object of the level of that class and name, or null. */
	public static BaseEditorObject find(Class type, String name)
	{
		for(GameObject o : GameObject.object_list)
			if(type.isInstance(o) && ((BaseEditorObject) o).getName().equals(name))
				return (BaseEditorObject) o;
		return null;
	}

	/** The first shown NPC of that name, or null. */
	public static NPC npc(String name)
	{
		for(GameObject o : GameObject.object_list)
			if(o instanceof NPC && ((NPC) o).getName().equals(name) && ((NPC) o).visible)
				return (NPC) o;
		return null;
	}

	/** The value of a field the object's class declares, private or not. */
	public static Object field(Object o, String name) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
