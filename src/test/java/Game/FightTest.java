/*
 * Plays levels and checks movement and combat by holding keys frame by frame: walking, running,
 * turning and strafing, blows on a thug, defending, losing the last life, a clone's bullet and the
 * snake woman's strike. play sets GameObject.difficulty before the level starts, and thugFights
 * walks the player east until the fight begins. The nested Rules tests freeze the enemies with the
 * cheat and stand the player 32 units from one NPC. That way the damage of each blow can be
 * compared exactly across difficulty, weapon, and friend or foe. Each case begins at the main menu
 * and ends through GameTest.
 */
package Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static Game.GameHarness.RIGHT;
import static Game.GameHarness.SHIFT;
import static Game.GameHarness.UP;
import static Game.GameHarness.find;
import static Game.GameHarness.npc;

import BaseClasses.GameObject;

import Objects.BuildingBlock;
import Objects.NPC;
import Objects.Player;

import Utils.Geom.cVector;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** The player and the NPCs in a running level, driven by keys into the engine stand-in. */
class FightTest extends GameTest
{

	/** Steps frames until the condition holds (at most n), turning the pages of any talk with Space. */
	boolean until(BooleanSupplier done, int n)
	{
		// talk is true, so any active talk panel is paged with Space instead of blocking the loop
		// while only frames are stepped.
		return g.until(done, n, true);
	}

	/** Level file l (0 the city) at difficulty d for level number level, loaded and past its opening scene. */
	Player play(int d, int level, int l)
	{
		// The difficulty is set before g.play, so the level is loaded under it.
		GameObject.difficulty = d;
		assertTrue(g.play(level, l));
		return Player.thePlayer;
	}

	/** Level 1; the player turns east and walks into the thug's reach, and it comes over to fight. */
	NPC thugFights(int d)
	{
		Player p = play(d, 1, 0);
		// Ten frames of RIGHT turn the player and twenty of UP walk it forward. The test then
		// allows up to 400 frames for the fight to start.
		g.hold(RIGHT, 10);
		g.hold(UP, 20);
		assertTrue(until(p::isFighting, 400));
		return npc("Thug");
	}

	@Test
	void walkRunTurnAndStrafeMoveThePlayerOnTheGround()
	{
		Player p = play(1, 1, 0);
		// Twenty frames of UP (one second) must carry the player more than 50 units along +z, with
		// x unchanged to within 0.01.
		float x = p.position.x, z = p.position.z;
		g.hold(UP, 20);
		assertEquals(x, p.position.x, 0.01f);
		assertTrue(p.position.z > z + 50);
		// Holding Shift together with UP for 40 frames must put the player into running. The 30
		// idle frames afterwards separate the run from the turn that follows.
		g.engine.key(SHIFT, true);
		g.engine.key(UP, true);
		g.frames(40);
		assertTrue(p.isRunning());
		g.engine.key(UP, false);
		g.engine.key(SHIFT, false);
		g.frames(30);
		g.hold(RIGHT, 10);
		// forward.x above 0.9 after ten frames of RIGHT means the player now faces almost straight
		// along +x.
		assertTrue(p.forward.x > 0.9f);
		z = p.position.z;
		// Under setDavesBindings, holding D lowers z by more than 20 while forward.x stays above
		// 0.9. D therefore moves the player sideways without turning it, and y stays on the
		// ground.
		p.unbindControls();
		p.setDavesBindings();
		g.hold('D', 20);
		assertTrue(p.position.z < z - 20);
		assertTrue(p.forward.x > 0.9f);
		assertEquals(0f, p.position.y);
	}

	@Test
	void punchOnAThugLowersItsHealthAndScores()
	{
		NPC thug = thugFights(0);
		// Each try holds C for 12 frames, and up to 20 tries are allowed for the thug's hp to drop
		// below 100. The HUD score must then be at least 100.
		assertTrue(until(() -> { g.hold('C', 12); return thug.get_hp() < 100; }, 20));
		assertTrue(GameObject.hud.getCurrentScore() >= 100);
	}

	@Test
	void defendDividesAThugsBlowAndMakesItReel()
	{
		NPC thug = thugFights(0);
		// Z is pressed and never released, so it is still held when the thug strikes. The player's
		// first loss of health may be at most 2 points.
		g.engine.key('Z', true);
		g.frames(6);
		float hp = Player.thePlayer.getHP();
		assertTrue(until(() -> Player.thePlayer.getHP() < hp, 600));
		assertTrue(hp - Player.thePlayer.getHP() <= 2);
		assertEquals(28, thug.character.getSpecialMove());
	}

	@Test
	void theLastLifeLostShowsTheDeathSceneThenTheEndMenu()
	{
		Player p = play(0, 1, 0);
		float z = p.position.z;
		p.handleResume(1, 1);
		g.hold(RIGHT, 10);
		g.hold(UP, 20);
		// Once lives reach 0 and the death scene is showing (ni set), hp is back to 100 and z is
		// back where the level began. The end menu must follow within 2000 frames.
		assertTrue(until(() -> p.getLives() == 0, 600));
		assertTrue(until(() -> GameObject.ni != null, 200));
		assertEquals(100f, p.getHP());
		assertEquals(z, p.position.z);
		assertTrue(until(() -> g.menu() instanceof MenuEnd, 2000));
	}

	@Test
	void aClonesBulletHurtsUnlessTheSwordBlocksIt()
	{
		// In the lab level, the clone's hit must leave exactly 50 hp with the sword drawn. Z is
		// then held through a whole bullet, from appearing to vanishing, and hp must stay at 50.
		Player p = play(1, 3, 2);
		g.engine.key(UP, true);
		assertTrue(until(() -> GameObject.hud.hudTalk.isActive(), 300));
		g.engine.key(UP, false);
		assertTrue(until(() -> p.getHP() < 100, 1000));
		assertEquals(50f, p.getHP());
		assertEquals(Player.WB_SWORD, Player.witchbladeState);
		g.engine.key('Z', true);
		assertTrue(until(() -> NPC.getBulletsVisible() != null, 600));
		assertTrue(until(() -> NPC.getBulletsVisible() == null, 600));
		assertEquals(50f, p.getHP());
	}

	@Test
	void theSnakeWomansStrikeLowersThePlayersHealthAlsoThroughACrateHeStandsOn()
	{
		Player p = play(1, 2, 1);
		NPC snake = ((Level2) GameObject.levelScript).boucher;
		g.engine.key(UP, true);
		assertTrue(until(() -> p.isTalkingTo(snake), 600));
		g.engine.key(UP, false);
		cVector at = new cVector(snake.getPosition());
		at.addScaled(snake.forward, 25);
		// The crate is placed 25 units in front of the snake woman, and the player is set 40 units
		// above that spot, on the crate.
		find(BuildingBlock.class, "CrateVorschlag").setPosition(at.x, 0, at.z);
		p.setPosition(at.x, 40, at.z);
		// The preemptive timeout fails the test after 20 seconds of real time if the frame loop
		// stalls, instead of letting it hang.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertTrue(until(() -> p.getHP() < 100, 600)));
		int move = snake.character.getSpecialMove();
		assertTrue(move == Objects.Character.SPECIAL_MOVE_UPPERCUT || move == Objects.Character.SPECIAL_MOVE_WHIP);
	}

	/** The rules the fights rest on, with the city's enemies frozen by the game's cheat. */
	@Nested
	class Rules
	{
		/** Level 1 at difficulty d with the player 32 units west of the NPC, facing it. */
		NPC faceFrozen(int d, String name)
		{
			// The freeze cheat is set after the level has loaded. The player is put at the NPC's
			// z, 32 units lower in x, facing +x toward it, and 40 frames pass before any blow.
			Player p = play(d, 1, 0);
			GameObject.cheats.setFreezeEnemies(true);
			NPC npc = npc(name);
			p.setPosition(npc.position.x - 32, 0, npc.position.z);
			p.setOrientation(new cVector(1, 0, 0), new cVector(0, 1, 0));
			g.frames(40);
			return npc;
		}

		float blow(NPC npc, int key, int frames)
		{
			// The result is the NPC's hp drop across the frames the key is held plus the one
			// release frame that g.hold adds.
			float hp = npc.get_hp();
			g.hold(key, frames);
			return hp - npc.get_hp();
		}

		@Test
		void damageDependsOnTheMoveTheWeaponAndTheDifficulty()
		{
			// The same punch takes 10 at difficulty 0, 5 at 1 and 2 at 2. A kick held 16 frames
			// takes 15 at difficulty 1, and a punch with the gauntlet forced on takes 40 at
			// difficulty 2.
			NPC thug = faceFrozen(0, "Thug");
			assertEquals(10f, blow(thug, 'C', 12));
			GameObject.difficulty = 1;
			assertEquals(5f, blow(thug, 'C', 12));
			assertEquals(15f, blow(thug, 'X', 16));
			GameObject.difficulty = 2;
			assertEquals(2f, blow(thug, 'C', 12));
			Player.thePlayer.forceWeapon(Player.WB_GAUNTLET, true);
			g.frames(60);
			assertEquals(40f, blow(thug, 'C', 12));
		}

		@Test
		void friendsTakeNoDamageAndThePlayerReels()
		{
			// A six-frame punch on a pedestrian must take no hp, and the player's special move
			// must then read 28.
			NPC ped = faceFrozen(1, "Pedestrian");
			assertEquals(0f, blow(ped, 'C', 6));
			assertEquals(28, Player.thePlayer.character.getSpecialMove());
		}

		@Test
		void aDefeatWorthTheScoreEarnsTheRoundhouseAtOnce()
		{
			// Super strength makes one punch a kill worth exactly 10000 points. That earns the
			// swing punch but not the high kick. After the HUD stops being modal, UP held with C
			// must give special move 2.
			NPC thug = faceFrozen(1, "Thug");
			GameObject.cheats.setSuperStrength(true);
			g.hold('C', 12);
			assertTrue(thug.isDead());
			assertEquals(10000, GameObject.hud.getCurrentScore());
			assertTrue(Player.thePlayer.earnedMove_SwingPunch);
			assertFalse(Player.thePlayer.earnedMove_KickHigh);
			assertTrue(until(() -> !GameObject.hud.isModal(), 200));
			g.engine.key(UP, true);
			g.hold('C', 3);
			assertEquals(2, Player.thePlayer.character.getSpecialMove());
		}

		@Test
		void aDefeatedThugComesHomeAfterTenSecondsWhenThePlayerIsFar()
		{
			// Frames are 50 ms, so 150 frames is 7.5 s and 250 frames is 12.5 s. With the player
			// 1100 units away, the thug must still be hidden at the first check and shown again at
			// the second, at full hp and at its old position.
			NPC thug = faceFrozen(1, "Thug");
			cVector home = new cVector(thug.position);
			GameObject.cheats.setSuperStrength(true);
			g.hold('C', 12);
			Player.thePlayer.setPosition(home.x - 1100, 0, home.z);
			g.frames(150);
			assertFalse(thug.visible);
			g.frames(100);
			assertTrue(thug.visible);
			assertEquals(100f, thug.get_hp());
			assertEquals(home.toString(), thug.position.toString());
		}
	}
}
