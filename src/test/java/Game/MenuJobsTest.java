/*
 * Builds a GameHarness in a temp dir for each test and drives the shell menus with clicks at fixed
 * coordinates, single keys and typed text. It then checks the active menu's class, the GameObject
 * statics, the text lines the engine traced and the calls the page received. With isDemo 0 the
 * loading and trivia menu comes first; with 1 the tests click the main menu buttons at once.
 */
package Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static Game.GameHarness.BACKSPACE;
import static Game.GameHarness.ENTER;

import BaseClasses.GameObject;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The shell menus, each job from the start as the page runs it (coordinates of the 640x480 layout). */
class MenuJobsTest
{
	@TempDir
	Path dir;
	GameHarness game;

	void start(int isDemo)
	{
		game = new GameHarness(dir, isDemo, -1, -1);
	}

	@AfterEach
	void end()
	{
		// The Quit test ends the game itself, so teardown only ends one that is still running.
		if(GameObject.wt != null)
			game.end();
	}

	boolean traced(String line)
	{
		// Each traced line must match exactly, trailing spaces included, as in the Ready! line.
		return game.engine.trace().contains(line);
	}

	/** Loading menu, Play once downloads are done, main menu, Quit, the page's end(). */
	@Test
	void loadingMenuPlaysIntoTheMainMenuWhoseQuitEndsTheGame()
	{
		start(0);
		assertInstanceOf(MenuTriv.class, game.menu());
		// Frames are stepped until the loading menu shows that downloads are done, and only then
		// is Play clicked.
		assertTrue(game.until(() -> traced("text (Ready!)           ")));
		game.click(300, 398);
		assertInstanceOf(MenuMain.class, game.menu());
		game.click(104, 201);
		// Quit only asks the page to call Quit(); the harness's end() then runs the page's
		// shutdown and cookie calls and clears GameObject.game.
		assertTrue(game.until(() -> game.page().contains("Quit()")));
		game.end();
		assertTrue(game.page().contains("audit_shutdown()"));
		assertTrue(game.page().contains("setCookieString(2 arguments)"));
		assertNull(GameObject.game);
	}

	@Test
	void triviaTakesARightAndAWrongAnswer()
	{
		start(0);
		// Either of two questions may come up, and for both, answer 2 is right.
		assertTrue(game.until(() -> traced("text 3) Mars") || traced("text 3) Eight")));
		game.frames(40);
		game.key('2');
		assertTrue(traced("text 1 of 1  (100%)"));
		game.frames(120);
		game.key('1');
		// One right answer then one wrong one gives 1 of 2, that is 50%.
		assertTrue(traced("text 1 of 2  (50%)"));
	}

	@Test
	void mainMenuButtonsAskThePageOrOpenTheirMenus()
	{
		start(1);
		// The Help and Home buttons only call the page and leave the main menu open, so the clicks
		// after them still land on main menu buttons.
		game.click(104, 53);
		game.click(104, 137);
		assertTrue(game.page().contains("launchURLHelp();"));
		assertTrue(game.page().contains("launchURLHome();"));
		game.click(104, 81);
		assertInstanceOf(MenuOpts.class, game.menu());
		// The click at 357,447 is Cancel in the options menu, and 266,442 leaves the high scores,
		// so each next click is back on the main menu.
		game.click(357, 447);
		game.click(104, 109);
		assertInstanceOf(MenuHigh.class, game.menu());
		game.click(266, 442);
		game.click(104, 174);
		assertInstanceOf(MenuDiff.class, game.menu());
	}

	@Test
	void aDifficultyStartsLevelOne()
	{
		start(1);
		game.click(104, 174);
		// On the difficulty menu, 343,342 picks hard, which starts level one and calls the page's
		// audit_start_game().
		game.click(343, 342);
		assertEquals(GameObject.DIFFICULTY_HARD, GameObject.difficulty);
		assertEquals(1, GameObject.currentLevel);
		assertNull(game.menu());
		assertNotNull(GameObject.game.loadScreen);
		assertTrue(game.page().contains("audit_start_game()"));
	}

	@Test
	void optionsOkSavesThemForTheNextStart()
	{
		start(1);
		assertTrue(GameObject.fullScreen);
		game.click(104, 81);
		// The rows at 251, 292, 374 and 415 toggle detail, full screen, sound effects and music;
		// 279,447 is OK.
		game.click(357, 251);
		game.click(357, 292);
		game.click(357, 374);
		game.click(357, 415);
		game.click(279, 447);
		assertInstanceOf(MenuMain.class, game.menu());
		assertFalse(GameObject.fullScreen);
		// Leaving full screen puts the engine back at the 640 width.
		assertEquals(640, game.engine.getWidth());
		game.end();
		// A fresh harness must read the saved options back, so each one keeps its toggled value.
		start(1);
		assertEquals(0, GameObject.detailLevel);
		assertFalse(GameObject.fullScreen);
		assertFalse(GameObject.soundFX);
		assertFalse(GameObject.music);
	}

	@Test
	void resumeMenuStartsTheSavedLevel()
	{
		start(1);
		// A saved resume level makes Play open the resume menu instead of the difficulty menu.
		GameObject.saveOpts.resumeLevel = 3;
		game.click(104, 174);
		assertInstanceOf(MenuResume.class, game.menu());
		assertTrue(traced("text Level:"));
		// The click at 504,310 goes back to the main menu, 424,310 goes on to the difficulty menu
		// and 593,450 backs out of it; 344,310 resumes the saved level.
		game.click(504, 310);
		game.click(104, 174);
		game.click(424, 310);
		assertInstanceOf(MenuDiff.class, game.menu());
		game.click(593, 450);
		game.click(104, 174);
		game.click(344, 310);
		assertEquals(3, GameObject.currentLevel);
		assertTrue(GameObject.saveOpts.isResume);
		assertNotNull(GameObject.game.loadScreen);
	}

	@Test
	void highScoresClearCheatWipesTheLocalTable()
	{
		start(1);
		// One score is added first, so the wipe has something to clear.
		GameObject.saveOpts.addHigh("ANN", 500);
		game.click(104, 109);
		game.frames(2);
		game.type("CLEAR");
		// Typing the cheat word does nothing until Enter; the table is then reset to zero scores
		// named "---" and saved through the cookie.
		game.key(ENTER);
		assertEquals(0, GameObject.saveOpts.highScore[0].score);
		assertEquals("---", GameObject.saveOpts.highScore[0].name);
		assertTrue(game.page().contains("setCookieString(2 arguments)"));
	}

	@Test
	void endMenuTakesANameAndSavesItToTheHighScores()
	{
		start(1);
		Menu.load("end", 0);
		game.frames(5);
		game.type("BOBX");
		// Backspace drops the last typed letter, so the saved name is the first three.
		game.key(BACKSPACE);
		game.click(431, 441);
		assertInstanceOf(MenuHigh.class, game.menu());
		assertEquals("BOB", GameObject.saveOpts.highScore[0].name);
	}

	@Test
	void anAdLinkOpensItsPage()
	{
		start(1);
		game.click(520, 430);
		assertTrue(game.page().contains("launchURL(\"http://www.example.com/\");"));
	}

	@Test
	void menuKeysToggleFullScreenOpenHelpAndTakeCheats()
	{
		start(1);
		// F toggles full screen in the menus; H opens help without changing that, so the next F
		// turns it back on.
		game.key('F');
		assertFalse(GameObject.fullScreen);
		game.key('H');
		game.key('F');
		assertTrue(GameObject.fullScreen);
		// Typing a word sends each key on its own, so the H in HARD opens help again; Enter then
		// applies the cheat.
		game.type("HARD");
		assertTrue(game.page().contains("launchURLHelp();"));
		game.key(ENTER);
		assertEquals(GameObject.DIFFICULTY_HARD, GameObject.difficulty);
		game.type("HNI1A");
		game.key(ENTER);
		assertNotNull(GameObject.ni);
		game.click(104, 81);
		// BIT16 is typed in the options menu and forces a 16-bit depth; after Cancel, LAB loads
		// level three.
		game.type("BIT16");
		game.key(ENTER);
		assertEquals(16, GameObject.forceBitDepth);
		game.click(357, 447);
		game.type("LAB");
		game.key(ENTER);
		assertEquals(3, GameObject.currentLevel);
		assertNotNull(GameObject.game.loadScreen);
	}

	@Test
	void focusLossPausesARunningLevelButNotItsLoadScreen()
	{
		start(1);
		game.main.startFirstLevel();
		game.frames(2);
		// Focus lost during the load screen must not pause it.
		game.main.loseFocus();
		assertTrue(game.loaded());
		assertFalse(GameObject.hud.isPaused());
		game.frames(5);
		game.main.loseFocus();
		// Once the level has run, losing focus pauses it through the HUD.
		assertTrue(GameObject.hud.isPaused());
		game.engine.loseFocus();
		// The main object's gainFocus hands focus back to the engine.
		game.main.gainFocus();
		assertTrue(game.engine.hasFocus());
	}
}
