/*
 * Starts levels through the harness g from GameTest and checks the shared GameObject statics the
 * running level leaves behind: which level script class is loaded, whether the HUD is open, where
 * the player stands, what the camera does and which event links a region keeps. Both loaded and
 * cameraFollowsAWalk are shared by several tests. Each test first starts a level and waits for it
 * to load before making any check.
 */
package Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static Game.GameHarness.UP;
import static Game.GameHarness.find;

import Adapters.BaseEditorObject;

import BaseClasses.GameObject;

import Objects.Camera;
import Objects.Player;
import Objects.PlayerStart;
import Objects.Timeline;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Each level file loads through the load screen into a running level script. */
class LevelLoadTest extends GameTest
{

	/** Steps the load screen through to the end; the player then stands on the level's start. */
	void loaded()
	{
		// Fails if the load screen never finishes, before any level state is read.
		assertTrue(g.loaded());
		assertTrue(GameObject.hud.isOpen);
		PlayerStart start = (PlayerStart) find(PlayerStart.class, "PlayerStart");
		assertEquals(0f, start.position.y);
		// The positions are compared as strings, so the check rests on the printed coordinates.
		assertEquals(start.position.toString(), Player.thePlayer.position.toString());
	}

	@Test
	void cityRunsTheOpeningCutSceneThenPlayWithTheCameraFollowing()
	{
		g.start(1, 0);
		loaded();
		assertTrue(GameObject.levelScript instanceof Level1);
		// The opening cut-scene sets ni while it runs; after 120 frames it must have cleared it.
		assertNotNull(GameObject.ni);
		g.frames(120);
		assertNull(GameObject.ni);
		cameraFollowsAWalk();
	}

	/** The up arrow walks the player forward and the game camera keeps 200 behind. */
	void cameraFollowsAWalk()
	{
		float z = Player.thePlayer.position.z;
		g.hold(UP, 20);
		// The 29 idle frames come after the 20 held frames, so the camera is checked after the
		// walk has ended.
		g.frames(29);
		Camera cam = GameObject.game.getCamera();
		assertEquals(Camera.TYPE_GAME, cam.getType());
		// The player must have gone more than 10 units up z, so a walk that barely moved fails.
		assertTrue(Player.thePlayer.position.z > z + 10);
		// The camera trails on z within 1 unit; for example, a player at z 350 puts it near 150.
		assertEquals(Player.thePlayer.position.z - 200, cam.position.z, 1f);
	}

	/** What the page may call besides beginGame; a level file it names starts loading on the next frame. */
	@Test
	void pageCallsReachTheGame()
	{
		assertTrue(g.main.canRunJava());
		// No level is loaded yet, so there is no first world group.
		assertNull(g.main.getFirstWorldGroup());
		g.start(1, 0);
		loaded();
		assertTrue(GameObject.game.world_groups.contains(g.main.getFirstWorldGroup()));
		String file = GameObject.media.getMapString("NYC1");
		// A return of 0 is the accepted call; the load screen and filename only show after the
		// next frame.
		assertEquals(0, g.main.loadLevel(file));
		g.frames(1);
		assertNotNull(GameObject.game.loadScreen);
		assertEquals(file, GameObject.game.levelFilename);
	}

	@Test
	void aCloseUpStartsFromTheGameCamerasViewAndWhenCutOffByTheNextLevelLeavesItsCameraFollowing()
	{
		g.start(1, 0);
		loaded();
		g.frames(120);
		Camera follow = GameObject.game.getCamera();
		GameObject.camera.startCloseupCinematic(0.5f, 0.2f, 190f);
		// A close-up starts looking where the following game camera looks.
		assertEquals(follow.forward.toString(), GameObject.cinematicCamera.forward.toString());
		GameObject.currentLevel = 2;
		// The next level is loaded while the close-up is still running, as a level's end would do.
		GameObject.game.loadLevel("nyc", "game.initLevel()");
		loaded();
		// A second close-up and 60 frames on, the walk check proves the new level's camera still
		// follows the player.
		GameObject.camera.startCloseupCinematic(0.5f, 0.2f, 190f);
		g.frames(60);
		cameraFollowsAWalk();
	}

	@Test
	void cityRegionKeepsItsEventLinksToTheTimelineAndScript()
	{
		g.start(1, 0);
		loaded();
		BaseEditorObject street = find(Objects.Region.class, "Oak Street");
		String[] links = street.getEventLinkStrings();
		// Sorting fixes the order: after the shared prefix, the FlagTimeline link sorts before the
		// StreetScript link.
		Arrays.sort(links);
		// Each link reads source name, common, key, event, then target name, common, key and the
		// method to call.
		String from = "Oak Street:common:" + street.getKey() + ":onEnter:";
		assertEquals(from + "FlagTimeline:common:" + find(Timeline.class, "FlagTimeline").getKey() + ":start", links[0]);
		assertEquals(from + "StreetScript:common:" + find(Objects.ScriptObject.class, "StreetScript").getKey() + ":execOnObject", links[1]);
	}

	@Test
	void warehouseHidesTheSnakeWomanUntilSheIsFound()
	{
		g.start(2, 1);
		loaded();
		assertTrue(GameObject.levelScript instanceof Level2);
		// The warehouse level must leave inNYC false.
		assertFalse(Game_2.inNYC);
		assertFalse(find(Objects.NPC.class, "SnakeWoman").visible);
	}

	@Test
	void labHidesTheKeyAndTracksTheClones()
	{
		g.start(3, 2);
		loaded();
		assertTrue(GameObject.levelScript instanceof Level3);
		assertFalse(GameObject.levelScript.findObjectDecoration("Key").visible);
		assertNotNull(((Level3) GameObject.levelScript).buttClone);
	}
}
