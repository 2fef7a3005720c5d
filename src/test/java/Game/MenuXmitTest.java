package Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BaseClasses.GameObject;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scoreserver.ScoreServer;

/** Scores posted and viewed over HTTP, the code's URL pointed at the score server stand-in. */
class MenuXmitTest
{
	@TempDir
	Path dir;
	ScoreServer server;
	GameHarness game;

	@BeforeEach
	void start() throws Exception
	{
		server = new ScoreServer(0, null);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		game = new GameHarness(dir);
	}

	@AfterEach
	void end() throws Exception
	{
		game.end();
		server.close();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** A level's last life lost; the end menu's name, save and post; the lists shown on each tab. */
	@Test
	void aScorePostedFromTheEndMenuIsPlacedOnTheGlobalTabs()
	{
		assertTrue(game.play(1, 0));
		GameObject.hud.addPoints(4321);
		GameObject.levelScript.onFailure(false);
		assertTrue(game.until(() -> game.menu() instanceof MenuEnd));
		game.type("ANN");
		game.click(431, 411);
		assertTrue(game.until(() -> game.menu() instanceof MenuHigh));
		assertEquals(3, ((MenuHigh) game.menu()).listType);
		assertTrue(game.engine.trace().contains("text (You placed # 1 on this list)"));
		for (int tab = 1; tab <= 3; tab++)
		{
			game.click(278 + tab * 100, 417);
			assertEquals(tab, ((MenuHigh) game.menu()).listType);
			assertEquals("ANN", MenuXmit.globalGetName(tab - 1, 0));
			assertEquals(MenuEnd.resultTotalScore, MenuXmit.globalGetScore(tab - 1, 0));
		}
		assertTrue(MenuEnd.resultTotalScore > 4321);
	}

	/** No server: the retry screen; Cancel goes to the main menu, Retry once it is back opens the tab. */
	@Test
	void withoutTheServerTheRetryScreenCancelsOrRetries() throws Exception
	{
		server.close();
		game.click(104, 109);
		game.click(378, 417);
		assertTrue(game.engine.trace().contains("open http://scores.example/viewscores.php (missing)"));
		game.click(346, 290);
		assertInstanceOf(MenuMain.class, game.menu());
		game.click(104, 109);
		game.click(478, 417);
		server = new ScoreServer(server.getPort(), null);
		server.start();
		game.click(346, 260);
		assertTrue(game.until(() -> game.menu() instanceof MenuHigh));
		assertEquals(2, ((MenuHigh) game.menu()).listType);
	}
}
