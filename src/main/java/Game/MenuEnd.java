/*
 * Shows the end-of-mission results screen. gatherResults copies score, lives, mission time,
 * difficulty and completion from the running game into static fields. The constructor then calls
 * computeResults to turn them into bonuses, a total and a high-score slot, so gatherResults has to
 * run before this menu is built. idle plays a timed sequence that shows the result graphic and
 * counts each bonus up on screen. In the same call it collects the typed name into the static
 * resultName and, on a click, stores the score and loads the high-score or submit screen.
 */
package Game;

import BaseClasses.GameObject;

import Objects.Player;

import wildtangent.webdriver.WTAudioClip;
import wildtangent.webdriver.WTObject;

public final class MenuEnd extends Menu 
{ 
	FontGrid font		= null;
	FontGrid font2		= null;
	boolean dirtyInitials	= true;
	/**
	 * Step of the results sequence: 0 graphic and fanfare, 1 wait for the font, 2 lives bonus, 3
	 * time bonus, 4 difficulty bonus, 5 high-score emblem; from 6 on no step draws anything.
	 */
	int state		= 0;
	/**
	 * Counts down by frame_time, and a step runs only once it drops below zero, so the starting
	 * 0.5 delays the first step.
	 */
	float stateTimer	= 0.5f;
	/**
	 * Bonus values shown so far; tickVal moves them toward the computed bonuses, one step per
	 * timer expiry.
	 */
	int dispLives		= 0;
	int dispTime		= 0;
	int dispDiff		= 0;
	WTAudioClip clipTick	= null;
	WTAudioClip clipTada	= null;

	// Results
	private static int resultBaseScore	= 0;
	/**
	 * Static so gatherResults can fill them from the mission before this menu exists; resetStatics
	 * restores these same starting values.
	 */
	private static int resultLivesBonus	= 0;
	private static int resultTimeBonus	= 0;
	private static int resultDifficultyBonus= 0;
	public  static int resultTotalScore	= 0;
	private static int resultDifficulty	= 0;
	private static int resultLives		= 1;
	private static int resultTime		= 0;
	private static boolean resultCompleted	= false;
	private static String resultTimeFormat	= "";

	/**
	 * Set by computeResults from saveOpts.isHigh and -1 otherwise; MenuHigh boxes the local row
	 * with this index and sets it back to -1 in its destroy.
	 */
	public static int resultHighSlot	= -1;
	/**
	 * Built up in idle from typed keys, at most 12 characters, and stored with the total by
	 * addHigh on either save button.
	 */
	public static String resultName		= "";

	// Difficulty factors
	private final static float diffFactors[] ={ 0.0f, 0.5f, 1.0f };

	// Difficulty names
	private final static String diffNames[] ={ "Easy", "Med", "Hard" };


	public MenuEnd() 
	{ 
		// Init
		super.init("generic_back2.wjp", "end_buttons.wpg", 64);

		// Button bounds
		if( GameObject.cheats.getDidCheat() ) 	addBtn(316, 415, 45, 20,  0, 80, 45, 0, 2, 0);
		else					{ 
								// Without cheats this branch adds a second button, and the click
								// switch treats index 1 as the submit button only in that case.
								addBtn(306, 430, 250, 23, 0, 189, 250, 0, 2, 0);
								addBtn(306, 400, 250, 23, 0, 165, 250, 0, 2, 0);
							}
		addBtnBmp(5,5,"textures/shell/generic_buttons.wpg",true);
		addBtn(31, 162, 146, 24,    0, 40,  0,  0, 1, 0);

		// Advertisements
		parseAds("end");

		// Load sounds
		clipTick= GameObject.wt.createAudioClip( GameObject.media.getAudioString("hightick"), 2);
		clipTada= GameObject.wt.createAudioClip( GameObject.media.getAudioString("witchblade"), 2);
		clipTick.setVolume(100);

		// Load bitmap font
		font = new FontGrid( GameObject.media.getTextureString("font/fonthigh.wdat"), true );
		font.loadTextures( GameObject.media.getTextureString("font/fonthigh.wpg"), null,255,0,255 );

		// Font 2
		font2 = new FontGrid( GameObject.media.getTextureString("font/fonthigh2.wdat"), true );
		font2.loadTextures( GameObject.media.getTextureString("font/fonthigh2.wpg"), null,255,0,255 );

		// Uses the statics gatherResults set, so that call has to come first.
		computeResults();




		// Disable fullscreen toggling on this screen
		super.allowFullscreenToggle= false;
	}


	/**
	 * Needs resultDifficulty in 0..2, since it indexes diffFactors. Worked example, completed in
	 * 1800 s with 2 lives, base 100000 on difficulty 1: time bonus (600*500)/60 = 5000, lives
	 * bonus 100000, difficulty bonus round(205000*0.5) = 102500, total 307500. On a failed mission
	 * both bonuses stay zero, so only the base score and its difficulty share count. The multiply
	 * happens before the integer division, so 2399 s still earns 8 points.
	 */
	public static void computeResults() 
	{
		// Reset bonuses
		resultLivesBonus		= 0;
		// Zeroing first keeps a failed mission from inheriting bonuses left over from an earlier
		// call.
		resultTimeBonus			= 0;

		// Calculate completion-dependent scores (skipped if mission failed)
		if( resultCompleted ) {

			// Time bonus for under 40 minutes
			if( resultTime < 2400 ) 
				resultTimeBonus = ((2400 - resultTime) * 500) / 60;	// 500 pts per min under time (500/60 per second)

			// Extra life bonus = 50k
			resultLivesBonus	= resultLives * 50000;
		}

		// Time string
		int resultTimeMax	= 10*3600 - 1;
		// Clamping to 35999 s keeps the hour field to one digit, at most "9:59:59".
		if( resultTime > resultTimeMax ) resultTime= resultTimeMax;
		int hr	= resultTime / 3600;
		int min	= (resultTime % 3600) / 60;
		int sec	= (resultTime % 60);
		// Example: 3725 s gives hr 1, min 2, sec 5, formatted as "1:02:05".
		resultTimeFormat	= "" + hr + ":" + (min<10?"0":"") + min + ":" + (sec<10?"0":"") + sec;

		// Difficulty bonus (% of total)
		resultDifficultyBonus= Math.round( (resultBaseScore + resultTimeBonus + resultLivesBonus) * (diffFactors[resultDifficulty]) ); 

		// Total
		resultTotalScore  = resultBaseScore + resultTimeBonus + resultLivesBonus + resultDifficultyBonus;

		// Check
		resultHighSlot	= GameObject.saveOpts.isHigh( resultTotalScore );
	}


	public void destroy()	
	{ 
		// Schedule base-class for destruction
		super.destroy();

		// Destroy font
		if( font != null ) 	{ font.destroy(); font= null; }
		if( font2 != null ) 	{ font2.destroy(); font2= null; }
		clipTada= null;
		clipTick= null;
	}




	// Called from mission; finalize results
	public static void gatherResults(boolean completed) 
	{
		// Structure scores
		resultBaseScore 	= GameObject.hud.getCurrentScore();
		// Reads the live game objects, so the mission must call this while the player and HUD
		// still exist.
		resultLives		= Player.thePlayer.getLives();
		// Rounded to whole units, which computeResults treats as seconds.
		resultTime		= Math.round( GameObject.missionTimer );
		resultDifficulty	= GameObject.difficulty;
		resultCompleted		= completed;
	}


	public static void randomResults()
	{
	}


	/**
	 * Steps cur toward target by at most dist without overshooting. Example: cur 0, target 3000,
	 * dist 2500 gives 2500, then 3000; cur equal to target comes back unchanged.
	 */
	static int tickVal(int cur,int target,int dist)
	{
		if( cur < target ) { cur += dist; if( cur > target ) cur= target; } 
		if( cur > target ) { cur -= dist; if( cur < target ) cur= target; }
		return cur;
	}


	public static void resetStatics() 
	{
		// Results
		resultBaseScore		= 0;
		resultLivesBonus	= 0;
		resultTimeBonus		= 0;
		resultDifficultyBonus	= 0;
		resultTotalScore  	= 0;
		resultDifficulty	= 0;
		resultLives		= 1;
		resultTime		= 0;
		resultCompleted		= false;
		resultTimeFormat	= "";
		resultHighSlot		= -1;
		resultName		= "";
	}


	// IDLE
	public void idle(Button btn,int i,float frame_time) 
	{ 
		int fontX= 280;
		int fontY= 130;

		// Set fill colour
		super.bmpBG.setDrawColor(51,51,51); 

		// Rapidly sequence dynamic text items
		stateTimer -= frame_time * 1.0f;
		// While either audio clip is still loading, case 0 returns from idle outright, so typed
		// keys and clicks are not handled until both clips are loaded.
		if( stateTimer < 0 ) 
		{
			// Animate text items
			switch( state) 
			{
					// Result graphic and fanfare
				case 0: if( !((WTObject)clipTada).isLoaded() || !((WTObject)clipTick).isLoaded() ) return;

						// Draw result graphic
						int srcx,srcy,srcw,srch;
						// A failed mission uses the 411x330 piece; a completed one uses 320x375 on
						// difficulty 0 or 1 and 246x277 on difficulty 2.
						srcx= 0; srcy= 0; srcw= 411; srch= 330;
						if( resultCompleted ) 
						{ 
							// Completed
							if( resultDifficulty <= 1 ) {srcw= 320; srch= 375;}
							else					{srcw= 246; srch= 277;}
						}
						// The term (360-srch)/2 centres the piece's height within 360 pixels; for
						// srch 330 it gives 250+15 = 265.
						super.bmpBG.copyRect( super.bmpPieces, srcx,srcy,srcw,srch,  76,250+(360-srch)/2,  90, srch, 76);

						// Tada
						if( GameObject.soundFX ) clipTada.start();

						state	= 1;
						stateTimer= 0.5f; 
						break;

					// Wait for font
				case 1: if( !font.isLoaded() ) return; 

						// The tick played here is the first of the counting sound, which then
						// repeats on every counting step.
						state	= 2;
						stateTimer= 0.5f; 
						if( GameObject.soundFX ) clipTick.start();
						break;

					// Extra life bonus
				case 2: 
						// Extra lives
						super.bmpBG.drawFillRect( 270, 210, 320, 30 );
						font.render( super.bmpBG, 300,210, "EXTRA LIFE BONUS:", 0);
						font.render( super.bmpBG, 460,210, "(" + resultLives + ")", 2);
						font.render( super.bmpBG, 560,210, FontGrid.formatComma(dispLives), 2);
						if( GameObject.soundFX ) clipTick.start();

						// Increment
						if( dispLives == resultLivesBonus )
						{ 
							state	= 3;
							stateTimer= 0.5f; 
						} else 
						{ 
							// With 2 lives the target is 100000; at 2500 per 0.2 s step that is 40
							// steps, about 8 seconds of counting.
							dispLives=tickVal( dispLives, resultLivesBonus, 2500);
							stateTimer= 0.2f; 
						}
						break;

					// Time bonus
				case 3: 
						// Time left
						super.bmpBG.drawFillRect( 270, 240, 320, 30 );
						font.render( super.bmpBG, 300,240, "TIME BONUS:", 0);
						font.render( super.bmpBG, 460,240, "(" + resultTimeFormat + ")", 2);
						font.render( super.bmpBG, 560,240, FontGrid.formatComma(dispTime), 2);
						if( GameObject.soundFX ) clipTick.start();

						// Increment
						if( dispTime == resultTimeBonus ) 
						{ 
							// Moves on to the difficulty bonus, like the explicit state= 3 in the
							// lives step.
							state++;
							stateTimer= 0.5f; 
						} else 
						{ 
							dispTime=tickVal( dispTime, resultTimeBonus, 2500);
							stateTimer= 0.2f; 
						}
						break;

					// Difficulty bonus
				case 4: super.bmpBG.drawFillRect( 270, 270, 320, 30 );
						font.render( super.bmpBG, 300,270, "DIFFICULTY BONUS:", 0);
						font.render( super.bmpBG, 460,270, "(" + diffNames[resultDifficulty] + ")", 2);
						font.render( super.bmpBG, 560,270, FontGrid.formatComma(dispDiff), 2);
						if( GameObject.soundFX ) clipTick.start();

						// Increment
						if( dispDiff == resultDifficultyBonus )
						{ 
							state++;
							stateTimer= 0.5f; 
						} else 
						{ 
							// The 50000 step keeps this count short: a target of 102500 shows
							// 50000, 100000, then 102500.
							dispDiff=tickVal( dispDiff, resultDifficultyBonus, 50000);
							stateTimer= 0.2f; 
						}
						break;

					// High score emblem
				case 5: if( resultHighSlot >= 0 ) 
						{ 
							// Shown only when computeResults found a high-score slot, with a
							// second fanfare.
							super.bmpBG.copyRect( super.bmpPieces, 0,0,127,350, 32,260, 310,350, 32);

							// Hi-score tada
							if( GameObject.soundFX ) clipTada.start();
						}

						// Done
						state++; 
						break;

			}

			// Update anything that's running
			if( state > 0 ) 
			{ 
				// Total score
				int totDisp = resultBaseScore + dispTime + dispLives + dispDiff;
				// The total adds the displayed counters rather than the computed bonuses, so it
				// climbs with them and equals resultTotalScore once all have reached their
				// targets.
				super.bmpBG.drawFillRect( 270,  180, 320, 30 );
				font.render( super.bmpBG, 280,180, "FINAL SCORE:", 0);
				font.render( super.bmpBG, 560,180, FontGrid.formatComma( totDisp), 2);
			}
		}


		// Keys for data-input
		if( super.keyPressed != 0 ) 
		{
			// For updating initials
			dirtyInitials	= true;

			// Backspace
			if( super.keyPressed == 8 ) 
			{
				// Key code 8 removes the last character; on an empty name nothing happens and no
				// sound plays.
				int len= resultName.length();
				if( len > 0 )
				{
					GameObject.media.playSound( "bip");
					resultName= resultName.substring( 0, len - 1 );
				}
			}

			// Chars
			if( super.keyPressed == ' ' || (super.keyPressed >= '0' && super.keyPressed <= '9') || 
				(super.keyPressed >= 'A' && super.keyPressed <= 'Z') )
			{
				// Only space, digits and the codes for A to Z are accepted, so any other code is
				// ignored.
				if( resultName.length() < 12 )
				{
					GameObject.media.playSound( "bip");
					resultName= resultName + (char) super.keyPressed;
					resultName= resultName.toUpperCase();
				}
			}

			// Reset
			super.keyPressed	= 0;
		}


		// Initials
		if( font2.isLoaded() ) 
		{ 
			// Name plate
			if( dirtyInitials ) 
			{
				// Copying the plate first erases the previous text, so a deleted character does
				// not stay on screen.
				dirtyInitials	= false;

				// Name plate
				super.bmpBG.copyRect( super.bmpPieces, 0,0,213,280, 28,290, 350,280, 28);

				// Initials
				font2.render( super.bmpBG, 420,355, resultName, 0);
			} 

			// Cursor
			int cursAlpha	= Math.round(super.menuTime*1000.0f);
			// Folding the value into a triangle wave makes the cursor's red fade 0 up to 255 and
			// back down: for example 300 stays 300 and becomes 511-300 = 211.
			cursAlpha= cursAlpha % 512;
			if( cursAlpha >= 256 ) cursAlpha= 511 - cursAlpha;
			super.bmpBG.setDrawColor(cursAlpha,0,0);
			// Placed right after the rendered name, which starts at x 420, so the cursor moves as
			// characters are added or removed.
			int xcur= 418 + font2.getStringWidth( resultName );
			super.bmpBG.drawFillRect( xcur,370, 8,2); 
		}


		// Mouse clicks
		if( i >= 0 ) super.genericClick();
		// Case 0 stores the score and opens the local high-score list.
		switch(i) 
		{
			// Save score and show high scores
			case 0: GameObject.saveOpts.addHigh( resultName,resultTotalScore );
					super.load("high",0); return;

			// Submit score, or follow ad link
			default:if( i == 1 && !GameObject.cheats.getDidCheat() ) { GameObject.saveOpts.addHigh( resultName,resultTotalScore ); super.load("xmit",1); return; }
					// With cheats used, index 1 is not a submit button and falls through here,
					// where any button carrying a string opens it as a link.
					if( btn != null && btn.str != null ) jumpURL( btn.str );
					break;
		}
	}
}
