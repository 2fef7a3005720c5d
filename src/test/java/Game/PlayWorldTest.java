/*
 * Plays level 1 through a GameHarness built fresh in a temporary directory for each test and ended
 * after it. Most tests reach the level with city() or cityPlaying(), then step frames, press keys
 * or stand the player at world points. They then read the engine's trace, the HUD info line or
 * static game fields. Two tests do not load the level: the cut-scene timing test drives an NI2d by
 * hand, and the grid test calls getWorldGroup directly.
 */
package Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static Game.GameHarness.SHIFT;
import static Game.GameHarness.UP;
import static Game.GameHarness.field;
import static Game.GameHarness.find;

import BaseClasses.GameObject;

import Objects.Camera;
import Objects.Player;
import Objects.PowerUp;

import Utils.Geom.cVector;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wildtangent.webdriver.WTDrop;

/** Cut-scenes, cameras, world objects and scripts in the city of level 1 (detail 1, music on). */
class PlayWorldTest
{
	GameHarness g;

	@BeforeEach
	void mainMenu(@TempDir Path dir)
	{
		g = new GameHarness(dir, 1, 1, 1);
	}

	@AfterEach
	void quit()
	{
		g.end();
	}

	/** Level 1 loaded, its opening cut-scene still playing. */
	void city()
	{
		g.start(1, 0);
		assertTrue(g.loaded());
	}

	/** Level 1 played on past its opening cut-scene. */
	void cityPlaying()
	{
		city();
		g.frames(120);
	}

	/** Whether the engine stand-in shows this group. */
	static boolean shown(Object node) throws Exception
	{
		// Reads the node's private visible field by name, since the node offers no getter for it.
		return (boolean) field(node, "visible");
	}

	/** Whether the HUD's info line shows or queues this text. */
	static boolean info(String text)
	{
		// The info line holds one current element plus a queue of waiting ones, so a text counts
		// as found in either place.
		HUDInfo i = GameObject.hud.hudInfo;
		boolean found = i.current != null && i.current.text.equals(text);
		for (Object e : i.queue)
			found |= ((HUDInfo.Elem) e).text.equals(text);
		return found;
	}

	@Test
	void cutSceneKeySkipsToTheStopPointThenToTheEndAndTheCallbackRuns() throws Exception
	{
		city();
		g.frames(20);
		// While the opening cut-scene runs, vgroup stays hidden; it only shows once the cut-scene
		// has gone.
		assertFalse(shown(GameObject.vgroup));
		g.key(' ');
		// a frame on from the stop point
		assertEquals(2.55f, GameObject.ni.timerVal, 1e-4f);
		g.frames(10);
		g.key(' ');
		g.frames(1);
		// A finished cut-scene clears GameObject.ni, so a null here means the second key ended it.
		assertNull(GameObject.ni);
		assertTrue(shown(GameObject.vgroup));
		g.frames(30);
		// level.niCallback_Lev1Start() starts the level's music
		assertTrue(g.engine.trace().contains("open ./media/audio/music/level2.wwv (missing, blank)"));
	}

	@Test
	void regionHandsTheViewToItsStaticCameraTheRegionsRoundItGiveItBackAndTheGridFollowsThePlayer()
	{
		cityPlaying();
		assertTrue(GameObject.game.wg_array[13].visible);
		// Standing inside the region swaps in its static camera and switches the visible grid cell
		// from 13 to 22.
		g.stand(1500, -1000, 70);
		Camera cam = GameObject.game.getCamera();
		assertEquals("Camera001", cam.getName());
		assertEquals(Camera.TYPE_STATIC, cam.getType());
		assertEquals("(1500.0, 250.0, -1300.0)", cam.position.toString());
		assertTrue(GameObject.game.wg_array[22].visible);
		assertFalse(GameObject.game.wg_array[13].visible);
		// Moving a little past the region hands the view back to the game camera, and the same
		// holds for the region around Camera002.
		g.stand(1650, -1000, 5);
		assertEquals("CameraGame", GameObject.game.getCamera().getName());
		g.stand(-100, 0, 70);
		assertEquals("Camera002", GameObject.game.getCamera().getName());
		g.stand(-100, 150, 5);
		assertEquals("CameraGame", GameObject.game.getCamera().getName());
	}

	@Test
	void powerUpHealsAndOakStreetRaisesTheFlagPostsTheTimelineEventAndRunsItsScriptObject()
	{
		cityPlaying();
		// A negative amount takes health away, so the health power-up has something to restore.
		Player.thePlayer.DamageCallback(-50);
		PowerUp health = (PowerUp) find(PowerUp.class, "HealthPowerUp");
		g.stand(health.position.x, health.position.z, 2);
		assertEquals(65f, Player.thePlayer.getHP());
		g.stand(-100, -300, 70);
		// Entering Oak Street runs its script object: the flag decoration ends at a height of 200,
		// and the script writes the debug line checked next.
		assertEquals(200f, GameObject.levelScript.findObjectDecoration("Flag").position.y);
		assertTrue(g.engine.trace().contains("debug The flag is up"));
		assertTrue(info("Welcome to Oak Street"));
	}

	@Test
	void aFightsHealthDropHealsAgainAfterItsFirstPickupShrankAway()
	{
		cityPlaying();
		Player p = Player.thePlayer;
		p.DamageCallback(-50);
		p.dropHealth(new cVector(p.position));
		// These 120 frames let the first drop be picked up and shrink away before the second drop
		// is made.
		g.frames(120);
		p.DamageCallback(-20);
		p.dropHealth(new cVector(p.position));
		g.frames(7);
		// The second drop must heal again: the 20 taken is given back, leaving 60, and the pickup
		// is still visible after 7 frames.
		assertEquals(60f, p.getHP());
		assertTrue(find(PowerUp.class, "FightPowerUp").visible);
	}

	@Test
	void oakStreetRunsItsScriptFileWhoseEventWaitsForThePlayerToRun()
	{
		cityPlaying();
		// The script's event first shows its hint, and only fires its "Running!" text once SHIFT
		// and UP are both held.
		g.stand(-100, -300, 5);
		assertTrue(info("Hold SHIFT to run down the street"));
		assertFalse(info("Running!"));
		g.engine.key(SHIFT, true);
		g.engine.key(UP, true);
		g.frames(40);
		assertTrue(info("Running!"));
	}

	@Test
	void cutSceneKeysHoldOrBlendAndAKeyOnlySkipsToAStopPointOverASecondAhead()
	{
		NI2d ni = new NI2d();
		// One slot whose drop is placed inside a 640 by 480 area centred on the window; x0 and y0
		// below are that area's corner.
		ni.setupSlot(0, 0, 0, 64, 64, 0, 7, 0);
		ni.addTime(0, 1, 0, 0, 0);
		// -1 keeps the key before's value; style 2 steps at the segment's halfway point
		ni.addTime(2, -1, 100, 0, 2);
		ni.addTime(4, -1, -1, 50, -1);
		ni.addStopPoint(1.5);
		ni.addStopPoint(3);
		ni.setTimeOutSecs(6);
		int x0 = (GameObject.wt.getWidth() - 640) / 2, y0 = (GameObject.wt.getHeight() - 480) / 2;

		// Half a second into the 0 to 2 segment, x is a quarter of the way from 0 to 100, so 25.
		ni.update(0.5f, 0, false);
		WTDrop drop = ni.elem[0].drop;
		assertEquals(x0 + 25, drop.getX());
		// The stop at 1.5 is not over a second ahead, so the key jumps to the stop at 3, where x
		// has reached its key value of 100.
		ni.update(0.5f, 'K', false);
		assertEquals(3f, ni.timerVal);
		assertEquals(x0 + 100, drop.getX());
		assertEquals(y0, drop.getY());
		// No stop point is left ahead, so the key only lets time run on, to 3.2.
		ni.update(0.2f, 'K', false);
		assertEquals(3.2f, ni.timerVal, 1e-5f);
		// At 3.8, past the halfway point of the 2 to 4 segment, the stepped y has moved to 50.
		ni.update(0.6f, 0, false);
		assertEquals(y0 + 50, drop.getY());
		// The true flag jumps straight to the 6 second timeout.
		ni.update(0.1f, 0, true);
		assertEquals(6f, ni.timerVal);
		// The update right after the timeout still returns false; only the next one reports the
		// cut-scene finished.
		assertFalse(ni.update(0.1f, 0, false));
		assertTrue(ni.update(0.1f, 0, false));
		ni.destroy();
	}

	@Test
	void gridCellComesFromTheGroundPositionClampedToTheCity()
	{
		Game_2.inNYC = true;
		assertEquals(20, GameObject.media.getWorldGroup(new cVector(-100, 0, -600)));
		assertEquals(14, GameObject.media.getWorldGroup(new cVector(0, 500, 0)));
		// Points far outside the city clamp to the first and last grid cells, 0 and 23.
		assertEquals(0, GameObject.media.getWorldGroup(new cVector(-5000, 0, 5000)));
		assertEquals(23, GameObject.media.getWorldGroup(new cVector(9000, 0, -9000)));
	}
}
