package Game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import BaseClasses.GameObject;

import Objects.Player;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wildtangent.webdriver.Engine;

/** Keys through Input, the options cookie and the download list, from the main menu. */
class InputOptionsDownloadTest
{
	Engine engine = new Engine();
	Main main = new Main();

	@BeforeEach
	void mainMenu()
	{
		main.beginGame(engine, 1, -1, -1);
	}

	@AfterEach
	void quit()
	{
		main.end();
	}

	@Test
	void punchKeyReachesThePlayerThroughTheGamesDispatch() throws Exception
	{
		Player player = new Player();
		engine.setOnKeyboardEvent(GameObject.game); // as playLevel does
		Field punch = Player.class.getDeclaredField("key_val_punch");
		punch.setAccessible(true);

		engine.key(67, true); // C punches with the starting bindings
		engine.frame(50);
		assertEquals(1f, punch.getFloat(player));
		engine.key(67, false);
		engine.frame(50);
		assertEquals(0f, punch.getFloat(player));
	}

	@Test
	void highScoreNameWithZOutlivesTheRun()
	{
		GameObject.saveOpts.addHigh("ZAZ 9", 999999);
		main.end();
		main.beginGame(new Engine(), 1, -1, -1);
		assertEquals("ZAZ 9", GameObject.saveOpts.highScore[0].name);
	}

	@Test
	void downloadsGoByPriorityAndProgressBySize(@TempDir Path dir) throws Exception
	{
		Path list = dir.resolve("filelist.wdat");
		Files.writeString(list, "first.wdat,30,1,1\nsecond.wdat,10,1,2\nunlisted.wdat,50,2,0\n");
		GameObject.game.parseDlmgrFile(engine.readFile(list.toString()), 1, false);
		assertEquals("first.wdat", GameObject.dlmgr1.getCurrentFile());
		engine.frame(50);
		assertEquals("second.wdat", GameObject.dlmgr1.getCurrentFile());
		assertEquals(0.75f, GameObject.dlmgr1.getPercentComplete());
	}
}
