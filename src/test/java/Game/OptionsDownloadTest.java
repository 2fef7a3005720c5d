/*
 * Checks two things, starting from the main menu that the inherited GameTest setup leaves open.
 * The first is that a high score entry survives ending the game and building a new harness over
 * the same directory. The second is that listed downloads are taken in priority order, with
 * progress weighted by file size.
 */
package Game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import BaseClasses.GameObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The options cookie and the download list, from the main menu. */
class OptionsDownloadTest extends GameTest
{

	@Test
	void highScoreNameWithZOutlivesTheRun()
	{
		GameObject.saveOpts.addHigh("ZAZ 9", 999999);
		g.end();
		g = new GameHarness(dir);
		assertEquals("ZAZ 9", GameObject.saveOpts.highScore[0].name);
	}

	@Test
	void downloadsGoByPriorityAndProgressBySize() throws Exception
	{
		Path list = dir.resolve("filelist.wdat");
		// With 30 and 10 as the sizes, finishing the first file means 30 of 40 done, which is the
		// 0.75 asserted below. The third entry's 50 must stay out of that total.
		Files.writeString(list, "first.wdat,30,1,1\nsecond.wdat,10,1,2\nunlisted.wdat,50,2,0\n");
		GameObject.game.parseDlmgrFile(g.engine.readFile(list.toString()), 1, false);
		assertEquals("first.wdat", GameObject.dlmgr1.getCurrentFile());
		g.frames(1);
		assertEquals("second.wdat", GameObject.dlmgr1.getCurrentFile());
		assertEquals(0.75f, GameObject.dlmgr1.getPercentComplete());
	}
}
