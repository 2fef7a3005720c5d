/*
 * Covers the scoring and table rules the menus rest on. The trivia tests point user.dir at a temp
 * dir so the media, and any trivia file written there, are read from it. Teardown restores
 * user.dir and ends any game still running. The high-score test uses a bare SaveOpts with no game
 * at all.
 */
package Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BaseClasses.GameObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the shell menus rest on: trivia scoring, high-score insertion, options OK and Cancel. */
class MenuRulesTest
{
	@TempDir
	Path dir;
	GameHarness game;
	String userDir = System.getProperty("user.dir");

	@AfterEach
	void end()
	{
		// Restored first, so later tests read media from the real working directory again.
		System.setProperty("user.dir", userDir);
		if(GameObject.wt != null)
			game.end();
	}

	long traced(String line)
	{
		// Counts exact matches, so a score line drawn twice fails a check that expects one.
		return game.engine.trace().stream().filter(line::equals).count();
	}

	/** Media read from dir: the trivia file given, or none. */
	void startWithTrivia(String trivia) throws Exception
	{
		if(trivia != null)
		{
			Files.createDirectories(dir.resolve("media/cfg"));
			Files.writeString(dir.resolve("media/cfg/trivia.wdat"), trivia);
		}
		System.setProperty("user.dir", dir.toString());
		game = new GameHarness(dir, 0, -1, -1);
	}

	@Test
	void aWrongAnswerCostsAFifthOfItsPointsButAtLeastOneAndARightOneGivesThemAll() throws Exception
	{
		// A single question worth 3 points, answer 1 right and answer 2 wrong.
		startWithTrivia("question: Rules\nquestion: Q\n*answer: right\nanswer: wrong\npoints: 3\n");
		game.key(' ');
		game.frames(40);
		game.key('2');
		// A fifth of 3 rounds down to 0 and is raised to the minimum of 1, so the wrong answer
		// leaves -1.
		assertEquals(1, traced("text Trivia Score:  -1"));
		game.frames(80);
		game.key('1');
		// The right answer adds all 3 points: -1 plus 3 gives 2.
		assertEquals(1, traced("text Trivia Score:  2"));
	}

	@Test
	void aMissingTriviaFileGoesStraightToTheMainMenu() throws Exception
	{
		startWithTrivia(null);
		// With no trivia file the loading menu is skipped.
		assertInstanceOf(MenuMain.class, game.menu());
	}

	@Test
	void aNewScoreGoesAboveEqualOnesAndBelowAllTenItIsLeftOut()
	{
		SaveOpts opts = new SaveOpts();
		// Ten entries scoring 100, 90 and so on down to 10 fill the table.
		for(int i = 0; i < 10; i++)
			assertTrue(opts.addHigh("N" + i, 100 - i * 10));
		assertTrue(opts.addHigh("TIE", 50));
		// The tie at 50 goes above the existing 50, pushing N5 to slot 6 and N9 off the end, so N8
		// is last.
		assertEquals("TIE", opts.highScore[5].name);
		assertEquals("N5", opts.highScore[6].name);
		assertEquals("N8", opts.highScore[9].name);
		// A score of 5 is below all ten, so it is refused and isHigh finds no slot.
		assertFalse(opts.addHigh("LOW", 5));
		assertEquals(-1, opts.isHigh(5));
	}

	@Test
	void aCheatedGameEndsWithSaveOnlyAndNoPost()
	{
		game = new GameHarness(dir);
		GameObject.cheats.setInvincible(true);
		Menu.load("end", 0);
		game.frames(5);
		// With a cheat on, the button at 431,411 leaves the end menu open, and only 338,425 goes
		// on to the high scores.
		game.click(431, 411);
		assertInstanceOf(MenuEnd.class, game.menu());
		game.click(338, 425);
		assertInstanceOf(MenuHigh.class, game.menu());
	}

	@Test
	void optionsCancelKeepsTheSettingsAndSavesNothing()
	{
		game = new GameHarness(dir);
		game.click(104, 81);
		game.click(357, 374);
		game.click(357, 292);
		// The sound and full screen toggles are undone by Cancel, which saves nothing.
		game.click(357, 447);
		assertInstanceOf(MenuMain.class, game.menu());
		assertTrue(GameObject.soundFX);
		assertTrue(GameObject.fullScreen);
		assertFalse(game.page().contains("setCookieString(2 arguments)"));
	}

	/** The page's detail and music win over the cookie; turning music on fetches it once a run. */
	@Test
	void musicTurnedOnIsFetchedOnceAfterThePageTurnedItOff()
	{
		// The page's detail 1 and music 0 win over the cookie.
		game = new GameHarness(dir, 1, 1, 0);
		assertEquals(1, GameObject.detailLevel);
		assertFalse(GameObject.music);
		// On the music row, 297 turns music on and 357 turns it off, so the loop goes on, off, on,
		// pressing OK each time; the boss track is opened only once.
		for(int on : new int[] {297, 357, 297})
		{
			game.click(104, 81);
			game.click(on, 415);
			game.click(279, 447);
			game.frames(10);
		}
		assertTrue(GameObject.music);
		assertEquals(1, traced("open media/audio/music/boss.wwv (missing)"));
	}
}
