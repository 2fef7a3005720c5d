package Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;

import Objects.Camera;
import Objects.Decoration;
import Objects.Player;
import Objects.PlayerStart;
import Objects.Timeline;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import wildtangent.webdriver.Engine;

/** Each level file loads through the load screen into a running level script. */
class LevelLoadTest
{
	Engine engine = new Engine();
	Main main = new Main();

	@BeforeEach
	void mainMenu()
	{
		main.beginGame(engine, 1, -1, -1);
		frames(5);
	}

	@AfterEach
	void quit()
	{
		main.end();
	}

	void frames(int n)
	{
		while (n-- > 0)
			engine.frame(50);
	}

	/** Steps the load screen through to the end; the player then stands on the level's start. */
	void loaded()
	{
		for (int n = 0; n < 300 && (GameObject.game.loadScreen != null || !GameObject.game.levelLoaded); n++)
			frames(1);
		assertNull(GameObject.game.loadScreen);
		assertTrue(GameObject.hud.isOpen);
		PlayerStart start = (PlayerStart) find(PlayerStart.class, "PlayerStart");
		assertEquals(0f, start.position.y);
		assertEquals(start.position.toString(), Player.thePlayer.position.toString());
	}

	static BaseEditorObject find(Class type, String name)
	{
		for (GameObject o : GameObject.object_list)
			if (type.isInstance(o) && ((BaseEditorObject) o).getName().equals(name))
				return (BaseEditorObject) o;
		return null;
	}

	@Test
	void cityRunsTheOpeningCutSceneThenPlayWithTheCameraFollowing()
	{
		main.startFirstLevel();
		loaded();
		assertTrue(GameObject.levelScript instanceof Level1);
		assertNotNull(GameObject.ni);
		frames(120);
		assertNull(GameObject.ni);
		cameraFollowsAWalk();
	}

	/** The up arrow walks the player forward and the game camera keeps 200 behind. */
	void cameraFollowsAWalk()
	{
		float z = Player.thePlayer.position.z;
		engine.key(38, true);
		frames(20);
		engine.key(38, false);
		frames(30);
		Camera cam = GameObject.game.getCamera();
		assertEquals(Camera.TYPE_GAME, cam.getType());
		assertTrue(Player.thePlayer.position.z > z + 10);
		assertEquals(Player.thePlayer.position.z - 200, cam.position.z, 1f);
	}

	/** J5: what the page may call besides beginGame; a level file it names starts loading on the next frame. */
	@Test
	void pageCallsReachTheGame()
	{
		assertTrue(main.canRunJava());
		assertNull(main.getFirstWorldGroup());
		main.startFirstLevel();
		loaded();
		assertTrue(GameObject.game.world_groups.contains(main.getFirstWorldGroup()));
		String file = GameObject.media.getMapString("NYC1");
		assertEquals(0, main.loadLevel(file));
		frames(1);
		assertNotNull(GameObject.game.loadScreen);
		assertEquals(file, GameObject.game.levelFilename);
	}

	@Test
	void aCloseUpCutOffByTheNextLevelLeavesItsCameraFollowing()
	{
		main.startFirstLevel();
		loaded();
		frames(120);
		GameObject.camera.startCloseupCinematic(0.5f, 0.2f, 190f);
		GameObject.currentLevel = 2;
		GameObject.game.loadLevel("nyc", "game.initLevel()");
		loaded();
		GameObject.camera.startCloseupCinematic(0.5f, 0.2f, 190f);
		frames(60);
		cameraFollowsAWalk();
	}

	@Test
	void cityRegionKeepsItsEventLinksToTheTimelineAndScript()
	{
		main.startFirstLevel();
		loaded();
		BaseEditorObject street = find(Objects.Region.class, "Oak Street");
		String[] links = street.getEventLinkStrings();
		Arrays.sort(links);
		String from = "Oak Street:common:" + street.getKey() + ":onEnter:";
		assertEquals(from + "FlagTimeline:common:" + find(Timeline.class, "FlagTimeline").getKey() + ":start", links[0]);
		assertEquals(from + "StreetScript:common:" + find(Objects.ScriptObject.class, "StreetScript").getKey() + ":execOnObject", links[1]);
	}

	/** What the main menu's level-select cheats (WARE, LAB) do. */
	void selectLevel(int level, int file)
	{
		GameObject.currentLevel = level;
		main.playLevel(file);
		loaded();
	}

	@Test
	void warehouseHidesTheSnakeWomanUntilSheIsFound()
	{
		selectLevel(2, 1);
		assertTrue(GameObject.levelScript instanceof Level2);
		assertFalse(Game_2.inNYC);
		assertFalse(find(Objects.NPC.class, "SnakeWoman").visible);
	}

	@Test
	void labHidesTheKeyAndTracksTheClones()
	{
		selectLevel(3, 2);
		assertTrue(GameObject.levelScript instanceof Level3);
		assertFalse(find(Decoration.class, "Key").visible);
		assertNotNull(((Level3) GameObject.levelScript).buttClone);
	}
}
