package Game;

import BaseClasses.GameObject;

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
	public final Engine engine = new Engine();
	public final Main main = new Main();
	private final String cookieWas = System.getProperty("page.cookie");

	/** beginGame(engine, isDemo, detail, music) with the page's cookie kept in the file given. */
	public GameHarness(Path cookie, int isDemo, int detail, int music)
	{
		System.setProperty("page.cookie", cookie.toString());
		main.beginGame(engine, isDemo, detail, music);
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
		for(int n = 0; n < 1000 && !done.getAsBoolean(); n++)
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
		engine.key(code, true);
		frames(1);
		engine.key(code, false);
		frames(1);
	}

	/** Keys each character of text (capital letters, digits, space). */
	public void type(String text)
	{
		for(char c : text.toCharArray())
			key(c);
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
}
