/*
 * Feeds WTEvaluator.evalString the kinds of script strings the game uses, while the Host records
 * every call it receives in one log string that is compared at the end. getScriptObject answers
 * every name with the same Host. Because of that, game, player and media all reach it, and chains
 * such as game.hud.hudTimer walk into its inner objects.
 */
package Utils.Script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WTEvaluatorTest
{
	/** Stands for the game, the player, the level and the media manager, with their script names. */
	public static class Host implements WTEvaluator.ObjectProvider
	{
		public String log = "";
		public Hud hud = new Hud();

		public Object getScriptObject(String name) { return this; }
		/**
		 * A one-argument overload with the same name: the two-string call must pick the
		 * two-parameter method, and landing here would show up in the log.
		 */
		public int loadLevel(String file) { log += "wrong overload;"; return 0; }
		public void loadLevel(String level, String callback) { log += "load " + level + " then " + callback + ";"; }
		public void startNI(String ni, String callback) { log += "NI " + ni + " then " + callback + ";"; }
		public void initLevel() { log += "initLevel;"; }
		/**
		 * The script text -999 arrives as the float -999.0, as the expected log shows.
		 */
		public boolean DamageCallback(float amount) { log += "damage " + amount + ";"; return true; }
		public boolean playSound(String name) { log += "sound " + name + ";"; return true; }

		public class Hud
		{
			public Timer hudTimer = new Timer();
			public void closeRequest() { log += "close;"; }
		}

		public class Timer
		{
			public void setVisible(boolean visible) { log += "timer " + visible + ";"; }
		}
	}

	@Test
	void runsTheGamesScriptStrings()
	{
		Host host = new Host();
		WTEvaluator evaluator = new WTEvaluator(host);

		evaluator.evalString("game.loadLevel(\"nyc\",\"game.initLevel()\")", null);
		evaluator.evalString("player.DamageCallback(-999)", null);
		evaluator.evalString("game.hud.hudTimer.setVisible(true)", null);
		// A blank before the opening parenthesis must still parse as a call.
		evaluator.evalString("game.startNI (\"lev3end\",\"level.youWon()\")", null);
		evaluator.evalString("game.hud.closeRequest(); ", null);
		evaluator.evalString("media.playSound(\"doorslam\")", null);
		// The semicolon inside the quotes stays part of the argument; the one outside separates a
		// second statement, which logs initLevel.
		evaluator.evalString("media.playSound(\"a;b\"); game.initLevel()", null);
		// the quoted callback arrived as a string and runs later, as the game does after loading
		evaluator.evalString("game.initLevel()", null);

		assertEquals("load nyc then game.initLevel();damage -999.0;timer true;"
				+ "NI lev3end then level.youWon();close;sound doorslam;sound a;b;initLevel;initLevel;", host.log);
	}
}
