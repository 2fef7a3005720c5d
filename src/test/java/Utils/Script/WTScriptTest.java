/*
 * Runs small script files through WTScript, with an evaluator that maps every name to one host
 * object. The load helper starts an Engine and steps it once after runScript, before any update.
 * Each update then makes the script check its blocks, and the tests change host fields between
 * updates and count the calls that result.
 */
package Utils.Script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import Utils.Collections.cConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wildtangent.webdriver.Engine;

/** Script files: event blocks run once, on blocks at every check, nested ifb blocks on their own condition. */
class WTScriptTest
{
	public static class Host
	{
		public boolean go, deep;
		public int hits, deeps;

		public boolean isGo() { return go; }
		public boolean isDeep() { return deep; }
		public String name() { return "h"; }
		public void hit() { hits++; }
		public void dive() { deeps++; }
	}

	/** A script file of this text, run as the game runs a level's, each name in it standing for host. */
	static WTScript load(Path dir, String text, Object host) throws Exception
	{
		Path file = dir.resolve("script.txt");
		Files.writeString(file, text);
		WTScript script = new WTScript();
		script.setEvaluator(new WTEvaluator(name -> host));
		Engine engine = new Engine();
		engine.start();
		script.runScript(engine, file.toString(), 2, null);
		engine.frame(10);
		return script;
	}

	@Test
	void anEventBlockRunsItsActionsAndNestedBlocksOnceItsConditionHolds(@TempDir Path dir) throws Exception
	{
		cConfig cfg = new cConfig();
		// The event's condition reads go back through getBool, so it starts out false and no
		// action runs at the first update.
		cfg.putObject("go", "false");
		WTScript script = load(dir, "# waits for go\nevent(cfg.getBool(\"go\"))\n{\ncfg.putObject(\"fired\",\"yes\")\n"
				+ "ifb(cfg.getBool(\"go\"))\n{\ncfg.putObject(\"nested\",\"yes\")\n}\n}\n", cfg);

		script.update(1);
		assertNull(cfg.getString("fired"));

		cfg.putObject("go", "true");
		script.update(1);
		assertEquals("yes", cfg.getString("fired"));
		assertEquals("yes", cfg.getString("nested"));

		// Overwriting fired shows whether the event runs a second time; after it has fired once,
		// it must not.
		cfg.putObject("fired", "again?");
		script.update(1);
		assertEquals("again?", cfg.getString("fired"));

		// Reloading the script makes the once-only event fire again.
		script.reload(new Engine());
		script.update(1);
		assertEquals("yes", cfg.getString("fired"));
	}

	@Test
	void anOnBlockRunsAtEveryCheckItsConditionHoldsAndItsIfbOnlyWhenItsOwnHolds(@TempDir Path dir) throws Exception
	{
		Host h = new Host();
		WTScript script = load(dir, "on(h.isGo())\n{\nh.hit()\nifb(h.isDeep())\n{\nh.dive()\n}\n}\n", h);

		script.update(1);
		h.go = true;
		script.update(1);
		script.update(1);
		// With go true for two updates, the on block gives two hits, while dive stays at 0 because
		// deep is still false.
		assertEquals(2, h.hits);
		assertEquals(0, h.deeps);
		h.deep = true;
		script.update(1);
		assertEquals(1, h.deeps);
	}

	@Test
	void aBadLineOrAConditionThatIsNoTruthValueDoesNothingWhileTheScriptsOtherLinesRun(@TempDir Path dir) throws Exception
	{
		Host h = new Host();
		// The first event's condition yields a String, not a truth value, so dive never runs. In
		// the second block the unknown method fails on its own and hit still runs, once over the
		// two updates because the block is an event.
		WTScript script = load(dir, "event(h.name())\n{\nh.dive()\n}\nevent(h.isGo())\n{\nh.noSuchMethod()\nh.hit()\n}\n", h);

		h.go = true;
		script.update(1);
		script.update(1);
		assertEquals(1, h.hits);
		assertEquals(0, h.deeps);
	}
}
