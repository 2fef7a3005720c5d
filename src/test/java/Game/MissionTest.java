package Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static Game.GameHarness.DOWN;
import static Game.GameHarness.UP;
import static Game.GameHarness.field;

import BaseClasses.GameObject;

import Objects.NPC;
import Objects.Player;

import Utils.Geom.cVector;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

/** The three missions from start to end and the progress the next start resumes. */
class MissionTest extends GameTest
{

	/** Steps frames until done holds (at most 1000), turning the pages of any talk with Space. */
	boolean until(BooleanSupplier done)
	{
		return g.until(done, 1000, true);
	}

	/** Holds a key down until done holds. */
	boolean walk(int key, BooleanSupplier done)
	{
		g.engine.key(key, true);
		boolean held = until(done);
		g.engine.key(key, false);
		return held;
	}

	/** Level number n from level file id (1 the city, 2 the warehouse, 3 the lab) running, its cut-scenes over. */
	boolean running(int n, int id)
	{
		return until(() -> GameObject.currentLevel == n && GameObject.currentLevelFileID == id && GameObject.game.levelLoaded
			&& GameObject.game.loadScreen == null && GameObject.ni == null && !GameObject.hud.hudTalk.isActiveOrQueued());
	}

	/** The player stands at x, z, then the talk this starts is turned through. */
	void stand(float x, float z)
	{
		g.stand(x, z, 30);
		until(() -> !GameObject.hud.hudTalk.isActiveOrQueued());
	}

	boolean said(String text)
	{
		return g.engine.trace().contains("text " + text);
	}

	boolean has(int item)
	{
		return GameObject.hud.hudInv.hasItem(item, 1);
	}

	@Test
	void levelOneSendsNottinghamOnAtEachRegionUpTheStreetThenHeTalksFightsIsArrestedAndLevelTwoLoads()
	{
		g.start(1, 0);
		assertTrue(running(1, 1));
		Level1 level = (Level1) GameObject.levelScript;
		NPC ian = level.nottingham;
		assertTrue(walk(UP, () -> Player.thePlayer.isTalkingTo(ian)));
		assertTrue(said("\"NOTTINGHAM!\""));
		assertEquals(3, level.nottinghamLocation);
		assertTrue(ian.position.z > 2300);
		assertTrue(until(() -> Player.thePlayer.isFighting()));
		// the blow that ends the fight
		ian.DamageCallback(-999);
		assertTrue(running(2, 1));
		assertTrue(said("\"You have the right to remain silent...\""));
		assertTrue(g.engine.trace().contains("open ./media/textures/ni/lev1end.wdat"));
		assertInstanceOf(Level2.class, GameObject.levelScript);
	}

	@Test
	void levelTwoGateQuestOpensTheWarehouseWhoseVialAndSlipRevealTheSnakeWomanAndHerDefeatLoadsLevelThree()
	{
		g.start(2, 0);
		assertTrue(running(2, 1));
		Level2 level = (Level2) GameObject.levelScript;
		NPC thug1 = level.findObjectNPC("gatethug1", 9), thug2 = level.findObjectNPC("gatethug2", 9);
		// round the fence halves the yard's wall stops the player short of the warehouse door
		g.stand(3387, 2460, 1);
		g.hold(UP, 80);
		assertTrue(Player.thePlayer.position.z < 2490);
		// the locked gate; Jethro sends the player to George, who gives the key and the gate thugs come
		stand(3050, 2600);
		stand(2800, 2330);
		stand(-700, -370);
		assertTrue(has(6) && thug1.visible && thug2.visible);
		thug1.DamageCallback(-999);
		thug2.DamageCallback(-999);
		// the key opens the gate; through the warehouse door to lev2mid and the warehouse
		stand(3050, 2600);
		assertTrue(until(() -> !level.gateAnimating));
		assertEquals(2518f, level.findObjectDecoration("fence_south").position.z, 0.1f);
		Player.thePlayer.setOrientation(new cVector(1, 0, 0), new cVector(0, 1, 0));
		assertTrue(walk(UP, () -> Player.thePlayer.position.x > 3200));
		stand(3387, 2802);
		assertTrue(running(2, 2));
		// up the aisle: the vials, the packing slip, the snake woman; the skip-level cheat defeats her
		NPC snake = ((Level2) GameObject.levelScript).boucher;
		assertTrue(walk(UP, () -> Player.thePlayer.isTalkingTo(snake)));
		assertTrue(has(2) && has(3) && said("(And an empty one with my name!)"));
		GameObject.cheats.setSkipLevel(true);
		assertTrue(running(3, 1));
		assertTrue(said("\"Believe what you will.\""));
		assertTrue(g.engine.trace().contains("open ./media/textures/ni/lev2end.wdat"));
	}

	@Test
	void levelThreeClonesKeycardOpensTheLabWhereIronsSetsTheBombAndTheKeyFreesJakeForAWin() throws Exception
	{
		g.start(3, 0);
		assertTrue(running(3, 1));
		// the last clone down drops the keycard, which opens the lab door
		for (GameObject o : GameObject.object_list)
			if (o instanceof NPC && ((NPC) o).npcType.getType() == 5)
				((NPC) o).DamageCallback(-999);
		assertTrue(until(() -> has(4)));
		stand(-2587, -967);
		assertTrue(running(3, 3));
		Level3 level = (Level3) GameObject.levelScript;
		assertTrue(walk(UP, () -> Player.thePlayer.isTalkingTo(level.irons)));
		assertTrue(until(() -> !GameObject.hud.hudTalk.isActiveOrQueued()));
		assertTrue((boolean) field(GameObject.hud.hudTimer, "isVisible"));
		// the skip-level cheat downs the clones; up to the cabinet, punched open for the key; back to Jake
		GameObject.cheats.setSkipLevel(true);
		assertTrue(until(() -> level.clones == null));
		walk(UP, () -> Player.thePlayer.position.z > 230);
		assertTrue(walk('C', () -> has(5)));
		assertTrue(walk(DOWN, () -> GameObject.menu instanceof MenuEnd));
		assertTrue(said("\"Time for us to get out of here, buddy.  Let's get you off of that bomb.\""));
		Field completed = MenuEnd.class.getDeclaredField("resultCompleted");
		completed.setAccessible(true);
		assertTrue(completed.getBoolean(null));
		assertEquals(0, GameObject.saveOpts.resumeLevel);
	}

	@Test
	void theNextStartResumesTheLevelSavedAtItsStartWithItsValues()
	{
		GameObject.difficulty = 0;
		g.start(1, 0);
		assertTrue(running(1, 1));
		GameObject.hud.addPoints(1500);
		Player.thePlayer.DamageCallback(-40);
		GameObject.currentLevel = 2;
		// as lev1end's callback does
		GameObject.game.loadLevel("nyc", "game.initLevel()");
		assertTrue(running(2, 1));
		float hp = Player.thePlayer.getHP();
		g.end();
		GameObject.difficulty = 1;
		mainMenu();
		g.click(104, 174);
		assertInstanceOf(MenuResume.class, g.menu());
		g.click(344, 310);
		assertTrue(running(2, 1));
		assertEquals(1500, GameObject.hud.desiredScore);
		assertEquals(hp, Player.thePlayer.getHP());
		assertEquals(0, GameObject.difficulty);
	}
}
