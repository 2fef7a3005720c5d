/*
 * Shows a two-minute countdown clock in the top-left of the HUD and sets off the bomb sequence
 * when it runs out. Calling setVisible(true) loads the clock bitmaps and digit fonts and shows the
 * drop, and setVisible(false) frees them. The render method, called every frame, redraws and
 * counts down once per whole second of missionTimer; resetTimer refills the count and forces a
 * redraw without counting.
 */
package Game;

import BaseClasses.GameObject;

import Objects.Player;

import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTDrop;

public final class HUDTimer extends GameObject
	{
	private boolean isInited = false ;
	private boolean isVisible = false ;
	private WTDrop drop = null ;
	private WTBitmap bmpBG = null ;
	private WTBitmap bmpDisp = null ;
	private FontGrid font = null ;
	private FontGrid fontRed = null ;
	private int startTime = 0 ;
	/**
	 * Seconds left on the clock; the count is shown first and then decremented.
	 */
	private int timer = BOMBTIME ;
	private int lastTime = 0 ;
	/**
	 * Stays set until a frame actually draws, because render returns early while the fonts load.
	 */
	private boolean forceRender = false ;			// force a render on next frame

	static final int BOMBTIME = 120 ;

	public void startTimer()
		{
		startTime = (int)missionTimer ;			// round to seconds
		resetTimer() ;
		}
	public void resetTimer()
		{
		timer = BOMBTIME ;
		forceRender = true ;
		}

	public void destroy()
		{
		if (!isInited) return ;
		isInited = false ;

		if (drop != null)
			{
			if (view != null) view.removeDrop(drop) ;
			drop.detach() ;
			drop.setVisible(false) ;
			drop = null ;
			}
		if (bmpDisp != null) {bmpDisp.destroy() ; bmpDisp = null ;}
		if (bmpBG != null) {bmpBG.destroy() ; bmpBG = null ;}
		if (font != null) {font.destroy() ; font = null ;}
		if (fontRed != null) {fontRed.destroy() ; fontRed = null ;}
		}

	public void setVisible(boolean _isVisible)
		{
		// Hiding frees all resources; showing loads them only if they are missing.
		if (!_isVisible) destroy() ;
		else {loadResources() ; if (drop != null) drop.setVisible(_isVisible) ;}
		isVisible = _isVisible ;
		}

	public void render(float dt)
		{
		if (!isVisible || !isInited || !font.isLoaded() || !fontRed.isLoaded()) return ;

		int time = (int)missionTimer ;
		// Drawing happens only when missionTimer enters a new whole second, or when a redraw is
		// forced.
		if (time != lastTime || forceRender)
			{
			bmpDisp.copyRect(bmpBG, 0,0, 0,128,64, 0,0,128,64) ;

			// The background is copied first, then a full "88:88" pattern in the plain font, with
			// the red digits drawn over it.
			font.render(bmpDisp, 120, 5, "88:88", 2) ;

			int min = timer / 60 ;						// minutes
			int sec = timer % 60 ;						// seconds
			final String padZero = (sec<10) ? "0" : "" ;	// pad the seconds with a zero
			// Minutes are left out below one minute: 75 seconds shows "1:15", 5 shows ":05".
			final String ss =
				(min>0)
				? (min + ":" + padZero + sec)
				: (":" + padZero + sec) ;
			fontRed.render(bmpDisp, 120, 5, ss, 2) ;

			if (!forceRender) timer-- ;
			lastTime = time ;

			// When the count drops from 1 to 0, the bomb camera runs along with a short
			// half-second Jake line in style 10 (info and modeless). One second later, after ":00"
			// is drawn, the count reaches -1: the clock is hidden and the bomb sequence starts.
			// That sequence ends the game if the player has one life or fewer, and otherwise deals
			// damage; the timer then resets.
			if (timer == -1)		{ setVisible(false) ; if (Player.thePlayer.getLives()<=1) game.startNI( "bomb", "level.callback_BombTriggeredNoMoreLives()" ) ; else game.startNI( "bomb", "player.DamageCallback(-999)" ) ; resetTimer() ; }
			else if (timer == 0)	{ ((Level3)levelScript).bombCamera() ; hud.hudTalk.add("Jake1", "Jake", 10, "\"Shi...\"", .5f ) ; media.playSound("bombclick") ; }
			else if (!forceRender)	{ media.playSound( "bip" ) ; }
			}

		forceRender = false ;
		}

	public void loadResources()
		{
		if (isInited) return ;
		isInited = true ;

		bmpBG = wt.createBitmap(media.getHudString("clockbox.wpg"), 2) ;
		bmpDisp = wt.createBlankBitmap(128,64) ;
		drop = view.addDrop(bmpDisp, true) ;
		drop.setPosition(15,5) ;
		drop.setVisible(false) ;

		font = new FontGrid( media.getTextureString("font/fonttimer.wdat"), true) ;
		font.loadTextures( media.getTextureString("font/fonttimer.wpg"), null, 255,0,255) ;
		fontRed = new FontGrid( media.getTextureString("font/fonttimerred.wdat"), true) ;
		fontRed.loadTextures( media.getTextureString("font/fonttimerred.wpg"), null, 255,0,255) ;
		}
	}
