/*
 * Checks the HUD of a running level through its fields and through what it draws: status strip,
 * inventory, map, notebook, talk panel, info banner, pause popup, cheats and bomb timer. recorder
 * swaps a panel's bitmap for a proxy that keeps each ten-argument copyRect call. text turns those
 * copies back into characters by matching each copy's source point to a FontGrid cell, so drawn
 * digits can be compared as a string. hud is read once GameTest has built the harness, and most
 * tests first load a level with play or toIrons. Clicks here use window pixels, unlike
 * GameHarness.click, which offsets from the 640x480 layout.
 */
package Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static Game.GameHarness.ENTER;
import static Game.GameHarness.ESC;
import static Game.GameHarness.SPACE;
import static Game.GameHarness.UP;
import static Game.GameHarness.field;
import static Game.GameHarness.npc;

import BaseClasses.GameObject;

import Objects.Player;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import wildtangent.webdriver.WTBitmap;

/** The HUD's panels, the pause popup, its cheats and the bomb timer in a running level. */
class HUDTest extends GameTest
{
	HUD hud;

	@BeforeEach
	void hud()
	{
		hud = GameObject.hud;
	}

	/** A left click at window pixel x, y: move, press and release a frame each. */
	void click(int x, int y)
	{
		// A frame is stepped after each of the move, the press and the release, so the game sees
		// each one separately. There is no centring offset and no five-frame wait as in g.click.
		g.engine.mouse(x, y, 0);
		g.frames(1);
		g.engine.mouse(x, y, 1);
		g.frames(1);
		g.engine.mouse(x, y, 0);
		g.frames(1);
	}

	int width() { return GameObject.wt.getWidth(); }
	int height() { return GameObject.wt.getHeight(); }

	/** Level number n from level file l, loaded, past its opening cut-scene and its first seconds. */
	void play(int n, int l)
	{
		// The extra 100 frames (5 s) run the level past its first seconds.
		assertTrue(g.play(n, l));
		g.frames(100);
	}

	/** Space through the talk panel and its queue. */
	void talkThrough()
	{
		// The loop stops after 100 presses, so a talk that never empties fails a later check
		// instead of looping forever.
		for (int n = 0; n < 100 && hud.hudTalk.isActiveOrQueued(); n++)
			g.key(SPACE);
	}

	/** In the lab: walks up to Irons, who talks. */
	HUDTalk toIrons()
	{
		play(3, 2);
		g.engine.key(UP, true);
		assertTrue(g.until(() -> hud.hudTalk.isActive()));
		g.engine.key(UP, false);
		return hud.hudTalk;
	}

	/** Stands in for a bitmap the game draws into and keeps each copy made into it. */
	static WTBitmap recorder(List<Object[]> copies)
	{
		// Only copyRect calls with ten arguments are kept. hashCode returns the proxy's identity
		// hash and equals is true only for the same proxy. Every other boolean method returns
		// true, int methods return 0, and all others return null.
		return (WTBitmap) Proxy.newProxyInstance(WTBitmap.class.getClassLoader(), new Class[] {WTBitmap.class}, (p, m, a) ->
		{
			if (m.getName().equals("copyRect") && a.length == 10)
				copies.add(a);
			if (m.getName().equals("hashCode"))
				return System.identityHashCode(p);
			return m.getReturnType() == boolean.class ? (Object) (!m.getName().equals("equals") || p == a[0]) : m.getReturnType() == int.class ? 0 : null;
		});
	}

	/** The glyphs of the font among the copies, in the order drawn. */
	static String text(FontGrid font, List<Object[]> copies)
	{
		StringBuilder s = new StringBuilder();
		// Only copies whose source (argument 0) is font.fontColor count. Codes 32 to 96 are
		// searched for the cell whose srcX and srcY equal arguments 2 and 3, and the first match
		// is appended. Lower-case letters, at 97 and above, are never found.
		for (Object[] a : copies)
			for (int c = 32; c < 97 && a[0] == font.fontColor; c++)
				if (font.cell[c] != null && font.cell[c].srcX == (int) a[2] && font.cell[c].srcY == (int) a[3])
				{
					s.append((char) c);
					break;
				}
		return s.toString();
	}

	@Test
	void statusStripShowsTheMissionTimerScoreHealthAndLivesAndPulses()
	{
		play(1, 0);
		assertEquals(3, hud.lastLives);
		assertTrue(g.until(() -> hud.lastHealth == 109));
		// For example, a missionTimer of 12.3 gives t = 13. Twenty frames later, one second on,
		// the strip must show 13.
		int t = (int) GameObject.missionTimer + 1;
		g.frames(20);
		assertEquals(t, hud.lastTime);

		// The shown health moves down step by step: 108 two frames after the 50-point loss, 55
		// after 80 more. The score shows 100 one frame after 700 points are added, and 700 only
		// later.
		Player.thePlayer.DamageCallback(-50);
		g.frames(2);
		assertEquals(108, hud.lastHealth);
		hud.addPoints(700);
		g.frames(1);
		assertEquals(100, hud.lastScore);
		g.frames(80);
		assertEquals(55, hud.lastHealth);
		assertEquals(700, hud.lastScore);

		Set<Integer> glow = new HashSet<>();
		// glowFrame is sampled over 200 frames and must take more than one value, so the strip
		// pulses.
		for (int n = 0; n < 200; n++, g.frames(1))
			glow.add(hud.glowFrame);
		assertTrue(glow.size() > 1);
	}

	@Test
	void inventoryOpensTheNotebookAndThePhotoOfTheItemsTheLevelGave()
	{
		play(1, 0);
		g.key('I');
		g.frames(25);
		assertTrue(hud.hudInv.isOpen);
		assertEquals(HUDInv.INV_NOTEBOOK, hud.hudInv.btn[0].item);
		assertEquals(HUDInv.INV_PICT_NOTT, hud.hudInv.btn[1].item);
		assertEquals(-1, hud.hudInv.btn[2].item);

		// The slots sit 30 and 82 pixels right of width - 115 at y 122, and each click on a slot
		// toggles what it opens. The click at width - 52, 55 closes the panel.
		int x = width() - 115, y = 92 + 30;
		click(x + 30, y);
		assertTrue(hud.hudNotebk.isOpen);
		click(x + 30, y);
		assertFalse(hud.hudNotebk.isOpen);
		click(x + 82, y);
		assertTrue(hud.hudPopup.textureName.endsWith("pop_nott.wjp"));
		click(x + 82, y);
		assertFalse(hud.hudPopup.isOpen);

		click(width() - 340 + 288, 55);
		assertFalse(hud.hudInv.isOpen);
	}

	@Test
	void mapSlidesOnMOrAClickLiftsTheFogAroundThePlayerAndNamesTheStreet()
	{
		play(1, 0);
		HUDMap map = hud.hudMap;
		// The map starts open. M slides it left of x -130 within 20 frames, and a click at 5, 60
		// brings it back to x 0.
		assertTrue(map.isOpen);
		g.key('M');
		g.frames(20);
		assertFalse(map.isOpen);
		assertTrue(map.drop.getX() < -130);
		click(5, 60);
		g.frames(20);
		assertTrue(map.isOpen);
		assertEquals(0, map.drop.getX());

		List<Object[]> copies = new ArrayList<>();
		map.bmpDisp = recorder(copies);
		// lit counts map cells with the lowest bit set. After 60 frames of walking more cells must
		// have it and the street label must be "Oak Street". A pieces copy with arguments 4 and 3
		// equal to 5 and 0 must also be drawn.
		int lit = 0;
		for (char c : map.array)
			lit += c & 1;
		g.hold(UP, 60);
		assertEquals("Oak Street", map.mapLabel);
		int now = 0;
		for (char c : map.array)
			now += c & 1;
		assertTrue(now > lit);
		assertTrue(copies.stream().anyMatch(a -> a[0] == map.bmpPieces && (int) a[4] == 5 && (int) a[3] == 0), "player arrow");

		// After 80 more frames of walking the label is cleared to null.
		g.hold(UP, 80);
		assertNull(map.mapLabel);
	}

	@Test
	void notebookShowsHelpAndTheGoalsCrossedOutSoFar()
	{
		play(3, 0);
		g.key('N');
		HUDNotebk pad = hud.hudNotebk;
		assertTrue(pad.isOpen);
		assertEquals(5, pad.buttons.size());
		// The notebook is a 269x319 panel centred in the window, with every click placed relative
		// to its corner. The first four buttons must read crossed out three times, then static.
		// The help click leaves "hlp2" as the second button's link, and Space closes the panel.
		int x = (width() - 269) / 2, y = (height() - 319) / 2;
		click(x + 100, y + 165);
		int[] goals = {HUDNotebk.STATE_XOUT, HUDNotebk.STATE_XOUT, HUDNotebk.STATE_XOUT, HUDNotebk.STATE_STATIC};
		for (int i = 0; i < goals.length; i++)
			assertEquals(goals[i], ((HUDNotebk.Button) pad.buttons.get(i)).state);
		click(x + 40, y + 290);
		assertEquals("hlp2", ((HUDNotebk.Button) pad.buttons.get(1)).link);
		click(x + 100, y + 100);
		assertEquals(HUDNotebk.STATE_XOUT, ((HUDNotebk.Button) pad.buttons.get(2)).state);
		g.key(SPACE);
		assertFalse(pad.isOpen);
	}

	@Test
	void talkPanelTurnsOnSpaceOrAClickAndRunsItsQueuedCommandsAtTheEnd()
	{
		HUDTalk talk = toIrons();
		assertEquals("Kenneth Irons", talk.current.name);
		// A Space right after Irons starts leaves him speaking. After 25 frames the next Space
		// moves to Sara, and a click near the bottom centre moves on to Irons again with more
		// queued.
		g.key(SPACE);
		assertEquals("Kenneth Irons", talk.current.name);
		g.frames(25);
		g.key(SPACE);
		assertEquals("Sara", talk.current.name);
		click(width() / 2, height() - 100);
		assertEquals("Kenneth Irons", talk.current.name);
		assertTrue(talk.isQueue());
		assertTrue(npc("Irons") != null);
		assertFalse(npc("Clone") != null);

		// Irons is hidden and the Clone shown only once the queue is talked through, when its
		// queued commands run.
		talkThrough();
		assertFalse(npc("Irons") != null);
		assertTrue(npc("Clone") != null);
	}

	@Test
	void infoBannerShowsTheLevelHintsInTurn()
	{
		play(1, 0);
		// The banner waits for the C hint, is dropped to above y -5 within ten frames, and has its
		// text in the engine trace. The X hint must then come next.
		assertTrue(g.until(() -> hud.hudInfo.current.text.equals("Press C to punch")));
		g.frames(10);
		assertTrue(hud.hudInfo.drop.getY() > -5);
		assertTrue(g.engine.trace().contains("text Press C to punch"));
		assertTrue(g.until(() -> hud.hudInfo.current != null && hud.hudInfo.current.text.equals("Press X to kick")));
	}

	@Test
	void pauseComesWithPEscFOrFocusLossAndQAsksToQuitToTheMainMenu()
	{
		play(1, 0);
		// While paused the mission timer must not move for 20 frames. Enter, or the popup's button
		// at 110, 50 of the centred 240x70 popup, resumes.
		g.key('P');
		assertTrue(hud.isPaused());
		float t = GameObject.missionTimer;
		g.frames(20);
		assertEquals(t, GameObject.missionTimer);
		g.key(ENTER);
		assertFalse(hud.isPaused());

		g.key(ESC);
		assertTrue(hud.isPaused());
		click((width() - 240) / 2 + 110, (height() - 70) / 2 + 50);
		assertFalse(hud.isPaused());

		int w = width();
		// F both pauses and changes the window width. After Space resumes, focus lost by both
		// engine and applet must pause again.
		g.key('F');
		assertTrue(hud.isPaused());
		assertTrue(width() != w);
		g.key(SPACE);
		g.engine.loseFocus();
		g.main.loseFocus();
		assertTrue(hud.isPaused());
		g.key(SPACE);

		// Q opens the quit popup. Its button at 160, 50 keeps the level loaded, while the one at
		// 70, 50 unloads it, closes the HUD and returns to the main menu.
		g.key('Q');
		assertTrue(hud.hudPopup.textureName.endsWith("quitbg.wpg"));
		click((width() - 240) / 2 + 160, (height() - 70) / 2 + 50);
		assertFalse(hud.hudPopup.isOpen);
		assertTrue(GameObject.game.levelLoaded);
		g.key('Q');
		click((width() - 240) / 2 + 70, (height() - 70) / 2 + 50);
		assertFalse(GameObject.game.levelLoaded);
		assertFalse(hud.isOpen);
		assertTrue(GameObject.menu instanceof MenuMain);
	}

	@Test
	void bombTimerCountsDownFrom120ThenTheBombTakesALife() throws Exception
	{
		HUDTalk talk = toIrons();
		talkThrough();
		GameObject.cheats.setFreezeEnemies(true); // the clones stand still
		HUDTimer bomb = hud.hudTimer;
		// The timer starts at 120. After 100 frames it must have dropped by exactly the whole
		// seconds the mission timer gained.
		assertEquals(120, field(bomb, "timer"));
		int start = (int) GameObject.missionTimer;
		g.frames(100);
		assertEquals(120 - ((int) GameObject.missionTimer - start), field(bomb, "timer"));
		// 2200 more frames is 110 s, 115 s in all, so the timer reaches 0 within the next talk.
		// Jake then speaks, the camera turns cinematic, and the -999 damage callback runs.
		g.frames(2200);

		assertTrue(g.until(() -> talk.isActive()));
		assertEquals(0, field(bomb, "timer"));
		assertEquals("Jake", talk.current.name);
		assertEquals(Objects.Camera.TYPE_CINEMATIC, GameObject.camera.getType());
		assertTrue(g.until(() -> GameObject.ni != null));
		assertEquals("player.DamageCallback(-999)", GameObject.niCallback);
		assertFalse((boolean) field(bomb, "isVisible"));

		// Afterwards one life is gone, the timer is shown again and is back at 120.
		assertTrue(g.until(() -> talk.isActive()));
		assertEquals(2, Player.thePlayer.getLives());
		assertTrue((boolean) field(bomb, "isVisible"));
		assertEquals(120, field(bomb, "timer"));
	}

	@Test
	void textTypedInThePausePopupReachesTheCheatsAndCheatsMakeThePlayerInvincibleAndSkipTheLevel() throws Exception
	{
		play(1, 0);
		// HELLO typed into the pause popup is no cheat, so didCheat stays false and hp is
		// unchanged. With invincibility set, a 50-point loss must leave the shown health at 109.
		Object health = field(Player.thePlayer, "hp");
		g.key('P');
		g.type("HELLO");
		g.key(ENTER);
		assertFalse(hud.isPaused());
		g.frames(5);
		assertFalse(GameObject.cheats.didCheat);
		assertEquals(health, field(Player.thePlayer, "hp"));
		GameObject.cheats.setInvincible(true);
		Player.thePlayer.DamageCallback(-50);
		g.frames(5);
		assertEquals(109, hud.lastHealth);

		// Skip level kills Nottingham. Space pages through at most 100 times until the level
		// number changes, and then Level2 must load.
		GameObject.cheats.setSkipLevel(true);
		assertTrue(g.until(() -> ((Level1) GameObject.levelScript).nottingham.isDead()));
		for (int n = 0; n < 100 && GameObject.currentLevel == 1; n++)
			g.key(SPACE);
		assertTrue(g.until(() -> GameObject.levelScript instanceof Level2 && GameObject.game.levelLoaded));
	}

	// Rules the panels rest on

	@Test
	void missionTimerReadsMinutesAndSecondsUpTo99_59()
	{
		play(1, 0);
		List<Object[]> copies = new ArrayList<>();
		hud.bmpBG = recorder(copies);
		// 65 s must read "01:05". 7000 s would be 116:40, so the reading stops at "99:59".
		GameObject.missionTimer = 65;
		g.frames(1);
		assertEquals("01:05", text(hud.font, copies));
		copies.clear();
		GameObject.missionTimer = 7000;
		g.frames(1);
		assertEquals("99:59", text(hud.font, copies));
	}

	@Test
	void scoreCountsUpInSeventhsThenOnesShowsALossAtOnceWithThousandsSeparated()
	{
		play(1, 0);
		// Each frame adds a seventh of the gap left, rounded down. From 0 toward 700: 700/7 = 100,
		// then (700-100)/7 = 85 gives 185, and (700-185)/7 = 73 gives 258. A loss of 100 shows as
		// 600 in a single frame.
		hud.addPoints(700);
		for (int s : new int[] {100, 185, 258, 321, 375, 421, 460, 494})
		{
			g.frames(1);
			assertEquals(s, hud.lastScore);
		}
		g.frames(80);
		assertEquals(700, hud.lastScore);
		hud.addPoints(-100);
		g.frames(1);
		assertEquals(600, hud.lastScore);

		List<Object[]> copies = new ArrayList<>();
		hud.bmpBG = recorder(copies);
		hud.addPoints(1234567 - 600);
		g.frames(200);
		// Copies whose argument 7 is under 60 are dropped before reading. What is drawn must end
		// with "1,234,567".
		copies.removeIf(a -> (int) a[7] < 60);
		String drawn = text(hud.font, copies);
		assertTrue(drawn.endsWith("1,234,567"), drawn);
	}

	@Test
	void bombTimerReadsSecondsAloneUnderAMinuteAndWithTheLastLifeEndsTheGame() throws Exception
	{
		HUDTalk talk = toIrons();
		talkThrough();
		GameObject.cheats.setFreezeEnemies(true);
		// Two -999 hits, each followed by its talk, bring the player down to the last life before
		// the timer is watched.
		for (int lives = 2; lives > 0; lives--)
		{
			Player.thePlayer.DamageCallback(-999);
			assertTrue(g.until(() -> talk.isActive()));
			talkThrough();
			assertEquals(lives, Player.thePlayer.getLives());
		}
		HUDTimer bomb = hud.hudTimer;
		List<Object[]> copies = new ArrayList<>();
		Field disp = HUDTimer.class.getDeclaredField("bmpDisp");
		disp.setAccessible(true);
		disp.set(bomb, recorder(copies));
		g.frames(2300);
		assertTrue(g.until(() -> talk.isActive()));
		String shown = text((FontGrid) field(bomb, "fontRed"), copies);
		// The recorded glyphs must run "2:00", "1:59", "1:58" and so on to "1:01", "1:00", ":59",
		// ":58", and end ":02", ":01". Under a minute the seconds are shown alone after the colon.
		assertTrue(shown.startsWith("2:001:591:58") && shown.contains("1:011:00:59:58") && shown.endsWith(":02:01"), shown);
		assertTrue(g.until(() -> GameObject.ni != null));
		// On the last life the bomb leads to the no-more-lives callback and then the end menu.
		assertEquals("level.callback_BombTriggeredNoMoreLives()", GameObject.niCallback);
		assertTrue(g.until(() -> GameObject.menu instanceof MenuEnd));
	}

	@Test
	void talkOverFourLinesTurnsPageByPage()
	{
		play(1, 0);
		HUDTalk talk = hud.hudTalk;
		talk.add("Sara1", "Sara", 0, "word ".repeat(400));
		g.frames(11);
		assertEquals(0, talk.lineOffset);
		assertTrue(talk.lines.size() > 4);
		g.key(SPACE);
		assertEquals(4, talk.lineOffset);
		while (talk.lineOffset + 4 < talk.lines.size())
			g.key(SPACE);
		g.key(SPACE);
		assertFalse(talk.isActive());
	}

	@Test
	void cheatsActOnPlay()
	{
		GameObject.difficulty = 0;
		play(1, 0);
		Cheats cheats = GameObject.cheats;

		// See-all must mark every map cell 3 and draw a pieces copy with argument 4 equal to 3.
		cheats.setSeeAll(true);
		List<Object[]> copies = new ArrayList<>();
		hud.hudMap.bmpDisp = recorder(copies);
		g.frames(20);
		for (char c : hud.hudMap.array)
			assertEquals(3, c);
		assertTrue(copies.stream().anyMatch(a -> a[0] == hud.hudMap.bmpPieces && (int) a[4] == 3), "NPC dot");

		cheats.setFillInventory(true);
		g.key('I');
		g.frames(2);
		assertTrue(hud.hudInv.hasItem(HUDInv.INV_IDCARD, 1) && hud.hudInv.hasItem(HUDInv.INV_KEY1, 1) && hud.hudInv.hasItem(HUDInv.INV_KEY2, 1));

		// At a timer scale of 0.5, 20 frames (one second) must add 0.5 s to the mission timer.
		cheats.setTimerScale(0.5f);
		float t = GameObject.missionTimer;
		g.frames(20);
		assertEquals(t + 0.5f, GameObject.missionTimer, 0.01f);

		// Under Dave's bindings W walks forward more than 50 units. Under the alternate Dana
		// bindings W moves the player by 5 units at most, and UP walks forward instead.
		Player.thePlayer.unbindControls();
		Player.thePlayer.setDavesBindings();
		float z = Player.thePlayer.position.z;
		g.hold('W', 30);
		assertTrue(Player.thePlayer.position.z > z + 50);
		Player.thePlayer.unbindControls();
		Player.thePlayer.setAlternateDanaBindings();
		z = Player.thePlayer.position.z;
		g.hold('W', 30);
		assertEquals(z, Player.thePlayer.position.z, 5f);
		g.hold(UP, 30);
		assertTrue(Player.thePlayer.position.z > z + 50);
	}
}
